package com.cytevo.android.sauce.pipeline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.widget.Button;

import app.core2.AppStorage;
import com.cytevo.android.sauce.R;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.Settings;

import com.cytevo.android.sauce.MainTabsFixture;
import com.cytevo.android.sauce.campaign.processing.ProcessingActivity;
import com.cytevo.android.sauce.database.DatabaseEditorItem;
import com.cytevo.android.sauce.database.DatabaseEditorPlayable;
import com.cytevo.android.sauce.video_upload_service.VideoUploadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import standin.CampaignRoutes;
import standin.StorageRoutes;
import standin.VideoRoutes;

/** J53: an edit is processed (ffmpeg), its movie uploaded in chunks to storage and inserted. */
@RunWith(RobolectricTestRunner.class)
public class UploadEditTest extends MainTabsFixture {

    @Test
    public void editIsBuiltUploadedAndInserted() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-53");
        CampaignRoutes.Campaign campaign = CampaignRoutes.create(user, "Trip", "");
        File clip = Clips.make(app, "clip.mp4", 2);
        ArrayList<DatabaseEditorPlayable> clips = new ArrayList<>();
        clips.add(new DatabaseEditorPlayable(clip.getPath(), 0, 2000, Uri.fromFile(clip), "p1", 2000, 0, null));
        DatabaseEditorItem item = new DatabaseEditorItem("edit-1", clips, System.currentTimeMillis(), user,
                "", -999.0, -999.0, campaign.id, false, false);

        // What the editor's return (OnEditorReturnHelper) starts for an edit.
        Intent open = new Intent(app, ProcessingActivity.class).putExtra("editorItem", (Parcelable) item);
        ProcessingActivity screen = Robolectric.buildActivity(ProcessingActivity.class, open).setup().get();
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertNotNull(jobs.getPendingJob(1025));
        // Robolectric's scheduler runs no job: the work the fragment enqueued is handed to the service here.
        Jobs.run(VideoUploadService.class, new Intent(app, VideoUploadService.class).putExtra("editorItem", (Parcelable) item));

        String doneText = app.getString(R.string.done);
        waitFor(() -> Clips.button(screen, doneText) != null && Clips.button(screen, doneText).isShown());
        Button done = Clips.button(screen, doneText);

        // The movie ffmpeg built went to storage and was inserted in the campaign with its thumbnail kept.
        assertEquals(1, VideoRoutes.MOVIES.size());
        VideoRoutes.Movie movie = VideoRoutes.MOVIES.values().iterator().next();
        assertEquals(user, movie.usersId);
        assertEquals(campaign.id, movie.request.getJSONArray("campaign_id_list").getString(0));
        assertEquals("avs", movie.request.getString("storage_type"));
        File built = AppStorage.getVideoFile(app, item.getTitle(), "edit-1", item.isShareGallery());
        assertArrayEquals(Files.readAllBytes(built.toPath()), StorageRoutes.VIDEOS.get(movie.request.getString("reelVideoId")).bytes);
        assertTrue(AppStorage.getVideoThumbFile(app, "edit-1").length() > 0);
        assertTrue(Clips.texts(screen).contains(app.getString(R.string.upload_complete)));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(16));

        done.performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
