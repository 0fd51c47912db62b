/*
 * Drives the editor's clip action mode end to end. A two-clip draft is opened in EditorActivity,
 * and its clips are flipped, copied, set to fade and set to music only. The copy is then deleted
 * through the overflow menu and its confirmation dialog, and Share finishes the activity with the
 * edits in its result. The same draft is then reopened through draftLike to show the edits were
 * stored rather than carried in memory. The helpers find the action views by walking the decor
 * view tree: collect gathers the shown action labels for tapAction, and menus gathers
 * ActionMenuViews for overflow. The main looper is idled after every interaction so posted work
 * has run before the next step.
 */
package com.cytevo.android.sauce.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ActionMenuView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cytevo.android.editor.EditorActivity;
import com.cytevo.android.editor.EditorPlayable;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.database.DatabaseEditorItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.core2.ExitTransition;

/**
 * EditorFixture supplies the ffmpeg-made draft and opens the editor with the same intent
 * EditorLauncher builds.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorClipsTest extends EditorFixture {

    @Test
    public void editClipsAndShare() throws Exception {
        // Each of the two clips is a real 2-second file, so ffmpeg must be runnable during the
        // test.
        DatabaseEditorItem item = draft(2);
        ActivityController<EditorActivity> c = openEditor(item);
        EditorActivity a = c.get();
        RecyclerView list = a.findViewById(R.id.clip_list);
        assertEquals(2, list.getAdapter().getItemCount());

        // Long-press the first clip: the clip action mode opens with its four action views.
        longPress(list, 0);
        // This single Flip is what the result later reports as a rotation of 90 on clip 0.
        tapAction(a, "Flip");
        // The clip is pressed again so the action mode is on clip 0 before Copy is tapped.
        longPress(list, 0);
        tapAction(a, "Copy");
        // Copy adds one row (2 to 3), and the copy sits at position 1, so the original second clip
        // moves to position 2.
        assertEquals(3, list.getAdapter().getItemCount());
        // The original second clip is at index 1 once the copy is deleted, and that index is
        // checked for the fade and the volume.
        longPress(list, 2);
        tapAction(a, "Instant");      // the clip's instant cut becomes a fade
        // Both taps act in the same action mode, so the clip does not need a second long-press.
        tapAction(a, "Volume");        // music and video -> music only
        // Tapping the selected clip closes the action mode; delete the copy (position 1) from the
        // overflow, confirmed in the dialog.
        row(list, 2).findViewById(R.id.thumbnail).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        longPress(list, 1);
        // Delete is not one of the visible action views; it is reached through the mode's menu,
        // and performIdentifierAction runs it as a tap would.
        overflow(a).performIdentifierAction(R.id.action_delete, 0);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = find(a.getSupportFragmentManager().getFragments(), "confirm_delete_dialog_tag");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getItemCount());

        // Share ends editing: the result carries the edited clips and levels.
        shadowOf(a).clickMenuItem(1);
        // Menu item 1 is Share; it finishes the editor and sets the result.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("editing_complete", result.getStringExtra("operation"));
        ArrayList<EditorPlayable> clips = result.getParcelableArrayListExtra("playableList");
        assertEquals(2, clips.size());
        // The first clip is the flipped one; the 0f delta asks for an exact match.
        assertEquals(90f, clips.get(0).getRotation(), 0f);
        assertEquals(ExitTransition.FADE, clips.get(1).getExitTransition());
        // A video volume fraction of 0 is the music-only setting from the Volume tap.
        assertEquals(0f, clips.get(1).getVideoVolumeFraction(), 0f);
        // No level was changed, so the video level is still 100.
        assertEquals(100, result.getIntExtra("videoLevel", -1));
        // The first editor is taken through its lifecycle before a second one opens on the same
        // identifier.
        c.pause().stop().destroy();

        // The edit was saved: the same draft opened again shows the edited clips.
        DatabaseEditorItem again = draftLike(item);
        ActivityController<EditorActivity> c2 = openEditor(again);
        // Sharing at once, with no edits, reads back the state the editor loaded.
        shadowOf(c2.get()).clickMenuItem(1);
        ArrayList<EditorPlayable> restored = shadowOf(c2.get()).getResultIntent().getParcelableArrayListExtra("playableList");
        assertEquals(2, restored.size());
        assertEquals(90f, restored.get(0).getRotation(), 0f);
        assertEquals(ExitTransition.FADE, restored.get(1).getExitTransition());
    }

    /**
     * row() lays the list out first so the holder exists; a position not laid out gives a null row
     * and this call fails.
     */
    private static void longPress(RecyclerView list, int position) {
        row(list, position).findViewById(R.id.thumbnail).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
    }


    /** Taps the clip action whose label matches. */
    private static void tapAction(Activity a, String label) {
        // The match ignores case and accepts substrings, and the first match in tree order wins;
        // its parent is clicked because the label sits inside the action view.
        List<TextView> texts = new ArrayList<>();
        collect(a.getWindow().getDecorView(), texts);
        for (TextView t : texts) {
            if (t.getText().toString().toLowerCase().contains(label.toLowerCase())) {
                ((View) t.getParent()).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no clip action " + label);
    }

    private static void collect(View v, List<TextView> out) {
        // Only shown labels count, so the labels of a closed or hidden mode are never matched.
        if (v.getId() == R.id.action_text && v.isShown()) {
            out.add((TextView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * Returns the menu of the first shown ActionMenuView that holds action_delete, which is the
     * clip mode's overflow; it fails if no such mode is open.
     */
    private static android.view.Menu overflow(Activity a) {
        List<ActionMenuView> menus = new ArrayList<>();
        menus(a.getWindow().getDecorView(), menus);
        for (ActionMenuView m : menus) {
            if (m.getMenu().findItem(R.id.action_delete) != null && m.isShown()) {
                return m.getMenu();
            }
        }
        throw new AssertionError("no clip action mode");
    }

    /**
     * Depth-first walk that collects every ActionMenuView, shown or not; overflow applies the
     * visibility check.
     */
    private static void menus(View v, List<ActionMenuView> out) {
        if (v instanceof ActionMenuView) {
            out.add((ActionMenuView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                menus(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
