/*
 * Signs a user in, creates one campaign the user owns and one the user only joined, and drives the
 * All tab through the card actions. Invite opens its dialog, duplicate adds a third campaign on
 * the server, delete removes the owned one, and leave drops the user from the other. After each
 * click the test runs the main looper, then waits until ApiServer's campaign data and the list
 * count agree.
 */
package com.cytevo.android.sauce;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;

import standin.AuthRoutes;
import standin.CampaignRoutes;
import standin.ShadowPlayServicesUtil;

/**
 * A campaign card's duplicate, delete and leave actions. A class of its own: the app's API
 * client keeps the first test's Application, and so its signed-in user, for the rest of a JVM.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class)
public class MainTabsActionsTest extends MainTabsFixture {
    /** Duplicate, delete and leave from a card's overflow: the server and the All list follow. */
    @Test
    public void duplicateDeleteAndLeaveFromTheCardsOverflow() throws Exception {
        // A random email keeps the second account distinct on every run.
        String someoneElse = AuthRoutes.createAccount("bo-" + UUID.randomUUID() + "@example.com", "secret", "Bo", "Other").usersId;
        CampaignRoutes.Campaign theirs = CampaignRoutes.create(someoneElse, "Their project", "");
        // The user becomes a member of a campaign owned by the other account, which is the one
        // left at the end.
        CampaignRoutes.addMember(theirs, user);
        CampaignRoutes.Campaign mine = CampaignRoutes.create(user, "Mine", "");
        FragmentActivity activity = start(null).get();
        // Two cards are expected: the joined campaign and the owned one.
        waitFor(() -> count(activity, "ALL") == 2);

        // Invite: the card's invite button opens the invite dialog.
        View card = list(activity, "ALL").findViewHolderForAdapterPosition(0).itemView;
        ((ViewGroup) card.findViewById(R.id.campaign_actions_bar)).getChildAt(1).performClick();
        // Runs the click's posted work, so the dialog fragment is attached before the lookup by
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(dialog(activity, "InviteDialogFragment"));

        // Duplicate (the newest, "Mine", is first): a copy on the server; "Done" keeps the list here.
        tapAction(activity, "ALL", 0, R.id.duplicate_button);
        // Three campaigns now list the user as a member, the original two plus the copy. The
        // dialog part of the wait covers the prompt shown after the copy is made.
        waitFor(() -> memberOf() == 3 && ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The list shows the copy only once the dialog is dismissed with its negative button.
        waitFor(() -> count(activity, "ALL") == 3);

        // Delete "Mine" after confirming.
        int minePosition = position(activity, "Mine");
        // Found by title, because the copy has shifted the positions in the list.
        tapAction(activity, "ALL", minePosition, R.id.delete_button);
        ((AlertDialog) dialog(activity, "confirm_delete_dialog_tag").getDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server map and the list are checked in one condition, so neither passes alone.
        waitFor(() -> !CampaignRoutes.CAMPAIGNS.containsKey(mine.id) && count(activity, "ALL") == 2);

        // Leave the other user's project after confirming.
        tapAction(activity, "ALL", position(activity, "Their project"), R.id.leave_button);
        ((AlertDialog) dialog(activity, "confirm_remove_user_dialog_tag").getDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Leaving removes the user from the campaign's members on the server, and the list drops
        // to one card.
        waitFor(() -> !theirs.members.contains(user) && count(activity, "ALL") == 1);
    }

    /** How many campaigns on the server have the user as a member. */
    private long memberOf() {
        // Holds the map's lock while streaming its values, which keeps out any other code that
        // locks the same map to change it.
        synchronized (CampaignRoutes.CAMPAIGNS) {
            return CampaignRoutes.CAMPAIGNS.values().stream().filter(c -> c.members.contains(user)).count();
        }
    }

    /** The position of the card with the title in the All list. */
    private static int position(FragmentActivity activity, String title) {
        // Scrolls to each index and idles before reading, because RecyclerView has view holders
        // only for bound rows. A title on the fourth row is found after four scrolls.
        RecyclerView list = list(activity, "ALL");
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View card = list.findViewHolderForAdapterPosition(i).itemView;
            if (containsText(card, title)) {
                return i;
            }
        }
        // No card carries the title, so the test fails here.
        throw new AssertionError("no card " + title);
    }

    /**
     * Searches depth-first. A TextView matches only when its whole text equals the title, so
     * "Mine" does not match "Mine 2".
     */
    private static boolean containsText(View view, String text) {
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (containsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
