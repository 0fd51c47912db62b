/*
 * Hosts the selected-videos fragment for one campaign inside a collapsing-toolbar layout. onCreate
 * reads the campaign id from the launch intent, builds the view model through
 * SelectedVideosHelper, inflates the layout, enables Up, and adds the fragment on first creation
 * only. Up goes to closeActivity, which pops the fragment back stack or finishes. Activity results
 * are only logged and passed to the superclass.
 */
package com.cytevo.android.sauce.selecteditems;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.cytevo.android.sauce.R;

import kotlin.jvm.internal.Intrinsics;

import app.selectedvideos.SelectedVideosFragment;
import app.selectedvideos.SelectedVideosHelper;
import app.selectedvideos.SelectedVideosViewModel2;

import logging.Logger2;

public final class SelectedVideosActivity extends AppCompatActivity {
    /**
     * Built in onCreate from the campaign id, before the superclass onCreate runs.
     */
    private SelectedVideosViewModel2 campaignController;
    private final String tag = "SelectedVideosActivity";

    /**
     * When getSupportFragmentManager().getBackStackEntryCount() is 0 the activity finishes; otherwise getSupportFragmentManager().popBackStack() runs and the activity stays
     * open.
     */
    private final void closeActivity() {
        Logger2.info(tag, "close");
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Logs both codes only; all handling is left to the superclass.
        Logger2.info(tag, "onActivityResult: requestCode=" + requestCode + "; resultCode=" + resultCode);

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle extras;
        SelectedVideosFragment fragment;

        Logger2.info(tag, "onCreate: savedInstanceState = " + savedInstanceState);

        // Stays null when the intent has no extras or no "campaign_id" string, which leads to the
        // IllegalStateException below.
        String campaignId = null;
        extras = getIntent().getExtras();
        if (extras != null) {
            campaignId = extras.getString("campaign_id");
        }

        if (campaignId != null) {
            // Created before super.onCreate, so the view model already exists when the superclass
            // restores fragments; the false flag is passed through as is.
            campaignController = SelectedVideosHelper.Companion.createViewModel(this, campaignId, false);

            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_single_fragment_collapsing);

            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

            CollapsingToolbarLayout collapsingToolbar =
                    findViewById(R.id.toolbar_layout);
            collapsingToolbar.setTitle(getTitle());

            androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            // On recreation the fragment manager restores the earlier fragment, so adding one here
            // would stack a duplicate; commitNow attaches it before onCreate returns.
            if (savedInstanceState == null) {
                fragment = SelectedVideosFragment.Companion.create();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.activity_single_fragment_content, fragment)
                        .commitNow();
            }
        } else {
            // Thrown before super.onCreate, so the activity cannot start without a campaign id.
            throw (new IllegalStateException("No campaign_id found in extras"));
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // Only the Up (home) button is handled here; every other item goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            closeActivity();
            return (true);
        }
        return (super.onOptionsItemSelected(item));
    }
}
