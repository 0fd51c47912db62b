/*
 * Supplies the host activity's view model store when asked. A view model looked up through it is
 * shared with the activity and with other fragments that use the same store.
 */
package app.share2;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

public final class ViewModelStoreSupplier extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {
  final Fragment fragment;

  @Override
  public final ViewModelStore invoke() {
    // Runs only when the lazy value is first read, and throws if the fragment is detached at that
    // point.
    ViewModelStore viewModelStore = this.fragment.requireActivity().getViewModelStore();
    return viewModelStore;
  }

  public ViewModelStoreSupplier(Fragment fragment) {
    super(0);
    this.fragment = fragment;
  }
}
