package com.cytevo.android.sauce.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytevo.android.sauce.MainTabsFixture;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.choose.AddMovieToCampaignActivity;
import com.cytevo.android.sauce.campaign.single.CampaignActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.feed.FeedAdapter;
import standin.CampaignRoutes;
import standin.ReelRoutes;
import standin.ShadowPlayServicesUtil;
import standin.VideoRoutes;

/** A movie's card adds it to another of my campaigns, copied as it is in one already. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class)
public class AddMovieToCampaignTest extends MovieCardFixture {
    @Test
    public void aCardsMovieIsCopiedIntoAnotherCampaign() throws Exception {
        openFeed(null);
        AddMovieToCampaignActivity chooser = choose();
        // The chooser's result is set asynchronously, so the test polls until it appears.
        waitFor(() -> shadowOf(chooser).getResultIntent() != null);
        Intent result = shadowOf(chooser).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals(other.id, result.getStringExtra("campaign_id"));
        // edit_id names the new movie; it is looked up in the server's store and must sit in
        // other.
        VideoRoutes.Movie copy = VideoRoutes.MOVIES.get(result.getStringExtra("edit_id"));
        assertEquals(other.id, copy.campaignId);
        // user owns exactly two movies, the original and the copy, so the add copied the movie
        // rather than moved it.
        assertEquals(2, VideoRoutes.MOVIES.values().stream().filter(m -> user.equals(m.usersId)).count());
    }
}
