package com.cytevo.android.sauce.social;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelProvider;

import hf.a_2;

import if_.m_2;

/**
 * Supplies the activity's default ViewModelProvider.Factory for LikesViewModel. The factory is
 * fetched inside c(), not captured at construction.
 */
public final class LikesViewModelFactoryProvider extends m_2<ViewModelProvider.Factory>
        implements a_2<ViewModelProvider.Factory> {
    final ComponentActivity activity;

    public LikesViewModelFactoryProvider(final ComponentActivity componentActivity) {
        super(0);
        activity = componentActivity;
    }

    @Override
    public final ViewModelProvider.Factory c() {
        final ViewModelProvider.Factory defaultViewModelProviderFactory = activity.getDefaultViewModelProviderFactory();
        return defaultViewModelProviderFactory;
    }
}
