/*
 * Opens the feed with a movie whose file is stored, taps the card, and builds the player activity
 * from the intent that tap started. It then finds the player in the window and checks that the
 * current media item's URI is ApiServer's file URL for that movie. playerOf searches the window's
 * view tree depth-first.
 */
package com.cytevo.android.sauce.videos;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.player.PlayerActivity;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import standin.ShadowPlayServicesUtil;
import standin.VideoRoutes;

/** A feed card opens the player, which hands ExoPlayer the stored movie's URL from the storage's info. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class)
public class PlayerTest extends MovieCardFixture {
    @Test
    public void aFeedCardPlaysTheStoredMovie() throws Exception {
        VideoRoutes.Movie movie = openFeed(movieFile());
        RecyclerView feed = screen.findViewById(R.id.feed_list);
        // A tap on the card body, not on an overflow action, is what starts the player.
        feed.findViewHolderForAdapterPosition(showTopCard(feed)).itemView.findViewById(R.id.feed_item_card).performClick();
        Intent open = nextStarted();
        assertEquals(PlayerActivity.class.getName(), open.getComponent().getClassName());

        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, open).setup().get();
        View window = player.getWindow().getDecorView();
        // The player and its media item may be set after setup returns, so the test waits for both
        // before reading the URI.
        waitFor(() -> playerOf(window) != null && playerOf(window).getCurrentMediaItem() != null);
        // Port 8089 is ApiServer.PORT, and the path carries the movie's videoId rather than its
        // id.
        assertEquals("http://127.0.0.1:8089/v/" + movie.videoId + "/file",
                playerOf(window).getCurrentMediaItem().playbackProperties.uri.toString());
    }

    /** The ExoPlayer of the first player view on the screen. */
    static Player playerOf(View view) {
        // A PlayerView with no player yet gives null here, and the parent loop then goes on to
        // later siblings.
        if (view instanceof PlayerView) {
            return ((PlayerView) view).getPlayer();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Player p = playerOf(((ViewGroup) view).getChildAt(i));
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }
}
