package com.cytevo.android.sauce.members;


import android.content.Intent;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cytevo.android.sauce.MainTabsFixture;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.uploaders.CampaignUploadersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.UUID;

import standin.AuthRoutes;
import standin.CampaignRoutes;
import standin.NotificationRoutes;
import standin.ShadowPlayServicesUtil;

/** J22: a campaign's members: the list and the waitlist count. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class)
public class MembersTest extends MainTabsFixture {
    @Test
    public void listsMembersAndShowsTheWaitlist() throws Exception {
        CampaignRoutes.Campaign mine = CampaignRoutes.create(user, "Mine", "");
        String bo = AuthRoutes.createAccount("bo-" + UUID.randomUUID() + "@example.com", "secret", "Bo", "Other").usersId;
        String cy = AuthRoutes.createAccount("cy-" + UUID.randomUUID() + "@example.com", "secret", "Cy", "Third").usersId;
        String di = AuthRoutes.createAccount("di-" + UUID.randomUUID() + "@example.com", "secret", "Di", "Waiting").usersId;
        CampaignRoutes.addMember(mine, bo);
        CampaignRoutes.addMember(mine, cy);
        NotificationRoutes.waitlist(mine.id, di);
        FragmentActivity tabs = start(null).get();
        waitFor(() -> count(tabs, "ALL") == 1);

        // The campaign card opens the campaign; the members screen gets that campaign.
        list(tabs, "ALL").findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = nextStarted();
        Intent members = new Intent(app, CampaignUploadersActivity.class)
                .putExtra("campaign", (android.os.Parcelable) opened.getParcelableExtra("campaign"));
        CampaignUploadersActivity activity = Robolectric.buildActivity(CampaignUploadersActivity.class, members).setup().get();

        // Header and the three members; the waitlist item shows for the one waiting.
        RecyclerView rows = activity.findViewById(R.id.recycler_view);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 4);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        waitFor(() -> toolbar.getMenu().findItem(R.id.waitlist) != null
                && toolbar.getMenu().findItem(R.id.waitlist).isVisible());
    }
}
