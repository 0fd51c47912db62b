/*
 * Exercises the members screen of a campaign the user created with 21 other members and one
 * waitlisted account. It checks paging through item counts and waits for the waitlist menu item to
 * show. It then removes a member after the session has lapsed, so the app must refresh the session
 * and send the removal again. Finally it checks that search narrows the list and that
 * pull-to-refresh stays off until the search closes.
 */
package com.cytevo.android.sauce.members;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MenuItem;
import android.widget.SearchView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.uploaders.CampaignUploadersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.login.SignInMethod;
import app.prefs.AppPreferences;
import standin.AuthRoutes;
import standin.CampaignRoutes;
import standin.NotificationRoutes;
import standin.ShadowPlayServicesUtil;

/** The members screen, opened from the campaign header: paging, removal, search, the waitlist count. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class)
public class MembersTest extends MembersFixture {
    @Test
    public void membersArePagedRemovedAndSearched() throws Exception {
        CampaignRoutes.Campaign mine = CampaignRoutes.create(user, "Mine", "");
        String bo = member(mine, "Bo");
        member(mine, "Cy");
        // Two named members plus 19 fills, with the creator, give 22 member rows, two more than a
        // first page holds.
        for (int i = 0; i < 19; i++) {
            member(mine, "Fill");
        }
        // This account is created without a campaign and only put on the waitlist, so it is not
        // counted among the rows.
        NotificationRoutes.waitlist(mine.id, member(null, "Di"));
        CampaignUploadersActivity members = openMembers();

        // The header and a first page of 20; the rest come when scrolled to the end. The
        // waitlist item shows for the one waiting.
        RecyclerView rows = members.findViewById(R.id.recycler_view);
        // 21 items are the header plus a first page of 20 rows.
        waitFor(() -> rows.getAdapter().getItemCount() == 21);
        // Laying out row 20, the last one loaded, brings in the next page. That gives 23 items:
        // the header plus the creator, 2 named members and 19 fills.
        rowAt(rows, 20);
        waitFor(() -> rows.getAdapter().getItemCount() == 23);
        Toolbar toolbar = members.findViewById(R.id.toolbar);
        waitFor(() -> toolbar.getMenu().findItem(R.id.waitlist).isVisible());

        // Removing Bo, once confirmed, after the session lapsed (refreshed, then the removal sent
        // again): gone from the list and from the campaign.
        AppPreferences prefs = new AppPreferences(app);
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // The stored refresh token is the one AuthRoutes issued for the current session, so a
        // refresh request can match it.
        prefs.setRefreshToken(AuthRoutes.REFRESH_TOKENS.get(prefs.getSessionId()));
        prefs.setLastLoginType(SignInMethod.EMAIL.getTag());
        // After the lapse, the next request made with the stored session fails and the refresh
        // path has to run.
        AuthRoutes.lapse(prefs.getSessionId());
        // The remove item belongs to the action mode the adapter starts, so the adapter is passed
        // as its owner.
        longPressAction(rows, row(rows, bo), rows.getAdapter(), R.id.remove_user);
        confirm(members, "confirm_remove_user_dialog_tag");
        // 22 items are the header plus 21 rows once the removed member is gone.
        waitFor(() -> !mine.members.contains(bo) && rows.getAdapter().getItemCount() == 22);

        // Searching shows the matches only, with pull-to-refresh off until the search closes.
        MenuItem search = toolbar.getMenu().findItem(R.id.search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("cy", false);
        // The query "cy" brings the count down from 22 to 2.
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        SwipeRefreshLayout refresh = members.findViewById(R.id.swipe_refresh_layout);
        assertFalse(refresh.isEnabled());
        search.collapseActionView();
        assertTrue(refresh.isEnabled());
    }
}
