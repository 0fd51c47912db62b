/*
 * Defines the selection operations for one campaign and leaves storage to subclasses. isSelected
 * reads the current value of the subclass's LiveData, and setSelected routes to addToSelection or
 * removeFromSelection. Both therefore work through whatever getSelectedVideos, addToSelection and
 * removeFromSelection a subclass provides.
 */
package app.selectedvideos;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.cytevo.android.sauce.selecteditems.SelectedVideo;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * Base class for the SelectedVideosViewModel implementations.
 */
public abstract class SelectedVideosViewModel2 extends ViewModel {
    /*
     Campaign selected
    */
    private final String campaignId;
    private final Context applicationContext;

    public SelectedVideosViewModel2(Context context, String campaignId) {
        super();
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(campaignId, "campaignId");
        this.applicationContext = context;
        this.campaignId = campaignId;
    }

    protected final Context getApplicationContext() {
        return applicationContext;
    }

    public final String getCampaignId() {
        return campaignId;
    }

    public abstract LiveData<List<SelectedVideo>> getSelectedVideos();

    /**
     * Calling getSelectedVideos here can have effects in a subclass; in the transient one it can
     * empty the list when the campaign has changed.
     */
    public boolean isSelected(SelectedVideo item) {
        Intrinsics.checkNotNullParameter(item, "item");
        List<SelectedVideo> selectedVideos = (List<SelectedVideo>) getSelectedVideos().getValue();
        // A LiveData with no value yet counts as an empty selection, so the answer is then false.
        return selectedVideos != null ? selectedVideos.contains(item) : false;
    }

    public void setSelected(SelectedVideo item, boolean selected) {
        Intrinsics.checkNotNullParameter(item, "item");

        if (selected) {
            addToSelection(item);
        } else {
            removeFromSelection(item);
        }
    }

    public abstract void addToSelection(SelectedVideo item);

    public abstract void removeFromSelection(SelectedVideo item);

    public abstract void clearSelection();
}
