/*
 * Exercises the upload pipeline's failure paths. Each test stores an editor draft, opens the
 * processing screen on it, and runs the scheduled job on a worker thread through
 * Jobs.runScheduled. Server routes are put into failing states through static fields or map edits,
 * which are restored in finally blocks because static state outlives a single test. Outcomes are
 * read from the screen's texts, the routes' recorded videos and movies, the notification manager,
 * and the upload lists that hold each draft's state.
 */
package com.cytevo.android.sauce.pipeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Parcelable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.processing.ProcessingActivity;
import com.cytevo.android.sauce.database.DatabaseEditorItem;
import com.cytevo.android.sauce.editor.EditorFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;

import app.media3.MediaItem;
import app.music.MusicCache;
import editor.storage.UploadDownloadLists;
import standin.CampaignRoutes;
import standin.MusicRoutes;
import standin.ShadowJobWork;
import standin.StorageRoutes;
import standin.VideoRoutes;

/** The upload's error branches: a storage chunk that fails, a track that can't be fetched, and cancel from the processing screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJobWork.class)
public class UploadErrorsTest extends EditorFixture {

    /** The processing screen on a stored draft, as the upload info's return opens it. */
    private ProcessingActivity process(DatabaseEditorItem item) {
        // The draft goes in under the editorItem extra, and the cast selects putExtra's Parcelable
        // overload.
        Intent open = new Intent(app, ProcessingActivity.class).putExtra("editorItem", (Parcelable) item);
        return Robolectric.buildActivity(ProcessingActivity.class, open).setup().get();
    }

    @Test
    public void failedChunkAbortsTheUploadAndNotifies() throws Exception {
        CampaignRoutes.Campaign campaign = CampaignRoutes.create(user, "Trip", "");
        // The screen is opened before the job runs so that the job's outcome can later be read
        // from its texts.
        ProcessingActivity screen = process(store(draft(1, campaign.id)));
        StorageRoutes.chunksFail = true;
        // Reset in finally so that a failing job cannot leave later tests with failing chunks.
        try {
            // join blocks until the worker thread's onHandleWork returns, so every check below
            // sees the finished run.
            Jobs.runScheduled(1025).join();
        } finally {
            StorageRoutes.chunksFail = false;
        }
        waitFor(() -> Clips.texts(screen).contains(app.getString(R.string.upload_failed)));
        // The storage upload was begun and then marked aborted, and no movie record reached the
        // video routes.
        assertTrue(StorageRoutes.VIDEOS.values().stream().anyMatch(v -> v.aborted));
        assertTrue(VideoRoutes.MOVIES.isEmpty());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(15));
    }

    @Test
    public void cancelStopsTheUploadAndKeepsTheDraft() throws Exception {
        CampaignRoutes.Campaign campaign = CampaignRoutes.create(user, "Trip", "");
        DatabaseEditorItem item = store(draft(2, campaign.id));
        // Counts progress broadcasts, so cancel is pressed only once the upload is under way and
        // not before the job starts.
        AtomicInteger progress = new AtomicInteger();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                progress.incrementAndGet();
            }
        }, new IntentFilter("EditorItem_progress"));
        ProcessingActivity screen = process(item);
        Thread job = Jobs.runScheduled(1025);
        waitFor(() -> progress.get() > 0);
        // Back on the processing screen is the cancel path, and idling delivers it before the test
        // waits for the job.
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The job has to end on its own after the cancel, and idling again runs whatever it posted
        // to the main thread.
        job.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(VideoRoutes.MOVIES.isEmpty());
        // The lists are refreshed before the lookup, and finding the draft afterwards shows the
        // cancel kept it.
        UploadDownloadLists.instance.updateLists(app, false);
        assertNotNull(UploadDownloadLists.instance.findByIdentifier(item.getIdentifier()));
    }

    /** The chosen track can't be fetched when the movie is built: the run fails, and the draft is no longer busy. */
    @Test
    public void aTrackThatCannotBeFetchedFailsTheMovieAndFreesTheDraft() throws Exception {
        CampaignRoutes.Campaign campaign = CampaignRoutes.create(user, "Trip", "");
        DatabaseEditorItem item = store(draft(1, campaign.id));
        chooseMusic(openEditor(item).get());
        // The track's download is no longer kept, and the catalogue no longer serves it.
        assertTrue(MusicCache.getMusicFile(app, "m1").delete());
        MusicRoutes.Track track = MusicRoutes.TRACKS.remove("m1");
        try {
            // The removed entry's id and genre are set on the draft, so the run asks for a track
            // that neither source can provide.
            item.setMusic(track.id, track.genre);
            ProcessingActivity screen = process(item);
            Jobs.runScheduled(1025).join();
            waitFor(() -> Clips.texts(screen).contains(app.getString(R.string.upload_failed)));
        } finally {
            // The entry is put back even if the run or the wait throws, so other tests still find
            // m1.
            MusicRoutes.TRACKS.put(track.id, track);
        }
        // NOT_STARTED shows that the failed run released the draft rather than leaving it marked
        // as uploading.
        assertEquals(MediaItem.ItemStatus.NOT_STARTED, UploadDownloadLists.instance.findByIdentifier(item.getIdentifier()).computeUploadState());
    }

    /** insert_movie's replies for a campaign whose movie limit is reached, then one whose uploads are off. */
    @Test
    public void quotaReachedAndUploadsOffAreShownAfterTheUpload() throws Exception {
        CampaignRoutes.Campaign campaign = CampaignRoutes.create(user, "Trip", "");
        // Set before the job runs, because the limit is applied when insert_movie answers.
        campaign.maxVideos = 1;
        ProcessingActivity screen = process(store(draft(1, campaign.id)));
        Jobs.runScheduled(1025).join();
        waitFor(() -> Clips.texts(screen).contains(app.getString(R.string.campaign_limits_reached_title)));
        // The title names the campaign, so some text starts with "Trip" and a space.
        assertTrue(Clips.texts(screen).stream().anyMatch(t -> t.startsWith("Trip ")));
        // The campaign is the user's own, so they are told to contact us, not to ask the owner.
        assertTrue(Clips.texts(screen).contains(app.getString(R.string.project_uploads_limit_reached_owner, "Trip")));

        // Turned off on the same campaign; a second draft and a second run of the job then meet
        // that reply.
        campaign.uploadsDisabled = true;
        ProcessingActivity again = process(store(draft(1, campaign.id)));
        Jobs.runScheduled(1025).join();
        waitFor(() -> Clips.texts(again).contains(app.getString(R.string.project_uploads_disabled_title)));
        assertTrue(Clips.texts(again).contains(app.getString(R.string.project_uploads_disabled_owner, "Trip")));
    }
}
