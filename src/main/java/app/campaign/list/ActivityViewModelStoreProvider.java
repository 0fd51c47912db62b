/*
 * Returns the ViewModelStore of the activity that hosts the given fragment. A ViewModel created
 * through this store is therefore kept by that activity and shared with it, not tied to the
 * fragment's own lifetime.
 */
package app.campaign.list;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ActivityViewModelStoreProvider extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {
    final Fragment fragment;

    public ActivityViewModelStoreProvider(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public final ViewModelStore invoke() {
        // Like the factory lookup, this throws when the fragment is detached.
        final ViewModelStore viewModelStore = fragment.requireActivity().getViewModelStore();
        return viewModelStore;
    }
}
