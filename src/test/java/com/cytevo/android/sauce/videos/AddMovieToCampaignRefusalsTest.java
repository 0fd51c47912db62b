package com.cytevo.android.sauce.videos;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.ReelRoutes;
import standin.ShadowPlayServicesUtil;
import standin.VideoRoutes;

/** Adding a movie to another campaign, refused: a full campaign shows the quota dialog, one with uploads off shows its dialog; the movie stays out. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class)
public class AddMovieToCampaignRefusalsTest extends MovieCardFixture {
    @Test
    public void aFullCampaignAndOneWithUploadsOffRefuse() throws Exception {
        openFeed(null);
        // A limit of 0 makes other full. The limit is removed next, so the second pass is refused
        // only because uploads are off.
        ReelRoutes.MAX_VIDEOS.put(other.id, 0);
        waitForDialog(choose(), "QuotaDialogFragment");
        ReelRoutes.MAX_VIDEOS.remove(other.id);
        ReelRoutes.UPLOADS_OFF.add(other.id);
        waitForDialog(choose(), "UploadsDisabledDialogFragment");
        // After both refusals, no stored movie may name other as its campaign.
        assertTrue(VideoRoutes.MOVIES.values().stream().noneMatch(m -> other.id.equals(m.campaignId)));
    }

    private static void waitForDialog(androidx.fragment.app.FragmentActivity chooser, String tag) throws Exception {
        waitFor(() -> dialog(chooser, tag) != null);
    }
}
