/*
 * Shows the campaign chooser for one movie inside the single-fragment toolbar layout, or closes at
 * once when the intent lacks an edit id. onCreate checks the extras before any fragment work. On a
 * first start only, it adds ChooseCampaignTabsFragment with the edit id and the
 * already-in-campaign flag. The chosen result is produced by that fragment, not here.
 */
package com.cytevo.android.sauce.campaign.choose;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.cytevo.android.sauce.R;

import app.campaign.ui2.ChooseCampaignTabsFragment;
import app.core2.UploadErrorActivity;
import feedback.InfoPresenter;
import logging.Logger2;

/**
 * Lets the user pick the campaign a movie is added to. Takes the "edit_id" and
 * "already_in_campaign" extras; on success the result carries "edit_id" and "campaign_id"
 * (set by AddMovieToCampaignFragment).
 */
public final class AddMovieToCampaignActivity extends UploadErrorActivity {
    private static final String TAG = "AddMovieToCampaignActivity";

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

        // A missing extras bundle and a missing "edit_id" take the same path: editId stays null,
        // the user sees an error and the activity finishes before any fragment is added.
        Bundle extras = getIntent().getExtras();
        String editId = extras != null ? extras.getString("edit_id") : null;
        if (editId == null) {
            Logger2.info(TAG, "onCreate: Invalid extras");
            InfoPresenter.presentForActivity$default(this, "Invalid extras", null, null, null, 28, null);
            finish();
            return;
        }
        // On recreation the fragment manager restores the chooser itself.
        if (savedInstanceState == null) {
            // extras cannot be null here, since a non-null editId could only have come from it.
            boolean alreadyInCampaign = extras.getBoolean("already_in_campaign", false);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_single_fragment_content,
                            ChooseCampaignTabsFragment.Companion.newInstance(editId, alreadyInCampaign))
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
