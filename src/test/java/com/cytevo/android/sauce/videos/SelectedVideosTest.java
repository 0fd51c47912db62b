/*
 * Runs one scenario in order on the same selection screen. The row's description is compared with
 * the file's formatted size and length, a tap must start the full-screen player with the file URL,
 * the actions sheet's editor button must start the download screen flagged to continue to the
 * editor, and confirming Clear must finish the screen and empty the list. Each step takes the
 * intent its tap started before the next tap, and clearing comes last because it finishes the
 * activity.
 */
package com.cytevo.android.sauce.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.download.DownloadHighlightsActivity;
import com.cytevo.android.sauce.player.FullScreenPlayerActivity;
import com.cytevo.android.sauce.selecteditems.SelectedVideosActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


import standin.ShadowPlayServicesUtil;
import standin.VideoRoutes;

/**
 * A movie selected on the campaign's feed is listed on the selection screen, plays full
 * screen from the storage's URL, opens in the editor (downloaded first) from the actions sheet, and
 * the selection is cleared once confirmed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class)
public class SelectedVideosTest extends MovieCardFixture {
    @Test
    public void selectPlayEditAndClear() throws Exception {
        // The bytes are kept so the expected size text can be computed from their length.
        byte[] file = movieFile();
        VideoRoutes.Movie movie = openFeed(file);
        SelectedVideosActivity selection = openSelection();
        RecyclerView rows = selection.findViewById(R.id.selected_videos_recyclerview);
        // Waits until there is one row and its view holder at position 0 is bound, so its views
        // can be read.
        waitFor(() -> rows.getAdapter().getItemCount() == 1 && rows.findViewHolderForAdapterPosition(0) != null);
        // Its row gives the stored movie's size and length.
        assertEquals(android.text.format.Formatter.formatFileSize(app, file.length) + " | 00:01", ((android.widget.TextView) rows
                .findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.selected_video_description)).getText().toString());

        // A tap plays it full screen.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        // awaitStarted polls for up to 10 seconds, so a start that waits on a server answer is
        // still caught.
        Intent play = awaitStarted();
        assertEquals(FullScreenPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The file URL travels as the videoUri string extra.
        assertEquals("http://127.0.0.1:8089/v/" + movie.videoId + "/file", play.getStringExtra("videoUri"));

        // The actions sheet opens the selection in the editor, its movies downloaded first.
        shadowOf(selection).clickMenuItem(R.id.show_actions);
        shadowOf(Looper.getMainLooper()).idle();
        dialog(selection, "SelectedVideosActionsDialogFragment").requireView().findViewById(R.id.go_to_editor_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent edit = nextStarted();
        assertEquals(DownloadHighlightsActivity.class.getName(), edit.getComponent().getClassName());
        // The default is false, so the check fails if the extra is missing.
        assertTrue(edit.getBooleanExtra("to_editor_after", false));

        // Clear, once confirmed: the screen closes and the campaign's selection is empty.
        shadowOf(selection).clickMenuItem(R.id.clear_list);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button confirms the clear; idling runs the posted work before the finishing
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(selection.isFinishing());
        // The count is polled because emptying the list may finish after the screen has begun
        // finishing.
        waitFor(() -> rows.getAdapter().getItemCount() == 0);
    }
}
