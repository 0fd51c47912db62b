/*
 * Stores a movie file, downloads it from the card into the gallery's video folder and compares the
 * bytes. It then runs the card's Edit again action: the download screen finishes with OK, its
 * result is delivered to screen, and the editor that screen starts shows one clip.
 */
package com.cytevo.android.sauce.videos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;


import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.cytevo.android.editor.EditorActivity;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.download.DownloadHighlightsActivity;
import com.cytevo.android.sauce.pipeline.Clips;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import app.core2.AppStorage;
import standin.ShadowPlayServicesUtil;

/**
 * A movie's card downloads it from storage into the gallery's album; leaving the screen meanwhile posts the progress notification.
 * "Edit again" downloads its highlights and opens them in the editor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class)
public class DownloadHighlightsTest extends MovieCardFixture {
    @Test
    public void aCardsMovieIsDownloadedIntoTheGalleryAndIntoTheEditor() throws Exception {
        byte[] file = movieFile();
        openFeed(file);
        DownloadHighlightsActivity gallery = download().get();
        waitFor(() -> Clips.texts(gallery).contains(app.getString(R.string.download_complete)));
        // Exactly one file must land in the default external video folder, and it must match the
        // stored file byte for byte.
        File[] saved = AppStorage.instance.getDefaultExternalVideoDir(app).listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(file, Files.readAllBytes(saved[0].toPath()));

        // "Edit again": the screen downloads the movie's highlights, returns, and the editor opens on them.
        Intent open = cardAction(R.id.re_edit_button);
        DownloadHighlightsActivity download = Robolectric.buildActivity(DownloadHighlightsActivity.class, open).setup().get();
        waitFor(download::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(download).getResultCode());
        // Robolectric does not route results between activities, so the OK result is handed to
        // screen by hand; after this reply, the next started intent must be the editor.
        shadowOf(screen).receiveResult(open, Activity.RESULT_OK, null);
        Intent edit = nextStarted();
        assertEquals(EditorActivity.class.getName(), edit.getComponent().getClassName());
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, edit).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // One clip: the movie's highlights loaded into the editor.
        assertEquals(1, ((RecyclerView) editor.findViewById(R.id.clip_list)).getAdapter().getItemCount());
    }
}
