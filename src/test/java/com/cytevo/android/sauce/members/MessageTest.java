/*
 * Checks that the members screen's message action sends a text to every member except the sender.
 * The user creates a campaign with two members and waits for the message item to become visible.
 * The test types into the send dialog's first text field and confirms. Each other member must then
 * hold a notification with the message_campaign action and the same text, and the sender must hold
 * none.
 */
package com.cytevo.android.sauce.members;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.uploaders.CampaignUploadersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import standin.CampaignRoutes;
import standin.NotificationRoutes;
import standin.ShadowPlayServicesUtil;

/** A message from the members screen reaches every other member as a notification. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class)
public class MessageTest extends MembersFixture {
    @Test
    public void aMessageReachesEveryOtherMember() throws Exception {
        CampaignRoutes.Campaign mine = CampaignRoutes.create(user, "Mine", "");
        String bo = member(mine, "Bo");
        String cy = member(mine, "Cy");
        CampaignUploadersActivity members = openMembers();
        Toolbar toolbar = members.findViewById(R.id.toolbar);
        // The message menu item is awaited until visible, since the click is made only on an item
        // the toolbar shows.
        waitFor(() -> toolbar.getMenu().findItem(R.id.message).isVisible());
        shadowOf(members).clickMenuItem(R.id.message);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog send = (AlertDialog) dialog(members, "send_message_dialog_tag").getDialog();
        // The text goes into whichever EditText editText finds first in the dialog's view tree,
        // not a field looked up by id.
        editText(send.getWindow().getDecorView()).setText("Meet at the harbour");
        send.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Each recipient is awaited separately, because notifications are written while the server
        // handles the send request.
        for (String member : List.of(bo, cy)) {
            waitFor(() -> !NotificationRoutes.NOTIFICATIONS.getOrDefault(member, List.of()).isEmpty());
            com.google.gson.JsonObject data = NotificationRoutes.NOTIFICATIONS.get(member).get(0).data;
            assertEquals("message_campaign", data.get("action").getAsString());
            assertEquals("Meet at the harbour", data.get("message").getAsString());
        }
        // getOrDefault treats a sender with no entry the same as one with an empty list.
        assertTrue(NotificationRoutes.NOTIFICATIONS.getOrDefault(user, List.of()).isEmpty());
    }
}
