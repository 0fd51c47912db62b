/*
 * Hosts the tag video list and relays its outcomes as activity results. onCreate sets up the
 * shared selected-videos view model on every creation, then adds a TagsFragment from the intent
 * extras only on a first start. A selection result ends the screen at once. Pin and unpin events
 * only record a result, so the last one recorded is what the caller receives when the user leaves.
 */
package com.cytevo.android.sauce.campaign.tags;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.permissions.Permission;
import com.cytevo.android.sauce.timeline.EditItem;

import java.util.List;

import app.core2.UploadErrorActivity;
import campaign.tags.TagsFragment;
import app.selectedvideos.SelectedVideosHelper;
import logging.Logger2;

/**
 * Shows the videos of one campaign tag (shot) in a TagsFragment. Takes the "campaign_id",
 * "campaignPermissions", "tags", "tagDescription" and "selection_mode" extras set by
 * CampaignShotsController and ClickableTagSpan. The result is read by CampaignFragment under
 * REQUEST_CODE_ALL_TAGS through its "operation" extra.
 */
public final class TagsActivity extends UploadErrorActivity implements TagsFragment.Listener {
    private static final String TAG = "TagsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment_toolbar);
        Logger2.info(TAG, "onCreate");

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The selected-videos model the fragment shares with this activity, as the campaign screen makes it.
        Intent intent = getIntent();
        // Runs on recreation too, before the fragment is restored, so the model exists again. A
        // missing campaign id becomes the text "null" through String.valueOf.
        SelectedVideosHelper.Companion.createViewModel(this, String.valueOf(intent.getStringExtra("campaign_id")),
                intent.getBooleanExtra("selection_mode", false));
        // On recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            List<Permission> permissions = intent.getParcelableArrayListExtra("campaignPermissions");
            TagsFragment fragment = TagsFragment.Companion.newInstance(
                    intent.getStringExtra("campaign_id"),
                    permissions,
                    intent.getStringExtra("tags"),
                    intent.getStringExtra("tagDescription"),
                    intent.getBooleanExtra("selection_mode", false));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_single_fragment_content, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onSelectionResult(Intent intent) {
        Logger2.info(TAG, "onSelectionResult");
        // The fragment's intent is passed back unchanged as the RESULT_OK data.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onEditItemPinned(EditItem editItem) {
        Logger2.info(TAG, "onEditItemPinned");
        setPinStateResult(editItem);
    }

    @Override
    public void onEditItemUnpinned(EditItem editItem) {
        Logger2.info(TAG, "onEditItemUnpinned");
        setPinStateResult(editItem);
    }

    /**
     * Pin and unpin produce the same "list_pin_state_changed" result with the item attached. The
     * activity stays open, and a later event overwrites an earlier one because only the last
     * setResult counts.
     */
    private void setPinStateResult(EditItem editItem) {
        Intent data = new Intent();
        data.putExtra("operation", "list_pin_state_changed");
        data.putExtra("edit_item", editItem);
        setResult(RESULT_OK, data);
    }
}
