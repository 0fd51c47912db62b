/*
 * Runs the editor on a fixed set of bundled tutorial clips and lays a full-screen
 * first-time-editing overlay on top of it. onCreate adds an EditorFullFragment for the tutorial
 * item and posts the overlay popup. Choosing music opens ChooseMusicActivity. When the user
 * returns, the tutorial music restarts and a flag is set, which onPostResume turns into a local
 * playlist broadcast for the first clip. Back and the home button both go through
 * cancelActivityCommon, which stops playback, pops a fragment or cancels. Finishing the overlay
 * clears the first-editor preference and ends with RESULT_OK. The immersive helper hides the
 * system bars in landscape and shows them otherwise.
 */
package com.cytevo.android.editor.tutorial;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.prefs.AppPreferences;
import app.tutorial.FirstTimeEditingView;
import app.tutorial.music.TutorialChooseMusicFragment;

import com.cytevo.android.editor.EditorItem;
import com.cytevo.android.editor.EditorPlayable;
import com.cytevo.android.music.ChooseMusicActivity;
import com.cytevo.android.music.MusicItem;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import app.core2.UploadErrorActivity;

import app.player.ui.EditorFullFragment;
import app.player.ui.EditorIds;
import app.player.ui.LayoutIds;
import app.player.ui.EditorStrings;
import app.player.ui.MusicPlaybackListener;
import app.player.ui.MusicController;
import app.player.ui.MusicItemListener;

import logging.Logger2;
import analytics2.Analytics;
import display.ImmersiveModeHelper;

/**
 * Shows the editor with the built-in tutorial clips and a first-time editing overlay.
 */
public final class TutorialEditorActivity extends UploadErrorActivity implements MusicController, MusicItemListener {
    /**
     * Companion object for this class.
     */
    public static final TutorialEditorCompanion Companion = new TutorialEditorCompanion(null);
    /**
     * Built only on a fresh start. After a restore from saved state it stays null, which also
     * stops onPostResume from broadcasting.
     */
    private EditorItem<EditorPlayable> tutorialItem;
    /**
     * Replaced each time the music chooser returns. It is stopped before being replaced and again
     * in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    private View rootView;
    /**
     * Holds the first-time overlay. It is dismissed in onDestroy so the popup does not outlive its
     * window.
     */
    private PopupWindow popupWindow;
    /**
     * Supplied by the player through setListener. cancelActivityCommon checks it before it pops or
     * finishes anything.
     */
    private MusicPlaybackListener playlistListener;
    /**
     * Set in onActivityResult and consumed in onPostResume, so the playlist broadcast is sent only
     * once the activity has resumed.
     */
    private boolean pendingPlaylist;
    /**
     * Set by cancelActivityCommon and by the overlay's onFinished. The overlay reads it back
     * through isFinishing.
     */
    private boolean finished;
    private ImmersiveModeHelper systemUiHelper;


    /**
     * This method and the three after it only log. In the tutorial, these controller commands
     * change no playback state.
     */
    @Override
    public void pausePlayback() {
        Logger2.info("TutorialEditorActivity", "onLocalDeleteAll");
    }

    @Override
    public void skipNext() {
        Logger2.info("TutorialEditorActivity", "onLocalClear");
    }

    @Override
    public void stopPlayback() {
        Logger2.info("TutorialEditorActivity", "onUserEditingComplete");
    }

    @Override
    public void seekTo(int position) {
        Logger2.i("TutorialEditorActivity", "onFilterChanged: " + position);
    }

    @Override
    public void setListener(MusicPlaybackListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.playlistListener = listener;
    }

    @Override
    public void onMusicItemUpdated(MusicItem musicItem) {
        // Accepts any non-null item and otherwise ignores it.
        Intrinsics.checkNotNullParameter(musicItem, "musicItem");
    }

