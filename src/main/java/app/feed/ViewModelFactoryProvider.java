/*
 * Picks the ViewModel factory for the feed view model: the default factory of the owner from
 * ownerProducer if it has one, or else the fragment's default factory.
 */
package app.feed;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;

public final class ViewModelFactoryProvider extends Lambda<ViewModelProvider.Factory> implements Function0<ViewModelProvider.Factory> {
    /**
     * Called on every invoke; its result need not implement HasDefaultViewModelProviderFactory.
     */
    final Function0 ownerProducer;
    final Fragment fragment;

    @Override
    public final ViewModelProvider.Factory invoke() {
        HasDefaultViewModelProviderFactory owner;
        Object producedOwner = this.ownerProducer.invoke();
        boolean hasFactory = producedOwner instanceof HasDefaultViewModelProviderFactory;
        ViewModelProvider.Factory factory = null;
        if (hasFactory) {
            owner = (HasDefaultViewModelProviderFactory)producedOwner;
        } else {
            owner = null;
        }
        if (owner != null) {
            factory = owner.getDefaultViewModelProviderFactory();
        }
        // With the FragmentProvider used in AbstractFeedFragment, the owner and the fallback are
        // the same fragment, so both paths give its default factory.
        factory = factory == null ? this.fragment.getDefaultViewModelProviderFactory() : factory;
        Intrinsics.checkNotNullExpressionValue(factory, "(ownerProducer() as? Has\u2026tViewModelProviderFactory");
        return factory;
    }

    public ViewModelFactoryProvider(Function0 function0, Fragment fragment) {
        super(0);
        this.ownerProducer = function0;
        this.fragment = fragment;
    }
}
