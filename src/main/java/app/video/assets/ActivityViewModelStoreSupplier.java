package app.video.assets;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelStore;

import if_.m_2;

import hf.a_2;

/**
 * Supplies the host activity's ViewModelStore. requireActivity throws if the fragment is not
 * attached when this runs.
 */
public final class ActivityViewModelStoreSupplier extends m_2<ViewModelStore> implements a_2<ViewModelStore> {
    final Fragment fragment;

    @Override
    public final ViewModelStore c() {
        ViewModelStore viewModelStore = fragment.requireActivity().getViewModelStore();
        return viewModelStore;
    }

    public ActivityViewModelStoreSupplier(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }
}
