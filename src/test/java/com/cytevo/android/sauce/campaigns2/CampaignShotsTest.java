/*
 * A Robolectric test on ShotsFixture, which provides user, openShots, waitFor, row, shots and
 * dialog. It takes a campaign's shot list through an add, an edit, a remove and a reorder,
 * checking each on the server through ShotRoutes and on screen. The h1500dp qualifier gives a tall
 * screen, so more rows are laid out at once. contextAction and dragCallback drive the long-press
 * menu and the drag by calling their callbacks directly rather than through touch events.
 */
package com.cytevo.android.sauce.campaigns2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.shots.CampaignShotsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import app.campaign.shots.CampaignShotsAdapter;
import standin.CampaignRoutes;
import standin.ShadowPlayServicesUtil;
import standin.ShotRoutes;

/** The campaign screen's edit button opens the editable shot list: add, edit, remove, reorder. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class, qualifiers = "h1500dp")
public class CampaignShotsTest extends ShotsFixture {
    @Test
    public void shotsAreAddedEditedRemovedAndReordered() throws Exception {
        CampaignRoutes.Campaign mine = CampaignRoutes.create(user, "Harbour film", "");
        CampaignShotsActivity screen = openShots(mine.id, true);
        // The opening intent is kept so a fresh screen can be built later to check that the order
        // survives a reload.
        Intent open = screen.getIntent();

        // Add a shot from the add button: its row shows its text.
        screen.findViewById(R.id.activity_fab).performClick();
        // Idling lets the add form show before its fields are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.shot_id_edit_text)).setText("gulls");
        ((EditText) screen.findViewById(R.id.shot_description_edit_text)).setText("Gulls overhead");
        screen.findViewById(R.id.save_button).performClick();
        // A size of 3 means the server held two shots before the add; they are found below as
        // Boats leave and Boats return. The new shot is the one at index 2.
        waitFor(() -> ShotRoutes.of(mine.id).size() == 3 && row(screen, "Gulls overhead") != null);

        // Edit it from the long-press menu.
        contextAction(screen, "Gulls overhead", R.id.edit_shot);
        EditText description = screen.findViewById(R.id.shot_description_edit_text);
        assertEquals("Gulls overhead", description.getText().toString());
        description.setText("Gulls at noon");
        screen.findViewById(R.id.save_button).performClick();
        // The edited shot is read at index 2, where the add placed it.
        waitFor(() -> "Gulls at noon".equals(ShotRoutes.description(ShotRoutes.of(mine.id).get(2))));

        // Saving the edit goes back to the list. Remove the first shot, once confirmed.
        waitFor(() -> row(screen, "Gulls at noon") != null);
        contextAction(screen, "Boats leave", R.id.remove_shot);
        // The confirmation is the dialog fragment with that tag, and its positive button confirms
        // the removal.
        AlertDialog confirm = (AlertDialog) dialog(screen, "confirm_remove_shot_dialog_tag").getDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShotRoutes.of(mine.id).size() == 2 && row(screen, "Boats leave") == null);

        // Drag the outro below the gulls: the new order reaches the server and survives a reload.
        RecyclerView list = shots(screen);
        ItemTouchHelper.Callback drag = dragCallback(list);
        RecyclerView.ViewHolder outro = list.getChildViewHolder(row(screen, "Boats return"));
        RecyclerView.ViewHolder gulls = list.getChildViewHolder(row(screen, "Gulls at noon"));
        // onMove puts the outro in the gulls' place, and clearView ends the drag as a release
        // would. The server's first shot must then be gulls.
        assertTrue(drag.onMove(list, outro, gulls));
        drag.clearView(list, outro);
        waitFor(() -> "gulls".equals(ShotRoutes.of(mine.id).get(0).userTag));
        // A new screen from the same intent loads the list again, so the order it shows comes from
        // the server.
        CampaignShotsActivity again = Robolectric.buildActivity(CampaignShotsActivity.class, open).setup().get();
        waitFor(() -> row(again, "Boats return") != null);
        assertTrue(shots(again).getChildAdapterPosition(row(again, "Gulls at noon"))
                < shots(again).getChildAdapterPosition(row(again, "Boats return")));
    }

    /** Long-presses the shot's row and taps the action in the menu that opens. */
    private static void contextAction(CampaignShotsActivity screen, String shot, int action) {
        // The long-press starts the adapter's action mode, whose callback is then invoked directly
        // with the chosen menu item.
        row(screen, shot).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        CampaignShotsAdapter<?> adapter = (CampaignShotsAdapter<?>) shots(screen).getAdapter();
        ActionMode mode = CampaignShotsAdapter.getActionMode(adapter);
        CampaignShotsAdapter.getActionModeCallback(adapter).onActionItemClicked(mode, mode.getMenu().findItem(action));
        shadowOf(Looper.getMainLooper()).idle();
        // The chosen action must also close the action mode.
        assertNull(CampaignShotsAdapter.getActionMode(adapter));
    }

    /** The drag callback the list's touch helper hands a drag to. */
    private static ItemTouchHelper.Callback dragCallback(RecyclerView list) throws Exception {
        // ItemTouchHelper attaches itself as an item decoration, so the list's decorations are
        // searched. Its mCallback field is private, which is why reflection is used.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                return (ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(i));
            }
        }
        throw new AssertionError("no drag helper");
    }
}
