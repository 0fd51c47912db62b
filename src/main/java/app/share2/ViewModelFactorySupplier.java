/*
 * Supplies the host activity's default view model factory when asked. Used together with the store
 * supplier, it makes a fragment's lazy view model get built the same way the activity would build
 * it.
 */
package app.share2;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

public final class ViewModelFactorySupplier extends Lambda<ViewModelProvider.Factory>
    implements Function0<ViewModelProvider.Factory> {
  final Fragment fragment;

  @Override
  public final ViewModelProvider.Factory invoke() {
    // Throws if the fragment is detached when this is invoked.
    ViewModelProvider.Factory defaultFactory =
        this.fragment.requireActivity().getDefaultViewModelProviderFactory();
    return defaultFactory;
  }

  public ViewModelFactorySupplier(Fragment fragment) {
    // Arity 0 matches Function0.
    super(0);
    this.fragment = fragment;
  }
}
