package app.campaign.list;

import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import hf.a_2;

import if_.l_2;
import if_.m_2;

public final class OwnerViewModelStoreProducer extends m_2<ViewModelStore> implements a_2<ViewModelStore> {
    final a_2 producer;

    public OwnerViewModelStoreProducer(a_2 producer) {
        super(0);
        this.producer = producer;
    }

    @Override
    public final ViewModelStore c() {
        // Whatever the wrapped producer returns must be a ViewModelStoreOwner, otherwise this cast
        // throws.
        ViewModelStore viewModelStore = ((ViewModelStoreOwner) this.producer.c()).getViewModelStore();
        l_2.e(viewModelStore, "ownerProducer().viewModelStore");
        return viewModelStore;
    }
}
