package app.campaign2;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import app.campaign.shots.CampaignShotsAdapter;
import app.campaign.shots.CampaignShotsUi;
import app.campaign.shots.ShotClickListener;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.shots.CampaignShotsHeader;
import com.cytevo.android.sauce.campaign.shots.Shot;

import java.util.List;
import java.util.Objects;

import logging.Logger2;

/**
 * Shot list in choose mode. A tap toggles the shot's flag, refreshes its row and then forwards the
 * shot.
 */
public class ChooseCampaignShotsUi extends CampaignShotsUi {
    public static final Companion companion = new Companion();
    private ShotClickListener<Shot> shotListener;

    public ChooseCampaignShotsUi(Activity activity, String campaignId, boolean withHeader, int listType) {
        // The header is built only when withHeader is set; otherwise null is passed.
        super(activity, campaignId, null, false, false, false, false, null, true, withHeader ? companion.buildHeader(activity) : null, listType);
    }

    public static final class Companion {
        private Companion() {
        }

        private View buildHeader(Context context) {
            CampaignShotsHeader header = CampaignShotsHeader.inflateFrom(context);
            header.setDescriptionText(R.string.shot_list_description_choose);
            return header;
        }
    }

    public final void setShotListener(ShotClickListener<Shot> listener) {
        this.shotListener = listener;
    }

    @Override
    public void onShotClicked(Shot shot) {
        Logger2.i("ChooseCampaignShotsUi", "onShotClicked: " + shot);
        // The flag is toggled before the listener is called, so the listener sees the new state.
        shot.setFlagged(!shot.isFlagged());

        int i = 0;

        // Rows are matched by shot id, and only the first match is refreshed. With no match
        // nothing is refreshed, but the listener still receives the shot.
        for (Shot item : getShots()) {
            if (Objects.equals(item.getShotId(), shot.getShotId())) {
                CampaignShotsAdapter<Shot> adapter = getAdapter();
                if (adapter != null) {
                    adapter.notifyShotChanged(i);
                }
                break;
            }
            i++;
        }
        ShotClickListener<Shot> shotClickListener = this.shotListener;
        if (shotClickListener != null) {
            shotClickListener.onShotClicked(shot);
        }
    }

    // Listing, editing and removing shots are not offered while choosing.

    @Override
    public void listShots() {
    }

    @Override
    public void editShots(boolean immediateAdd) {
    }

    @Override
    public void editShot(Shot shot) {
    }

    @Override
    public void onRemoveShotClicked(Shot shot) {
    }

    /**
     * Flags exactly the shots whose "#" plus user tag is in tags, and refreshes only rows whose
     * flag changed. An empty list clears every flag. The shot listener is not called from here.
     */
    public final void setSelectedTags(List<String> tags) {
        Logger2.i("ChooseCampaignShotsUi", "setSelectedShotsByTag: tags = " + tags);
        int index = 0;
        for (Shot shot : getShots()) {
            String tag = "#" + shot.getUserTag();
            boolean newFlagged = tags.contains(tag);
            if (shot.isFlagged() != newFlagged) {
                shot.setFlagged(newFlagged);
                CampaignShotsAdapter<Shot> adapter = getAdapter();
                if (adapter != null) {
                    adapter.notifyShotChanged(index);
                }
            }
            index++;
        }
    }
}
