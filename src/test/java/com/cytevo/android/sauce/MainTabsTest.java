/*
 * Runs MainTabsActivity from a signed-in start and checks what it does when it starts and when it
 * resumes. The user, start, nextStarted, waitFor, count and dialog helpers come from
 * MainTabsFixture. Each test seeds the server routes (campaigns, notifications, summary values),
 * starts the screen, then idles the main looper or polls with waitFor until the expected state
 * appears. Started activities are read back one at a time from a queue, so a test looking for one
 * screen must drain or filter that queue. SummaryRoutes.minimumVersion is static state shared by
 * every test and must be put back afterwards.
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
import standin.NotificationRoutes;
import standin.ShadowPlayServicesUtil;
import standin.SummaryRoutes;

/** The main tabs and the update check, from a signed-in start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class)
public class MainTabsTest extends MainTabsFixture {
    /**
     * All three extras arrive in one start, so each must open its own screen; the started intents
     * are collected by class name because their order is not checked.
     */
    @Test
    public void theStartExtrasOpenTheirScreens() throws Exception {
        CampaignRoutes.Campaign mine = CampaignRoutes.create(user, "Mine", "");
        Intent extras = new Intent()
                .putExtra("campaign_id", mine.id)
                .putExtra("suggested_campaign", "suggested-1")
                .putExtra("change_password", true);
        start(extras);
        // Idling runs the work posted during start before any started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        java.util.Map<String, Intent> started = new java.util.HashMap<>();
        // Drains the queue until nextStarted returns null; putIfAbsent keeps the first intent per
        // class, so a later intent for the same screen does not replace the one checked.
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

    /** The update check: with no Play Store here the real update manager fails; the screen goes on unchanged. */
    @Test
    public void theUpdateCheckOnResumeFailsQuietlyWithoutAStore() throws Exception {
        CampaignRoutes.create(user, "Only", "");
        // start(null) gives no extras; waitFor holds until the ALL list shows the one campaign, so
        // the pause and resume that follow come after the first load.
        ActivityController<MainTabsActivity> controller = start(null);
        waitFor(() -> count(controller.get(), "ALL") == 1);
        // Pausing and resuming runs the resume-time update check again on the loaded screen.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // The sleep lets work off the main thread fail and post its result; the second idle then
        // runs whatever was posted.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(controller.get().isFinishing());
        Intent next = nextStarted();
        // Either nothing was started, or what was started has no "play" in its class name.
        assertTrue(next == null || !next.getComponent().getClassName().contains("play"));
        // The list still holds its one campaign, so the failed check neither cleared nor reloaded
        // it.
        assertEquals(1, count(controller.get(), "ALL"));
    }

    /** The stored push token is registered (notify/devices/); the menu's badge shows the server's unread count. */
    @Test
    public void theDeviceRegistersAndTheBadgeShowsTheServersUnreadCount() throws Exception {
        // The ANDROID_ID and the stored token are seeded before the screen starts, so registration
        // sends this pair and DEVICES maps the user to {"device-11": "token-11"}.
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "device-11");
        // Mode 0 is Context.MODE_PRIVATE.
        app.getSharedPreferences("TrickPrefs", 0).edit().putString("registration_id", "token-11").commit();
        // Three unread notifications on the server give a count of 3, which selects the plural
        // content description.
        for (int i = 0; i < 3; i++) {
            com.google.gson.JsonObject data = new com.google.gson.JsonObject();
            data.addProperty("action", "message_campaign");
            NotificationRoutes.add(user, data);
        }
        FragmentActivity activity = start(null).get();
        waitFor(() -> java.util.Map.of("device-11", "token-11").equals(NotificationRoutes.DEVICES.get(user)));
        String three = app.getString(R.string.content_description_new_notification_plural, 3);
        // The badge is read through the menu item's content description, which is the plural
        // string formatted with 3.
        waitFor(() -> three.contentEquals(shadowOf(activity).getOptionsMenu()
                .findItem(R.id.notifications_menu_item).getContentDescription()));
    }

    /**
     * The saved set ("kept") and the served set ("new") differ, so the final assertion shows which
     * one won.
     */
    @Test
    public void anAppVersionBelowTheMinimumKeepsTheSavedPermissions() throws Exception {
        // An app version below the served minimum: the saved permissions stay as they were.
        new AppPreferences(app).setAppPermissions(Set.of("kept"));
        SummaryRoutes.APP_PERMISSIONS.put(user, Set.of("new"));
        // The finally block restores this static value to "0" even when an assertion fails, so
        // later tests see the normal minimum.
        SummaryRoutes.minimumVersion = "999";
        try {
            CampaignRoutes.create(user, "One", "");
            FragmentActivity activity = start(null).get();
            // Waiting for the first name shows the summary has been applied, so the permissions
            // decision has already been made.
            waitFor(() -> count(activity, "ALL") == 1 && "Ada".equals(new AppPreferences(app).getFirstName()));
            // The extra time and idle let any late write of the permissions land before they are
            // read.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Set.of("kept"), new AppPreferences(app).getAppPermissions());
        } finally {
            SummaryRoutes.minimumVersion = "0";
        }
    }
}
