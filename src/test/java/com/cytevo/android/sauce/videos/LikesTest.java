/*
 * Builds a campaign whose second member and the signed-in user both like one movie, then opens the
 * likes screen the way a feed card's likes action does and waits until its list shows both likers.
 * The likes are added to the movie record before start(null), and the screen gets the card's
 * playable through the intent extra.
 */
package com.cytevo.android.sauce.videos;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.cytevo.android.sauce.MainTabsFixture;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.social.LikesActivity;
import com.cytevo.android.sauce.timeline.EditItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.UUID;

import standin.AuthRoutes;
import standin.CampaignRoutes;
import standin.ShadowPlayServicesUtil;
import standin.VideoRoutes;

/** The list of who likes a movie. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class)
public class LikesTest extends MainTabsFixture {
    @Test
    public void listsWhoLikesAMovie() throws Exception {
        CampaignRoutes.Campaign c = CampaignRoutes.create(user, "Trip", "");
        // A fresh random address on each run, so the new account never clashes with one made
        // earlier; only its user id is kept.
        String bo = AuthRoutes.createAccount("bo-" + UUID.randomUUID() + "@example.com", "secret", "Bo", "Other").usersId;
        CampaignRoutes.addMember(c, bo);
        VideoRoutes.Movie movie = VideoRoutes.add(user, c.id, "Beach day");
        // Two likers are added, so the expected row count below is 2.
        movie.likes.add(bo);
        movie.likes.add(user);
        start(null);

        // The feed card's likes action opens the screen with the card's playable.
        EditItem item = new EditItem(VideoRoutes.json(movie, user));
        Intent intent = new Intent(app, LikesActivity.class).putExtra("playable", item.getTrickPlayable(app));
        LikesActivity activity = Robolectric.buildActivity(LikesActivity.class, intent).setup().get();
        RecyclerView rows = activity.findViewById(R.id.likes_recycler);
        // The adapter is checked for null first, because it may not be set until the screen has
        // loaded; the count of 2 matches the two likes added above.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
    }
}
