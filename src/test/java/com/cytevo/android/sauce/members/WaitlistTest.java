/*
 * Checks the members screen's waitlist: two waiters are searched, one is approved from its row
 * button and one is rejected from the row's action mode. The waitlist screen then returns its
 * approve and reject counts to the members screen. Robolectric does not launch started activities,
 * so the waitlist screen is built from the intent the members menu started. Results are handed
 * back by hand with `receiveResult`. Searching goes through the `search` helper, which types into
 * the search box and advances the main looper's clock.
 */
package com.cytevo.android.sauce.members;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.uploaders.CampaignUploadersActivity;
import com.cytevo.android.sauce.campaign.waitlist.WaitlistActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import standin.CampaignRoutes;
import standin.NotificationRoutes;
import standin.ShadowPlayServicesUtil;

/** The waitlist from the members screen: search, approve, reject; the counts go back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class)
public class WaitlistTest extends MembersFixture {
    @Test
    public void waitersAreSearchedApprovedAndRejected() throws Exception {
        // Di and Ed are made members of no campaign and then put on the waitlist of `mine`, so the
        // waitlist screen has exactly two waiters.
        CampaignRoutes.Campaign mine = CampaignRoutes.create(user, "Mine", "");
        String di = member(null, "Di");
        String ed = member(null, "Ed");
        NotificationRoutes.waitlist(mine.id, di);
        NotificationRoutes.waitlist(mine.id, ed);
        CampaignUploadersActivity members = openMembers();
        Toolbar toolbar = members.findViewById(R.id.toolbar);
        // The toolbar's waitlist item only becomes visible once the members screen has loaded, so
        // clicking it earlier would do nothing.
        waitFor(() -> toolbar.getMenu().findItem(R.id.waitlist).isVisible());
        shadowOf(members).clickMenuItem(R.id.waitlist);
        // The same intent is kept in `opened` so that the result at the end can be matched to this
        // request.
        Intent opened = started(WaitlistActivity.class);
        WaitlistActivity waitlist = org.robolectric.Robolectric.buildActivity(WaitlistActivity.class, opened).setup().get();
        RecyclerView waiters = waitlist.findViewById(R.id.waitlist_recycler);
        waitFor(() -> waiters.getAdapter().getItemCount() == 2);

        // Search for Ed and approve: Ed is a member.
        search(waitlist, "Ed");
        waitFor(() -> first(waiters, ed));
        // The accept button is a progress-button layout, and the click goes to its inner
        // `progress_button_button` view.
        rowAt(waiters, 0).findViewById(R.id.accept_button).findViewById(R.id.progress_button_button).performClick();
        // After the approval, the search for "Ed" matches nobody. The list is then hidden, which
        // is how the test knows the approval reached the list.
        waitFor(() -> mine.members.contains(ed) && !mine.waitlist.contains(ed) && waiters.getVisibility() != View.VISIBLE);

        // Di, rejected from the row's action mode, is no longer waiting and not a member.
        search(waitlist, "");
        // Clearing the search brings back the remaining waiter. Di alone being shown means Ed is
        // gone from the waitlist.
        waitFor(() -> waiters.getVisibility() == View.VISIBLE && first(waiters, di));
        assertFalse(waitlist.findViewById(R.id.empty_placeholder_text_title).isShown());
        // Long-presses row 0 and picks `reject_item` from the action mode the content fragment
        // starts.
        longPressAction(waiters, 0, waitlist.getSupportFragmentManager().findFragmentById(R.id.activity_single_fragment_content), R.id.reject_item);
        waitFor(() -> !mine.waitlist.contains(di) && waiters.getVisibility() != View.VISIBLE);
        assertFalse(mine.members.contains(di));

        // Back: the counts go to the members screen, which lists Ed.
        waitlist.onBackPressed();
        // Pressing back sets the screen's result. One approval and one rejection give 1 and 1 in
        // the extras, and a missing extra would read as the default 0 and fail.
        Intent result = shadowOf(waitlist).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(waitlist).getResultCode());
        assertEquals(1, result.getIntExtra("no_of_waiters_approved", 0));
        assertEquals(1, result.getIntExtra("no_of_waiters_rejected", 0));
        // Delivers the waitlist's result to the members screen as the answer to `opened`, which
        // makes it reload and list Ed.
        shadowOf(members).receiveResult(opened, Activity.RESULT_OK, result);
        RecyclerView rows = members.findViewById(R.id.recycler_view);
        waitFor(() -> row(rows, ed) > 0);
    }

    /** Whether the waitlist shows just that user. */
    private static boolean first(RecyclerView waiters, String usersId) {
        // Reads the adapter's current list, not its views. That way the check holds before any
        // layout has run.
        java.util.List<waitlist.WaitlistItem> shown = ((waitlist.WaitlistAdapter) waiters.getAdapter()).getCurrentList();
        return shown.size() == 1 && shown.get(0).getUsersId().equals(usersId);
    }

    private static void search(WaitlistActivity waitlist, String text) {
        ((EditText) waitlist.findViewById(R.id.waitlist_search_editview)).setText(text);
        // Advances the main looper's clock by 600 ms, so that work the search box posts with a
        // delay up to that long runs before the test looks at the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }
}
