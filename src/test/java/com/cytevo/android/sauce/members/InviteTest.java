/*
 * Checks the invite dialog opened from a campaign card in the main tabs. Setup gives the user two
 * campaigns: one made by another account, which the user joined, and one of the user's own.
 * Sharing the first campaign makes the other account one of the user's uploaders. The test reads
 * the creator code and the upload-only code the server sets on the campaign, and checks copy and
 * send for each. It then taps the single listed uploader, which must add them to the invited set
 * and leave them a notification.
 */
package com.cytevo.android.sauce.members;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cytevo.android.sauce.MainTabsFixture;
import com.cytevo.android.sauce.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.UUID;

import standin.AuthRoutes;
import standin.CampaignRoutes;
import standin.NotificationRoutes;
import standin.ShadowPlayServicesUtil;

/** Invite from a campaign card: the creator code to copy and send, and a pick from my uploaders. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class)
public class InviteTest extends MainTabsFixture {
    @Test
    public void inviteShowsTheCodeAndInvitesOneOfMyUploaders() throws Exception {
        // The random part keeps the email unique, so this account never collides with one created
        // by another test.
        String bo = AuthRoutes.createAccount("bo-" + UUID.randomUUID() + "@example.com", "secret", "Bo", "Other").usersId;
        CampaignRoutes.Campaign old = CampaignRoutes.create(bo, "Old project", "");
        CampaignRoutes.addMember(old, user);
        CampaignRoutes.Campaign mine = CampaignRoutes.create(user, "Mine", "");
        FragmentActivity activity = start(null).get();
        // Both campaigns must appear on the ALL tab before the first card is touched.
        waitFor(() -> count(activity, "ALL") == 2);

        // The card at position 0 is the user's own campaign, since the codes checked below belong
        // to it. The second child of its actions bar opens the invite dialog.
        View card = list(activity, "ALL").findViewHolderForAdapterPosition(0).itemView;
        ((ViewGroup) card.findViewById(R.id.campaign_actions_bar)).getChildAt(1).performClick();
        // Idling the main looper runs the fragment transaction, so the dialog exists when it is
        // looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment invite = dialog(activity, "InviteDialogFragment");
        View root = invite.requireView();

        // The creator code comes from the server; copy puts it on the clipboard, send shares it.
        waitFor(() -> mine.inviteCode != null
                && mine.inviteCode.equals(((TextView) root.findViewById(R.id.invite_code)).getText().toString()));
        root.findViewById(R.id.copy_button).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(mine.inviteCode, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        root.findViewById(R.id.send_button).performClick();
        // Send starts a chooser that carries the share intent in EXTRA_INTENT. That intent's text
        // must equal the message shown and contain the code.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(((TextView) root.findViewById(R.id.invite_message)).getText().toString(),
                send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(mine.inviteCode));

        // The upload-only tab: the link's own code from the server, in the text sent.
        com.google.android.material.tabs.TabLayout tabs = root.findViewById(R.id.invite_mode_tabs);
        // Selecting tab 1 switches to the upload-only mode, which fetches its own code into
        // liteCode and shows it in the same view.
        tabs.getTabAt(1).select();
        waitFor(() -> mine.liteCode != null
                && mine.liteCode.equals(((TextView) root.findViewById(R.id.invite_code)).getText().toString()));
        root.findViewById(R.id.send_button).performClick();
        Intent lite = ((Intent) nextStarted().getParcelableExtra(Intent.EXTRA_INTENT));
        assertTrue(lite.getStringExtra(Intent.EXTRA_TEXT).contains(mine.liteCode));

        // My uploaders: Bo, who shares a project with me; tapping Bo invites them.
        RecyclerView uploaders = root.findViewById(R.id.invitee_compact_recycler);
        // Exactly one uploader is listed, the other account, which the user knows only through the
        // joined campaign.
        waitFor(() -> uploaders.getAdapter().getItemCount() == 1);
        uploaders.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The test waits for both the invited set and the notification, since the server writes
        // them while handling the tap's request.
        waitFor(() -> mine.invited.contains(bo) && !NotificationRoutes.NOTIFICATIONS.getOrDefault(bo, java.util.List.of()).isEmpty());
        assertEquals("invited_to_campaign", NotificationRoutes.NOTIFICATIONS.get(bo).get(0).data.get("action").getAsString());
    }
}
