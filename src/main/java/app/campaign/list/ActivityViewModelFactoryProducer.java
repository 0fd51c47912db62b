package app.campaign.list;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import hf.a_2;

import if_.l_2;
import if_.m_2;

/**
 * Supplies the activity's default factory. It is read when the view model is first created, which
 * requires the fragment to be attached.
 */
public final class ActivityViewModelFactoryProducer extends m_2<ViewModelProvider.Factory> implements a_2<ViewModelProvider.Factory> {
    final Fragment fragment;

    public ActivityViewModelFactoryProducer(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public final ViewModelProvider.Factory c() {
        ViewModelProvider.Factory factory = this.fragment.requireActivity().getDefaultViewModelProviderFactory();
        l_2.e(factory, "requireActivity().defaultViewModelProviderFactory");
        return factory;
    }
}
