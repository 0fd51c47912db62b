/*
 * Seeds one campaign for the user and sets the user's campaign limit to 1, then builds
 * CreateCampaignActivity directly, types a title and presses next four times through
 * CreateCampaignTest.next. The fourth press is the preview's create. It must bring up the quota
 * dialog while the user still has exactly one campaign and the screen stays open. Dismissing the
 * dialog and idling the looper must then finish the activity.
 */
package com.cytevo.android.sauce.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.cytevo.android.sauce.MainTabsFixture;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.create_edit.CreateCampaignActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.CampaignRoutes;
import standin.CreateJoinRoutes;
import standin.ShadowPlayServicesUtil;

/** The server refuses a new campaign past the user's quota; the quota dialog shows and closing it ends the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class)
public class CampaignQuotaTest extends MainTabsFixture {
    @Test
    public void aCampaignPastTheQuotaShowsTheQuotaDialog() throws Exception {
        CampaignRoutes.create(user, "First", "");
        // One existing campaign against a limit of 1 means any new campaign exceeds the quota.
        CreateJoinRoutes.MAX_CAMPAIGNS.put(user, 1);
        FragmentActivity create = Robolectric.buildActivity(CreateCampaignActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.edit_text)).setText("Second");
        // The same four steps as CreateCampaignTest: title, description left as it is, no photo,
        // then the preview's create.
        CreateCampaignTest.next(create);
        CreateCampaignTest.next(create);
        CreateCampaignTest.next(create);
        CreateCampaignTest.next(create);
        waitFor(() -> dialog(create, "QuotaDialogFragment") != null);
        // Counts the campaigns created by the user in the routes' map; a count of 1 means the
        // refused create added none.
        assertEquals(1, CampaignRoutes.CAMPAIGNS.values().stream().filter(c -> c.creatorId.equals(user)).count());
        assertFalse(create.isFinishing());

        DialogFragment quota = dialog(create, "QuotaDialogFragment");
        quota.dismiss();
        // The dismissal's follow-up runs on the main looper, so it is idled before the finishing
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(create.isFinishing());
    }
}
