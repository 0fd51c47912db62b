/*
 * Each test starts with a new account and session created through AuthRoutes and stored in
 * AppPreferences, so the splash screen routes to the main tabs. The helpers drive the UI under
 * Robolectric. They launch screens from the intents the splash screen records, run the main looper
 * after each click, find lists by tag and dialogs by fragment tag, and poll conditions against
 * ApiServer with a deadline. Subclasses call start first, then wait for the list counts before
 * acting on cards.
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

/** Signs a user in (account and session on the stand-in) and gives the main-tab tests their steps. */
public abstract class MainTabsFixture {
    protected Application app;
    /**
     * The users id of the account created in setUp, which subclasses use to seed and check server
     * data.
     */
    protected String user;

    @Before
    public void setUp() throws Exception {
        // ApiServer has to be running before any account or session is created through it.
        ApiServer.start();
        // The device's shared storage is mounted (the stored lists live there).
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        // A random email gives each test its own account, so data seeded by earlier tests does not
        // mix in.
        AuthRoutes.Account account = AuthRoutes.createAccount("ada-" + UUID.randomUUID() + "@example.com", "secret", "Ada", "Lovelace");
        user = account.usersId;
        String session = AuthRoutes.openSession(account);
        AppPreferences prefs = new AppPreferences(app);
        // Storing both the users id and the session id here is what makes start find the user
        // signed in.
        prefs.setUsersId(user);
        prefs.setSessionId(session);
    }

    /** Launches the app and opens the screen it starts, with the given extras added. */
    protected ActivityController<MainTabsActivity> start(Intent extras) {
        // Robolectric records the activities an activity starts but does not launch them. The
        // splash screen's intent is therefore read back and built by hand below.
        Robolectric.buildActivity(InitialSplasher.class, new Intent(Intent.ACTION_MAIN)).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainTabsActivity.class.getName(), next.getComponent().getClassName());
        if (extras != null) {
            // Copies the extras into the recorded intent before MainTabsActivity is created, so
            // they are present when the screen starts.
            next.putExtras(extras);
        }
        return Robolectric.buildActivity(MainTabsActivity.class, next).setup();
    }

    /**
     * Waits with a default deadline of 10 s.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        waitFor(10000, condition);
    }

    /** Waits up to the given time for the condition, running the main looper meanwhile. */
    protected static void waitFor(long millis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    protected static RecyclerView list(Activity activity, String tab) {
        // Finds the list by tag anywhere in the window, so "ALL" looks for "ALL_RECYCLER_VIEW". It
        // returns null if no such view is attached.
        return activity.getWindow().getDecorView().findViewWithTag(tab + "_RECYCLER_VIEW");
    }

    protected static int count(Activity activity, String tab) {
        RecyclerView list = list(activity, tab);
        // Returns -1 while the list or its adapter is missing, which keeps a screen that is not
        // ready apart from a list that is really empty (0).
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    protected static void selectTab(Activity activity, int position) {
        // Tabs are chosen by index. The list test uses 0 for All, 1 for Recents and 2 for
        // Favorites.
        TabLayout tabs = activity.findViewById(R.id.campaign_tab_layout);
        tabs.getTabAt(position).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected Intent nextStarted() {
        // Pops the next recorded intent. Callers also use it to discard an earlier intent, so the
        // following read sees the launch they caused.
        return shadowOf(app).getNextStartedActivity();
    }

    /** The dialog fragment shown under the tag anywhere in the activity, or null. */
    protected static DialogFragment dialog(FragmentActivity activity, String tag) {
        return find(activity.getSupportFragmentManager().getFragments(), tag);
    }

    /**
     * Searches depth-first through each fragment and its child fragments and returns the first
     * DialogFragment with the tag. A fragment that is not a dialog never matches, even with the
     * same tag. It returns null when nothing matches.
     */
    protected static DialogFragment find(List<Fragment> fragments, String tag) {
        for (Fragment f : fragments) {
            if (f instanceof DialogFragment && tag.equals(f.getTag())) {
                return (DialogFragment) f;
            }
            DialogFragment inner = find(f.getChildFragmentManager().getFragments(), tag);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** Opens the overflow of the card at the position on the tab and taps the named action. */
    protected static void tapAction(FragmentActivity activity, String tab, int position, int buttonId) {
        RecyclerView list = list(activity, tab);
        // Scrolls and idles first, so the card at the position has a bound view holder.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        View card = list.findViewHolderForAdapterPosition(position).itemView;
        // The first child of the card's actions bar is the overflow button. The second, used in
        // the actions test, opens the invite dialog.
        View more = ((android.view.ViewGroup) card.findViewById(R.id.campaign_actions_bar)).getChildAt(0);
        more.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment overflow = dialog(activity, "CampaignActionsOverflowDialog");
        // The action button is looked up inside the overflow dialog's own view. The overflow must
        // be showing, or getDialog returns null and the call throws.
        overflow.getDialog().findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the add-video button of the first campaign card on the All tab. */
    protected void tapAddVideo(FragmentActivity tabs) {
        android.view.ViewGroup bar = list(tabs, "ALL").findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.campaign_actions_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Matches by content description against the app's add_video string. It clicks every
            // child that matches, not just the first one.
            if (app.getString(R.string.add_video).contentEquals(bar.getChildAt(i).getContentDescription())) {
                bar.getChildAt(i).performClick();
            }
        }
    }

    /**
     * Starts the app, taps the only campaign's card and opens the campaign screen it starts; the
     * stand-in's feed answers once the screen is laid out, as on a device.
     */
    protected CampaignActivity openCampaign() throws InterruptedException {
        FragmentActivity tabs = start(null).get();
        // Exactly one card is expected, so the test data must hold a single campaign.
        waitFor(() -> count(tabs, "ALL") == 1);
        // Drops any intent already queued, so the next read is the one started by the card click.
        nextStarted();
        list(tabs, "ALL").findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = nextStarted();
        assertEquals(CampaignActivity.class.getName(), open.getComponent().getClassName());
        // A new latch is set before the screen is built, so its feed request is held until the
        // countDown below.
        standin.CampaignScreenRoutes.feedGate = new java.util.concurrent.CountDownLatch(1);
        CampaignActivity screen = Robolectric.buildActivity(CampaignActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Released only after setup and an idle, so the feed data arrives after layout.
        standin.CampaignScreenRoutes.feedGate.countDown();
        return screen;
    }

    /** The number of video cards in the feed (its header rows and empty-feed placeholder left out). */
    protected static int feedCards(RecyclerView feed) {
        app.feed.FeedAdapter adapter = (app.feed.FeedAdapter) feed.getAdapter();
        // Returns -1 when the feed has no adapter yet. Otherwise it counts only EditItem rows in
        // the adapter's current list.
        return adapter == null ? -1 : (int) adapter.getCurrentList().stream().filter(row -> row instanceof com.cytevo.android.sauce.timeline.EditItem).count();
    }

    /** Opens the overflow of the feed card at the position and taps the action. */
    protected static void feedCardAction(FragmentActivity screen, RecyclerView feed, int position, int action) {
        feed.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        View card = feed.findViewHolderForAdapterPosition(position).itemView;
        card.findViewById(R.id.actions_bar_overflow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment overflow = find(screen.getSupportFragmentManager().getFragments(), "FeedCardActionsOverflowDialogFragment");
        View button = overflow.getDialog().findViewById(action);
        // Fails if the action is hidden, instead of clicking a button the user could not see.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
