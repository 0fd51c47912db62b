/*
 * Returns, each time it is called, the default ViewModel factory of the activity that hosts the
 * given fragment. It does so as a no-argument Kotlin function, so that lazy ViewModel helpers can
 * call it when they need the factory.
 */
package app.campaign.list;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ActivityViewModelFactoryProvider extends Lambda<ViewModelProvider.Factory> implements Function0<ViewModelProvider.Factory> {
    final Fragment fragment;

    public ActivityViewModelFactoryProvider(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public final ViewModelProvider.Factory invoke() {
        // requireActivity throws if the fragment is not attached, so invoke must only run while it
        // is.
        final ViewModelProvider.Factory defaultViewModelProviderFactory =
                fragment.requireActivity().getDefaultViewModelProviderFactory();
        return defaultViewModelProviderFactory;
    }
}
