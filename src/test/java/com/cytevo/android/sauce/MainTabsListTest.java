/*
 * Seeds ApiServer with 22 owned campaigns, a joined campaign from another account, a campaign the
 * user is not part of, a recent-folder entry and an app permission. It then drives the signed-in
 * main tabs through paging, the stored profile data, search, favouriting on and off, the Recents
 * tab and the toolbar menu. Each step waits on list counts or on server folders.
 */
package com.cytevo.android.sauce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.SearchView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cytevo.android.sauce.campaign.single.CampaignActivity;
import com.cytevo.android.sauce.campaign.suggested.GetStartedActivity;
import com.cytevo.android.sauce.notifications.NotificationsActivity;
import com.cytevo.android.sauce.profile.ProfileNavActivity;
import com.cytevo.android.sauce.settings.ChangePasswordActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import app.prefs.AppPreferences;
import standin.ApiServer;
import standin.AuthRoutes;
import standin.CampaignRoutes;
import standin.ShadowPlayServicesUtil;
import standin.SummaryRoutes;

/** The main tabs' lists, search, paging, favourite actions and menu, from a signed-in start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class)
public class MainTabsListTest extends MainTabsFixture {
    @Test
    public void tabsListPageSearchAndActOnTheUsersCampaigns() throws Exception {
        SummaryRoutes.APP_PERMISSIONS.put(user, Set.of("oce_connect"));
        // Campaign 7 is titled "Summer trip 7", so it is the only campaign the search for "summer"
        // can find.
        for (int i = 1; i <= 22; i++) {
            CampaignRoutes.create(user, (i == 7 ? "Summer trip " : "Project ") + i, "about " + i);
        }
        String someoneElse = AuthRoutes.createAccount("bo-" + UUID.randomUUID() + "@example.com", "secret", "Bo", "Other").usersId;
        CampaignRoutes.Campaign other = CampaignRoutes.create(someoneElse, "Their project", "");
        CampaignRoutes.addMember(other, user);
        // The user is not a member of this campaign, so it must never appear in the All tab's 23
        // cards.
        CampaignRoutes.create(someoneElse, "Not mine", "");
        // The joined campaign sits in the user's recent folder, which gives the Recents tab its
        // one card.
        CampaignRoutes.folder(user, "recent").add(other.id);

        FragmentActivity activity = start(null).get();
        AppPreferences prefs = new AppPreferences(app);

        // All: first page of 20 (newest first), then the next page when scrolled to the end.
        waitFor(() -> count(activity, "ALL") == 20);
        // Scrolling to the last index, 19, of the first page loads the next page.
        list(activity, "ALL").scrollToPosition(19);
        // 23 cards: the 20 on the first page plus the remaining 2 owned campaigns and the joined
        // one.
        waitFor(() -> count(activity, "ALL") == 23);
        // get_summary stored the names; check_app_version the permissions.
        waitFor(() -> "Ada".equals(prefs.getFirstName()) && "Lovelace".equals(prefs.getLastName()));
        waitFor(() -> prefs.getAppPermissions().contains("oce_connect"));

        // Search through the app's search view.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
        // Passing true submits the query, as pressing search would.
        search.setQuery("summer", true);
        waitFor(() -> count(activity, "ALL") == 1);
        // Clearing it shows the stored first page again.
        search.setQuery("", true);
        // The All tab goes back to the first page of 20, not to the 23 cards loaded before the
        // search.
        waitFor(() -> count(activity, "ALL") == 20);

        // Favourite on: the campaign joins the Favorites tab (from the folder call).
        tapAction(activity, "ALL", 0, R.id.add_favorite_button);
        waitFor(() -> CampaignRoutes.folder(user, "favourite").size() == 1);
        selectTab(activity, 2);
        waitFor(() -> count(activity, "FAVORITES") == 1);

        // Recent: the folder's campaigns.
        selectTab(activity, 1);
        waitFor(() -> count(activity, "RECENTS") == 1);

        // Favourite off, from the Favorites tab.
        selectTab(activity, 2);
        tapAction(activity, "FAVORITES", 0, R.id.remove_favorite_button);
        // Both the server folder and the tab must be empty, so removing a favourite is checked at
        // both ends.
        waitFor(() -> CampaignRoutes.folder(user, "favourite").isEmpty() && count(activity, "FAVORITES") == 0);

        // Menu: notifications and profile.
        selectTab(activity, 0);
        // Discards any queued intent, so each read below sees the activity its menu item started.
        nextStarted();
        toolbar.getMenu().performIdentifierAction(R.id.notifications_menu_item, 0);
        assertEquals(NotificationsActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Goes through the shadow activity's menu click, while the notifications item above is
        // triggered through the toolbar menu itself.
        shadowOf(activity).clickMenuItem(R.id.profile_menu_item);
        assertEquals(ProfileNavActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
