/*
 * Follows a video shared into the app from elsewhere. An ACTION_SEND intent is resolved to the
 * app's share target, which opens UploadInfoActivity listing the user's campaigns. Picking the
 * campaign and choosing the editor in the quick-upload dialog starts the load screen with the
 * shared URI. The load screen's result, fed back to the share screen, must start the editor.
 */
package com.cytevo.android.sauce.pipeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.cytevo.android.editor.EditorActivity;
import com.cytevo.android.editor.ImportingEditorPlayable;
import com.cytevo.android.editor.load.LoadPlayableActivity;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.share.UploadInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** A video shared from another app goes, after the campaign's checks, through the load screen into the editor. */
@RunWith(RobolectricTestRunner.class)
public class ShareInTest extends GalleryFixture {

    @Test
    public void aSharedClipIsTakenIntoAPickedCampaign() throws Exception {
        File clip = Clips.make(app, "shared.mp4", 2, "320x240");
        Uri shared = addToGallery(clip);
        Intent send = new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, shared);
        // The share sheet offers the app's share target, which lists the user's campaigns.
        send.setClassName(app, app.getPackageManager().resolveActivity(send, 0).activityInfo.name);
        UploadInfoActivity screen = Robolectric.buildActivity(UploadInfoActivity.class, send).setup().get();
        // The list fills asynchronously, so the row is clicked only once the ALL list holds its
        // one campaign.
        waitFor(() -> count(screen, "ALL") == 1);
        list(screen, "ALL").findViewHolderForAdapterPosition(0).itemView.performClick();

        // Storage and the campaign's limits are checked; then the quick-upload choice, here the editor.
        waitFor(() -> dialog(screen, "QuickUploadDialogFragment") != null);
        dialog(screen, "QuickUploadDialogFragment").requireView().findViewById(R.id.editor_button).performClick();
        Intent open = nextStarted();
        // The load screen must receive exactly the shared URI and nothing else.
        assertEquals(List.of(shared), open.getParcelableArrayListExtra("LoadPlayableActivity-uris"));

        // The shared content is copied to a local file, and the new edit opens in the editor.
        LoadPlayableActivity load = load(open);
        assertEquals(Activity.RESULT_OK, shadowOf(load).getResultCode());
        ArrayList<ImportingEditorPlayable> playables = shadowOf(load).getResultIntent().getParcelableArrayListExtra("LoadPlayableActivity-playables");
        File copy = new File(playables.get(0).getVideoPath());
        // The new_ prefix and the equal length show that the content was copied into a new local
        // file with its bytes intact.
        assertTrue(copy.getName().startsWith("new_"));
        assertEquals(clip.length(), copy.length());
        // Results are not routed by Robolectric, so the load screen's result is handed to the
        // share screen by hand.
        shadowOf(screen).receiveResult(open, Activity.RESULT_OK, shadowOf(load).getResultIntent());
        assertEquals(EditorActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
