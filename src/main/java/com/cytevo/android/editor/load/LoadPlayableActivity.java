/*
 * Loads the media URIs passed in the launch extras in the background and shows progress until the
 * loader reports back. The activity is the loader's listener. Progress callbacks update the bar on
 * the UI thread. Each failure-style callback ends the activity with result code 0 and a reason
 * string, and some also send analytics. Success returns the playables and the quick-upload flag
 * with result code -1. The `active` flag is set only once loading has started and is cleared in
 * onDestroy. Progress and failure callbacks do nothing while it is false.
 */
package com.cytevo.android.editor.load;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.LifecycleOwnerKt;

import analytics2.Analytics;

import app.core2.UploadErrorActivity;

import com.cytevo.android.api.crash.CrashReportTask;
import com.cytevo.android.editor.ImportingEditorPlayable;

import editor.load.CompressorListener;
import editor.load.LoadPlayableInBackground;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import logging.Logger2;

import app.player.ui.EditorIds;
import app.player.ui.LayoutIds;
import app.player.ui.EditorStrings;

/**
 * Loads the selected files, shows the progress and returns the playables when they are ready.
 */
public final class LoadPlayableActivity extends UploadErrorActivity implements CompressorListener {
    /**
     * Companion object for this class.
     */
    public static final LoadPlayableCompanion Companion = new LoadPlayableCompanion(null);
    /**
     * Read from the "LoadPlayableActivity-uris" extra and passed unchanged to the background
     * loader. It stays null when the extras are missing.
     */
    private List<? extends Uri> uris;
    /**
     * Copied from the extras and echoed back unchanged in the success result, so the caller gets
     * back the value it sent.
     */
    private boolean quickUpload;
    private TextView statusText;
    private ProgressBar progressBar;
    /**
     * Makes sure showLoadingMessage runs once, on the first accepted onProgress call. Secondary
     * progress never switches the status text.
     */
    private boolean progressStarted;
    private boolean active;


    @Override
    public void onCompressionCancelled() {
        Logger2.i("LoadPlayableActivity", "onClipTooShort");
        // A callback that arrives after onDestroy, or when onCreate found no valid extras, must
        // not finish or track anything.
        if (!this.active) {
            return;
        }

        // Finishes with result code 0 and the reason "clip_too_short". The analytics call below
        // still runs, because finish() does not return early.
        this.cancelActivity("clip_too_short");
        Analytics.Companion companion = Analytics.Companion;
        // the label is left at its default value
        Analytics.trackWithLabel$default(companion.getInstance(this), this.getString(EditorStrings.ga_category_editing),
                this.getString(EditorStrings.ga_action_clip_too_short), null, 4, null);
    }

    @Override
    public void onCompressionFailed() {
        Logger2.i("LoadPlayableActivity", "onFailed");
        if (!this.active) {
            return;
        }

        this.cancelActivity("problem_processing");
        Analytics.Companion companion = Analytics.Companion;
        companion.getInstance(this).trackWithLabel(this.getString(EditorStrings.ga_category_editing),
                this.getString(EditorStrings.ga_action_video_upload_error), "Import");
        // The crash report is started after the finish request, so it still runs while the
        // activity closes.
        new CrashReportTask(this, "Movie import failed", null).execute();
    }

    @Override
    public void onCompressionFinished() {
        Logger2.i("LoadPlayableActivity", "onSecurityFail");
        if (!this.active) {
            return;
        }

        this.cancelActivity("security_exception");
    }

    @Override
    public void onCompressionStarted() {
        Logger2.i("LoadPlayableActivity", "onImportAudio");
        if (!this.active) {
            return;
        }

        this.cancelActivity("import_audio");
        Analytics.Companion companion = Analytics.Companion;
        // the label is left at its default value
        Analytics.trackWithLabel$default(companion.getInstance(this), this.getString(EditorStrings.ga_category_editing),
                this.getString(EditorStrings.ga_action_import_audio), null, 4, null);
    }

    @Override
    public void onProgress(int progress) {
        // lastProgress is shared with onSecondaryProgress, so a repeated value from either source
        // is dropped. For example, onProgress(40) followed by onSecondaryProgress(40) updates the
        // bar only once.
        if (lastProgress == progress || !this.active) {
            return;
        } else if (!this.progressStarted) {
            this.progressStarted = true;
            this.showLoadingMessage();
        }

        this.lastProgress = progress;
        Logger2.i("LoadPlayableActivity", "onCompressingProgress: " + progress);
        this.updateProgress(progress);
    }

    /**
     * Starts at -1, below any percentage, so the first report, even 0, is never treated as a
     * repeat.
     */
    private int lastProgress = -1;

