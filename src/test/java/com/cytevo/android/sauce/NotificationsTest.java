/*
 * Opens NotificationsActivity the way a user does: splash, then main tabs, then the notifications
 * menu item. It checks loading, marking read, row actions and paging against ApiServer and
 * NotificationRoutes. setUp signs USER in by putting the same session in AppPreferences and
 * ApiServer.SESSIONS, and clears the user's stored notifications, so each test starts from an
 * empty list. Tests seed rows with notify, then poll the adapter or the server state with waitFor
 * while idling the main looper, because loads finish asynchronously. waitFor is static and
 * PushMessagesTest also uses it.
 */
package com.cytevo.android.sauce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cytevo.android.sauce.notifications.NotificationsActivity;
import com.cytevo.android.sauce.campaign.single.CampaignActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import app.core.ConfigStore;
import app.prefs.AppPreferences;
import standin.ApiServer;
import standin.CampaignRoutes;
import standin.NotificationRoutes;

/** The notifications list opened from the main tabs' menu, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * USER and SESSION are the pair put into ApiServer.SESSIONS, so requests carrying this session
     * resolve to this user.
     */
    private static final String USER = "user-13";
    private static final String SESSION = "session-13";
    private Application app;

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        app = RuntimeEnvironment.getApplication();
        AppPreferences prefs = new AppPreferences(app);
        prefs.setUsersId(USER);
        prefs.setSessionId(SESSION);
        ApiServer.SESSIONS.put(SESSION, USER);
        // Notifications live in static route state across tests; removing this user's keeps counts
        // such as 2, 20 and 25 exact.
        NotificationRoutes.NOTIFICATIONS.remove(USER);
        ConfigStore.setConfigValue(0);
        // A device has an ANDROID_ID (the hide call sends it); Robolectric's settings start without one.
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "device-13");
    }

    /**
     * Checks the condition, then sleeps 50 ms and idles the main looper so posted callbacks run,
     * repeating until it holds. It fails with "timed out" once 10000 ms have passed. A condition
     * already true returns at once without idling.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Builds the data from "action" plus the pairs given. For example, notify(u,
     * "message_campaign", "campaign_id", "c-1") stores {action: message_campaign, campaign_id:
     * c-1}. An odd number of keysAndValues throws ArrayIndexOutOfBoundsException on the last key.
     */
    static String notify(String user, String action, String... keysAndValues) {
        JsonObject data = new JsonObject();
        data.addProperty("action", action);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        return NotificationRoutes.add(user, data);
    }

    /**
     * The splash's next started intent is used to build MainTabsActivity, so the tabs get whatever
     * extras the splash set.
     */
    private Activity openNotifications() {
        Robolectric.buildActivity(InitialSplasher.class, new Intent(Intent.ACTION_MAIN)).setup();
        Intent main = shadowOf(app).getNextStartedActivity();
        Activity tabs = Robolectric.buildActivity(MainTabsActivity.class, main).setup().get();
        // The click may start other activities before NotificationsActivity; the loop skips them
        // until that class is found, and assertNotNull fails if the queue runs out first.
        shadowOf(tabs).clickMenuItem(R.id.notifications_menu_item);
        Intent next = shadowOf(app).getNextStartedActivity();
        while (next != null && !NotificationsActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(next);
        return Robolectric.buildActivity(NotificationsActivity.class, next).setup().get();
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.notifications_recycler);
    }

    @Test
    public void theListLoadsIsMarkedReadAndAnItemOpensItsCampaign() throws Exception {
        // Two notifications are seeded, so the list settles at 2 rows.
        notify(USER, "new_reel", "reelId", "reel-1", "campaign_id", "c-1", "videoId", "v-1", "message", "A new video");
        notify(USER, "message_campaign", "campaign_id", "c-1", "message", "Hello uploaders");

        Activity activity = openNotifications();
        RecyclerView recycler = list(activity);
        waitFor(() -> recycler.getAdapter().getItemCount() == 2);
        // Opening the list marks every stored notification of USER as read on the server.
        waitFor(() -> NotificationRoutes.NOTIFICATIONS.get(USER).stream().allMatch(n -> n.read));

        // The RecyclerView is not laid out on its own here; measuring and laying it out at
        // 1080x1920 creates the view holders, so findViewHolderForAdapterPosition does not return
        // null.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1080, 1920);
        View message = recycler.findViewHolderForAdapterPosition(0).itemView;
        // A plain row has no action buttons; only the waitlist request and the invitation do.
        assertNull(message.findViewById(R.id.accept_button));
        assertNull(message.findViewById(R.id.join_button));
        // Row 0 is the message_campaign notification added last, since the newest is listed first;
        // its click opens CampaignActivity with campaign_id c-1.
        message.performClick();
        Intent campaign = shadowOf(app).getNextStartedActivity();
        assertEquals(CampaignActivity.class.getName(), campaign.getComponent().getClassName());
        assertEquals("c-1", campaign.getStringExtra("campaign_id"));
    }

    /** Scrolls the list to the position and returns that row. */
    private static View row(RecyclerView recycler, int position) {
        // Scrolling before layout makes a holder exist for that position. Idling afterwards runs
        // what binding or scrolling posted, such as a request for the next page.
        recycler.scrollToPosition(position);
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1080, 1920);
        View row = recycler.findViewHolderForAdapterPosition(position).itemView;
        shadowOf(Looper.getMainLooper()).idle();
        return row;
    }

    @Test
    public void approvingAWaitlistedUserHidesItsNotificationAndContactUsOpensAnEmail() throws Exception {
        // The joiner is put on the campaign's waitlist on the server, so accepting has someone to
        // approve.
        CampaignRoutes.Campaign trip = CampaignRoutes.create(USER, "Trip", "");
        NotificationRoutes.waitlist(trip.id, "joiner-13");
        notify(USER, "join_campaign_waitlisted", "campaign_id", trip.id, "campaign_title", "Trip",
                "usersid", "joiner-13", "message", "Joiner asks to join");
        notify(USER, "contact_us", "campaign_id", trip.id, "reason", "Max uploaders reached", "message", "You reached your limit");

        Activity activity = openNotifications();
        RecyclerView recycler = list(activity);
        waitFor(() -> recycler.getAdapter().getItemCount() == 2);

        // Contact us (the newest, first row): an email to support about the quota.
        row(recycler, 0).performClick();
        // The contact-us row starts a chooser, and the SENDTO email intent is read back from its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals(app.getString(R.string.contact_us_quota_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));

        // Accept on the waitlisted row: the user becomes an uploader and the notification is removed from the list.
        row(recycler, 1).findViewById(R.id.accept_button).performClick();
        // These are separate waits because adding the member, removing the row and hiding the
        // notification on the server can finish in any order.
        waitFor(() -> trip.members.contains("joiner-13"));
        waitFor(() -> recycler.getAdapter().getItemCount() == 1);
        waitFor(() -> NotificationRoutes.NOTIFICATIONS.get(USER).stream().anyMatch(n -> n.hidden));
        // The approved user is told.
        assertEquals("join_campaign_approved",
                NotificationRoutes.NOTIFICATIONS.get("joiner-13").get(0).data.get("action").getAsString());
    }

    @Test
    public void theListPagesInMoreWhenScrolledToTheEnd() throws Exception {
        // 25 notifications with a first page of 20: the list shows 20, and binding row 19, the
        // last of that page, loads the other 5.
        for (int i = 1; i <= 25; i++) {
            notify(USER, "message_campaign", "campaign_id", "c-" + i, "message", "Message " + i);
        }
        Activity activity = openNotifications();
        RecyclerView recycler = list(activity);
        waitFor(() -> recycler.getAdapter().getItemCount() == 20);
        row(recycler, 19);
        waitFor(() -> recycler.getAdapter().getItemCount() == 25);
    }
}
