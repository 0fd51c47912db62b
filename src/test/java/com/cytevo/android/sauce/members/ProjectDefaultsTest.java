/*
 * Checks account-wide project defaults. From the settings screen the user opens the defaults,
 * grants one permission and turns the waitlist on. A campaign then created through
 * CreateCampaignActivity must carry both settings. Each change is awaited in
 * ProjectSettingsRoutes.DEFAULTS before the next step, so the campaign is created only after both
 * are stored.
 */
package com.cytevo.android.sauce.members;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.create_edit.CreateCampaignActivity;
import com.cytevo.android.sauce.create.CreateCampaignTest;
import com.cytevo.android.sauce.settings.ProjectSettingsActivity;
import com.cytevo.android.sauce.settings.SettingsActivity;
import com.cytevo.android.sauce.settings.SettingsFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.CampaignRoutes;
import standin.ProjectSettingsRoutes;
import standin.ShadowPlayServicesUtil;

/** Project settings, account scope: the project defaults from the settings screen, which a new campaign then takes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class)
public class ProjectDefaultsTest extends SettingsFixture {
    @Test
    public void aNewCampaignTakesTheAccountsDefaults() throws Exception {
        com.cytevo.android.sauce.Screens.online();
        SettingsActivity settings = openSettings();
        tapPreference(settings, R.string.pref_key_project_defaults);
        ProjectSettingsActivity defaults = Robolectric.buildActivity(ProjectSettingsActivity.class,
                lastStarted(ProjectSettingsActivity.class)).setup().get();
        RecyclerView permissions = defaults.findViewById(R.id.recycler_permissions);
        // The grid holds nine permissions, and the wait that follows shows row 2 is saved as
        // message_campaign.
        waitFor(() -> permissions.getAdapter().getItemCount() == 9);
        // rowAt lays the grid out by hand, so row 2 has a view to click.
        MembersFixture.rowAt(permissions, 2).performClick();
        waitFor(() -> ProjectSettingsRoutes.DEFAULTS.get(user).grants.contains("message_campaign"));
        defaults.findViewById(R.id.waitlist_switch).performClick();
        // The waitlist is turned on only after the grant is stored, so the two saves never
        // overlap.
        waitFor(() -> ProjectSettingsRoutes.DEFAULTS.get(user).waitlistOn);

        FragmentActivity create = Robolectric.buildActivity(CreateCampaignActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.edit_text)).setText("Fresh");
        // After the title is typed, four presses of CreateCampaignTest.next take the screen
        // through to creating the campaign.
        for (int step = 0; step < 4; step++) {
            CreateCampaignTest.next(create);
        }
        waitFor(() -> CampaignRoutes.of(user).size() == 1);
        CampaignRoutes.Campaign made = CampaignRoutes.of(user).get(0);
        // The new campaign holds both the granted permission and the waitlist setting from the
        // account's defaults.
        assertTrue(made.defaultGrants.contains("message_campaign") && made.waitlistOn);
    }
}
