/*
 * Checks that the server, not only the screen, enforces a member's right to edit permissions. The
 * user joins another account's campaign and is granted edit_user_permissions. The user then opens
 * a third member's permissions from the members list. The right is emptied before the user taps a
 * permission, so the save must fail. The app must show its problem-saving message, and the third
 * member must receive no grant.
 */
package com.cytevo.android.sauce.members;

import static org.junit.Assert.assertFalse;

import androidx.recyclerview.widget.RecyclerView;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.Screens;
import com.cytevo.android.sauce.campaign.permissions.CampaignPermissionsActivity;
import com.cytevo.android.sauce.campaign.uploaders.CampaignUploadersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Set;

import standin.CampaignRoutes;
import standin.ShadowPlayServicesUtil;

/** A member granted the right edits another's permissions; once it is taken away the server refuses. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class)
public class MemberRightsTest extends MembersFixture {
    @Test
    public void aMemberMayEditPermissionsUntilTheRightIsTakenAway() throws Exception {
        String bo = member(null, "Bo");
        CampaignRoutes.Campaign theirs = CampaignRoutes.create(bo, "Theirs", "");
        CampaignRoutes.addMember(theirs, user);
        String cy = member(theirs, "Cy");
        theirs.granted.put(user, Set.of("edit_user_permissions"));

        // Granted the right, the member opens Cy's permissions from the members screen.
        CampaignUploadersActivity members = openMembers();
        RecyclerView rows = members.findViewById(R.id.recycler_view);
        // Position 0 holds the list's header, so a positive row means the third member's row has
        // loaded.
        waitFor(() -> row(rows, cy) > 0);
        rowAt(rows, row(rows, cy)).performClick();
        CampaignPermissionsActivity permissions = open(CampaignPermissionsActivity.class);

        // Bo takes the right away meanwhile: the server refuses the change and the app says so.
        theirs.granted.put(user, Set.of());
        tapPermission(permissions, REMOVE_VIDEO);
        String problem = permissions.getString(R.string.problem_saving_permissions);
        waitFor(() -> Screens.texts(permissions).contains(problem));
        // The refused request leaves no grant entry at all for the third member.
        assertFalse(theirs.granted.containsKey(cy));
    }
}
