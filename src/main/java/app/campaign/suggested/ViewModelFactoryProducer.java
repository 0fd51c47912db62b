/*
 * Supplies the ViewModelProvider.Factory for the fragment's lazy view model. It first asks the
 * owner returned by ownerProducer for its default factory. If the owner is not a
 * HasDefaultViewModelProviderFactory, it uses the fragment's default factory instead.
 */
package app.campaign.suggested;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ViewModelFactoryProducer extends Lambda<ViewModelProvider.Factory> implements Function0<ViewModelProvider.Factory> {
    final Function0 ownerProducer;
    final Fragment fragment;

    @Override
    public final ViewModelProvider.Factory invoke() {
        Object owner = this.ownerProducer.invoke();
        HasDefaultViewModelProviderFactory factoryOwner = owner instanceof HasDefaultViewModelProviderFactory ? (HasDefaultViewModelProviderFactory) owner : null;
        ViewModelProvider.Factory factory = null;
        if (factoryOwner != null) {
            factory = factoryOwner.getDefaultViewModelProviderFactory();
        }
        // Fall back to the fragment's own factory when the owner provides none
        if (factory == null) {
            factory = this.fragment.getDefaultViewModelProviderFactory();
        }
        return factory;
    }

    public ViewModelFactoryProducer(Function0 ownerProducer, Fragment fragment) {
        super(0);
        this.ownerProducer = ownerProducer;
        this.fragment = fragment;
    }
}
