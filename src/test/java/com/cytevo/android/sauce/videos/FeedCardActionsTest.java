package com.cytevo.android.sauce.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cytevo.android.sauce.MainTabsFixture;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.single.CampaignActivity;
import com.cytevo.android.sauce.timeline.EditItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.feed.FeedAdapter;
import java.util.UUID;

import standin.AuthRoutes;
import standin.CampaignRoutes;
import standin.ShadowPlayServicesUtil;
import standin.VideoRoutes;

/** A movie's card in the campaign feed: like, unlike, flag another's, go to campaign, remove, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class)
public class FeedCardActionsTest extends MainTabsFixture {
    @Test
    public void actOnAMovieFromItsFeedCard() throws Exception {
        CampaignRoutes.Campaign mine = CampaignRoutes.create(user, "Harbour film", "Boats at dawn");
        String bo = AuthRoutes.createAccount("bo-" + UUID.randomUUID() + "@example.com", "secret", "Bo", "Other").usersId;
        CampaignRoutes.addMember(mine, bo);
        VideoRoutes.Movie bos = VideoRoutes.add(bo, mine.id, "Gulls");
        VideoRoutes.Movie older = VideoRoutes.add(user, mine.id, "Old boats");
        // Added last, movie must be the top card; older and then bos follow below it.
        VideoRoutes.Movie movie = VideoRoutes.add(user, mine.id, "Boats");
        CampaignActivity screen = openCampaign();
        RecyclerView feed = screen.findViewById(R.id.feed_list);
        waitFor(() -> feedCards(feed) == 3);
        FeedAdapter adapter = (FeedAdapter) feed.getAdapter();
        // Header rows come before the cards, so card positions are offset by the header count.
        int top = adapter.getHeaderCount();
        assertEquals(movie.id, ((EditItem) adapter.getCurrentList().get(top)).getEditId());

        // Like, then unlike, from the card's heart.
        card(feed, top).findViewById(R.id.actions_bar_like).performClick();
        waitFor(() -> movie.likes.contains(user));
        card(feed, top).findViewById(R.id.actions_bar_like).performClick();
        waitFor(() -> movie.likes.isEmpty());

        // Flag another member's movie.
        feedCardAction(screen, feed, top + 2, R.id.flag_content_button);
        waitFor(() -> bos.flags.contains(user));

        // Rename it: the title typed in the dialog is saved on the server.
        feedCardAction(screen, feed, top, R.id.edit_button);
        View form = dialog(screen, "EditTitleDialogFragment").requireView();
        ((android.widget.TextView) form.findViewById(R.id.title_text)).setText("Boats at dawn");
        form.findViewById(R.id.right_action_button).findViewById(R.id.progress_button_button).performClick();
        // The server keeps the title encoded, so it is compared in its CampaignRoutes.encode form.
        waitFor(() -> CampaignRoutes.encode("Boats at dawn").equals(movie.title));

        // Go to its campaign.
        feedCardAction(screen, feed, top, R.id.go_to_campaign_button);
        Intent campaign = nextStarted();
        assertEquals(CampaignActivity.class.getName(), campaign.getComponent().getClassName());
        assertEquals(mine.id, campaign.getStringExtra("campaign_id"));

        // Remove it from the campaign, once confirmed: its card goes.
        feedCardAction(screen, feed, top, R.id.remove_button);
        confirm(screen);
        // Removal clears the movie's campaign and drops its card, leaving 2.
        waitFor(() -> movie.campaignId == null && feedCards(feed) == 2);

        // Delete the other, once confirmed.
        feedCardAction(screen, feed, top, R.id.delete_button);
        confirm(screen);
        // With movie gone, older is now at top. Deleting it removes it from the server and leaves
        // bos's card as the only one.
        waitFor(() -> !VideoRoutes.MOVIES.containsKey(older.id) && feedCards(feed) == 1);
        assertFalse(VideoRoutes.MOVIES.containsKey(older.id));
    }

    private static View card(RecyclerView feed, int position) {
        // Scrolling and then idling lays the row out, so its view holder exists.
        feed.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return feed.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void confirm(FragmentActivity screen) {
        // Remove and delete share this confirmation tag. Its positive button is pressed and the
        // looper idled so the action runs.
        DialogFragment confirm = dialog(screen, "confirm_delete_dialog_tag");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
