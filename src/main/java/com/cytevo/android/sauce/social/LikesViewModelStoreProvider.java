package com.cytevo.android.sauce.social;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelStore;

import hf.a_2;

import if_.m_2;

/**
 * Supplies the activity's ViewModelStore. It is looked up in c() because the store is only
 * available once the activity is attached.
 */
public final class LikesViewModelStoreProvider extends m_2<ViewModelStore> implements a_2<ViewModelStore> {
    final ComponentActivity activity;

    public LikesViewModelStoreProvider(final ComponentActivity componentActivity) {
        super(0);
        activity = componentActivity;
    }

    @Override
    public final ViewModelStore c() {
        final ViewModelStore viewModelStore = activity.getViewModelStore();
        return viewModelStore;
    }
}