    @Override
    public void playItem(MusicItem musicItem) {
        Intrinsics.checkNotNullParameter(musicItem, "musicItem");
        Logger2.info("TutorialEditorActivity", "onMusicClick: " + musicItem);
        Intent intent = new Intent(this, ChooseMusicActivity.class);
        intent.putExtra("musicItem", musicItem);
        intent.putExtra("tutorial", true);
        // Request code 1243 is the one onActivityResult looks for to restart the tutorial music.
        this.startActivityForResult(intent, 1243);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger2.info("TutorialEditorActivity", "onActivityResult: " + requestCode);
        // Any result code, canceled included, restarts the music. The returned data is ignored.
        if (requestCode == 1243) {
            // The previous player is stopped first, so two tracks never play at once.
            TutorialChooseMusicFragment.stopMusic(this.mediaPlayer);
            this.mediaPlayer = TutorialChooseMusicFragment.playMusic(this);
            this.pendingPlaylist = true;
        }

    }

    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        Logger2.info("TutorialEditorActivity", "onBackPressed");
        this.cancelActivityCommon();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Intrinsics.checkNotNullParameter(newConfig, "newConfig");
        Logger2.i("TutorialEditorActivity", "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        this.configureSystemUI(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger2.i("TutorialEditorActivity", "onCreate");
        super.onCreate(savedInstanceState);
        // The helper is shown first so that configureSystemUI starts from a known showing state
        // and hides it only in landscape.
        this.systemUiHelper = new ImmersiveModeHelper(this, 3, 2);
        this.systemUiHelper.show();
        Configuration configuration = this.getResources().getConfiguration();
        Intrinsics.checkNotNullExpressionValue(configuration, "resources.configuration");
        this.configureSystemUI(configuration);
        this.setContentView(LayoutIds.activity_tutorial_editor);
        Logger2.info("TutorialEditorActivity", "onCreate");
        Toolbar toolbar = this.findViewById(EditorIds.toolbar);
        this.setSupportActionBar(toolbar);
        // On recreation the fragment manager restores the editor fragment. tutorialItem, rootView
        // and the overlay are not rebuilt, so the overlay is not shown again.
        if (savedInstanceState != null) {
            Logger2.i("TutorialEditorActivity", "savedInstanceState NOT null");
            return;
        }

        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        Intrinsics.checkNotNullExpressionValue(transaction, "supportFragmentManager.beginTransaction()");
        this.tutorialItem = TutorialEditorActivity.Companion.createTutorialItem();
        Logger2.i("TutorialEditorActivity", "onCreate: " + this.tutorialItem);
        this.rootView = this.findViewById(android.R.id.content);
        EditorFullFragment editorFragment = EditorFullFragment.Companion.newInstance(this.tutorialItem, false, false, null);
        editorFragment.setSilent(true);
        transaction.replace(EditorIds.fragment_container, editorFragment);
        transaction.commit();
        if (this.rootView != null) {
            // The popup is posted to the root view so that it is shown once the view is attached.
            // showAtLocation needs the view's window.
            this.rootView.post(() -> TutorialEditorActivity.showFirstTimeEditingView(TutorialEditorActivity.this));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger2.info("TutorialEditorActivity", "onDestroy");
        // Stops the player started by the last return from the music chooser.
        TutorialChooseMusicFragment.stopMusic(this.mediaPlayer);
        if (this.popupWindow != null) {
            this.popupWindow.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // The toolbar's home button behaves exactly like back.
        if (item.getItemId() == android.R.id.home) {
            Logger2.i("TutorialEditorActivity", "onOptionsItemSelected: android.R.id.home");
            this.cancelActivityCommon();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        Logger2.info("TutorialEditorActivity", "onPostResume");
        // Sends the broadcast once per return from the music chooser. It is skipped when
        // tutorialItem is null after recreation.
        if (this.pendingPlaylist && this.tutorialItem != null) {
            this.pendingPlaylist = false;
            Intent intent = new Intent("EditorPlayerConstants-playlistVideo");
            intent.putExtra("EditorPlayerConstants-playlistVideo", 0);
            // EditorItem is assignable to ArrayList, so get(0) gives the first tutorial clip,
            // "tutorial_1". The intent action and the extra key are the same string, and the extra
            // value is 0.
            ArrayList editorItem = this.tutorialItem;
            Intrinsics.checkNotNull(editorItem);
            intent.putExtra("playable", (Parcelable) editorItem.get(0));
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }

    }

    @Override
    protected void onStart() {
        Logger2.info("TutorialEditorActivity", "onStart");
        super.onStart();
        // Logs a screen event each time the activity becomes visible.
        Analytics.Companion.getInstance(this).logEmpty(null, this.getString(EditorStrings.tutorial_editor_screen));
    }

    private void cancelActivityCommon() {
        Logger2.info("TutorialEditorActivity", "commonCancelActivity");
        // The flag is set even when the method only stops playback or pops the back stack, so the
        // overlay's isFinishing reports true afterwards.
        this.finished = true;
        if (this.playlistListener != null) {
            Intrinsics.checkNotNull(this.playlistListener);
            // When the listener reports shuffle enabled, the only action is onPlaybackStopped. No
            // fragment is popped and the activity stays open.
            if (this.playlistListener.isShuffleEnabled()) {
                Logger2.info("TutorialEditorActivity", "commonCancelActivity: closeMenu");
                MusicPlaybackListener editorPlayerFragment = this.playlistListener;
                Intrinsics.checkNotNull(editorPlayerFragment);
                editorPlayerFragment.onPlaybackStopped();
                return;
            }
        }

        FragmentManager fragmentManager = this.getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(fragmentManager, "supportFragmentManager");
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        Logger2.info("TutorialEditorActivity", "commonCancelActivity: backStackEntryCount: " + backStackEntryCount);
        // Pops one fragment and shows the action bar again. With an empty back stack the activity
        // finishes with result 0 and no intent.
        if (backStackEntryCount != 0) {
            fragmentManager.popBackStack();
            ActionBar actionBar = this.getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }

        } else {
            if (this.getParent() == null) {
                this.setResult(0, null);
            } else {
                this.getParent().setResult(0, null);
            }

            this.finish();
        }
    }

    private void configureSystemUI(Configuration configuration) {
        Logger2.i("TutorialEditorActivity", "configureSystemUI");
        if (this.systemUiHelper != null) {
            // Orientation value 2 is landscape: the bars are hidden if showing. Every other
            // orientation shows them if they are hidden.
            if (configuration.orientation == 2) {
                Intrinsics.checkNotNull(this.systemUiHelper);
                if (this.systemUiHelper.isShowing()) {
                    Intrinsics.checkNotNull(this.systemUiHelper);
                    this.systemUiHelper.hide();
                    return;
                }
            } else {
                Intrinsics.checkNotNull(this.systemUiHelper);
                if (!this.systemUiHelper.isShowing()) {
                    Intrinsics.checkNotNull(this.systemUiHelper);
                    this.systemUiHelper.show();
                    return;
                }
            }

        }
    }

    /**
     * The overlay's listener reports the shared `finished` flag through isFinishing. On completion
     * it sets that flag, stores false for the first-editor preference and finishes with result -1
     * and an empty intent, set on the parent activity when there is one.
     */
    private static void showFirstTimeEditingView(final TutorialEditorActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        FirstTimeEditingView fteView = new FirstTimeEditingView(activity, activity.tutorialItem);
        fteView.setFirstTimeEditingViewListener(new FirstTimeEditingView.FirstTimeViewListener() {

            @Override
            public boolean isFinishing() {
                return TutorialEditorActivity.isFinished(activity);
            }

            @Override
            public void onFinished() {
                Logger2.i("TutorialEditorActivity", "onFinish");
                TutorialEditorActivity.setFinished(activity, true);

                (new AppPreferences(activity)).setFirstEditor(false);
                Intent intent = new Intent();
                if (activity.getParent() == null) {
                    activity.setResult(-1, intent);
                } else {
                    activity.getParent().setResult(-1, intent);
                }

                activity.finish();
            }
        });
        // -1 is MATCH_PARENT for both sizes, so the overlay covers the window. A non-focusable
        // popup leaves key events, including back, to the activity.
        activity.popupWindow = new PopupWindow(fteView, -1, -1);
        Intrinsics.checkNotNull(activity.popupWindow);
        activity.popupWindow.setFocusable(false);
        Intrinsics.checkNotNull(activity.popupWindow);
        activity.popupWindow.showAtLocation(activity.rootView, 0, 0, 0);
    }

    /**
     * Gives the anonymous overlay listener access to the private `finished` flag.
     */
    public static boolean isFinished(TutorialEditorActivity activity) {
        return activity.finished;
    }

    public static void setFinished(TutorialEditorActivity activity, boolean value) {
        activity.finished = value;
    }

    /**
     * Companion object for the enclosing class.
     */
    public static final class TutorialEditorCompanion {
        private TutorialEditorCompanion() {
            super();
        }

        /**
         * Builds a new item each call from five bundled asset clips, each trimmed with adjusted
         * start and end times in milliseconds. For example, the first clip is 17000 ms long, and
         * trimming it to 5000–7350 leaves 2350 ms. The second clip sets only a start, 11500. The
         * clips are added in asset order 1, 3, 4, 5, 2, and the last is named "tutorial_6".
         */
        public final EditorItem<EditorPlayable> createTutorialItem() {
            Logger2.i("TutorialEditorActivity", "getTutorialEditorItem");
            ArrayList editorMediaList = new ArrayList();
            EditorPlayable editorMedia1 = new EditorPlayable("asset:///tutorial_1.mp4", 0, 17000,
                    Uri.parse("file:///android_asset/tutorial_1.png"), "tutorial_1", 17000, 0, null);
            editorMedia1.setAdjustedStartMs(5000);
            editorMedia1.setAdjustedEndMs(7350);
            editorMediaList.add(editorMedia1);
            EditorPlayable editorMedia2 = new EditorPlayable("asset:///tutorial_3.mp4", 0, 29400,
                    Uri.parse("file:///android_asset/tutorial_3.png"), "tutorial_3", 29400, 0, null);
            editorMedia2.setAdjustedStartMs(11500);
            editorMediaList.add(editorMedia2);
            EditorPlayable editorMedia3 = new EditorPlayable("asset:///tutorial_4.mp4", 0, 8200,
                    Uri.parse("file:///android_asset/tutorial_4.png"), "tutorial_4", 8200, 0, null);
            editorMedia3.setAdjustedStartMs(1000);
            editorMedia3.setAdjustedEndMs(6500);
            editorMediaList.add(editorMedia3);
            EditorPlayable editorMedia4 = new EditorPlayable("asset:///tutorial_5.mp4", 0, 6000,
                    Uri.parse("file:///android_asset/tutorial_5.png"), "tutorial_5", 6000, 0, null);
            editorMedia4.setAdjustedStartMs(500);
            editorMedia4.setAdjustedEndMs(5500);
            editorMediaList.add(editorMedia4);
            EditorPlayable editorMedia5 = new EditorPlayable("asset:///tutorial_2.mp4", 0, 15500,
                    Uri.parse("file:///android_asset/tutorial_2.png"), "tutorial_6", 15500, 0, null);
            editorMedia5.setAdjustedStartMs(5000);
            editorMedia5.setAdjustedEndMs(8000);
            editorMediaList.add(editorMedia5);
            return new EditorItem("tutorial", "tutorial", editorMediaList);
        }

        /**
         * Only used to create the static Companion instance. The marker argument is ignored.
         */
        public TutorialEditorCompanion(DefaultConstructorMarker marker) {
            this();
        }

    }
}
