/*
 * Feeds FCM data messages to FcmMessagingService and checks three things: the system notification
 * each one posts, the intent that notification opens, and the registration of a new push token in
 * NotificationRoutes.DEVICES. setUp signs USER in with a matching session in AppPreferences and
 * ApiServer.SESSIONS and clears the user's devices. receive delivers each message on a worker
 * thread and waits for it before the NotificationManager shadow is read. Each table row cancels
 * all notifications first, so the one posted can be read as id 1. Permission updates post nothing
 * and are checked through AppPreferences.
 */
package com.cytevo.android.sauce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.cytevo.android.sauce.campaign.single.CampaignActivity;
import com.cytevo.android.sauce.fcm.FcmMessagingService;
import com.cytevo.android.sauce.notifications.NotificationsActivity;
import com.cytevo.android.sauce.player.PlayerActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Map;
import java.util.Set;

import app.prefs.AppPreferences;
import standin.ApiServer;
import standin.NotificationRoutes;

/** Push messages become system notifications; a new push token is registered with the server. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {
    private static final String USER = "user-14";
    private static final String SESSION = "session-14";
    private Application app;

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        app = RuntimeEnvironment.getApplication();
        AppPreferences prefs = new AppPreferences(app);
        prefs.setUsersId(USER);
        prefs.setSessionId(SESSION);
        ApiServer.SESSIONS.put(SESSION, USER);
        // DEVICES is static across tests; clearing it means containsKey(USER) turns true only
        // through this test's registration.
        NotificationRoutes.DEVICES.remove(USER);
    }

    @Test
    public void aNewTokenIsRegisteredAsThisDevice() throws Exception {
        // A device has an ANDROID_ID; Robolectric's settings start without one.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-14");
        // create() runs onCreate, so the service is ready before onNewToken is called.
        FcmMessagingService service = Robolectric.buildService(FcmMessagingService.class).create().get();
        service.onNewToken("token-14");
        // Registration finishes asynchronously; the wait polls until DEVICES maps the user to this
        // device's id and token.
        NotificationsTest.waitFor(() -> NotificationRoutes.DEVICES.containsKey(USER));
        assertEquals(Map.of("device-14", "token-14"), NotificationRoutes.DEVICES.get(USER));
    }

    /** One push message per action: the text it shows and the screen (or intent) it opens. */
    @Test
    public void eachActionPostsItsNotification() throws Exception {
        FcmMessagingService service = Robolectric.buildService(FcmMessagingService.class).create().get();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        String player = PlayerActivity.class.getName();
        String campaign = CampaignActivity.class.getName();
        String list = NotificationsActivity.class.getName();
        // Each row holds the data message, the text the notification must show (null when none may
        // be posted) and the target: an activity class name, or the intent action when the opened
        // intent has no component.
        Object[][] table = {
                {Map.of("action", "new_reel", "reelId", "r-1", "videoId", "v-1", "message", "New video"), "New video", player},
                {Map.of("action", "new_reel_comment", "reelId", "r-1", "usersid", "u-2", "message", "New comment"), "New comment", player},
                {Map.of("action", "new_reel_like", "reelId", "r-1", "usersid", "u-2", "message", "New like"), "New like", player},
                {Map.of("action", "reel_flagged", "reelId", "r-1", "videoId", "v-1", "message", "Video flagged"), "Video flagged", player},
                {Map.of("action", "comment_flagged", "reelId", "r-1", "videoId", "v-1", "message", "Comment flagged"), "Comment flagged", player},
                {Map.of("action", "link", "message", "See this", "bigMessage", "See this page", "imageUrl",
                        "http://127.0.0.1:8089/img.png", "link", "http://127.0.0.1:8089/page"), "See this", Intent.ACTION_VIEW},
                {Map.of("action", "contact_us", "reason", "Max videos reached", "campaign_id", "c-1", "message", "Contact us"), "Contact us", Intent.ACTION_CHOOSER},
                {Map.of("action", "invited_to_campaign", "campaign_id", "c-1", "code", "k-1", "message", "You are invited"), "You are invited", list},
                {Map.of("action", "joined_campaign", "campaign_id", "c-1", "message", "Someone joined"), "Someone joined", campaign},
                {Map.of("action", "join_campaign_approved", "campaign_id", "c-1", "message", "Approved"), "Approved", campaign},
                {Map.of("action", "join_campaign_rejected", "campaign_id", "c-1", "message", "Rejected"), "Rejected", campaign},
                {Map.of("action", "join_campaign_waitlisted", "campaign_id", "c-1", "users_id", "u-2", "message", "Waitlisted"), "Waitlisted", list},
                {Map.of("action", "message_campaign", "campaign_id", "c-1", "message", "Hello uploaders"), "Hello uploaders", campaign},
                {Map.of("action", "oce_send_success", "taskId", "t-1", "videoId", "v-1", "message", "Sent to OCE"), "Sent to OCE", list},
                {Map.of("action", "oce_send_error", "taskId", "t-1", "message", "OCE failed"), "OCE failed", list},
                {Map.of("action", "update_app_permissions", "usersid", USER, "app_permissions", "[\"oce\"]", "message", "Permissions"), null, null},
                {Map.of("action", "no_such_action", "message", "Unknown"), null, null},
        };
        for (Object[] row : table) {
            @SuppressWarnings("unchecked")
            Map<String, String> data = (Map<String, String>) row[0];
            // cancelAll clears the previous row's notification, so size() and getNotification(1)
            // reflect this message only.
            manager.cancelAll();
            receive(service, data);
            if (row[1] == null) {
                // The update_app_permissions row and the unknown action must post nothing; the
                // first changes the saved permissions instead, which is checked after the loop.
                assertEquals(data.get("action"), 0, notifications.size());
                continue;
            }
            // The action name is the assertion message, so a failing row shows which action it
            // was.
            Notification posted = notifications.getNotification(1);
            assertNotNull(data.get("action"), posted);
            assertEquals(row[1], posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            // The pending intent may hold several intents; the last one saved is the screen
            // actually shown.
            Intent[] opens = shadowOf(posted.contentIntent).getSavedIntents();
            Intent opened = opens[opens.length - 1];
            // For link and contact_us the opened intent has no component, so ACTION_VIEW or
            // ACTION_CHOOSER is compared instead of a class name.
            String target = opened.getComponent() != null ? opened.getComponent().getClassName() : opened.getAction();
            assertEquals(data.get("action"), row[2], target);
            // Player targets must carry reelId r-1 and campaign targets campaign_id c-1 from the
            // message.
            if (player.equals(target)) {
                assertEquals("r-1", opened.getStringExtra("reelId"));
            } else if (campaign.equals(target)) {
                assertEquals("c-1", opened.getStringExtra("campaign_id"));
            }
        }
        // The saved permissions now equal the set parsed from ["oce"] in the update sent for USER.
        assertEquals(Set.of("oce"), new AppPreferences(app).getAppPermissions());
    }

    /**
     * The text comes from the string named by body_loc_key with body_loc_args; a message lacking a
     * key its action needs, or a permission update for another user, posts and applies nothing.
     */
    @Test
    public void localisedTextMissingKeysAndOtherUsersPermissions() throws Exception {
        FcmMessagingService service = Robolectric.buildService(FcmMessagingService.class).create().get();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        // Seeding "upload" lets the last assertion show that the update for another user was
        // ignored.
        new AppPreferences(app).setAppPermissions(Set.of("upload"));

        // body_loc_key "by_user" with two args makes the text come from that string resource
        // formatted with the args, not from "message".
        receive(service, Map.of("action", "message_campaign", "campaign_id", "c-1", "message", "fallback",
                "body_loc_key", "by_user", "body_loc_args", "[\"Ada\",\"Lovelace\"]"));
        assertEquals("by Ada Lovelace",
                notifications.getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        manager.cancelAll();
        // new_reel here lacks videoId, so it posts nothing; the next message names another user in
        // usersid.
        receive(service, Map.of("action", "new_reel", "reelId", "r-1", "message", "No video id"));
        receive(service, Map.of("action", "update_app_permissions", "usersid", "someone-else",
                "app_permissions", "[\"oce\"]", "message", "Permissions"));
        assertEquals(0, notifications.size());
        assertEquals(Set.of("upload"), new AppPreferences(app).getAppPermissions());
    }

    /** FCM hands messages to the service off the main thread (its image loads block). */
    private static void receive(FcmMessagingService service, Map<String, String> data) throws InterruptedException {
        // The handler runs on its own thread while this one waits up to 20 s. Any Throwable it
        // raises is kept in the one-element array and rethrown as an AssertionError named by the
        // action.
        RemoteMessage message = new RemoteMessage.Builder("sender@fcm.googleapis.com").setData(data).build();
        Throwable[] failure = new Throwable[1];
        Thread thread = new Thread(() -> {
            try {
                service.onMessageReceived(message);
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        thread.start();
        // join returns after 20000 ms even if the thread is still running, and the final assertion
        // then fails.
        thread.join(20000);
        if (failure[0] != null) {
            throw new AssertionError(data.get("action"), failure[0]);
        }
        assertTrue(!thread.isAlive());
    }
}
