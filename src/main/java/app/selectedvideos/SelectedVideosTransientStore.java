/*
 * Keeps one in-memory list of selected videos for the whole process and publishes it through a
 * single MutableLiveData. Both are created lazily, and LiveDataFactory seeds the LiveData with
 * that same list object. Every change is therefore made on the list and then posted again with
 * setValue to notify observers. The list belongs to one campaign at a time: fetchSelectedVideos
 * empties it when asked for a campaign id different from the last one.
 */
package app.selectedvideos;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import logging.Logger2;

import com.cytevo.android.sauce.selecteditems.SelectedVideo;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * An in-memory store for selected videos.
 */
public final class SelectedVideosTransientStore {
    public static final SelectedVideosTransientStore INSTANCE = new SelectedVideosTransientStore();

    private SelectedVideosTransientStore() {
    }

    /**
     * Null until the first fetchSelectedVideos call, so that first call always counts as a
     * campaign change.
     */
    private static String currentCampaignId;
    private static final Lazy selectedVideosLazy = LazyKt.lazy(SelectedListFactory.INSTANCE);
    private static final Lazy liveDataLazy = LazyKt.lazy(LiveDataFactory.INSTANCE);

    /**
     * Gives {@link LiveDataFactory} access to the selected videos list.
     */
    public static final List<SelectedVideo> getSelectedVideosOf(SelectedVideosTransientStore store) {
        return store.getSelectedVideos();
    }

    private final MutableLiveData<List<SelectedVideo>> getLiveData() {
        return (MutableLiveData)liveDataLazy.getValue();
    }

    private final List<SelectedVideo> getSelectedVideos() {
        return (List)selectedVideosLazy.getValue();
    }

    /**
     * Clears the store from videos selected for a campaign.
     *
     * @param campaignId The currently selected campaign.
     */
    public final void clearSelection(String campaignId) {
        Intrinsics.checkNotNullParameter(campaignId, "campaignId");
        Logger2.log("SelectedVideosTransientStore", "clearSelectedVideosForCampaign");
        // An empty list skips the post, so observers are not notified when there is nothing to
        // clear.
        if (!getSelectedVideos().isEmpty()) {
            getSelectedVideos().clear();
            getLiveData().setValue(getSelectedVideos());
        }
    }

    /**
     * Fetches the selected videos for the given campaign, dropping the selection
     * if the campaign changed.
     *
     * @return A list of videos associated with the current campaign.
     */
    public final LiveData<List<SelectedVideo>> fetchSelectedVideos(String campaignId) {
        Intrinsics.checkNotNullParameter(campaignId, "campaignId");
        Logger2.log("SelectedVideosTransientStore", "fetchSelectedVideosForCampaign");
        // The list is cleared in place without a setValue; anything reading the LiveData's value
        // sees the emptied list because both hold the same object.
        if (!Intrinsics.areEqual(currentCampaignId, campaignId)) {
            getSelectedVideos().clear();
            currentCampaignId = campaignId;
        }
        return getLiveData();
    }

    public final void addToSelection(String campaignId, SelectedVideo item) {
        Intrinsics.checkNotNullParameter(campaignId, "campaignId");
        Intrinsics.checkNotNullParameter(item, "item");
        Logger2.log("SelectedVideosTransientStore", "addToSelection: " + item);
        // Duplicates, judged by SelectedVideo's equals, are ignored and cause no post.
        if (!getSelectedVideos().contains(item)) {
            getSelectedVideos().add(item);
            getLiveData().setValue(getSelectedVideos());
        }
    }

    public final void removeFromSelection(String campaignId, SelectedVideo item) {
        Intrinsics.checkNotNullParameter(campaignId, "campaignId");
        Intrinsics.checkNotNullParameter(item, "item");
        Logger2.log("SelectedVideosTransientStore", "removeFromSelection: " + item);
        // remove drops the first equal item and returns false when none matched, so only a real
        // removal is posted.
        if (getSelectedVideos().remove(item)) {
            getLiveData().setValue(getSelectedVideos());
        }
    }
}
