/*
 * Implements the selection operations by forwarding each one, with this model's campaign id, to
 * the process-wide SelectedVideosTransientStore. The state lives in the store, not in the
 * ViewModel. It therefore outlives this instance and is shared by every transient model, so a new
 * model for the same campaign sees the same selection.
 */
package app.selectedvideos;

import android.content.Context;

import androidx.lifecycle.LiveData;

import logging.Logger2;

import com.cytevo.android.sauce.selecteditems.SelectedVideo;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * A transient implementation for the selected videos feature.
 * Uses an in-memory store for the selected videos.
 */
public final class TransientSelectedVideosViewModel extends SelectedVideosViewModel2 {
    private final String logTag;

    public TransientSelectedVideosViewModel(Context applicationContext, String campaignId) {
        super(applicationContext, campaignId);
        Intrinsics.checkNotNullParameter(applicationContext, "applicationContext");
        Intrinsics.checkNotNullParameter(campaignId, "campaignId");
        this.logTag = "SelectedVideosTransientViewModel";
        Logger2.log(logTag, "init: new instance created");
    }

    @Override
    public LiveData<List<SelectedVideo>> getSelectedVideos() {
        // Each call goes through fetchSelectedVideos, so reading the selection for a campaign
        // other than the store's last one first empties the shared list.
        return SelectedVideosTransientStore.INSTANCE.fetchSelectedVideos(getCampaignId());
    }

    @Override
    public void addToSelection(SelectedVideo item) {
        Intrinsics.checkNotNullParameter(item, "item");
        Logger2.log(logTag, "addToSelection");
        SelectedVideosTransientStore.INSTANCE.addToSelection(getCampaignId(), item);
    }

    @Override
    public void removeFromSelection(SelectedVideo item) {
        Intrinsics.checkNotNullParameter(item, "item");
        Logger2.log(logTag, "removeFromSelection");
        SelectedVideosTransientStore.INSTANCE.removeFromSelection(getCampaignId(), item);
    }

    @Override
    public void clearSelection() {
        Logger2.log(logTag, "clearSelection");
        SelectedVideosTransientStore.INSTANCE.clearSelection(getCampaignId());
    }
}
