package app.core2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import feedback.InfoPresenter;
import feedback.Message2;
import app.logging.Logger2;

import l0.a_2;

public class UploadErrorActivity extends AppCompatActivity {

    public static final Companion companion = new Companion();
    /**
     * Shows upload and download errors only while resumed, because it is registered in onResume
     * and removed in onPause.
     */
    private final BroadcastReceiver errorReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without the message extra are ignored.
            if (!intent.hasExtra("Upload_download_error")) {
                return;
            }
            boolean isLowMemory = intent.getBooleanExtra("Upload_download_error_low_memory", false);
            String errorMessage = intent.getStringExtra("Upload_download_error");
            Logger2.i("SegmentIoTrackedAppCompatActivity", "errorReceiver: " + errorMessage);
            // The low-memory flag shows a dialog fragment instead of the message text.
            if (isLowMemory) {
                new ProgressDialogFragment().L2(R0(), "EditingLowMemoryDialogFragment");
            } else {
                UploadErrorActivity activity = UploadErrorActivity.this;
                InfoPresenter.presentForActivity(activity, errorMessage, Message2.MessageLevel.INFO_PROMINENT, null, null, 24, null);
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
        // Unregister failures are only logged, so onPause always completes.
        try {
            a_2.b((Context) this).e(this.errorReceiver);
        } catch (IllegalArgumentException e) {
            Logger2.q("SegmentIoTrackedAppCompatActivity", "onPause: IllegalArgumentException:" + e, e);
        } catch (Exception e2) {
            Logger2.q("SegmentIoTrackedAppCompatActivity", "onPause: Exception:" + e2, e2);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered again on every resume, paired with the removal in onPause.
        a_2.b((Context) this).c(this.errorReceiver, new IntentFilter("Upload_download_error"));
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
