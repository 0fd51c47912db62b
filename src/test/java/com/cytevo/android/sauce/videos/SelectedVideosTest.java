package com.cytevo.android.sauce.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cytevo.android.editor.EditorActivity;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.download.DownloadHighlightsActivity;
import com.cytevo.android.sauce.campaign.processing.ProcessingActivity;
import com.cytevo.android.sauce.pipeline.Jobs;
import com.cytevo.android.sauce.player.FullScreenPlayerActivity;
import com.cytevo.android.sauce.selecteditems.SelectedVideosActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;


import standin.ShadowJobWork;
import standin.ShadowPlayServicesUtil;
import standin.VideoRoutes;

/**
 * A movie selected on the campaign's feed is listed on the selection screen, plays full
 * screen from the storage's URL, opens in the editor (downloaded first) from the actions sheet, its
 * saved edit is built into the gallery, and the selection is cleared once confirmed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPlayServicesUtil.class, ShadowJobWork.class})
public class SelectedVideosTest extends MovieCardFixture {
    @Test
    public void selectPlayEditAndClear() throws Exception {
        byte[] file = movieFile();
        VideoRoutes.Movie movie = openFeed(file);
        SelectedVideosActivity selection = openSelection();
        RecyclerView rows = selection.findViewById(R.id.selected_videos_recyclerview);
        waitFor(() -> rows.getAdapter().getItemCount() == 1 && rows.findViewHolderForAdapterPosition(0) != null);
        // Its row gives the stored movie's size and length.
        assertEquals(android.text.format.Formatter.formatFileSize(app, file.length) + " | 00:01", ((android.widget.TextView) rows
                .findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.selected_video_description)).getText().toString());

        // A tap plays it full screen.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent play = awaitStarted();
        assertEquals(FullScreenPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8089/v/" + movie.videoId + "/file", play.getStringExtra("videoUri"));

        // The actions sheet opens the selection in the editor, its movies downloaded first.
        shadowOf(selection).clickMenuItem(R.id.show_actions);
        shadowOf(Looper.getMainLooper()).idle();
        dialog(selection, "SelectedVideosActionsDialogFragment").requireView().findViewById(R.id.go_to_editor_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent edit = nextStarted();
        assertEquals(DownloadHighlightsActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("to_editor_after", false));

        // Once downloaded, the editor opens on them; saved there, the edit is built into the gallery.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DownloadHighlightsActivity download = Robolectric.buildActivity(DownloadHighlightsActivity.class, edit).setup().get();
        waitFor(download::isFinishing);
        shadowOf(selection).receiveResult(edit, shadowOf(download).getResultCode(), null);
        Intent open = nextStarted();
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(editor).clickMenuItem(1);
        shadowOf(selection).receiveResult(open, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        Intent processing = nextStarted();
        assertEquals(ProcessingActivity.class.getName(), processing.getComponent().getClassName());
        Robolectric.buildActivity(ProcessingActivity.class, processing).setup();
        // As on a device, the shared pictures directory lies in the external storage's root (the gallery's file provider serves that root).
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        Jobs.runScheduled(1025).join(180000);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(app.getString(R.string.movie_in_gallery),
                shadowOf(nm).getNotification(16).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Clear, once confirmed: the screen closes and the campaign's selection is empty.
        shadowOf(selection).clickMenuItem(R.id.clear_list);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(selection.isFinishing());
        waitFor(() -> rows.getAdapter().getItemCount() == 0);
    }
}
