package com.cytevo.android.sauce.members;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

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

/** J24: the creator changes a member's permissions from the members screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class)
public class PermissionsTest extends MembersFixture {
    /** Row of "remove video from campaign" in the permissions grid (the server's order). */
    private static final int REMOVE_VIDEO = 4;

    @Test
    public void theCreatorGrantsAMemberAPermission() throws Exception {
        CampaignRoutes.Campaign mine = CampaignRoutes.create(user, "Mine", "");
        String bo = member(mine, "Bo");
        CampaignUploadersActivity members = openMembers();
        RecyclerView rows = members.findViewById(R.id.recycler_view);
        waitFor(() -> row(rows, bo) > 0);
        rowAt(rows, row(rows, bo)).performClick();
        android.content.Intent opened = started(CampaignPermissionsActivity.class);
        CampaignPermissionsActivity permissions = org.robolectric.Robolectric.buildActivity(CampaignPermissionsActivity.class, opened).setup().get();

        tap(permissions, REMOVE_VIDEO);
        waitFor(() -> mine.granted.getOrDefault(bo, Set.of()).contains("remove_video_from_campaign"));

        // Back: the members screen keeps Bo's new permissions.
        permissions.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(permissions).getResultCode());
        shadowOf(members).receiveResult(opened, Activity.RESULT_OK, shadowOf(permissions).getResultIntent());
        Uploader shown = (Uploader) ((androidx.recyclerview.widget.ListAdapter<?, ?>) rows.getAdapter()).getCurrentList().get(row(rows, bo));
        assertEquals(true, shown.getPermissions().get(REMOVE_VIDEO).isEnabled());
    }

    private static void tap(Activity permissions, int position) {
        rowAt(permissions.findViewById(R.id.recycler_view), position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
