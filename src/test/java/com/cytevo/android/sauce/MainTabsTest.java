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

/** J11 main tabs and J12 the update check, from a signed-in start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class)
public class MainTabsTest {
    private Application app;
    private String user;

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        // The device's shared storage is mounted (the stored lists live there).
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        AuthRoutes.Account account = AuthRoutes.createAccount("ada-" + UUID.randomUUID() + "@example.com", "secret", "Ada", "Lovelace");
        user = account.usersId;
        String session = AuthRoutes.openSession(account);
        AppPreferences prefs = new AppPreferences(app);
        prefs.setUsersId(user);
        prefs.setSessionId(session);
    }

    /** Launches the app and opens the screen it starts, with the given extras added. */
    private ActivityController<MainTabsActivity> start(Intent extras) {
        Robolectric.buildActivity(InitialSplasher.class, new Intent(Intent.ACTION_MAIN)).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainTabsActivity.class.getName(), next.getComponent().getClassName());
        if (extras != null) {
            next.putExtras(extras);
        }
        return Robolectric.buildActivity(MainTabsActivity.class, next).setup();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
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

    private static RecyclerView list(Activity activity, String tab) {
        return activity.getWindow().getDecorView().findViewWithTag(tab + "_RECYCLER_VIEW");
    }

    private static int count(Activity activity, String tab) {
        RecyclerView list = list(activity, tab);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private static void selectTab(Activity activity, int position) {
        TabLayout tabs = activity.findViewById(R.id.campaign_tab_layout);
        tabs.getTabAt(position).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The dialog fragment shown under the tag anywhere in the activity, or null. */
    private static DialogFragment dialog(FragmentActivity activity, String tag) {
        return find(activity.getSupportFragmentManager().getFragments(), tag);
    }

    private static DialogFragment find(List<Fragment> fragments, String tag) {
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
    private static void tapAction(FragmentActivity activity, String tab, int position, int buttonId) {
        RecyclerView list = list(activity, tab);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        View card = list.findViewHolderForAdapterPosition(position).itemView;
        View more = ((android.view.ViewGroup) card.findViewById(R.id.campaign_actions_bar)).getChildAt(0);
        more.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment overflow = dialog(activity, "CampaignActionsOverflowDialog");
        overflow.getDialog().findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theStartExtrasOpenTheirScreens() throws Exception {
        CampaignRoutes.Campaign mine = CampaignRoutes.create(user, "Mine", "");
        Intent extras = new Intent()
                .putExtra("campaign_id", mine.id)
                .putExtra("suggested_campaign", "suggested-1")
                .putExtra("change_password", true);
        start(extras);
        shadowOf(Looper.getMainLooper()).idle();
        java.util.Map<String, Intent> started = new java.util.HashMap<>();
        for (Intent i = nextStarted(); i != null; i = nextStarted()) {
            started.putIfAbsent(i.getComponent().getClassName(), i);
        }
        assertNotNull(started.get(ChangePasswordActivity.class.getName()));
        assertEquals(mine.id, started.get(CampaignActivity.class.getName()).getStringExtra("campaign_id"));
        assertEquals("suggested-1", started.get(GetStartedActivity.class.getName()).getStringExtra("campaign_id"));

        // An invite code without a notification opens the code entry, filled in.
        FragmentActivity withCode = start(new Intent().putExtra("code", "ABC123")).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(dialog(withCode, "EnterCodeDialogFragment"));
    }

    /** J12: with no Play Store here the real update manager fails; the screen goes on unchanged. */
    @Test
    public void theUpdateCheckOnResumeFailsQuietlyWithoutAStore() throws Exception {
        CampaignRoutes.create(user, "Only", "");
        ActivityController<MainTabsActivity> controller = start(null);
        waitFor(() -> count(controller.get(), "ALL") == 1);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(controller.get().isFinishing());
        Intent next = nextStarted();
        assertTrue(next == null || !next.getComponent().getClassName().contains("play"));
        assertEquals(1, count(controller.get(), "ALL"));
    }

    @Test
    public void anAppVersionBelowTheMinimumKeepsTheSavedPermissions() throws Exception {
        // An app version below the served minimum: the saved permissions stay as they were.
        new AppPreferences(app).setAppPermissions(Set.of("kept"));
        SummaryRoutes.APP_PERMISSIONS.put(user, Set.of("new"));
        SummaryRoutes.minimumVersion = "999";
        try {
            CampaignRoutes.create(user, "One", "");
            FragmentActivity activity = start(null).get();
            waitFor(() -> count(activity, "ALL") == 1 && "Ada".equals(new AppPreferences(app).getFirstName()));
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Set.of("kept"), new AppPreferences(app).getAppPermissions());
        } finally {
            SummaryRoutes.minimumVersion = "0";
        }
    }
}
