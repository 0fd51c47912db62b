/*
 * Checks that the first edit goes through the editor tutorial. A stored draft is launched from the
 * profile screen with playLocalPlaylistOrTutorial, which starts TutorialEditorActivity. Skipping
 * its overlay returns RESULT_OK and clears the first-editor preference. Once that result is handed
 * back to the profile screen, it starts EditorActivity for the same draft.
 */
package com.cytevo.android.sauce.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cytevo.android.editor.EditorActivity;
import com.cytevo.android.editor.tutorial.TutorialEditorActivity;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.database.DatabaseEditorItem;
import com.cytevo.android.sauce.profile.ProfileNavActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.prefs.AppPreferences;
import editor.launch.EditorLauncher;

/**
 * The first edit opens the editor tutorial (its clips under the first-time overlay); once it
 * is done the draft opens in the editor, and later edits go straight there.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest extends EditorFixture {

    @Test
    public void firstEditOpensTheTutorialOnce() throws Exception {
        // store() puts the draft in the editor database and upload lists, marked QUEUED, as the
        // import leaves it.
        DatabaseEditorItem item = store(draft(1));
        ProfileNavActivity profile = openProfile();
        // The fragment in the profile's content container is passed as the host fragment of the
        // launch.
        EditorLauncher.playLocalPlaylistOrTutorial(profile,
                profile.getSupportFragmentManager().findFragmentById(R.id.activity_single_fragment_content), item);
        // The tutorial is read as a started-for-result intent so its result can be routed back to
        // the profile screen.
        Intent open = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(TutorialEditorActivity.class.getName(), open.getComponent().getClassName());
        TutorialEditorActivity tutorial = Robolectric.buildActivity(TutorialEditorActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView clips = tutorial.findViewById(R.id.clip_list);
        // Five rows appear although the draft has one clip, so the list holds the tutorial's
        // clips, not the draft's.
        assertEquals(5, clips.getAdapter().getItemCount());

        // The overlay's first step; skipping ends the tutorial.
        View overlay = shadowOf(app).getLatestPopupWindow().getContentView();
        // The skip button sits in the latest popup window, which is the overlay's first step.
        overlay.findViewById(R.id.skip_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(tutorial).getResultCode());
        // The preference is false once the tutorial is done.
        assertFalse(new AppPreferences(app).getFirstEditor());
        // Handing the tutorial's result to the profile is what makes it start the editor next.
        shadowOf(profile).receiveResult(open, Activity.RESULT_OK, shadowOf(tutorial).getResultIntent());
        Intent editor = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        // The identifiers are compared because the draft in the extra is a different object that
        // has been through the intent.
        assertEquals(item.getIdentifier(), ((DatabaseEditorItem) editor.getParcelableExtra("editorItem")).getIdentifier());
    }
}
