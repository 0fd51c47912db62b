/*
 * Picks its content from the launch intent. A share action shows ReceiveSharedUrisTabsFragment and
 * skips the rest of setup. Any other action shows UploadInfoFragment with this activity as its
 * listener. onSave returns the title as the result and finishes, onClose and onLoadReturned only
 * finish, and up goes through onBackPressed, so it acts like the back key.
 */
package com.cytevo.android.sauce.share;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.cytevo.android.sauce.R;

import app.core2.UploadErrorActivity;
import app.share.UploadInfoFragment;
import app.share.UploadInfoListener;
import app.share2.ReceiveSharedUrisFragment;
import app.share2.ReceiveSharedUrisTabsFragment;
import logging.Logger2;

/**
 * Hosts UploadInfoFragment for the "editTitle" and "campaign_id" launch extras. On save it returns
 * RESULT_OK with the entered title in "editTitle" (read by OnShareReturnHelper for request 1242).
 * Started by another app's share (SEND, SEND_MULTIPLE), it hosts ReceiveSharedUrisTabsFragment
 * for the shared uris instead, where a campaign is picked for them.
 */
public final class UploadInfoActivity extends UploadErrorActivity implements UploadInfoListener,
        ReceiveSharedUrisFragment.Listener {

    private static final String TAG = "UploadInfoActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger2.info(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment_toolbar);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        String action = getIntent().getAction();
        if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            // Only a first create adds the fragment; after recreation the fragment manager
            // restores it with its arguments, so the uris are not read again.
            if (savedInstanceState == null) {
                // ACTION_SEND carries one uri in EXTRA_STREAM and ACTION_SEND_MULTIPLE carries a
                // list; a SEND without the extra gives a one-item list holding null.
                java.util.List<Uri> uris = Intent.ACTION_SEND.equals(action)
                        ? java.util.Collections.singletonList(getIntent().<Uri>getParcelableExtra(Intent.EXTRA_STREAM))
                        : getIntent().<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                getSupportFragmentManager().beginTransaction().replace(R.id.activity_single_fragment_content,
                        ReceiveSharedUrisTabsFragment.FACTORY.newInstance(uris)).commit();
            }
            // A share launch never creates or wires an UploadInfoFragment.
            return;
        }
        UploadInfoFragment fragment;
        if (savedInstanceState == null) {
            fragment = UploadInfoFragment.Companion.newInstance(
                    getIntent().getStringExtra("editTitle"), getIntent().getStringExtra("campaign_id"));
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_single_fragment_content, fragment).commit();
        } else {
            // The fragment is looked up by its container id so that the listener is set again
            // after every recreation.
            fragment = (UploadInfoFragment) getSupportFragmentManager().findFragmentById(R.id.activity_single_fragment_content);
        }
        // findFragmentById returns null when the container is empty, and then no listener is set.
        if (fragment != null) {
            fragment.setListener(this);
        }
    }

    @Override
    public void onSave(String value) {
        Logger2.info(TAG, "onSave: " + value);
        Intent data = new Intent();
        // Uses the same key as the launch extra, so the caller reads the new title under
        // "editTitle".
        data.putExtra("editTitle", value);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClose() {
        finish();
    }

    @Override
    public void onLoadReturned() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Leaving this way sets no result here, so the caller sees RESULT_CANCELED unless a
            // result was set before.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
