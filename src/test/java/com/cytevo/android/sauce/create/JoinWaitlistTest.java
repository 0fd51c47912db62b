/*
 * Joins a campaign that has waitlistOn set, using its code and the preview's without-terms accept
 * button. The wait needs both the user on the waitlist and the preview gone. After that the user
 * must not be a member, no activity may have started, and the latest dialog must be showing with
 * the pending-acceptance title.
 */
package com.cytevo.android.sauce.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.cytevo.android.sauce.MainTabsFixture;
import com.cytevo.android.sauce.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.AuthRoutes;
import standin.CampaignRoutes;
import standin.ShadowPlayServicesUtil;

/** Joining a campaign that waitlists new uploaders puts the user on its waitlist and closes the preview, telling the user. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class)
public class JoinWaitlistTest extends MainTabsFixture {
    @Test
    public void joiningAWaitlistedCampaignWaits() throws Exception {
        String owner = AuthRoutes.createAccount("grace-" + user + "@example.com", "secret", "Grace", "Hopper").usersId;
        CampaignRoutes.Campaign waiting = CampaignRoutes.create(owner, "Waiting", "");
        waiting.inviteCode = "WAIT1";
        waiting.waitlistOn = true;
        // Upper case, exactly as the campaign's code is stored.
        FragmentActivity tabs = start(new Intent().putExtra("code", "WAIT1")).get();
        waitFor(() -> dialog(tabs, "PreviewCampaignDialogFragment") != null);
        dialog(tabs, "PreviewCampaignDialogFragment").getView().findViewById(R.id.without_terms_accept_button)
                .findViewById(R.id.progress_button_button).performClick();
        // Both conditions are awaited together, so the checks below run only after the join
        // response has closed the preview.
        waitFor(() -> waiting.waitlist.contains(user) && dialog(tabs, "PreviewCampaignDialogFragment") == null);
        assertFalse(waiting.members.contains(user));
        // nextStarted() returning null means the waitlisted join opened no campaign screen.
        assertTrue(nextStarted() == null);
        // The user is told that the owner has still to accept them.
        android.app.Dialog told = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(told.isShowing());
        assertEquals(tabs.getString(R.string.pending_acceptance_title),
                ((android.widget.TextView) told.findViewById(R.id.sheet_title)).getText().toString());
    }
}
