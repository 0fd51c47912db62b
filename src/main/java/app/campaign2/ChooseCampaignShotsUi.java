/*
 * Adapts the campaign shot list into a chooser where clicking a shot toggles its flagged state.
 * Each click refreshes that shot's row through the adapter and is then forwarded to the listener
 * set with setShotListener, and setSelectedTags sets the flags in bulk from a tag list. Listing
 * and editing all shots open CampaignShotsActivity, editing one shot pushes a form fragment onto
 * the activity's back stack, and removal first asks for confirmation in a dialog.
 */
package app.campaign2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.campaign.shots.CampaignShotsAdapter;
import app.campaign.shot.RemoveShotDialogFragment;
import app.campaign.shots.CampaignShotsUi;
import app.campaign.shots.CreateEditShotFragment;
import app.campaign.shots.ShotClickListener;

import com.cytevo.android.sauce.R;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.cytevo.android.sauce.campaign.shots.CampaignShotsActivity;
import com.cytevo.android.sauce.campaign.shots.CampaignShotsHeader;
import com.cytevo.android.sauce.campaign.shots.Shot;

import java.util.List;
import java.util.Objects;

import logging.Logger2;

public class ChooseCampaignShotsUi extends CampaignShotsUi {
    public static final Companion companion = new Companion();
    /**
     * Receives each click after the flag is toggled and the row refreshed; it is null until
     * setShotListener is called.
     */
    private ShotClickListener<Shot> shotListener;

    public ChooseCampaignShotsUi(Activity activity, String campaignId, boolean withHeader, int listType) {
        // The header view is built only when withHeader is true and passed in place of null; the
        // other arguments are fixed for this chooser.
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
        shot.setFlagged(!shot.isFlagged());

        // Finds the clicked shot's position by id, stops at the first match and refreshes only
        // that row; a shot that is not in the list is still forwarded.
        int i = 0;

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

    @Override
    public void listShots() {
        startShotsActivity(false, false);
    }

    @Override
    public void editShots(boolean immediateAdd) {
        startShotsActivity(true, immediateAdd);
    }

    /** The campaign's shots screen, editable or read-only, as the campaign screen opens it. */
    private void startShotsActivity(boolean editable, boolean immediateAdd) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        // Sends the campaign id and both flags as extras to CampaignShotsActivity; nothing starts
        // when the UI has no context.
        context.startActivity(new Intent(context, CampaignShotsActivity.class)
                .putExtra("campaign_id", getCampaignId())
                .putExtra("editable", editable)
                .putExtra("immediateAdd", immediateAdd));
    }

    /** Opens the shot's form over the list; a saved shot replaces its row. */
    @Override
    public void editShot(Shot shot) {
        Logger2.i("ChooseCampaignShotsUi", "editShot: " + shot);
        // The form is placed in the activity's activity_single_fragment_content container and
        // added to the back stack, so it needs a FragmentActivity host.
        if (!(getContext() instanceof FragmentActivity)) {
            return;
        }
        FragmentManager manager = ((FragmentActivity) getContext()).getSupportFragmentManager();
        CreateEditShotFragment fragment = CreateEditShotFragment.newEditInstance(getCampaignId(), shot, getShots());
        fragment.setListener(new CreateEditShotFragment.ShotCreateEditListener() {
            @Override
            public void onShotCreateEditComplete(Shot edited) {
                List<Shot> shots = getShots();
                // The loop does not stop at the first match, so every row with the edited shot's
                // id is replaced before the form is popped.
                for (int i = 0; i < shots.size(); i++) {
                    if (Objects.equals(shots.get(i).getShotId(), edited.getShotId())) {
                        replaceShot(i, edited);
                    }
                }
                manager.popBackStack();
            }

            @Override
            public void onCreateEditCancelled() {
                manager.popBackStack();
            }
        });
        manager.beginTransaction().replace(R.id.activity_single_fragment_content, fragment)
                .addToBackStack("CreateEditShotFragment").commit();
    }

    /** Asks to remove the shot; once the server has removed it, its row goes. */
    @Override
    public void onRemoveShotClicked(Shot shot) {
        Logger2.i("ChooseCampaignShotsUi", "onRemoveShotClicked: " + shot);
        if (!(getContext() instanceof FragmentActivity)) {
            return;
        }
        RemoveShotDialogFragment dialog = RemoveShotDialogFragment.newInstance(shot.getShotId(), getCampaignId());
        // The lambda keeps the clicked shot, and removeShot runs only when the dialog calls its
        // listener.
        dialog.setListener(() -> removeShot(shot));
        dialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "confirm_remove_shot_dialog_tag");
    }

    /**
     * Sets each shot's flag by whether "#"+userTag is in the list, using exact string matches, and
     * refreshes only the rows whose flag changed; for tags ["#a"], a shot tagged "a" becomes
     * flagged and one tagged "ab" is cleared.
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
