package com.cytevo.android.sauce.pipeline;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.IntentFilter;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.cytevo.android.editor.load.LoadPlayableActivity;
import com.cytevo.android.sauce.MainTabsActivity;
import com.cytevo.android.sauce.MainTabsFixture;
import com.cytevo.android.sauce.R;
import com.yanzhenjie.album.app.album.AlbumActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import app.prefs.AppPreferences;
import standin.CampaignRoutes;
import standin.MediaStoreProvider;
import standin.ShadowPlayServicesUtil;

/**
 * The device's gallery (the MediaStore stand-in) holding what the test puts there, with storage
 * granted and free, and the album picker opened from a campaign card's add-video button. The user
 * has seen the editor's tutorial.
 */
@Config(shadows = ShadowPlayServicesUtil.class)
public abstract class GalleryFixture extends MainTabsFixture {
    /**
     * Both fields are set up for the tests to use: the campaign before each test, and the tabs by
     * `openAlbum`.
     */
    protected CampaignRoutes.Campaign campaign;
    protected MainTabsActivity tabs;

    @Before
    public void setUpGallery() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers 1 << 20 = 1,048,576 blocks as total, free and available, so any free-space
        // check on the data directory sees plenty of room.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 20, 1 << 20);
        // Marking the tutorial as seen keeps it from opening ahead of the load screen.
        new AppPreferences(app).setFirstEditor(false);
        campaign = CampaignRoutes.create(user, "Trip", "");
    }

    /** Puts the file into the gallery (a .png among the images, else among the videos); its content uri. */
    protected Uri addToGallery(File file) {
        return addToGallery(app, file);
    }

    public static Uri addToGallery(android.content.Context app, File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        // The file's type is chosen only by its name ending in `.png`. Other names go among the
        // videos whatever their content.
        return app.getContentResolver().insert(file.getName().endsWith(".png")
                ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Starts the app and taps the campaign card's add-video button; the picker the app opens. */
    protected AlbumActivity openAlbum() throws InterruptedException {
        tabs = start(null).get();
        waitFor(() -> count(tabs, "ALL") == 1);
        // Drains the activity the tabs started at launch, so the next started intent is the one
        // the add-video tap causes.
        nextStarted();
        tapAddVideo(tabs);
        // A one-element array lets the lambda store the intent it finds while the outer method
        // still reads it.
        Intent[] open = new Intent[1];
        waitFor(() -> (open[0] = nextStarted()) != null);
        assertEquals(AlbumActivity.class.getName(), open[0].getComponent().getClassName());
        AlbumActivity picker = Robolectric.buildActivity(AlbumActivity.class, open[0]).setup().get();
        // More than one item is required because position 0 is the camera entry, so at least one
        // gallery file must be listed.
        waitFor(() -> grid(picker).getAdapter() != null && grid(picker).getAdapter().getItemCount() > 1);
        return picker;
    }

    public static RecyclerView grid(AlbumActivity picker) {
        // Returns the first RecyclerView found in depth-first order under the decor view.
        return find(picker.getWindow().getDecorView(), RecyclerView.class);
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The picker's item at the position (0 is the camera), laid out. */
    protected static View item(AlbumActivity picker, int position) {
        // Scrolling and idling bind the item before its view holder is read. A position past the
        // end would make the view holder null.
        grid(picker).scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return grid(picker).findViewHolderForAdapterPosition(position).itemView;
    }

    /** What the item shows: a video's length ("00:02") or "photo". */
    protected static String label(View item) {
        TextView duration = item.findViewById(com.yanzhenjie.album.R.id.tv_duration);
        // Photo items have no duration view, so a missing view means the label is "photo".
        return duration == null ? "photo" : duration.getText().toString();
    }

    /** Checks the picker's items with the labels (each once, in the grid's order). */
    public static void check(AlbumActivity picker, String... labels) {
        // `remove` takes out one occurrence, so a label given twice checks two items with that
        // label. Iteration starts at 1 to skip the camera.
        java.util.List<String> left = new java.util.ArrayList<>(java.util.Arrays.asList(labels));
        for (int i = 1; i < grid(picker).getAdapter().getItemCount(); i++) {
            View item = item(picker, i);
            if (left.remove(label(item))) {
                item.findViewById(com.yanzhenjie.album.R.id.check_box).performClick();
            }
        }
    }

    /** Runs the load screen the app opened until it finishes (ffmpeg may take a while); the screen. */
    protected static LoadPlayableActivity load(Intent open) throws InterruptedException {
        LoadPlayableActivity screen = Robolectric.buildActivity(LoadPlayableActivity.class, open).setup().get();
        // The deadline is 90000 ms, or 90 s. The loop repeats `waitFor` in case it returns before
        // the screen is finishing, and stops at the deadline either way.
        long end = System.currentTimeMillis() + 90000;
        while (!screen.isFinishing() && System.currentTimeMillis() < end) {
            waitFor(() -> screen.isFinishing() || System.currentTimeMillis() > end);
        }
        return screen;
    }

    /** The clip picked through the device's own file picker (the picker's other way in), loaded; the load screen's result. */
    protected Intent importOther(File clip) throws Exception {
        Uri picked = addToGallery(clip);
        // The device's file picker (a host) answers GET_CONTENT for videos.
        ComponentName files = new ComponentName("com.android.documentsui", "com.android.documentsui.picker.PickActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(files);
        IntentFilter filter = new IntentFilter(Intent.ACTION_GET_CONTENT);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_OPENABLE);
        filter.addDataType("video/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(files, filter);
        AlbumActivity picker = openAlbum();
        // Album 2.1.3 has no "other files" entry; its cancel action carries that entry's label, as the entry would.
        AlbumActivity.sCancel.onAction("Open other files");
        // The picker's cancel action leads the app to start a GET_CONTENT request. The tabs then
        // receive the picked uri as its result.
        Intent asked = nextStarted();
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        shadowOf(tabs).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(picked));
        Intent open = nextStarted();
        Activity screen = load(open);
        // The load screen ends with RESULT_CANCELED here, and that result is forwarded to the tabs
        // as the answer to `open`.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        shadowOf(tabs).receiveResult(open, Activity.RESULT_CANCELED, shadowOf(screen).getResultIntent());
        return shadowOf(screen).getResultIntent();
    }

    public static void tapFinish(AlbumActivity picker) {
        // The Finish item is invoked through the menu by its id, as a tap on the toolbar item
        // would do.
        find(picker.getWindow().getDecorView(), Toolbar.class).getMenu()
                .performIdentifierAction(com.yanzhenjie.album.R.id.album_menu_finish, 0);
    }

    /** Taps the picker's Finish; the load screen the app then opens for the picked files. */
    protected Intent finish(AlbumActivity picker) throws InterruptedException {
        tapFinish(picker);
        Intent[] load = new Intent[1];
        // Tapping Finish makes the app start the load screen. The intent is returned unstarted for
        // the test to run, for example through `load`.
        waitFor(() -> (load[0] = nextStarted()) != null);
        assertEquals(LoadPlayableActivity.class.getName(), load[0].getComponent().getClassName());
        return load[0];
    }
}
