/*
 * Shared base for the editor tests, built on MainTabsFixture, from which app, user, start,
 * nextStarted and waitFor come. draft makes real two-second clips with ffmpeg in a temporary
 * directory and wraps them in a DatabaseEditorItem. store puts a draft into the editor database
 * and the upload lists as the import leaves it, and draftLike rebuilds a draft with the same
 * identifier as the app would read it back. editorIntent captures the intent EditorLauncher
 * starts, and openEditor builds EditorActivity from it. The other helpers drive gestures, the
 * music chooser round trip and row layout, and each idles the main looper so posted work runs.
 */
package com.cytevo.android.sauce.editor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cytevo.android.editor.EditorActivity;
import com.cytevo.android.sauce.MainTabsFixture;
import com.cytevo.android.sauce.database.DatabaseEditorItem;
import com.cytevo.android.sauce.database.DatabaseEditorPlayable;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cytevo.android.music.ChooseMusicActivity;
import com.cytevo.android.sauce.MainTabsActivity;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.profile.ProfileNavActivity;

import app.media3.MediaItem;
import editor.storage.EditorDatabaseHelper;
import editor.storage.EditorItemTable;
import editor.storage.UploadDownloadLists;

import java.io.File;
import java.time.Duration;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.UUID;

import editor.launch.EditorLauncher;

