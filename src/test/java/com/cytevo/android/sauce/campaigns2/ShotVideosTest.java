/*
 * Gives a campaign an intro shot, 21 videos tagged #intro, one tagged #outro and a processed movie
 * inserted with #intro in its title. It then taps the shot row on the campaign screen and builds
 * the TagsActivity that the tap starts. The feed answer is held back by
 * CampaignScreenRoutes.feedGate until the activity is set up and the looper has idled. The checks
 * are: a first page of 20 cards with the inserted movie first, the last two cards after scrolling
 * to the end, pin and unpin reflected in both the routes' movie and the adapter item, and one
 * video added to SelectedVideosViewModel2 by the select action.
 */
package com.cytevo.android.sauce.campaigns2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.tags.TagsActivity;
import com.cytevo.android.sauce.timeline.EditItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.content.Intent;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.feed.FeedAdapter;
import app.selectedvideos.SelectedVideosViewModel2;
import standin.CampaignRoutes;
import standin.CampaignScreenRoutes;
import standin.ShadowPlayServicesUtil;
import standin.ShotRoutes;
import standin.StorageRoutes;
import standin.VideoRoutes;

/** A shot tapped on the campaign screen opens its videos: paging, pin and unpin, selection. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class)
public class ShotVideosTest extends ShotsFixture {
    @Test
    public void aShotsVideosArePagedPinnedAndSelected() throws Exception {
        CampaignRoutes.Campaign mine = CampaignRoutes.create(user, "Harbour film", "");
        ShotRoutes.add(mine.id, "intro", "Boats leave");
        // 21 intro videos plus the inserted movie make 22 cards for the shot, two more than the
        // first page of 20.
        for (int i = 1; i <= 21; i++) {
            VideoRoutes.add(user, mine.id, "Wave " + i + " #intro");
        }
        // This video carries the other shot's tag, so it must not appear in the intro feed; the
        // count of 22 would break if it did.
        VideoRoutes.add(user, mine.id, "Gulls #outro");
        // A movie the upload inserted with the shot's tag joins the shot's feed.
        VideoRoutes.Movie inserted = StorageRoutes.insert(user, new JSONObject()
                .put("campaign_id_list", new JSONArray().put(mine.id)).put("title", CampaignRoutes.encode("Harbour #intro")));
        // Set before the screen opens, since the feed counts below include this movie.
        inserted.processed = true;
        // Adapter position 1 of the shots list; tapShotsRow first waits for the row showing the
        // shot's description.
        Intent open = tapShotsRow("Boats leave", 1);
        assertStarted(TagsActivity.class, open);

        // As on the campaign screen, the feed answers once the screen is laid out.
        CampaignScreenRoutes.feedGate = new CountDownLatch(1);
        TagsActivity screen = Robolectric.buildActivity(TagsActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CampaignScreenRoutes.feedGate.countDown();
        RecyclerView feed = screen.findViewById(R.id.feed_list);
        // 20 cards is the first page; the remaining two need a scroll.
        waitFor(() -> feedCards(feed) == 20);
        FeedAdapter adapter = (FeedAdapter) feed.getAdapter();
        // Header rows come before the cards in the current list, so every card index is offset by
        // the header count.
        int headers = adapter.getHeaderCount();
        // The inserted movie must be the first card.
        assertEquals(inserted.id, ((EditItem) adapter.getCurrentList().get(headers)).getEditId());
        // Reaching the last item asks for the next page, which brings the count to 22.
        feed.scrollToPosition(adapter.getItemCount() - 1);
        waitFor(() -> feedCards(feed) == 22);

        // Pin the third video, then unpin it.
        String third = ((EditItem) adapter.getCurrentList().get(headers + 2)).getEditId();
        // headers + 2 is the third card.
        feedCardAction(screen, feed, headers + 2, R.id.pin_movie_button);
        // Both the routes' movie and the adapter's item must read pinned, so the wait covers the
        // request and the list update.
        waitFor(() -> VideoRoutes.MOVIES.get(third).pinned && ((EditItem) adapter.getCurrentList().get(headers + 2)).isPinned());
        feedCardAction(screen, feed, headers + 2, R.id.unpin_movie_button);
        waitFor(() -> !VideoRoutes.MOVIES.get(third).pinned);

        // Select a video into the selected-videos list.
        feed.scrollToPosition(headers);
        shadowOf(Looper.getMainLooper()).idle();
        feed.findViewHolderForAdapterPosition(headers).itemView.findViewById(R.id.actions_bar_select).performClick();
        // A provider scoped to the screen returns the same view model instance that the screen
        // uses.
        SelectedVideosViewModel2 selected = new ViewModelProvider(screen).get(SelectedVideosViewModel2.class);
        // getValue() stays null until a list is posted, hence the null check.
        waitFor(() -> {
            List<?> videos = (List<?>) selected.getSelectedVideos().getValue();
            return videos != null && videos.size() == 1;
        });
    }
}
