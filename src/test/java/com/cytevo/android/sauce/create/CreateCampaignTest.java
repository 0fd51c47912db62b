/*
 * Drives the create flow from the main tabs. The floating button starts GetStartedActivity, its
 * card at position 2 finishes that screen, and its result, handed to the tabs, starts
 * CreateCampaignActivity. next steps through title, description, photo and preview, after which
 * the activity must finish with one campaign by the user in the routes' map, holding the encoded
 * title and description and a non-empty image. Handing the create result to the tabs must list the
 * campaign and start CampaignActivity with new_campaign set to true. next is shared with
 * CampaignQuotaTest.
 */
package com.cytevo.android.sauce.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cytevo.android.sauce.MainTabsActivity;
import com.cytevo.android.sauce.MainTabsFixture;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.create_edit.CreateCampaignActivity;
import com.cytevo.android.sauce.campaign.single.CampaignActivity;
import com.cytevo.android.sauce.campaign.suggested.GetStartedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.CampaignRoutes;
import standin.ShadowPlayServicesUtil;

/** A new campaign from the main tabs' button: title, description, stock photo, preview, create, image upload. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class)
public class CreateCampaignTest extends MainTabsFixture {
    @Test
    public void aNewCampaignIsCreatedWithItsPictureAndShownInTheList() throws Exception {
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "device-16");
        FragmentActivity tabs = start(null).get();
        waitFor(() -> count(tabs, "ALL") == 0);
        tabs.findViewById(R.id.activity_fab).performClick();
        Intent getStartedIntent = nextStarted();
        assertEquals(GetStartedActivity.class.getName(), getStartedIntent.getComponent().getClassName());

        // The get-started list's "from scratch" card asks for a new campaign.
        Activity getStarted = Robolectric.buildActivity(GetStartedActivity.class, getStartedIntent).setup().get();
        RecyclerView list = getStarted.findViewById(R.id.recycler_view);
        // Scrolled and idled so that the card at position 2 is bound before it is clicked.
        list.scrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The card finishes the screen at once, and the screen's result carries the choice.
        assertTrue(getStarted.isFinishing());
        // Routes the get-started result back to the tabs, which start the create screen in
        // response.
        shadowOf(tabs).receiveResult(getStartedIntent, shadowOf(getStarted).getResultCode(), shadowOf(getStarted).getResultIntent());
        Intent createIntent = nextStarted();
        assertEquals(CreateCampaignActivity.class.getName(), createIntent.getComponent().getClassName());

        FragmentActivity create = Robolectric.buildActivity(CreateCampaignActivity.class, createIntent).setup().get();
        ((EditText) create.findViewById(R.id.edit_text)).setText("Harbour day");
        next(create);
        ((EditText) create.findViewById(R.id.edit_text)).setText("Boats at dawn");
        next(create);
        next(create); // no photo chosen: the stock background
        next(create); // the preview's create
        waitFor(create::isFinishing);

        CampaignRoutes.Campaign made = null;
        // Keeps the last campaign by the user in map order; All was empty before, so it is the one
        // just created.
        for (CampaignRoutes.Campaign c : CampaignRoutes.CAMPAIGNS.values()) {
            if (c.creatorId.equals(user)) {
                made = c;
            }
        }
        assertNotNull(made);
        // Stored text is in the encoded form and is compared after trimming whitespace.
        assertEquals(CampaignRoutes.encode("Harbour day"), made.title.trim());
        assertEquals(CampaignRoutes.encode("Boats at dawn"), made.description.trim());
        // The image is non-empty even though no photo was chosen, because the stock background was
        // saved.
        assertTrue(made.image.length > 0);

        // The list shows the new campaign and opens it.
        shadowOf(tabs).receiveResult(createIntent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        waitFor(() -> count(tabs, "ALL") == 1);
        Intent opened = nextStarted();
        assertEquals(CampaignActivity.class.getName(), opened.getComponent().getClassName());
        // The default false makes a missing extra fail the check.
        assertTrue(opened.getBooleanExtra("new_campaign", false));
    }

    /**
     * Presses the toolbar's next action. The looper is idled before and after
     * invalidateOptionsMenu so that the menu matches the current step before the item is looked
     * up. The click goes to the item's action view, and the last idle runs the step's work before
     * the caller continues.
     */
    public static void next(FragmentActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        activity.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        MenuItem item = toolbar.getMenu().findItem(R.id.next);
        item.getActionView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
