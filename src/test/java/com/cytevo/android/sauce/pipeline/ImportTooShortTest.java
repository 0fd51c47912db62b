/*
 * Imports a 1.1-second clip, just under the 1.2-second minimum, through the device's file picker.
 * It checks that the reasn extra says clip_too_short and that the tabs activity shows the
 * too-short dialog.
 */
package com.cytevo.android.sauce.pipeline;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A clip under 1.2 s, picked through the device's file picker, is refused with its reason and dialog. */
@RunWith(RobolectricTestRunner.class)
public class ImportTooShortTest extends GalleryFixture {

    @Test
    public void aClipUnder1200MsIsRefused() throws Exception {
        assertEquals("clip_too_short", importOther(Clips.make(app, "short.mp4", 1.1, "320x240")).getStringExtra("reasn"));
        waitFor(() -> dialog(tabs, "ClipTooShortDialogFragment") != null);
    }
}
