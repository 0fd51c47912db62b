/*
 * Two editor tests on drafts from EditorFixture. The first reorders two clips, trims the new first
 * clip, swipes to a filter, picks music and sets the video level, then checks the result intent
 * and a reopened draft. The second shows that the add-clips button starts another activity for a
 * short draft but starts nothing once the clips total more than five minutes. drag and touch build
 * MotionEvent sequences with layout passes and idles in between, so the list and the range bar see
 * a gesture that unfolds over time.
 */
package com.cytevo.android.sauce.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.cytevo.android.editor.EditorActivity;
import com.cytevo.android.editor.EditorPlayable;
import com.cytevo.android.music.MusicItem;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.database.DatabaseEditorItem;
import com.cytevo.android.sauce.database.DatabaseEditorPlayable;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/**
 * In the editor the clips are reordered (drag handle) and trimmed (range bar), a colour filter
 * is swiped to, music chosen and the levels set; the result carries them and the draft keeps them.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTest extends EditorFixture {

    @Test
    public void reorderTrimFilterMusicAndLevels() throws Exception {
        DatabaseEditorItem item = draft(2);
        EditorActivity a = openEditor(item).get();
        RecyclerView list = a.findViewById(R.id.clip_list);
        // Dragging row 0 onto row 1 swaps the clips, so clip1 comes first in the result.
        drag(list, 0, 1);
        // The second clip, now first: its start dropped 0.4 s before its end is moved back to
        // leave the shortest span, 1.2 s.
        View bar = row(list, 0).findViewById(R.id.range_seek_bar);
        // The down event lands 2 px inside the left padding so it grabs the start thumb; the
        // fractions are multiplied by the bar's width.
        touch(bar, MotionEvent.ACTION_DOWN, (bar.getPaddingLeft() + 2f) / bar.getWidth());
        touch(bar, MotionEvent.ACTION_MOVE, 0.5f);
        touch(bar, MotionEvent.ACTION_UP, 0.8f);
        // The 300 px swipe to the right gives the filter value 10 that the result is checked for.
        swipe(a, 300);
        chooseMusic(a);
        // Menu item 7 is clicked before the video seek bar is set, and the seek bar is set to 40.
        shadowOf(a).clickMenuItem(7);
        shadowOf(Looper.getMainLooper()).idle();
        ((SeekBar) a.findViewById(R.id.seekbar_video)).setProgress(40);
        shadowOf(Looper.getMainLooper()).idle();

        // Share produces the result intent that carries all the edits.
        shadowOf(a).clickMenuItem(1);
        Intent result = shadowOf(a).getResultIntent();
        ArrayList<EditorPlayable> clips = result.getParcelableArrayListExtra("playableList");
        assertEquals("clip1", clips.get(0).getId());
        assertEquals("clip0", clips.get(1).getId());
        // Start 800 and end 2000 follow from the 1.2 s shortest span: 2000 − 1200 = 800.
        assertEquals(800, clips.get(0).getAdjustedStartMs());
        assertEquals(2000, clips.get(0).getAdjustedEndMs());
        assertEquals(10, result.getIntExtra("filter", -1));
        assertEquals("m1", ((MusicItem) result.getParcelableExtra("musicItem")).getId());
        // The music level was never changed, so it stays 100.
        assertEquals(100, result.getIntExtra("musicLevel", -1));
        assertEquals(40, result.getIntExtra("videoLevel", -1));

        // Opened again, the draft is as it was left.
        EditorActivity again = openEditor(draftLike(item)).get();
        // Sharing the reopened draft at once reads back the order, the filter and the level that
        // were stored.
        shadowOf(again).clickMenuItem(1);
        Intent restored = shadowOf(again).getResultIntent();
        assertEquals("clip1", ((EditorPlayable) restored.getParcelableArrayListExtra("playableList").get(0)).getId());
        assertEquals(10, restored.getIntExtra("filter", -1));
        assertEquals(40, restored.getIntExtra("videoLevel", -1));
    }

    @Test
    public void moreClipsAreRefusedPastFiveMinutes() throws Exception {
        // A single 2-second clip is far under the limit, so the add button is expected to start an
        // activity.
        EditorActivity a = openEditor(draft(1)).get();
        // The add button taking clips from another project.
        ViewGroup add = a.findViewById(R.id.btn_add_photo);
        // Child 1 of the add container is the control that is clicked; getNextStartedActivity also
        // uses up that intent, so the later check sees only new starts.
        add.getChildAt(1).performClick();
        assertNotNull(shadowOf(app).getNextStartedActivity());

        File dir = Files.createTempDirectory("editor").toFile();
        ArrayList<DatabaseEditorPlayable> clips = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            File f = clip(dir, "long" + i + ".mp4");
            // Two clips of 150500 ms each total 301000 ms, just over the 300000 ms of five
            // minutes; the files are still 2 seconds long, and only the recorded durations are
            // long.
            clips.add(new DatabaseEditorPlayable(f.getPath(), 0, 150500, Uri.fromFile(f), "long" + i, 150500, 0, null));
        }
        EditorActivity full = openEditor(new DatabaseEditorItem("long", clips, System.currentTimeMillis(),
                user, "", -999.0, -999.0, "c1", false, false)).get();
        ((ViewGroup) full.findViewById(R.id.btn_add_photo)).getChildAt(1).performClick();
        // Null here means this click started nothing, since the earlier intent was already used
        // up.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Drags the row by its handle until it lies over the target row, and drops it there. */
    private static void drag(RecyclerView list, int from, int to) {
        // The handle's window position minus the list's position, plus 1, puts the touch 1 px
        // inside the handle, in list coordinates.
        View handle = row(list, from).findViewById(R.id.drag_handle);
        int[] at = new int[2];
        int[] origin = new int[2];
        handle.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        float x = at[0] - origin[0] + 1;
        float y = at[1] - origin[1] + 1;
        // Past the target row's middle.
        float dy = (row(list, to).getTop() - row(list, from).getTop()) * 1.5f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, 30 ms apart, each follow a layout pass and are followed by an idle, so the
        // drag handling sees the row move frame by frame.
        for (int i = 1; i <= 10; i++) {
            row(list, from);  // a frame's layout pass
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The up event comes at 400 ms at the full offset, and the 1-second idle lets the drop
        // settle before the rows are read.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void touch(View bar, int action, float fraction) {
        long t = SystemClock.uptimeMillis();
        // x is the width times the fraction and y is the bar's vertical middle; each call takes a
        // new time as its down time.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, bar.getWidth() * fraction, bar.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
