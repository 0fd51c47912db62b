/*
 * Hosts the suggested campaign list and turns each choice made in it into an activity result. The
 * fragment, built from the optional campaign id, is added only on a first start. It then calls
 * back through SuggestedCampaignListListener. Each callback packs an "operation" code into an
 * Intent, adds the campaign when there is one, and closes through finishWith.
 */
package com.cytevo.android.sauce.campaign.suggested;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.Campaign;

import app.campaign.suggested.SuggestedCampaignListFragment;
import app.campaign.suggested.SuggestedCampaignListListener;
import logging.Logger2;

/**
 * Hosts the suggested campaign list. Launched with an optional "campaign_id" extra, and finishes
 * with an OK result whose "operation" extra tells the caller what happened.
 */
public final class GetStartedActivity extends AppCompatActivity implements SuggestedCampaignListListener {
    private static final String TAG = "GetStartedActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_single_fragment);
        Logger2.i(TAG, "onCreate");
        if (savedInstanceState == null) {
            String campaignId = this.getIntent().getStringExtra("campaign_id");
            this.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_single_fragment_content, SuggestedCampaignListFragment.Companion.newInstance(campaignId))
                    .commit();
        }
    }

    /**
     * Sets the result on the parent activity when this one is embedded in another, otherwise on
     * itself, then finishes. -1 is Activity.RESULT_OK, so every path reports success.
     */
    private void finishWith(Intent intent) {
        if (this.getParent() == null) {
            this.setResult(-1, intent);
        } else {
            this.getParent().setResult(-1, intent);
        }
        this.finish();
    }

    @Override
    public void onCampaignAddedToWaitlist(String status) {
        // status is only logged; the result carries just the "result_waitlisted" code.
        Logger2.i(TAG, "onCampaignAddedToWaitlist: " + status);
        Intent intent = new Intent();
        intent.putExtra("operation", "result_waitlisted");
        this.finishWith(intent);
    }

    @Override
    public void onCampaignCreated(Campaign campaign) {
        Logger2.i(TAG, "onCampaignCreated: " + campaign);
        Intent intent = new Intent();
        intent.putExtra("operation", "result_created");
        intent.putExtra("campaign", campaign);
        this.finishWith(intent);
    }

    @Override
    public void createCampaign() {
        // Unlike onCampaignCreated, no campaign extra is sent here, only the "result_create" code.
        Logger2.i(TAG, "createCampaign");
        Intent intent = new Intent();
        intent.putExtra("operation", "result_create");
        this.finishWith(intent);
    }

    @Override
    public void onCampaignJoined(Campaign campaign, boolean alreadyJoined, String source) {
        // alreadyJoined is forwarded as "already_joined"; source is not put into the result.
        Logger2.i(TAG, "onCampaignJoined: " + campaign);
        Intent intent = new Intent();
        intent.putExtra("operation", "result_joined");
        intent.putExtra("campaign", campaign);
        intent.putExtra("already_joined", alreadyJoined);
        this.finishWith(intent);
    }
}
