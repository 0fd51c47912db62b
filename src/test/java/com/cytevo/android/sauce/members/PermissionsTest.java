/*
 * Checks that a campaign's creator can grant a member a permission from the members screen. The
 * change must reach both the server and the members list. The test opens the member's permissions
 * screen from their row, taps the permission at REMOVE_VIDEO and waits for the server's grant. It
 * then presses back and hands the permissions screen's result to the members screen by hand.
 */
package com.cytevo.android.sauce.members;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.permissions.CampaignPermissionsActivity;
import com.cytevo.android.sauce.campaign.uploaders.CampaignUploadersActivity;
import com.cytevo.android.sauce.campaign.uploaders.Uploader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Set;

import standin.CampaignRoutes;
import standin.ShadowPlayServicesUtil;

/** The creator changes a member's permissions from the members screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class)
public class PermissionsTest extends MembersFixture {
    @Test
    public void theCreatorGrantsAMemberAPermission() throws Exception {
        CampaignRoutes.Campaign mine = CampaignRoutes.create(user, "Mine", "");
        String bo = member(mine, "Bo");
        CampaignUploadersActivity members = openMembers();
        RecyclerView rows = members.findViewById(R.id.recycler_view);
        // Position 0 holds the header, so a positive row means the member's row has loaded.
        waitFor(() -> row(rows, bo) > 0);
        rowAt(rows, row(rows, bo)).performClick();
        android.content.Intent opened = started(CampaignPermissionsActivity.class);
        CampaignPermissionsActivity permissions = org.robolectric.Robolectric.buildActivity(CampaignPermissionsActivity.class, opened).setup().get();

        tapPermission(permissions, REMOVE_VIDEO);
        // getOrDefault with an empty set lets the wait run safely before any grant exists for the
        // member.
        waitFor(() -> mine.granted.getOrDefault(bo, Set.of()).contains("remove_video_from_campaign"));

        // Back: the members screen keeps Bo's new permissions.
        permissions.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(permissions).getResultCode());
        // The result is delivered by hand, matched to the same intent that opened the permissions
        // screen.
        shadowOf(members).receiveResult(opened, Activity.RESULT_OK, shadowOf(permissions).getResultIntent());
        Uploader shown = (Uploader) ((androidx.recyclerview.widget.ListAdapter<?, ?>) rows.getAdapter()).getCurrentList().get(row(rows, bo));
        // The member's item in the list now has the permission at REMOVE_VIDEO enabled, so the
        // screen applied the returned data.
        assertEquals(true, shown.getPermissions().get(REMOVE_VIDEO).isEnabled());
    }
}