    @Override
    public void onSecondaryProgress(int percentage) {
        if (lastProgress == percentage || !this.active) {
            return;
        }
        this.lastProgress = percentage;
        Logger2.i("LoadPlayableActivity", "onAddingProgress: " + percentage);

        this.updateProgress(percentage);
    }

    @Override
    public void onPlayablesUpdated(List<? extends ImportingEditorPlayable> playables) {
        Intrinsics.checkNotNullParameter(playables, "playables");
        Logger2.i("LoadPlayableActivity", "onSuccess");
        Intent intent = new Intent();
        // Wrapped in an ArrayList because putParcelableArrayListExtra takes only that type.
        // Callers must read the list back under this exact key.
        intent.putParcelableArrayListExtra("LoadPlayableActivity-playables", new ArrayList<>(playables));
        intent.putExtra("LoadPlayableActivity-quickUpload", this.quickUpload);
        // Unlike the other callbacks, success is not gated by `active`. Result -1 is RESULT_OK.
        this.finishWithResult(-1, intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.i("LoadPlayableActivity", "onActivityResult: " + requestCode + ", " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        Logger2.info("LoadPlayableActivity", "* onBackPressed");
        // Result 0 (canceled) with no intent, so the caller gets no reason extra.
        this.finishWithResult(0, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger2.i("LoadPlayableActivity", "onCreate");
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        // keeps the screen on (and turns it on) while loading
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        this.setContentView(LayoutIds.activity_load_playable);
        Toolbar toolbar = this.findViewById(EditorIds.toolbar);
        this.setSupportActionBar(toolbar);
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(this.getTitle());
        }

        Bundle extras = this.getIntent().getExtras();
        // Without the extra the activity stays open with nothing loaded, and because `active`
        // stays false every callback is ignored.
        if ((extras != null) && extras.containsKey("LoadPlayableActivity-uris")) {
            this.uris = extras.getParcelableArrayList("LoadPlayableActivity-uris");
            if (this.uris == null) {
                Logger2.i("LoadPlayableActivity", "Invalid extras");
                return;
            }

            Iterator<? extends Uri> it = uris.iterator();
            Uri uri;
            while (it.hasNext()) {
                uri = it.next();
                // Logs each URI with its file size. File.length() reports 0 when the path names no
                // file.
                Logger2.i("LoadPlayableActivity", "onCreate: uri: " + uri + ", size: " + new File(uri.getPath()).length());
            }

            this.quickUpload = extras.getBoolean("LoadPlayableActivity-quickUpload", false);
            // The views are looked up before loading starts, so the first progress callback can
            // find them. The UI helpers still null-check them.
            this.statusText = this.findViewById(EditorIds.status_text);
            this.progressBar = this.findViewById(EditorIds.progress_bar);
            this.startLoading();
            // `active` is set only after startLoading has returned.
            this.active = true;
        } else {
            Logger2.i("LoadPlayableActivity", "Invalid extras");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // From here on the listener callbacks that check `active` do nothing.
        this.active = false;
    }

    private void cancelActivity(String failureKey) {
        Logger2.i("LoadPlayableActivity", "cancelActivity");
        Intent intent = new Intent();
        // The reason is stored under the key "reasn". Callers must read it with that exact
        // spelling.
        intent.putExtra("reasn", failureKey);
        this.finishWithResult(0, intent);
    }

    private void finishWithResult(int resultCode, Intent intent) {
        // When the activity is embedded in a parent activity, the result is set on the parent,
        // because that is the one that reports back.
        if (this.getParent() == null) {
            this.setResult(resultCode, intent);
        } else {
            this.getParent().setResult(resultCode, intent);
        }

        this.finish();
    }

    /**
     * Starts the loading.
     */
    private void startLoading() {
        // The activity is passed both as the context and as the CompressorListener. The lifecycle
        // scope ties the background work to this activity and cancels it on destroy. `uris` is
        // non-null here because onCreate returns early on null.
        new LoadPlayableInBackground(this, this.uris, this).load(LifecycleOwnerKt.getLifecycleScope(this));
    }

    private void updateProgress(final int percentage) {
        // Callbacks may arrive off the main thread, so the view is touched only inside
        // runOnUiThread.
        this.runOnUiThread(() -> {
            if (LoadPlayableActivity.this.progressBar != null) {
                LoadPlayableActivity.this.progressBar.setProgress(percentage);
            }
        });
    }

    private void showLoadingMessage() {
        this.runOnUiThread(() -> {
            if (LoadPlayableActivity.this.statusText != null) {
                LoadPlayableActivity.this.statusText.setText(EditorStrings.compressing_status);
            }
        });
    }

    /**
     * Companion object for the enclosing class.
     */
    public static final class LoadPlayableCompanion {
        private LoadPlayableCompanion() {
            super();
        }

        public LoadPlayableCompanion(DefaultConstructorMarker marker) {
            this();
        }

    }
}
