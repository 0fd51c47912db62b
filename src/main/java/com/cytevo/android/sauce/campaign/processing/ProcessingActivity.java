/*
 * Hosts a ProcessingFragment for the DatabaseEditorItem passed in the "editorItem" extra and keeps
 * the screen on meanwhile. The fragment reports back through ItemActionListener. An update
 * finishes the activity with RESULT_OK, and a removal finishes it with RESULT_CANCELED. Both carry
 * the item and the QuotaReached and UploadsDisabled flags. Back presses are routed to the
 * fragment's cancelProcessing rather than closing the activity.
 */
package com.cytevo.android.sauce.campaign.processing;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.WindowManager;
import androidx.fragment.app.Fragment;

import app.core2.UploadErrorActivity;
import app.ui.ItemActionListener;
import app.ui.ProcessingFragment;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.database.DatabaseEditorItem;

import logging.Logger2;

public final class ProcessingActivity extends UploadErrorActivity implements ItemActionListener {

    public static final Companion Companion = new Companion();
    /**
     * Every path in onCreate that does not throw sets this field.
     */
    private ProcessingFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keep the screen on and turn it on while processing
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_single_fragment);
        Logger2.i("ProcessingActivity", "onCreate");
        Bundle extras = getIntent().getExtras();
        // A missing extras bundle or a missing key throws, so the activity cannot start without an
        // item.
        if (extras != null && extras.containsKey("editorItem")) {

            DatabaseEditorItem editorItem = extras.getParcelable("editorItem");
            // After recreation the restored fragment is kept, so the upload is not enqueued again.
            Fragment restored = getSupportFragmentManager().findFragmentById(R.id.activity_single_fragment_content);
            // After recreation the restored fragment's callback is pointed at this new activity
            // instance.
            if (savedInstanceState != null && restored instanceof ProcessingFragment) {
                fragment = (ProcessingFragment) restored;
                fragment.setCallback(this);
            } else if (editorItem != null) {
                ProcessingFragment processingFragment = ProcessingFragment.Companion.newInstance(editorItem);
                processingFragment.setCallback(this);
                fragment = processingFragment;
                // replace ensures the container holds only this fragment.
                getSupportFragmentManager().beginTransaction()
                         .replace(R.id.activity_single_fragment_content, processingFragment)
                         .commit();
            } else {
                throw new RuntimeException("Invalid extras");
            }
        } else {
            throw new RuntimeException("Invalid extras");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger2.i("ProcessingActivity", "onActivityResult: " + requestCode);
    }

    @Override
    public void onBackPressed() {
        Logger2.i("ProcessingActivity", "onBackPressed");
        ProcessingFragment processingFragment = fragment;
        if (processingFragment != null) {
            processingFragment.cancelProcessing();
        }
    }

    @Override
    public void onItemUpdated(DatabaseEditorItem editorItem, boolean quotaReached, boolean uploadsDisabled) {
        Logger2.i("ProcessingActivity", "onUploadQuotaReached");
        Intent intent = new Intent();
        intent.putExtra("editorItem", (Parcelable)editorItem);
        intent.putExtra("QuotaReached", quotaReached);
        intent.putExtra("UploadsDisabled", uploadsDisabled);
        // When embedded in a parent activity, the result must go to the parent to reach the
        // caller.
        if (this.getParent() == null) {
            // -1 is Activity.RESULT_OK.
            this.setResult(-1, intent);
        } else {
            this.getParent().setResult(-1, intent);
        }
        // finish comes after setResult, so the result set above is the one delivered.
        this.finish();
    }

    @Override
    public void onItemRemoved(DatabaseEditorItem editorItem, boolean quotaReached, boolean uploadsDisabled) {
        Logger2.i("ProcessingActivity", "onUploadQuotaReached");
        Intent intent = new Intent();
        intent.putExtra("editorItem", (Parcelable)editorItem);
        intent.putExtra("QuotaReached", quotaReached);
        intent.putExtra("UploadsDisabled", uploadsDisabled);
        if (this.getParent() == null) {
            // 0 is Activity.RESULT_CANCELED, which marks the item as removed.
            this.setResult(0, intent);
        } else {
            this.getParent().setResult(0, intent);
        }
        this.finish();
    }

    public static final class Companion {
        private Companion() {
        }
    }

}
