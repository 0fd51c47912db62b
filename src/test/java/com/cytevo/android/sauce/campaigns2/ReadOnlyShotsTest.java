/*
 * A second account owns a campaign and adds the test user as a member. The test opens the shots
 * screen through openShots, expecting the editable extra to be false, then checks that the
 * floating button is not visible and that a long press on a shot starts no action mode. It then
 * builds the choose screen for the same campaign, taps two shot rows, presses menu item 1, and
 * expects RESULT_OK with the tapped shots' tags in the editTitle extra. The h1500dp qualifier
 * gives a tall screen, so both shot rows can be laid out at once.
 */
package com.cytevo.android.sauce.campaigns2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.shots.CampaignShotsActivity;
import com.cytevo.android.sauce.campaign.shots.choose.ChooseCampaignShotsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.campaign.shots.CampaignShotsAdapter;
import standin.AuthRoutes;
import standin.CampaignRoutes;
import standin.ShadowPlayServicesUtil;

/** A member without the edit permission gets the read-only list; the choose screen returns the chosen shots. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class, qualifiers = "h1500dp")
public class ReadOnlyShotsTest extends ShotsFixture {
    @Test
    public void aMemberSeesTheShotsReadOnlyAndChoosesSome() throws Exception {
        // A different account owns the campaign, so the test user joins only as a member.
        String owner = AuthRoutes.createAccount("grace-" + user + "@example.com", "secret", "Grace", "Hopper").usersId;
        CampaignRoutes.Campaign theirs = CampaignRoutes.create(owner, "Harbour film", "");
        CampaignRoutes.addMember(theirs, user);
        // No add button, and a long press opens no edit or remove menu.
        CampaignShotsActivity screen = openShots(theirs.id, false);
        assertNotEquals(View.VISIBLE, screen.findViewById(R.id.activity_fab).getVisibility());
        // performLongClick returns false when no listener consumes the press.
        assertFalse(row(screen, "Boats return").performLongClick());
        // A null action mode means no selection menu was started by the long press.
        assertEquals(null, CampaignShotsAdapter.getActionMode((CampaignShotsAdapter<?>) shots(screen).getAdapter()));

        // Choosing shots for an edit: each tapped shot's tag goes back to the caller.
        Activity choose = Robolectric.buildActivity(ChooseCampaignShotsActivity.class,
                new Intent(app, ChooseCampaignShotsActivity.class).putExtra("campaign_id", theirs.id)).setup().get();
        // Waiting for the later row means both shot rows are bound before either is tapped.
        waitFor(() -> row(choose, "Boats return") != null);
        row(choose, "Boats leave").performClick();
        row(choose, "Boats return").performClick();
        // clickMenuItem takes a menu item id, here the item with id 1.
        shadowOf(choose).clickMenuItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        // The rows were tapped in the order leave then return, so the intro and outro tags that
        // openShots gave those shots come back space-separated in that order.
        assertEquals("#intro #outro", shadowOf(choose).getResultIntent().getStringExtra("editTitle"));
    }
}
