/*
 * Opens the feed with no movie file (null), starts the card's download and waits until the screen
 * shows the download-failed text.
 */
package com.cytevo.android.sauce.videos;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.download.DownloadHighlightsActivity;
import com.cytevo.android.sauce.pipeline.Clips;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.ShadowPlayServicesUtil;

/** A movie whose file storage does not hold fails to download, and the screen says so. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class)
public class DownloadFailedTest extends MovieCardFixture {
    @Test
    public void aMovieStorageLacksFailsToDownload() throws Exception {
        openFeed(null);
        DownloadHighlightsActivity screen = download().get();
        // Clips.texts gathers the screen's shown texts, and waitFor polls until the failure string
        // is among them.
        waitFor(() -> Clips.texts(screen).contains(app.getString(R.string.download_failed)));
    }
}
