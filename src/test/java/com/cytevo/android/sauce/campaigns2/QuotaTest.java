/*
 * Seeds two campaigns for the user, opens the main tabs and taps the add button on each campaign
 * card of the All tab. The full campaign already has one video against a quota of one. Its card
 * must show the quota dialog with the videos title and the owner message, and the dialog's neutral
 * button must start an intent whose EXTRA_INTENT extra is a send-to mail with the quota subject.
 * The other campaign has uploads turned off and must open its own dialog instead. addVideos
 * scrolls a card into place and idles the main looper so its view holder is bound, then clicks the
 * bar child at index 2.
 */
package com.cytevo.android.sauce.campaigns2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.cytevo.android.sauce.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.CampaignRoutes;
import standin.ShadowPlayServicesUtil;
import standin.VideoRoutes;

/** Adding videos first asks the campaign's limitations: the quota dialog and its mail, the uploads-off dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class)
public class QuotaTest extends ShotsFixture {
    @Test
    public void aReachedQuotaAndUploadsOffOpenTheirDialogs() throws Exception {
        CampaignRoutes.Campaign full = CampaignRoutes.create(user, "Harbour film", "");
        // One video is allowed and one is added on the next line, so the quota is already reached
        // before the tabs load.
        full.maxVideos = 1;
        VideoRoutes.add(user, full.id, "Boats");
        // Created after the full campaign, so it is the newer one at position 0 and the full
        // campaign sits at position 1, as the taps below assume.
        CampaignRoutes.create(user, "Quiet bay", "").uploadsDisabled = true;
        FragmentActivity tabs = start(null).get();
        waitFor(() -> count(tabs, "ALL") == 2);
        // Consumes what the tabs started while loading, so the later nextStarted() returns the
        // intent started by the quota dialog's button.
        nextStarted();

        // The full campaign (second, older): its video quota dialog offers the contact-us mail.
        addVideos(tabs, 1);
        waitFor(() -> dialog(tabs, "QuotaDialogFragment") != null);
        DialogFragment quota = dialog(tabs, "QuotaDialogFragment");
        assertEquals(app.getString(R.string.quota_videos), ((TextView) quota.getDialog().findViewById(R.id.info_dialog_title)).getText().toString());
        assertEquals(app.getString(R.string.project_uploads_limit_reached_owner, "Harbour film"),
                ((TextView) quota.getDialog().findViewById(R.id.info_dialog_message)).getText().toString());
        ((AlertDialog) quota.getDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Runs the click's posted work before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(app.getString(R.string.contact_us_quota_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        quota.dismiss();

        // Uploads turned off: its own dialog, and no limitations asked.
        addVideos(tabs, 0);
        DialogFragment off = dialog(tabs, "UploadsDisabledDialogFragment");
        assertTrue(((TextView) off.getDialog().findViewById(R.id.info_dialog_message)).getText().toString().contains("Quiet bay"));
    }

    /** Taps the add button of the card at the position on the All tab. */
    private static void addVideos(FragmentActivity tabs, int position) {
        list(tabs, "ALL").scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        // findViewHolderForAdapterPosition returns null for an unbound position, which the scroll
        // and idle above prevent.
        ViewGroup bar = list(tabs, "ALL").findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.campaign_actions_bar);
        // The add button is the bar's child at index 2; reordering the bar's children would move
        // this tap to another button.
        bar.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
