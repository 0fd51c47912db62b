/*
 * Chooses the view model factory for the fragment's lazy view model. It calls the owner producer
 * and uses that owner's default factory when the owner offers one. Otherwise it falls back to the
 * fragment's own default factory. It runs when the view model is first created.
 */
package com.cytevo.android.sauce.campaign.uploaders.mini;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ViewModelFactoryProvider extends Lambda<ViewModelProvider.Factory>
        implements Function0<ViewModelProvider.Factory> {

    /**
     * In MiniCampaignUploadersFragment this is a FragmentOwnerProvider for the same fragment, so
     * the first branch returns that fragment's default factory whenever it is non-null.
     */
    final Function0 ownerProducer;
    final Fragment fragment;

    @Override
    public final ViewModelProvider.Factory invoke() {
        ViewModelProvider.Factory factory;
        Object value = this.ownerProducer.invoke();
        HasDefaultViewModelProviderFactory hasDefaultViewModelProviderFactory =
                value instanceof HasDefaultViewModelProviderFactory ? (HasDefaultViewModelProviderFactory) value : null;
        if (hasDefaultViewModelProviderFactory != null) {
            factory = hasDefaultViewModelProviderFactory.getDefaultViewModelProviderFactory();
        } else {
            factory = null;
        }
        if (factory != null) {
            ViewModelProvider.Factory defaultViewModelProviderFactory = factory;
            return defaultViewModelProviderFactory;
        }
        ViewModelProvider.Factory defaultViewModelProviderFactory2 = this.fragment.getDefaultViewModelProviderFactory();
        Intrinsics.checkNotNullExpressionValue(defaultViewModelProviderFactory2, "(ownerProducer() as? Has\u2026tViewModelProviderFactory");
        return defaultViewModelProviderFactory2;
    }

    public ViewModelFactoryProvider(Function0 ownerProducer, Fragment fragment) {
        super(0);
        this.ownerProducer = ownerProducer;
        this.fragment = fragment;
    }
}
