/*
 * A curator account adds a suggested campaign with one shot and owns another campaign with the
 * invite code BAY1; the user starts with none. tapSuggestion opens the get-started screen and taps
 * adapter position 4, the suggestion. That screen's result, handed to the tabs with receiveResult,
 * must start the copy's CampaignActivity and list one campaign whose title and shot match the
 * template. With the user's campaign limit set to 1, a second copy must show the quota dialog and
 * create nothing. The same screen then joins with the code in lower case, finishes with
 * result_joined, and the tabs must list two campaigns.
 */
package com.cytevo.android.sauce.campaigns2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.single.CampaignActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import standin.AuthRoutes;
import standin.CampaignRoutes;
import standin.CreateJoinRoutes;
import standin.ShadowPlayServicesUtil;
import standin.ShotRoutes;
import standin.SuggestedRoutes;

/** The get-started screen from the main tabs: copy a suggested campaign, or join with a code. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class, qualifiers = "h1500dp")
public class SuggestedCampaignsTest extends ShotsFixture {
    @Test
    public void aSuggestionIsCopiedAndACodeJoined() throws Exception {
        String curator = AuthRoutes.createAccount("grace-" + user + "@example.com", "secret", "Grace", "Hopper").usersId;
        CampaignRoutes.Campaign template = SuggestedRoutes.add(curator, "Harbour film", "Boats at dawn", "A day at the harbour");
        ShotRoutes.add(template.id, "intro", "Boats leave");
        CampaignRoutes.create(curator, "Quiet bay", "").inviteCode = "BAY1";
        FragmentActivity tabs = start(null).get();
        // The user owns no campaign at the start.
        waitFor(() -> count(tabs, "ALL") == 0);

        // The suggestion follows the code row, the headers and the from-scratch card; tapped, it is copied.
        FragmentActivity getStarted = tapSuggestion(tabs);
        // The intent that started the screen, kept so its result can be routed back to the tabs.
        Intent first = getStarted.getIntent();
        // The screen finishes by itself once the copy is created.
        waitFor(getStarted::isFinishing);
        assertEquals("result_created", shadowOf(getStarted).getResultIntent().getStringExtra("operation"));
        // receiveResult delivers the screen's result to the tabs as a returned activity result,
        // and the tabs answer by starting the copy's screen.
        shadowOf(tabs).receiveResult(first, shadowOf(getStarted).getResultCode(), shadowOf(getStarted).getResultIntent());
        Intent copied = nextStarted();
        assertStarted(CampaignActivity.class, copied);
        waitFor(() -> count(tabs, "ALL") == 1);
        List<CampaignRoutes.Campaign> mine = CampaignRoutes.of(user);
        assertEquals(template.title, mine.get(0).title);
        // The copy carries the template's shot with its description.
        assertEquals("Boats leave", ShotRoutes.description(ShotRoutes.of(mine.get(0).id).get(0)));

        // Back from the copy's screen. At the user's campaign quota, a copy opens the projects quota dialog.
        shadowOf(tabs).receiveResult(copied, Activity.RESULT_CANCELED, null);
        // The user already holds one campaign, so a limit of 1 is reached.
        CreateJoinRoutes.MAX_CAMPAIGNS.put(user, 1);
        FragmentActivity codeScreen = tapSuggestion(tabs);
        RecyclerView codeList = codeScreen.findViewById(R.id.recycler_view);
        waitFor(() -> dialog(codeScreen, "QuotaDialogFragment") != null);
        // Still 1, because the refused copy made no campaign.
        assertEquals(1, CampaignRoutes.of(user).size());

        // The code row takes an invite code (the join-by-code flow); joined, the campaign shows in All.
        waitFor(() -> {
            // Scrolls up 500 pixels per check until the code row at position 0 is bound again
            // after tapSuggestion scrolled down.
            codeList.scrollBy(0, -500);
            return codeList.findViewHolderForAdapterPosition(0) != null;
        });
        codeList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.enter_code_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment enter = dialog(codeScreen, "EnterCodeDialogFragment");
        ((EditText) enter.getDialog().findViewById(R.id.edit_text)).setText("bay1");
        enter.getDialog().findViewById(R.id.submit_button).performClick();
        waitFor(() -> dialog(codeScreen, "PreviewCampaignDialogFragment") != null);
        // The joined campaign has no terms link, so the without-terms accept button is the one
        // offered.
        dialog(codeScreen, "PreviewCampaignDialogFragment").getView()
                .findViewById(R.id.without_terms_accept_button).findViewById(R.id.progress_button_button).performClick();
        waitFor(codeScreen::isFinishing);
        assertEquals("result_joined", shadowOf(codeScreen).getResultIntent().getStringExtra("operation"));
        // The copy plus the joined campaign.
        assertEquals(2, CampaignRoutes.of(user).size());
        shadowOf(tabs).receiveResult(codeScreen.getIntent(), shadowOf(codeScreen).getResultCode(), shadowOf(codeScreen).getResultIntent());
        waitFor(() -> count(tabs, "ALL") == 2);
        // After the result, the tabs open the joined campaign.
        assertStarted(CampaignActivity.class, nextStarted());
    }

    /** Opens the get-started screen from the main tabs' add button and taps the suggestion. */
    private FragmentActivity tapSuggestion(FragmentActivity tabs) throws InterruptedException {
        FragmentActivity screen = getStarted(tabs);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        waitFor(() -> {
            // Scrolls down 500 pixels per check until position 4 is bound; the number of steps
            // depends on the list's height.
            list.scrollBy(0, 500);
            return list.findViewHolderForAdapterPosition(4) != null;
        });
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        return screen;
    }
}
