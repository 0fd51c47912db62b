/*
 * Picks the ViewModel factory for the fragment-scoped view model. With FragmentOwnerProducer, the
 * owner is the fragment itself, so both branches yield the fragment's default factory.
 */
package app.campaign.list;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ViewModelFactoryProducer extends Lambda<ViewModelProvider.Factory> implements Function0<ViewModelProvider.Factory> {
    final Function0 producer;
    final Fragment fragment;

    public ViewModelFactoryProducer(Function0 producer, Fragment fragment) {
        super(0);
        this.producer = producer;
        this.fragment = fragment;
    }

    // Uses the owner's default factory when it has one, else the fragment's
    @Override
    public final ViewModelProvider.Factory invoke() {
        // The owner is fetched on every call, not cached.
        Object owner = this.producer.invoke();
        boolean hasDefaultFactory = owner instanceof HasDefaultViewModelProviderFactory;
        ViewModelProvider.Factory factory = null;
        HasDefaultViewModelProviderFactory factoryOwner;
        if (hasDefaultFactory) {
            factoryOwner = (HasDefaultViewModelProviderFactory) owner;
        } else {
            factoryOwner = null;
        }
        if (factoryOwner != null) {
            factory = factoryOwner.getDefaultViewModelProviderFactory();
        }
        // The fallback also covers an owner that implements the interface but returns a null
        // factory.
        if (factory == null) {
            factory = this.fragment.getDefaultViewModelProviderFactory();
        }
        // Throws NullPointerException if both lookups gave null.
        Intrinsics.checkNotNullExpressionValue(factory, "(ownerProducer() as? Has\u2026tViewModelProviderFactory");
        return factory;
    }
}
