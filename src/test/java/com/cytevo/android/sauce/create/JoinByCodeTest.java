/*
 * Starts the main tabs with the code extra harbour1 for a campaign that has a terms link, so the
 * code entry submits the code and the preview dialog opens. The preview must show only the
 * with-terms accept button. Its view-terms button must start TermsActivity with the link in the
 * TermsUrl extra. Accepting must close the preview, add the user as a member, list one campaign in
 * All and start CampaignActivity.
 */
package com.cytevo.android.sauce.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.cytevo.android.sauce.MainTabsFixture;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.single.CampaignActivity;
import com.cytevo.android.sauce.terms.TermsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.AuthRoutes;
import standin.CampaignRoutes;
import standin.ShadowPlayServicesUtil;

/** An invite code handed to the main tabs opens the code entry; its preview shows the terms and joins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class)
public class JoinByCodeTest extends MainTabsFixture {
    @Test
    public void aCodeIsPreviewedAndJoined() throws Exception {
        String owner = AuthRoutes.createAccount("grace-" + user + "@example.com", "secret", "Grace", "Hopper").usersId;
        CampaignRoutes.Campaign theirs = CampaignRoutes.create(owner, "Harbour day", "");
        theirs.inviteCode = "HARBOUR1";
        theirs.termsLink = "http://127.0.0.1:8089/terms/harbour";
        // Lower case, while the campaign's code is HARBOUR1: the test relies on the lookup
        // ignoring case.
        FragmentActivity tabs = start(new Intent().putExtra("code", "harbour1")).get();

        // The code entry opens filled in and submits the code itself; its preview follows.
        waitFor(() -> dialog(tabs, "PreviewCampaignDialogFragment") != null);
        DialogFragment preview = dialog(tabs, "PreviewCampaignDialogFragment");
        // A campaign with terms shows only the with-terms buttons.
        assertTrue(preview.getView().findViewById(R.id.with_terms_accept_button).isShown());
        assertFalse(preview.getView().findViewById(R.id.without_terms_accept_button).isShown());
        assertFalse(preview.getView().findViewById(R.id.with_terms_project_full_button).isShown());
        preview.getView().findViewById(R.id.view_terms_button).performClick();
        // The terms screen starts while the preview stays open, since the preview is used again
        // below.
        Intent terms = nextStarted();
        assertEquals(TermsActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals(theirs.termsLink, terms.getStringExtra("TermsUrl"));

        // The accept button takes its clicks on the button inside it.
        preview.getView().findViewById(R.id.with_terms_accept_button).findViewById(R.id.progress_button_button).performClick();
        // The preview closes only after the join has gone through.
        waitFor(() -> dialog(tabs, "PreviewCampaignDialogFragment") == null);
        assertTrue(theirs.members.contains(user));
        // The joined campaign is the only one in All.
        assertEquals(1, count(tabs, "ALL"));
        Intent opened = nextStarted();
        assertEquals(CampaignActivity.class.getName(), opened.getComponent().getClassName());
    }
}
