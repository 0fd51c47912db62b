/*
 * Drives the add-to-OCE flow against the test server's routes. The test sets up a connected
 * account whose repository holds one collection and one channel, and a campaign with two movies.
 * It selects the feed's top card, opens the selected videos screen, and reaches AddToOCEActivity
 * from that screen's actions sheet. The helpers chain: addToOce waits for the connected screen,
 * choose opens a chips list's selector and taps its first row found through row, and chips reads
 * back the visible chip texts. After the send, the request recorded on the server's task is
 * checked field by field, and a second opening checks that the choices come back.
 */
package com.cytevo.android.sauce.oce;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.single.CampaignActivity;
import com.cytevo.android.sauce.selecteditems.SelectedVideosActivity;
import com.google.android.material.chip.Chip;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.CampaignRoutes;
import standin.OceRoutes;
import standin.OceServer;
import standin.ShadowPlayServicesUtil;
import standin.VideoRoutes;

/** Send the videos selected on a campaign's feed to an OCE repository, its collections, channels and tags. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class)
public class AddToOceTest extends OceFixture {

    /** Opens AddToOCEActivity from the selected videos' actions. */
    private AddToOCEActivity addToOce(SelectedVideosActivity selected) throws InterruptedException {
        // The actions sheet is a dialog fragment, so the main looper is idled to show it before
        // its button is looked up.
        shadowOf(selected).clickMenuItem(R.id.show_actions);
        shadowOf(Looper.getMainLooper()).idle();
        dialog(selected, "SelectedVideosActionsDialogFragment").requireDialog().findViewById(R.id.add_to_oce_button).performClick();
        // Under Robolectric the click only records the started intent, so the activity is built
        // from the last one started and taken through its lifecycle by setup.
        AddToOCEActivity oce = Robolectric.buildActivity(AddToOCEActivity.class, lastStarted(AddToOCEActivity.class)).setup().get();
        // Callers touch the chips lists right away, so this returns only after the connected
        // container shows.
        waitFor(() -> oce.findViewById(R.id.oce_connected_container).getVisibility() == View.VISIBLE);
        return oce;
    }

    /** The chips' texts of the chips list with that id. */
    private static List<String> chips(AddToOCEActivity oce, int id) {
        // Every chips list has its own chip_group, so the group is looked up inside the list with
        // the given id and not across the screen.
        ViewGroup group = oce.findViewById(id).findViewById(R.id.chip_group);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            // Hidden chips are skipped, so the result holds only what the user sees; an empty
            // group gives an empty list.
            if (group.getChildAt(i).getVisibility() == View.VISIBLE) {
                texts.add(((Chip) group.getChildAt(i)).getText().toString());
            }
        }
        return texts;
    }

    /** The row at the position, scrolled into view once listed. */
    private static View row(RecyclerView list, int position) throws InterruptedException {
        // Scrolling, idling and the lookup are retried together, because a holder exists at a
        // position only once the adapter holds that item and the row has been laid out.
        waitFor(() -> {
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idle();
            // A zero height means the list was never laid out, and without this measure and layout
            // findViewHolderForAdapterPosition would keep returning null.
            if (list.getHeight() == 0) {
                // The screen's app bar takes Robolectric's whole window: the list is laid out as on a phone.
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 1920);
            }
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        // The wait above ends only when this holder is non-null.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the chips list's edit button, the selector's first row once listed, then goes back. */
    private static void choose(AddToOCEActivity oce, int id, int listId) throws InterruptedException {
        // The edit button shows the selector inside the same activity, and its list appears only
        // after that, hence the wait for listId.
        oce.findViewById(id).findViewById(R.id.edit_button).performClick();
        waitFor(() -> oce.findViewById(listId) != null);
        row(oce.findViewById(listId), 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Going back leaves the selector for the chips lists, where the tapped row should now show
        // as a chip.
        oce.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sendTheSelectedVideosToOceAndFindTheChoicesKept() throws Exception {
        OceRoutes.connect(user, OceServer.userId);
        // Marketing gets exactly one collection and one channel, so the first row in each selector
        // is the value checked later.
        OceRoutes.Container marketing = OceRoutes.addRepository("Marketing");
        OceRoutes.Container launch = new OceRoutes.Container("Spring launch");
        marketing.collections.add(launch);
        OceRoutes.Container website = new OceRoutes.Container("Website");
        marketing.channels.add(website);
        CampaignRoutes.Campaign harbour = CampaignRoutes.create(user, "Harbour", "");
        VideoRoutes.add(user, harbour.id, "Gulls");
        // Boats is added after Gulls, and its id is the one the sent media item must carry.
        VideoRoutes.Movie movie = VideoRoutes.add(user, harbour.id, "Boats");

        // Select the newest of the two movies on the campaign's feed, then open the selected videos.
        CampaignActivity campaign = openCampaign();
        RecyclerView feed = campaign.findViewById(R.id.feed_list);
        waitFor(() -> feedCards(feed) == 2);
        // The feed adapter puts header rows before the cards, so the first card sits at the header
        // count, which is 0 when there are no headers.
        int top = ((app.feed.FeedAdapter) feed.getAdapter()).getHeaderCount();
        row(feed, top).findViewById(R.id.actions_bar_select).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(campaign).clickMenuItem(R.id.selected_videos_item);
        SelectedVideosActivity selected = Robolectric.buildActivity(SelectedVideosActivity.class,
                lastStarted(SelectedVideosActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        AddToOCEActivity oce = addToOce(selected);
        // The collection and channel selectors are opened only once the repository's chip shows.
        choose(oce, R.id.add_oce_repository_chips, R.id.oce_items_recyclerview);
        waitFor(() -> chips(oce, R.id.add_oce_repository_chips).equals(List.of("Marketing")));
        choose(oce, R.id.add_oce_collection_chips, R.id.oce_items_recyclerview);
        choose(oce, R.id.add_oce_channel_chips, R.id.oce_items_recyclerview);
        // Tags are typed, not picked: the edit button opens the tag selector, and each add_new_tag
        // menu item asks for a name that submit enters.
        oce.findViewById(R.id.add_oce_tag_chips).findViewById(R.id.edit_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(oce).clickMenuItem(R.id.add_new_tag);
        submit(oce, "harbour");
        // Typed again in other case, the tag replaces the first one, in the list and in the selection.
        shadowOf(oce).clickMenuItem(R.id.add_new_tag);
        submit(oce, "Harbour");
        oce.getOnBackPressedDispatcher().onBackPressed();
        // All three lists are tested in one condition, so the wait ends only when every chosen
        // value shows.
        waitFor(() -> chips(oce, R.id.add_oce_tag_chips).equals(List.of("Harbour"))
                && chips(oce, R.id.add_oce_channel_chips).equals(List.of("Website"))
                && chips(oce, R.id.add_oce_collection_chips).equals(List.of("Spring launch")));

        // The positive action sends the request, and success is shown as a message whose dialog
        // button then finishes the screen.
        oce.findViewById(R.id.activity_positive_action_button).performClick();
        waitFor(() -> oce.getString(R.string.video_shared_to_oce_msg).equals(shownMessage()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, oce.isFinishing());
        // The first entry of TASKS is taken as the task this send created.
        OceRoutes.Task task = OceRoutes.TASKS.values().iterator().next();
        assertEquals("done", task.status);
        JsonObject sent = task.request;
        assertEquals(marketing.id, sent.get("repository_id").getAsString());
        assertEquals(movie.id, sent.getAsJsonArray("media_items").get(0).getAsJsonObject().get("reel_id").getAsString());
        assertEquals(launch.id, sent.getAsJsonArray("collections").get(0).getAsString());
        assertEquals(website.id, sent.getAsJsonArray("channels").get(0).getAsString());
        // Comparing the array's JSON text checks in one step that a single tag went out and that
        // it is the second spelling.
        assertEquals("[\"Harbour\"]", sent.getAsJsonArray("tags").toString());

        // The next time, the app's database offers the same choices.
        AddToOCEActivity again = addToOce(selected);
        waitFor(() -> chips(again, R.id.add_oce_repository_chips).equals(List.of("Marketing"))
                && chips(again, R.id.add_oce_tag_chips).equals(List.of("Harbour")));
        assertEquals(List.of("Website"), chips(again, R.id.add_oce_channel_chips));
        assertEquals(List.of("Spring launch"), chips(again, R.id.add_oce_collection_chips));
    }
}
