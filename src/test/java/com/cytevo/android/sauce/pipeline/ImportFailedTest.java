/*
 * Builds a clip with ffmpeg whose sound uses an experimental codec, then imports it through the
 * fixture's other-app route. The import must be refused as problem_processing, and the tabs
 * activity must show the import-failed dialog.
 */
package com.cytevo.android.sauce.pipeline;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** A clip ffmpeg cannot process comes back as a processing problem, with the import-failed dialog. */
@RunWith(RobolectricTestRunner.class)
public class ImportFailedTest extends GalleryFixture {

    @Test
    public void aClipFfmpegCannotProcessIsReportedAsFailed() throws Exception {
        // Its sound is in a codec this ffmpeg decodes only when told to allow experimental ones.
        File clip = new File(app.getCacheDir(), "sonic.mkv");
        // ffmpeg takes its picture from a test pattern and its sound from a sine source, and
        // -shortest trims both to two seconds; without -strict -2 this codec would not be encoded
        // at all.
        Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=duration=2:size=320x240",
                "-f", "lavfi", "-i", "sine=duration=2", "-shortest", "-c:a", "sonicls", "-strict", "-2", clip.getPath()).start();
        // A non-zero exit means the clip was never written, so the test stops here instead of
        // importing a missing file.
        assertEquals(0, p.waitFor());
        assertEquals("problem_processing", importOther(clip).getStringExtra("reasn"));
        waitFor(() -> dialog(tabs, "ImportFailedDialogFragment") != null);
    }
}