/** A draft made of short local clips (made with ffmpeg at run time) and the editor opened on it as the app opens it. */
public abstract class EditorFixture extends MainTabsFixture {
    /** The device: it has an id, and its media player (a host) plays what the editor and the music chooser give it. */
    @Before
    public void device() {
        // A fixed ANDROID_ID gives code that reads the device id the same value in every run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-51");
        // Every data source set on a shadow MediaPlayer gets a default MediaInfo, so the editor's
        // and the chooser's players accept any path.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    protected static File clip(File dir, String name) throws Exception {
        File out = new File(dir, name);
        // The ffmpeg command makes a 2-second 320x240, 25 fps test pattern with a 2-second sine
        // tone. -shortest ends the file at the shorter input, -y overwrites, and errors are merged
        // into the output stream.
        Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error",
                "-f", "lavfi", "-i", "testsrc=duration=2:size=320x240:rate=25",
                "-f", "lavfi", "-i", "sine=duration=2", "-shortest", out.getPath())
                .redirectErrorStream(true).start();
        // waitFor blocks until ffmpeg exits, and any non-zero exit fails the test before the file
        // is used.
        assertEquals(0, p.waitFor());
        return out;
    }

    protected DatabaseEditorItem draft(int clips) throws Exception {
        // Drafts default to campaign "c1", which is also the campaign draftLike gives.
        return draft(clips, "c1");
    }

    protected DatabaseEditorItem draft(int clips, String campaignId) throws Exception {
        // A new temporary directory per call lets clip names repeat across drafts.
        File dir = Files.createTempDirectory("editor").toFile();
        ArrayList<DatabaseEditorPlayable> list = new ArrayList<>();
        for (int i = 0; i < clips; i++) {
            File f = clip(dir, "clip" + i + ".mp4");
            // Each clip is recorded as 0 to 2000 ms of a 2000 ms clip with id "clipN", matching
            // the 2-second ffmpeg file.
            list.add(new DatabaseEditorPlayable(f.getPath(), 0, 2000, Uri.fromFile(f), "clip" + i, 2000, 0, null));
        }
        // The "new_" plus random UUID identifier keeps drafts distinct; draftLike reuses it to
        // reopen the same draft.
        return new DatabaseEditorItem("new_" + UUID.randomUUID(), list, System.currentTimeMillis(),
                user, "", -999.0, -999.0, campaignId, false, false);
    }

    /** The draft stored and queued for the editor, as the import (AddToProjectResultHelper) leaves it. */
    protected DatabaseEditorItem store(DatabaseEditorItem item) {
        // The item is written with addEditorItem and updateLists reloads the lists; the list's own
        // copy is then fetched by identifier and marked QUEUED, and a miss there gives null.
        EditorItemTable.addEditorItem(new EditorDatabaseHelper(app).getWritableDatabase(), item, true);
        UploadDownloadLists.instance.updateLists(app, false);
        DatabaseEditorItem stored = UploadDownloadLists.instance.findByIdentifier(item.getIdentifier());
        stored.propagateUploadState(MediaItem.ItemStatus.QUEUED);
        return stored;
    }

    /** The profile screen, opened from the main tabs' menu. */
    protected ProfileNavActivity openProfile() {
        MainTabsActivity tabs = start(null).get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(tabs).clickMenuItem(R.id.profile_menu_item);
        // Other activities the tabs start first are skipped until the ProfileNavActivity intent
        // comes up.
        Intent next = nextStarted();
        while (!ProfileNavActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = nextStarted();
        }
        // The profile screen is built from the captured intent, so it sees the extras the tabs
        // gave it.
        ProfileNavActivity profile = Robolectric.buildActivity(ProfileNavActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return profile;
    }

    /** Swipes across the editor's preview (negative dx: to the left) and lets the filter label's fade end. */
    protected static void swipe(EditorActivity editor, float dx) {
        View touch = editor.findViewById(R.id.touch_view);
        // All events share down time t. The five moves, 20 ms apart, each add a fifth of dx; for
        // example, dx 300 gives x 560, 620, 680, 740 and 800, and the up event comes at 100 ms.
        long t = SystemClock.uptimeMillis();
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 300, 0));
        for (int i = 1; i <= 5; i++) {
            touch.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 500 + dx * i / 5, 300, 0));
        }
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 500 + dx, 300, 0));
        // Idling for 2 seconds advances the clock so the timed fade of the filter label completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Opens the music chooser from the editor's menu, picks the genre's first track (its preview
     * plays) and chooses it; the chooser's result goes back to the editor.
     */
    protected static ChooseMusicActivity chooseMusic(EditorActivity editor) throws Exception {
        // Menu item 6 opens the chooser; it is read as a started-for-result intent so the reply
        // can be routed back to the editor.
        shadowOf(editor).clickMenuItem(6);
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        ChooseMusicActivity chooser = Robolectric.buildActivity(ChooseMusicActivity.class, pick).setup().get();
        // The genre's first track can be chosen once its preview is downloaded (its row enabled).
        waitFor(() -> track(chooser) != null && track(chooser).isEnabled());
        track(chooser).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) chooser.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_item_action).getActionView().performClick();
        waitFor(chooser::isFinishing);
        // The chooser's result code and data are delivered to the editor as if the chooser had
        // returned.
        shadowOf(editor).receiveResult(pick, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return chooser;
    }

    private static View track(ChooseMusicActivity chooser) {
        // Idling on each poll lets pending pager and adapter work land before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        // The list on the page shown (the first genre's).
        ViewPager pager = chooser.findViewById(R.id.view_pager);
        // With no pages yet this returns null, which keeps the waitFor in chooseMusic polling.
        if (pager.getAdapter().getCount() == 0) {
            return null;
        }
        // The fragment of the current page is read; its view is null until the fragment has been
        // created.
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
        RecyclerView rows = page == null ? null : page.findViewById(R.id.choose_music_recycler_view);
        // A list that is not shown counts as no row, just as a missing list does.
        View first = rows == null || !rows.isShown() ? null : row(rows, 0);
        return first == null ? null : first.findViewById(R.id.choose_music_item_container);
    }

    /** The list laid out on a 1080x1920 screen, and the row at the position (null when there is none). */
    protected static View row(RecyclerView list, int position) {
        // An exact 1080x1920 measure and layout make the RecyclerView create holders for the rows
        // that fit; positions past the screen give null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** The same draft as first made (same identifier and clips), as the app reads it again from its store. */
    protected DatabaseEditorItem draftLike(DatabaseEditorItem item) {
        // The clips get fixed 0 to 2000 ms values and a null Uri, and no edits are carried, so any
        // edit seen after reopening comes from the editor's stored state.
        ArrayList<DatabaseEditorPlayable> list = new ArrayList<>();
        for (DatabaseEditorPlayable p : item) {
            list.add(new DatabaseEditorPlayable(p.getVideoPath(), 0, 2000, null, p.getId(), 2000, 0, null));
        }
        // The campaign is always "c1", whatever the original draft used.
        return new DatabaseEditorItem(item.getIdentifier(), list, System.currentTimeMillis(),
                user, "", -999.0, -999.0, "c1", false, false);
    }

    /** The intent EditorLauncher builds for the draft, started from a fragment as the app does. */
    protected Intent editorIntent(DatabaseEditorItem item) {
        // playLocalPlaylist needs an activity and a fragment, so a bare FragmentActivity hosts an
        // empty fragment; commitNow attaches it before the call.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment f = new Fragment();
        host.getSupportFragmentManager().beginTransaction().add(f, "host").commitNow();
        EditorLauncher.playLocalPlaylist(host, f, item);
        // The intent is read from the application's shadow, and it must target EditorActivity.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    protected ActivityController<EditorActivity> openEditor(DatabaseEditorItem item) {
        // setup() runs the activity through create, start and resume, and the idle then lets
        // posted work, such as loading the clip list, run.
        ActivityController<EditorActivity> c = Robolectric.buildActivity(EditorActivity.class, editorIntent(item)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }
}
