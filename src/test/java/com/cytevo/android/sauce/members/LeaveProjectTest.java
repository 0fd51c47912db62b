/*
 * Checks that a member who did not create a campaign can leave it from project settings. The
 * delete group stays hidden. Confirming the leave dialog removes the user from the campaign's
 * members and finishes the settings screen.
 */
package com.cytevo.android.sauce.members;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.Campaign;
import com.cytevo.android.sauce.settings.ProjectSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.CampaignRoutes;
import standin.ShadowPlayServicesUtil;

/** A member (not the creator) leaves a project from its settings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class)
public class LeaveProjectTest extends MembersFixture {
    @Test
    public void aMemberLeaves() throws Exception {
        // Another account creates the campaign and the user is only added to it, so the user is a
        // member and not its creator.
        CampaignRoutes.Campaign theirs = CampaignRoutes.create(member(null, "Bo"), "Theirs", "");
        CampaignRoutes.addMember(theirs, user);
        ProjectSettingsActivity settings = openSettings(openCampaign());
        assertEquals(View.GONE, settings.findViewById(R.id.delete_project_group).getVisibility());
        settings.findViewById(R.id.leave_project_button).performClick();
        // Idling shows the confirmation dialog, so confirm can find it by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        confirm(settings, "confirm_remove_user_dialog_tag");
        // The wait covers both the server's removal of the member and the screen finishing after
        // the reply.
        waitFor(() -> !theirs.members.contains(user) && settings.isFinishing());
        assertFalse(theirs.members.contains(user));
    }
}
