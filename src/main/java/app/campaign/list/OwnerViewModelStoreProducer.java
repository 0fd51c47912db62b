/*
 * Resolves a view model store from whatever owner the wrapped producer returns at call time. The
 * lookup is therefore deferred until the lazy view model is first read.
 */
package app.campaign.list;

import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class OwnerViewModelStoreProducer extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {
    final Function0 producer;

    public OwnerViewModelStoreProducer(Function0 producer) {
        super(0);
        this.producer = producer;
    }

    @Override
    public final ViewModelStore invoke() {
        // The cast throws ClassCastException if the producer returns something other than a
        // ViewModelStoreOwner. FragmentOwnerProducer returns a Fragment, which is one.
        ViewModelStore viewModelStore = ((ViewModelStoreOwner) this.producer.invoke()).getViewModelStore();
        Intrinsics.checkNotNullExpressionValue(viewModelStore, "ownerProducer().viewModelStore");
        return viewModelStore;
    }
}
