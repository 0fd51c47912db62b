package app.campaign.list;

import androidx.fragment.app.Fragment;

import hf.a_2;

import if_.m_2;

/**
 * Returns the fragment itself, so the fragment acts as the owner of its own view-model store.
 */
public final class FragmentOwnerProducer extends m_2<Fragment> implements a_2<Fragment> {
    final Fragment fragment;

    public FragmentOwnerProducer(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public final Fragment c() {
        return this.fragment;
    }
}
