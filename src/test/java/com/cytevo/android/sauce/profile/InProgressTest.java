/*
 * Stores two drafts, opens the profile on its in-progress tab, and sends the first draft through
 * the editor and back so the tab rereads its list. It then taps one row to resume it in the editor
 * and long-presses another to delete it. The order matters: the profile only learns of the
 * editor's result once receiveResult hands it over, and the tab is reselected afterwards so its
 * list is rebuilt. The check on 3 items, with rows used at positions 1 and 2, means position 0 is
 * never treated as a draft row. After the delete, 2 items remain.
 */
package com.cytevo.android.sauce.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.ActionMenuView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.cytevo.android.editor.EditorActivity;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.database.DatabaseEditorItem;
import com.cytevo.android.sauce.editor.EditorFixture;
import com.cytevo.android.sauce.feed.views.EditorItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import editor.launch.EditorLauncher;
import editor.storage.UploadDownloadLists;
import standin.ShadowPlayServicesUtil;

/** The profile's in-progress tab lists the drafts the editor left; one resumes in the editor, another is deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class)
public class InProgressTest extends EditorFixture {
    @Test
    public void draftResumesAndAnotherIsDeleted() throws Exception {
        // Only the first stored draft is kept, because it is the item handed to EditorLauncher
        // below.
        DatabaseEditorItem first = store(draft(2));
        store(draft(1));
        ProfileNavActivity profile = openProfile();
        ViewPager2 pager = profile.findViewById(R.id.profile_nav_pager);
        // Page index 1 is the in-progress tab; passing false skips the smooth scroll so the page
        // changes at once, and idling the main looper lets its fragment be created before its
        // views are looked up.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The import opens the editor on the queued drafts; leaving it keeps them as drafts.
        Fragment root = profile.getSupportFragmentManager().findFragmentById(R.id.activity_single_fragment_content);
        // The fragment in activity_single_fragment_content is the launcher's host, and the first
        // draft is what it opens.
        EditorLauncher.playLocalPlaylist(profile, root, first);
        // Robolectric records the started activity instead of running it, so the test takes the
        // intent and builds the editor itself with setup (create, start, resume).
        Intent open = shadowOf(profile).getNextStartedActivityForResult().intent;
        EditorActivity left = Robolectric.buildActivity(EditorActivity.class, open).setup().get();
        left.onBackPressed();
        // The editor's result code and intent are delivered to the profile as if the editor had
        // returned to it.
        shadowOf(profile).receiveResult(open, shadowOf(left).getResultCode(), shadowOf(left).getResultIntent());
        // The tab resumes again (as on coming back from the editor) and lists them afresh.
        pager.setCurrentItem(0, false);
        pager.setCurrentItem(1, false);
        RecyclerView list = profile.findViewById(R.id.drafts_recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 3);

        // Rows are sorted by the app: tap the first, long-press the second.
        EditorItemView tapped = (EditorItemView) row(list, 1);
        // The second row's identifier is read before anything changes, because after the delete
        // that row no longer exists to ask.
        String deleted = ((EditorItemView) row(list, 2)).getIdentifier();
        tapped.performClick();
        Intent resume = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The resume intent carries the draft as the "editorItem" parcelable; matching identifiers
        // shows the tapped row, not another, was opened.
        DatabaseEditorItem resumed = resume.getParcelableExtra("editorItem");
        assertEquals(tapped.getIdentifier(), resumed.getIdentifier());
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, resume).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The editor's clip list must hold exactly as many rows as UploadDownloadLists finds for
        // that identifier, so the whole draft is resumed, not just part of it.
        assertEquals(UploadDownloadLists.instance.findByIdentifier(resumed.getIdentifier()).size(),
                ((RecyclerView) editor.findViewById(R.id.clip_list)).getAdapter().getItemCount());

        // A long press opens the selection's action mode; its delete item deletes the selection.
        row(list, 2).performLongClick();
        // Idling lets the action mode inflate its menu before menu() searches for it.
        shadowOf(Looper.getMainLooper()).idle();
        // Flags 0 runs the item's action with no extra behaviour, as a tap on it would.
        menu(profile.getWindow().getDecorView()).getMenu().performIdentifierAction(R.id.upload_delete_item, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getItemCount());
        // Read again from the editor's database: the deleted draft is not there.
        UploadDownloadLists.instance.updateLists(app, false);
        // Here findByIdentifier gives null when nothing matches, which is how a missing draft
        // shows.
        assertNull(UploadDownloadLists.instance.findByIdentifier(deleted));
    }

    /**
     * Searches the view tree depth first, parent before children, for the first ActionMenuView
     * whose menu holds upload_delete_item. A view that is not a ViewGroup fails the loop condition
     * at once, and null comes back when no branch holds the item.
     */
    private static ActionMenuView menu(View view) {
        if (view instanceof ActionMenuView && ((ActionMenuView) view).getMenu().findItem(R.id.upload_delete_item) != null) {
            return (ActionMenuView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ActionMenuView found = menu(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
