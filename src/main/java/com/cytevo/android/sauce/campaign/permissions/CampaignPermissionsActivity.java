/*
 * Edits one uploader's campaign permissions and reports them back only when something changed. On
 * a first start onCreate builds the fragment from the intent extras and tags it, so
 * setPermissionsResult can find it later. Both the system back action and the toolbar home button
 * go through onBackPressed, which writes the result before the activity finishes. Leaving without
 * changes keeps the default cancelled result.
 */
package com.cytevo.android.sauce.campaign.permissions;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.uploaders.Uploader;

import app.campaign.permissions.CampaignPermissionsFragment;
import app.core2.UploadErrorActivity;
import logging.Logger2;

/**
 * Hosts CampaignPermissionsFragment for one uploader of a campaign. Started for a result with the
 * "campaign_id" and "uploader" extras; when the permissions were changed, it finishes with
 * RESULT_OK and the uploader carrying its new permissions under "uploader".
 */
public final class CampaignPermissionsActivity extends UploadErrorActivity {

    private static final String TAG = "CampaignPermissionsActivity";
    private static final String FRAGMENT_TAG = "CampaignPermissionsFragment";
    private static final String EXTRA_CAMPAIGN_ID = "campaign_id";
    private static final String EXTRA_UPLOADER = "uploader";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger2.info(TAG, "onCreate: isRecreatingActivity=" + (savedInstanceState != null));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_single_fragment_toolbar);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // On recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            // A missing extra gives a null uploader or campaign id, which is handed to the factory
            // as is.
            Uploader uploader = getIntent().getParcelableExtra(EXTRA_UPLOADER);
            String campaignId = getIntent().getStringExtra(EXTRA_CAMPAIGN_ID);
            CampaignPermissionsFragment fragment =
                    CampaignPermissionsFragment.factory.create(campaignId, uploader);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_single_fragment_content, fragment, FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Routing the home button through onBackPressed keeps one exit path, so the up arrow also
        // returns changed permissions.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The result has to be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        setPermissionsResult();
        super.onBackPressed();
    }

    /**
     * Hands the uploader back with the permissions now shown, only if any permission was changed.
     */
    private void setPermissionsResult() {
        Fragment found = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        // Also covers a null lookup, for example when the fragment was never added.
        if (!(found instanceof CampaignPermissionsFragment)) {
            return;
        }
        CampaignPermissionsFragment fragment = (CampaignPermissionsFragment) found;
        // The uploader is read again from the launching intent and only its permissions are
        // replaced, so every other field goes back as it came in.
        Uploader uploader = getIntent().getParcelableExtra(EXTRA_UPLOADER);
        // With no edits, or no uploader, no result is set and the caller gets RESULT_CANCELED.
        if (!fragment.hasChanges() || uploader == null) {
            return;
        }
        Logger2.info(TAG, "setPermissionsResult");
        uploader.setPermissions(fragment.getPermissions());
        Intent data = new Intent();
        data.putExtra(EXTRA_UPLOADER, uploader);
        setResult(RESULT_OK, data);
    }
}
