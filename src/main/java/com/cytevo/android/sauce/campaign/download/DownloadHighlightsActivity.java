/*
 * Hosts the campaign video download screen and turns its completion into this activity's result.
 * onCreate adds a DownloadHighlightsFragment built from the intent extras only when the content
 * container is empty. It then attaches a completion listener to whichever fragment is there, new
 * or restored. When the download finishes the activity returns RESULT_OK with no data and closes;
 * leaving by the up arrow just finishes, so the caller sees the default cancelled result.
 */
package com.cytevo.android.sauce.campaign.download;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.selecteditems.SelectedVideo;

import java.util.ArrayList;

import app.core2.UploadErrorActivity;
import campaign.download.DownloadHighlightsFragment;
import logging.Logger2;

/**
 * Downloads the chosen campaign videos (DownloadHighlightsFragment). Extras: "campaign_id",
 * "selected_videos", "to_editor_after", "save_to_drafts" and "expand_tricklist".
 */
public final class DownloadHighlightsActivity extends UploadErrorActivity {
    private static final String TAG = "DownloadHighlightsActivity";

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

        // On recreation the fragment manager restores the download screen itself.
        DownloadHighlightsFragment fragment = (DownloadHighlightsFragment) getSupportFragmentManager()
                .findFragmentById(R.id.activity_single_fragment_content);
        if (fragment == null) {
            // Without extras an empty Bundle is read instead, so the campaign id and the video
            // list come out null and all three flags false.
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                extras = new Bundle();
            }
            ArrayList<SelectedVideo> selectedVideos = extras.getParcelableArrayList("selected_videos");
            fragment = DownloadHighlightsFragment.Companion.newInstance(
                    extras.getString("campaign_id"),
                    selectedVideos,
                    extras.getBoolean("to_editor_after", false),
                    extras.getBoolean("save_to_drafts", false),
                    extras.getBoolean("expand_tricklist", false));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_single_fragment_content, fragment)
                    .commit();
        }
        // The download for the editor ends on a background thread; the caller opens the queued
        // draft once this screen returns RESULT_OK.
        fragment.setCompletionListener(editorItem -> runOnUiThread(() -> {
            setResult(RESULT_OK);
            finish();
        }));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
