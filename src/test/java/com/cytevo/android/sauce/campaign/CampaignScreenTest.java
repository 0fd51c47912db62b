/*
 * A Robolectric test on MainTabsFixture, which provides user, openCampaign, waitFor, feedCards and
 * feedCardAction. It seeds a campaign with 23 videos and opens it from the main tabs. It checks
 * the header and a first page of 20 cards, and that scrolling to the end loads the other 3. Pin
 * and unpin must reorder the feed and be recorded in VideoRoutes.MOVIES.
 */
package com.cytevo.android.sauce.campaign;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytevo.android.sauce.MainTabsFixture;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.single.CampaignActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.cytevo.android.sauce.timeline.EditItem;

import app.feed.FeedAdapter;
import standin.CampaignRoutes;
import standin.CampaignScreenRoutes;
import standin.ShadowPlayServicesUtil;
import standin.VideoRoutes;

/** A campaign opened from the main tabs shows its header and video feed; pin and unpin. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class)
public class CampaignScreenTest extends MainTabsFixture {
    @Test
    public void openACampaignFromItsCardPageItsFeedAndPinAVideo() throws Exception {
        CampaignRoutes.Campaign mine = CampaignRoutes.create(user, "Harbour film", "Boats at dawn");
        // With a first page of 20 cards, 23 videos leave exactly 3 for the second page.
        for (int i = 1; i <= 23; i++) {
            CampaignScreenRoutes.addVideo(mine.id, user, "Clip " + i);
        }
        CampaignActivity screen = openCampaign();

        // Header and the first page of the feed, newest first; opening it made it recent.
        RecyclerView feed = screen.findViewById(R.id.feed_list);
        waitFor(() -> feedCards(feed) == 20);
        TextView title = screen.findViewById(R.id.campaign_item_title);
        TextView description = screen.findViewById(R.id.description_text);
        assertEquals("Harbour film", title.getText().toString());
        assertEquals("Boats at dawn", description.getText().toString());
        // Opening the campaign must add it to the user's recent folder on the server.
        waitFor(() -> CampaignRoutes.folder(user, "recent").contains(mine.id));

        // Scrolled to the end, the next page follows.
        feed.scrollToPosition(feed.getAdapter().getItemCount() - 1);
        // Scrolling to the last position must load the rest, bringing the total to 23.
        waitFor(() -> feedCards(feed) == 23);

        // Pin a video from its card's overflow: it goes to the top of the feed.
        FeedAdapter adapter = (FeedAdapter) feed.getAdapter();
        // Adapter positions count the header rows first. Newest first, headers holds r23, headers
        // + 1 holds r22 and headers + 2 holds r21, which is the card being pinned.
        int headers = adapter.getHeaderCount();
        feedCardAction(screen, feed, headers + 2, R.id.pin_movie_button);
        // Both the server's pinned flag and the first video position in the adapter must show r21.
        waitFor(() -> VideoRoutes.MOVIES.get("r21").pinned
                && "r21".equals(((EditItem) adapter.getCurrentList().get(headers)).getEditId()));
        // Unpin it from the top card: the feed is newest first again.
        feedCardAction(screen, feed, headers, R.id.unpin_movie_button);
        // After unpinning, the newest video, r23, is back at the first video position.
        waitFor(() -> !VideoRoutes.MOVIES.get("r21").pinned
                && "r23".equals(((EditItem) adapter.getCurrentList().get(headers)).getEditId()));
    }
}
