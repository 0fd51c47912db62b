/*
 * Prepares an edit whose movie the StorageRoutes server has inserted but not yet processed, with
 * its local video and thumbnail on disk. MatchTricksToVideosService is then run twice on a worker
 * thread: once while the movie is unprocessed, which must leave both files, and once after it is
 * marked processed. A local broadcast receiver counts the service's update broadcasts, and the
 * second run must produce one and delete both files.
 */
package com.cytevo.android.sauce.pipeline;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Parcelable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cytevo.android.sauce.MainTabsFixture;
import com.cytevo.android.sauce.database.DatabaseEditorItem;
import com.cytevo.android.sauce.database.DatabaseEditorPlayable;
import com.cytevo.android.sauce.local_video.MatchTricksToVideosService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import app.core2.AppStorage;
import standin.StorageRoutes;

/** An uploaded movie is polled until the server has processed it; then its local files go. */
@RunWith(RobolectricTestRunner.class)
public class MovieProcessedTest extends MainTabsFixture {

    @Test
    public void processedMovieIsCompletedAndItsLocalFilesRemoved() throws Exception {
        standin.VideoRoutes.Movie movie = StorageRoutes.insert(user, new JSONObject());
        File clip = Clips.make(app, "clip.mp4", 1);
        ArrayList<DatabaseEditorPlayable> clips = new ArrayList<>();
        clips.add(new DatabaseEditorPlayable(clip.getPath(), 0, 1000, Uri.fromFile(clip), "p1", 1000, 0, null));
        DatabaseEditorItem item = new DatabaseEditorItem("edit-54", clips, System.currentTimeMillis(), user,
                "", -999.0, -999.0, "c1", false, false);
        // As the upload leaves it: the movie inserted, kept only in the app's own storage.
        item.setShareGallery(false);
        // The edit id ties the stored item to the movie the routes hold, so the service polls that
        // movie.
        item.setEditId(movie.id);
        item.setWaitingForYouTube(true);
        // The final false matches setShareGallery(false), as UploadEditTest passes
        // isShareGallery(); the file is put where the item's own storage setting points.
        File local = AppStorage.getVideoFile(app, item.getTitle(), "edit-54", false);
        File thumb = AppStorage.getVideoThumbFile(app, "edit-54");
        Files.copy(clip.toPath(), local.toPath());
        // Only the thumbnail's existence is checked, so any bytes will do.
        Files.write(thumb.toPath(), new byte[] {1, 2, 3});
        // The counter is bumped by the receiver and read in waitFor's condition.
        AtomicInteger updated = new AtomicInteger();
        LocalBroadcastManager.getInstance(app).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                updated.incrementAndGet();
            }
        }, new IntentFilter("MatchTricksToVideosService-Updated"));
        Intent work = new Intent(app, MatchTricksToVideosService.class).putExtra("EditorItem", (Parcelable) item);

        // Still processing on the server: nothing changes.
        Jobs.run(MatchTricksToVideosService.class, work).join();
        assertTrue(local.exists() && thumb.exists());

        // Setting processed makes the next run find the movie done.
        movie.processed = true;
        Jobs.run(MatchTricksToVideosService.class, work).join();
        // The files are checked only after the update broadcast has been counted.
        waitFor(() -> updated.get() == 1);
        assertFalse(local.exists());
        assertFalse(thumb.exists());
    }
}
