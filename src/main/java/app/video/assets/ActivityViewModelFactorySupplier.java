package app.video.assets;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import if_.m_2;

import hf.a_2;

/**
 * Supplies the host activity's default view model factory. This needs an attached fragment,
 * because requireActivity throws otherwise.
 */
public final class ActivityViewModelFactorySupplier extends m_2<ViewModelProvider.Factory> implements a_2<ViewModelProvider.Factory> {
    final Fragment fragment;

    @Override
    public final ViewModelProvider.Factory c() {
        ViewModelProvider.Factory defaultViewModelProviderFactory = fragment.requireActivity().getDefaultViewModelProviderFactory();
        return defaultViewModelProviderFactory;
    }

    public ActivityViewModelFactorySupplier(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }
}
