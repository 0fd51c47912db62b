package com.cytevo.android.sauce.videos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;


import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.download.DownloadHighlightsActivity;
import com.cytevo.android.sauce.pipeline.Clips;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import app.core2.AppStorage;
import standin.ShadowPlayServicesUtil;

/** J34: a movie's card downloads it from storage into the gallery's album; leaving the screen meanwhile posts the progress notification. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class)
public class DownloadHighlightsTest extends MovieCardFixture {
    @Test
    public void aCardsMovieIsDownloadedIntoTheGallery() throws Exception {
        byte[] file = movieFile();
        openFeed(file);
        DownloadHighlightsActivity screen = download().get();
        waitFor(() -> Clips.texts(screen).contains(app.getString(R.string.download_complete)));
        File[] saved = AppStorage.instance.getDefaultExternalVideoDir(app).listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(file, Files.readAllBytes(saved[0].toPath()));
    }
}
