/*
 * Shows upload or download errors that arrive through LocalBroadcastManager while the activity is
 * in the foreground. The receiver is registered in onResume and unregistered in onPause, so
 * broadcasts sent while the activity is paused are not shown. A broadcast with the low-memory flag
 * opens a ProgressDialogFragment; any other error text is presented as a prominent info message.
 */
package app.core2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import feedback.InfoPresenter;
import feedback.Message2;
import logging.Logger2;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class UploadErrorActivity extends AppCompatActivity {

    public static final Companion companion = new Companion();
    private final BroadcastReceiver errorReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // Ignores broadcasts that lack the error text extra, even when they match the action.
            if (!intent.hasExtra("Upload_download_error")) {
                return;
            }
            boolean isLowMemory = intent.getBooleanExtra("Upload_download_error_low_memory", false);
            String errorMessage = intent.getStringExtra("Upload_download_error");
            Logger2.i("SegmentIoTrackedAppCompatActivity", "errorReceiver: " + errorMessage);
            if (isLowMemory) {
                // The low-memory case shows a dialog instead of the message text, added under the
                // tag "EditingLowMemoryDialogFragment".
                new ProgressDialogFragment().show(getSupportFragmentManager(), "EditingLowMemoryDialogFragment");
            } else {
                UploadErrorActivity activity = UploadErrorActivity.this;
                InfoPresenter.presentForActivity$default(activity, errorMessage, Message2.MessageLevel.INFO_PROMINENT, null, null, 24, null);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Errors from unregistering are logged rather than rethrown, so they do not interrupt
        // pausing.
        try {
            LocalBroadcastManager.getInstance((Context) this).unregisterReceiver(this.errorReceiver);
        } catch (IllegalArgumentException e) {
            Logger2.error("SegmentIoTrackedAppCompatActivity", "onPause: IllegalArgumentException:" + e, e);
        } catch (Exception e2) {
            Logger2.error("SegmentIoTrackedAppCompatActivity", "onPause: Exception:" + e2, e2);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listens only for the "Upload_download_error" action, and only between onResume and
        // onPause.
        LocalBroadcastManager.getInstance((Context) this).registerReceiver(this.errorReceiver, new IntentFilter("Upload_download_error"));
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
