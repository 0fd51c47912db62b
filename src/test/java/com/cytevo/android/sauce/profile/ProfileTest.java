/*
 * Builds a campaign in which the signed-in user and a second member, Bo, each add 22 movies, then
 * opens the profile and checks its feed. The first page must show 20 cards, all the user's own,
 * with the user's last-added movie first after the header rows. Scrolling to the end must bring
 * the remaining 2 of the user's movies, making 22. Since 44 movies exist in all, a total of 22
 * shows Bo's are left out.
 */
package com.cytevo.android.sauce.profile;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.settings.SettingsFixture;
import com.cytevo.android.sauce.timeline.EditItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.UUID;

import app.feed.FeedAdapter;
import standin.AuthRoutes;
import standin.CampaignRoutes;
import standin.ShadowPlayServicesUtil;
import standin.VideoRoutes;

/** The profile, opened from the main tabs' menu, lists my movies (not others'), newest first, a page at a time. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class)
public class ProfileTest extends SettingsFixture {
    @Test
    public void myMoviesArePaged() throws Exception {
        CampaignRoutes.Campaign c = CampaignRoutes.create(user, "Trip", "");
        // A random part in the address keeps it distinct from any account already made, so
        // createAccount gets a fresh email each run.
        String bo = AuthRoutes.createAccount("bo-" + UUID.randomUUID() + "@example.com", "secret", "Bo", "Other").usersId;
        CampaignRoutes.addMember(c, bo);
        VideoRoutes.Movie last = null;
        // The two members' movies are added in turn, so the user's newest movie is not the
        // campaign's newest; the check on last.id separates "my newest" from "anyone's newest".
        for (int i = 1; i <= 22; i++) {
            last = VideoRoutes.add(user, c.id, "Clip " + i);
            VideoRoutes.add(bo, c.id, "Bo's clip " + i);
        }
        ProfileNavActivity nav = openProfile();
        RecyclerView feed = nav.findViewById(R.id.feed_list);
        waitFor(() -> feedCards(feed) == 20);
        FeedAdapter adapter = (FeedAdapter) feed.getAdapter();
        // getHeaderCount skips the header rows, so this reads the first movie card; with 22 added
        // it must be Clip 22.
        assertEquals(last.id, ((EditItem) adapter.getCurrentList().get(adapter.getHeaderCount())).getEditId());
        // Scrolling to the last item is what asks for the next page; waiting then covers the
        // page's load.
        feed.scrollToPosition(adapter.getItemCount() - 1);
        waitFor(() -> feedCards(feed) == 22);
    }
}
