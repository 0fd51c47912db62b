package app.campaign.list;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelStore;

import hf.a_2;

import if_.l_2;
import if_.m_2;

/**
 * Supplies the host activity's ViewModelStore. requireActivity() throws if it is called while the
 * fragment is not attached.
 */
public final class ActivityViewModelStoreProducer extends m_2<ViewModelStore> implements a_2<ViewModelStore> {
    final Fragment fragment;

    public ActivityViewModelStoreProducer(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public final ViewModelStore c() {
        ViewModelStore viewModelStore = this.fragment.requireActivity().getViewModelStore();
        l_2.e(viewModelStore, "requireActivity().viewModelStore");
        return viewModelStore;
    }
}
