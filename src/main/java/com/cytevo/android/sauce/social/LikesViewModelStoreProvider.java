package com.cytevo.android.sauce.social;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

/**
 * Supplies the activity's ViewModelStore. It is looked up in invoke() because the store is only
 * available once the activity is attached.
 */
public final class LikesViewModelStoreProvider extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {
    final ComponentActivity activity;

    public LikesViewModelStoreProvider(final ComponentActivity componentActivity) {
        super(0);
        activity = componentActivity;
    }

    @Override
    public final ViewModelStore invoke() {
        final ViewModelStore viewModelStore = activity.getViewModelStore();
        return viewModelStore;
    }
}
