/*
 * Runs an edit through the whole upload path. A stored draft is opened in the editor from the
 * profile, given the fifth colour filter and a chosen track, and handed back. The title screen and
 * the processing screen follow, with the processing activity recreated once. The work scheduled
 * under job id 1025 is then run through Jobs. The test checks the stored and inserted movie, the
 * built file's picture and sound, the thumbnail, the completion text and notification, and the
 * done button's result.
 */
package com.cytevo.android.sauce.pipeline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.cytevo.android.editor.EditorActivity;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.processing.ProcessingActivity;
import com.cytevo.android.sauce.database.DatabaseEditorItem;
import com.cytevo.android.sauce.editor.EditorFixture;
import com.cytevo.android.sauce.profile.ProfileNavActivity;
import com.cytevo.android.sauce.share.UploadInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import app.core2.AppStorage;
import editor.launch.EditorLauncher;
import standin.CampaignRoutes;
import standin.ShadowJobWork;
import standin.StorageRoutes;
import standin.VideoRoutes;

/**
 * An edit handed back by the editor (a colour filter and music chosen there) goes through the
 * upload info and processing screens; the job the app schedules builds the movie with ffmpeg,
 * uploads it in chunks to storage and inserts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJobWork.class)
public class UploadEditTest extends EditorFixture {

    @Test
    public void editFromTheEditorIsBuiltUploadedAndInserted() throws Exception {
        CampaignRoutes.Campaign campaign = CampaignRoutes.create(user, "Trip", "");
        DatabaseEditorItem item = store(draft(1, campaign.id));
        ProfileNavActivity profile = openProfile();
        EditorLauncher.playLocalPlaylist(profile,
                profile.getSupportFragmentManager().findFragmentById(R.id.activity_single_fragment_content), item);
        // playLocalPlaylist starts the editor for a result, so the started intent is taken from
        // the profile and the editor is built on it.
        Intent open = shadowOf(profile).getNextStartedActivityForResult().intent;
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, open).setup().get();
        // Idling the main looper lets the editor's posted setup run before the swipes.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 5; i++) {
            swipe(editor, -300);           // filter 5: the grey grade
        }
        chooseMusic(editor);
        // Menu item 1 ends editing; each screen's result is then passed to the profile by hand,
        // since Robolectric does not deliver it.
        shadowOf(editor).clickMenuItem(1);
        shadowOf(profile).receiveResult(open, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        // The editor's result asks for the movie's title, then opens the processing screen.
        Intent info = shadowOf(profile).getNextStartedActivityForResult().intent;
        UploadInfoActivity title = Robolectric.buildActivity(UploadInfoActivity.class, info).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((Toolbar) title.findViewById(R.id.toolbar)).getMenu().findItem(R.id.add).getActionView().performClick();
        shadowOf(profile).receiveResult(info, shadowOf(title).getResultCode(), shadowOf(title).getResultIntent());
        Intent processing = shadowOf(profile).getNextStartedActivityForResult().intent;
        ActivityController<ProcessingActivity> processingScreen =
                Robolectric.buildActivity(ProcessingActivity.class, processing).setup();
        // Turning the device while it works keeps the one upload.
        processingScreen.recreate();
        ProcessingActivity screen = processingScreen.get();
        // runScheduled takes the one piece of work queued under 1025, and the second take finding
        // nothing shows that recreating the screen did not queue another.
        Jobs.runScheduled(1025);
        assertNull(ShadowJobWork.take(1025));

        String doneText = app.getString(R.string.done);
        // Building and uploading the movie take a while on a busy machine.
        waitFor(180000, () -> Clips.button(screen, doneText) != null && Clips.button(screen, doneText).isShown());
        // The button is looked up again once shown, since the wait only proved that it exists and
        // is visible.
        Button done = Clips.button(screen, doneText);

        // The movie ffmpeg built went to storage and was inserted in the campaign with its thumbnail kept.
        assertEquals(1, VideoRoutes.MOVIES.size());
        VideoRoutes.Movie movie = VideoRoutes.MOVIES.values().iterator().next();
        assertEquals(user, movie.usersId);
        // The campaign is checked as the first entry of the insert request's campaign_id_list.
        assertEquals(campaign.id, movie.request.getJSONArray("campaign_id_list").getString(0));
        assertEquals("avs", movie.request.getString("storage_type"));
        DatabaseEditorItem built = processing.getParcelableExtra("editorItem");
        // The path is rebuilt from the item the processing intent carried, with its share-gallery
        // setting, so it names the file the job built.
        File file = AppStorage.getVideoFile(app, built.getTitle(), item.getIdentifier(), built.isShareGallery());
        // Byte equality shows that the chunked upload stored the whole file under the reelVideoId
        // the insert request named.
        assertArrayEquals(Files.readAllBytes(file.toPath()), StorageRoutes.VIDEOS.get(movie.request.getString("reelVideoId")).bytes);
        // Its picture went through the chosen grade (grey), and the chosen track (a 330 Hz tone) is
        // mixed with the clip's sound (440 Hz).
        assertTrue(Clips.isGrey(file));
        // The 330 Hz track only has to reach a tenth of the clip's 440 Hz sound to count as mixed
        // in.
        assertTrue(Clips.tone(file, 330) > Clips.tone(file, 440) / 10);
        assertTrue(AppStorage.getVideoThumbFile(app, item.getIdentifier()).length() > 0);
        assertTrue(Clips.texts(screen).contains(app.getString(R.string.upload_complete)));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Success posts notification 16; the failed chunk in UploadErrorsTest posts 15 instead.
        assertNotNull(shadowOf(nm).getNotification(16));

        // Done must finish the screen with RESULT_OK.
        done.performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
