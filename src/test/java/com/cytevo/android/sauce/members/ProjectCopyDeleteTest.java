/*
 * Checks duplicating and then deleting a project from its settings screen. The duplicate button
 * makes the server add a second campaign and shows a dialog naming the copy. Confirming that
 * dialog finishes settings with the copy in its result. Settings is then opened again from the
 * same campaign screen and the original is deleted, after which the result carries the
 * delete_campaign operation.
 */
package com.cytevo.android.sauce.members;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.Campaign;
import com.cytevo.android.sauce.campaign.single.CampaignActivity;
import com.cytevo.android.sauce.settings.ProjectSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.core2.StockImageProvider;
import standin.CampaignRoutes;
import standin.ShadowPlayServicesUtil;

/** Duplicating a project from its settings, then deleting it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class)
public class ProjectCopyDeleteTest extends MembersFixture {
    @Test
    public void theCreatorDuplicatesThenDeletes() throws Exception {
        CampaignRoutes.Campaign mine = CampaignRoutes.create(user, "Mine", "");
        CampaignActivity screen = openCampaign();
        ProjectSettingsActivity settings = openSettings(screen);

        // Duplicate and open the copy: the screen hands it back.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        com.cytevo.android.sauce.Screens.press(settings, R.id.duplicate_project_button);
        waitFor(() -> CampaignRoutes.of(user).size() == 2 && ShadowDialog.getLatestDialog() != before);
        assertEquals("Copy of Mine has been created.", ((android.widget.TextView) ShadowDialog.getLatestDialog()
                .findViewById(StockImageProvider.dialog_message)).getText().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog finishes settings, and the copy is read from its result only after
        // that.
        waitFor(settings::isFinishing);
        Campaign copy = shadowOf(settings).getResultIntent().getParcelableExtra("campaign");
        // The copy is the user's second campaign, at index 1, and the result's campaign extra
        // carries its id.
        assertEquals(CampaignRoutes.of(user).get(1).id, copy.getCampaignId());

        // Delete the original, once confirmed.
        ProjectSettingsActivity again = openSettings(screen);
        again.findViewById(R.id.delete_project_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The delete confirmation is found by its own tag, separate from the one used for leaving
        // or removing a user.
        confirm(again, "confirm_delete_dialog_tag");
        // The app hands the result back once the server's reply arrives.
        waitFor(() -> !CampaignRoutes.CAMPAIGNS.containsKey(mine.id) && shadowOf(again).getResultIntent() != null);
        assertEquals("delete_campaign", shadowOf(again).getResultIntent().getStringExtra("operation"));
    }
}
