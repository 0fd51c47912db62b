package com.cytevo.android.sauce.members;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.single.CampaignActivity;
import com.cytevo.android.sauce.settings.ProjectSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


import standin.CampaignRoutes;
import standin.ShadowPlayServicesUtil;

/** The creator's project settings, from the campaign screen's edit menu; uploads off then stop a video added from the campaign card. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class)
public class ProjectSettingsTest extends MembersFixture {
    @Test
    public void theCreatorSetsPermissionsTermsWaitlistAndUploads() throws Exception {
        CampaignRoutes.Campaign mine = CampaignRoutes.create(user, "Mine", "");
        CampaignActivity screen = openCampaign();
        ProjectSettingsActivity settings = openSettings(screen);

        // A permission every member gets.
        RecyclerView permissions = settings.findViewById(R.id.recycler_permissions);
        // The permissions list fills in asynchronously. Nine rows must be present before row 4 can
        // be tapped, because tapping earlier would hit a missing view holder.
        waitFor(() -> permissions.getAdapter().getItemCount() == 9);
        rowAt(permissions, 4).performClick();
        waitFor(() -> mine.defaultGrants.contains("remove_video_from_campaign"));

        // The terms page, through the form.
        settings.findViewById(R.id.add_edit_button).performClick();
        // Runs the queued main-thread work so that the form fragment is attached before `dialog`
        // looks it up by its "Form" tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment form = dialog(settings, "Form");
        editText(form.requireView()).setText("https://example.com/terms");
        form.requireView().findViewById(R.id.save).performClick();
        waitFor(() -> "https://example.com/terms".equals(mine.termsLink));

        // The waitlist on, then uploads off once confirmed.
        settings.findViewById(R.id.waitlist_switch).performClick();
        waitFor(() -> mine.waitlistOn);
        // The uploads switch asks for confirmation first. Idling lets the alert show so that its
        // positive button can be pressed, and `uploadsDisabled` only turns true after that press.
        settings.findViewById(R.id.project_uploads_switch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> mine.uploadsDisabled);

        // Adding a video to the campaign from its card then shows the uploads-disabled dialog.
        FragmentActivity tabs = start(null).get();
        waitFor(() -> count(tabs, "ALL") == 1);
        tapAddVideo(tabs);
        waitFor(() -> dialog(tabs, "UploadsDisabledDialogFragment") != null);
    }
}
