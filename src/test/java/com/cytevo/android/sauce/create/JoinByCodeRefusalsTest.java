/*
 * Starts the main tabs with the code extra NOPE, which matches no campaign. The invalid-code
 * dialog must appear while the code entry stays open with its submit button visible and no preview
 * shown. Retyping the code as full1 reaches a campaign limited to one uploader: its preview hides
 * the without-terms accept button, and its project-full button opens the quota dialog with the
 * uploaders title. Through all of this the user must not become a member.
 */
package com.cytevo.android.sauce.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.cytevo.android.sauce.MainTabsFixture;
import com.cytevo.android.sauce.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.AuthRoutes;
import standin.CampaignRoutes;
import standin.ShadowPlayServicesUtil;

/** An unknown code keeps the code entry open; a campaign whose uploaders are full offers only the quota dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class)
public class JoinByCodeRefusalsTest extends MainTabsFixture {
    @Test
    public void anInvalidCodeAndAFullCampaign() throws Exception {
        String owner = AuthRoutes.createAccount("grace-" + user + "@example.com", "secret", "Grace", "Hopper").usersId;
        CampaignRoutes.Campaign full = CampaignRoutes.create(owner, "Full", "");
        full.inviteCode = "FULL1";
        // With maxUploaders at 1, the preview must treat the campaign as full for the user.
        full.maxUploaders = 1;
        FragmentActivity tabs = start(new Intent().putExtra("code", "NOPE")).get();

        // The entry submits the unknown code itself: the invalid-code dialog, the entry stays open.
        waitFor(() -> dialog(tabs, "InvalidCodeDialogFragment") != null);
        DialogFragment enter = dialog(tabs, "EnterCodeDialogFragment");
        View submit = enter.getDialog().findViewById(R.id.submit_button);
        // Waits until submit is visible again before it is reused for the next code.
        waitFor(() -> submit.getVisibility() == View.VISIBLE);
        assertEquals(null, dialog(tabs, "PreviewCampaignDialogFragment"));

        // A full campaign: the preview offers only the project-full button, which shows the quota dialog.
        ((EditText) enter.getDialog().findViewById(R.id.edit_text)).setText("full1");
        submit.performClick();
        waitFor(() -> dialog(tabs, "PreviewCampaignDialogFragment") != null);
        DialogFragment preview = dialog(tabs, "PreviewCampaignDialogFragment");
        // GONE rather than invisible: the preview offers no accept button at all.
        assertEquals(View.GONE, preview.getView().findViewById(R.id.without_terms_accept_button).getVisibility());
        preview.getView().findViewById(R.id.without_terms_project_full_button).performClick();
        waitFor(() -> dialog(tabs, "QuotaDialogFragment") != null);
        assertEquals(app.getString(R.string.quota_uploaders), ((android.widget.TextView) dialog(tabs, "QuotaDialogFragment").getDialog()
                .findViewById(R.id.info_dialog_title)).getText().toString());
        // Showing the quota dialog must not add the user to the campaign.
        assertFalse(full.members.contains(user));
    }
}
