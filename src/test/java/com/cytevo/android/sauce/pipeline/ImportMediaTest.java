/*
 * Drives a full gallery import: a 1080p two-second clip and a photo are added to the gallery,
 * checked in the album picker and processed on the load screen. The load screen's result is then
 * handed back to the tabs activity by hand, and that must start the editor. Items are picked by
 * the label the grid shows: a clip by its duration, the photo by "photo".
 */
package com.cytevo.android.sauce.pipeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ProgressBar;

import com.cytevo.android.editor.EditorActivity;
import com.cytevo.android.editor.ImportingEditorPlayable;
import com.cytevo.android.editor.load.LoadPlayableActivity;
import com.yanzhenjie.album.app.album.AlbumActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

import app.player.ui.EditorIds;

/** Picked media are copied, checked and compressed on the load screen, and open in the editor. */
@RunWith(RobolectricTestRunner.class)
public class ImportMediaTest extends GalleryFixture {

    @Test
    public void aLargeClipIsCompressedAndAPhotoBecomesAClip() throws Exception {
        File big = Clips.make(app, "big.mp4", 2, "1920x1080");
        addToGallery(big);
        addToGallery(Clips.make(app, "photo.png", 0, "640x480"));
        AlbumActivity picker = openAlbum();
        // The two-second clip shows as 00:02 in the grid, so that label selects it.
        check(picker, "00:02", "photo");
        Intent open = finish(picker);
        LoadPlayableActivity screen = load(open);

        // The progress bar ran to the end; the playables go back to the campaign.
        assertEquals(100, ((ProgressBar) screen.findViewById(EditorIds.progress_bar)).getProgress());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        ArrayList<ImportingEditorPlayable> playables = result.getParcelableArrayListExtra("LoadPlayableActivity-playables");
        assertEquals(2, playables.size());
        // The large clip was copied and compressed to 1280x720 (the copy kept beside it); the photo became a clip.
        ImportingEditorPlayable clip = playables.get(0).hasImagePath() ? playables.get(1) : playables.get(0);
        ImportingEditorPlayable still = playables.get(0).hasImagePath() ? playables.get(0) : playables.get(1);
        assertEquals("1280x720", Clips.size(new File(clip.getVideoPath())));
        // Equal byte length with the gallery file shows that the uncompressed path holds the
        // untouched copy, while the video path holds the 1280x720 output.
        assertEquals(big.length(), new File(clip.getUncompressedPath()).length());
        assertNotNull(Clips.size(new File(still.getVideoPath())));
        // The photo was turned into a clip rather than compressed, so it keeps no uncompressed
        // copy.
        assertNull(still.getUncompressedPath());
        // The device's codec failing is reported before ffmpeg takes over.
        waitFor(() -> standin.AccountRoutes.BUG_REPORTS.stream()
                .anyMatch(r -> "MediaCodec compress on import failed".equals(r.optString("description"))));

        // The campaign makes a new edit of them and opens the editor on it.
        shadowOf(tabs).receiveResult(open, Activity.RESULT_OK, result);
        Intent editor = nextStarted();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        // Building the editor on the captured intent checks that it can start from what the
        // campaign sent.
        Robolectric.buildActivity(EditorActivity.class, editor).setup();
    }
}
