/*
 * Serves as the factory half of the pair LikesActivity passes to ViewModelLazy, alongside
 * LikesViewModelStoreProvider. Together they let the view model be created through the activity's
 * default factory on first access.
 */
package com.cytevo.android.sauce.social;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

/**
 * Supplies the activity's default ViewModelProvider.Factory for LikesViewModel. The factory is
 * fetched inside invoke(), not captured at construction.
 */
public final class LikesViewModelFactoryProvider extends Lambda<ViewModelProvider.Factory>
        implements Function0<ViewModelProvider.Factory> {
    final ComponentActivity activity;

    public LikesViewModelFactoryProvider(final ComponentActivity componentActivity) {
        // Lambda takes the function's arity, and zero matches Function0, whose invoke takes no
        // arguments.
        super(0);
        activity = componentActivity;
    }

    @Override
    public final ViewModelProvider.Factory invoke() {
        final ViewModelProvider.Factory defaultViewModelProviderFactory = activity.getDefaultViewModelProviderFactory();
        return defaultViewModelProviderFactory;
    }
}
