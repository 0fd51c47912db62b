/*
 * Fills the gallery with clips of 1, 2, 3 and 150 seconds and nine copies of one photo, then opens
 * the album picker. It checks the items listed, which clips are marked refused, the ten-item limit
 * and the URIs returned. checked reads the grid's check boxes and, given a keep list, clicks boxes
 * until exactly those labels stay checked.
 */
package com.cytevo.android.sauce.pipeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;

import com.yanzhenjie.album.app.album.AlbumActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The album picker, opened from a campaign's add-video button, lists the gallery; its filters and limit hold. */
@RunWith(RobolectricTestRunner.class)
public class PickMediaTest extends GalleryFixture {

    @Test
    public void pickTwoClipsAndAPhotoFromTheGallery() throws Exception {
        File two = Clips.make(app, "two.mp4", 2, "320x240"), three = Clips.make(app, "three.mp4", 3, "160x120");
        File photo = Clips.make(app, "photo.png", 0, "640x480");
        // The 1 s and 150 s clips fall outside the allowed length; the long clip's 32x24 size
        // keeps it cheap to build.
        for (File f : new File[] {two, three, Clips.make(app, "short.mp4", 1, "160x120"), Clips.make(app, "long.mp4", 150, "32x24")}) {
            addToGallery(f);
        }
        // The four clips and nine photos make 13 items, and the count of 14 includes position 0,
        // which the loops below skip.
        for (int i = 0; i < 9; i++) {
            addToGallery(photo);
        }
        AlbumActivity picker = openAlbum();

        // Every item is listed; the clips under 1.2 s and of 150 s or more are shown refused.
        assertEquals(14, grid(picker).getAdapter().getItemCount());
        List<String> refused = new ArrayList<>();
        // A visible layer over an item marks it refused.
        for (int i = 1; i < 14; i++) {
            View item = item(picker, i);
            if (item.findViewById(com.yanzhenjie.album.R.id.layout_layer).getVisibility() == View.VISIBLE) {
                refused.add(label(item));
            }
        }
        java.util.Collections.sort(refused);
        // Labels are durations in mm:ss, so 1 s reads 00:01 and 150 s reads 02:30; sorting makes
        // the check independent of grid order.
        assertEquals(List.of("00:01", "02:30"), refused);

        // Ten items at most: the eleventh is refused with the limit's message.
        check(picker, "00:02", "00:03", "photo", "photo", "photo", "photo", "photo", "photo", "photo", "photo", "photo");
        assertEquals(app.getResources().getQuantityString(com.yanzhenjie.album.R.plurals.album_check_album_limit, 10, 10),
                ShadowToast.getTextOfLatestToast());
        // With null, checked only reads the boxes.
        assertEquals(10, checked(picker, null).size());
        // Kept: the two clips and one photo.
        assertEquals(List.of("00:02", "00:03", "photo"), checked(picker, List.of("00:02", "00:03", "photo")));

        // Two clips and a photo go back to the campaign, which opens the load screen for them.
        ArrayList<Uri> uris = finish(picker).getParcelableArrayListExtra("LoadPlayableActivity-uris");
        assertEquals(3, uris.size());
        // containsAll leaves the returned order unchecked; the photo's URI appears once because
        // only one photo stays checked.
        assertTrue(uris.containsAll(List.of(Uri.fromFile(two), Uri.fromFile(three), Uri.fromFile(photo))));
    }

    /** The labels of the checked items, sorted; with keep, first (un)checks each item so that only those stay checked. */
    private static List<String> checked(AlbumActivity picker, List<String> keep) {
        // left counts down the labels still wanted, so duplicate labels keep only as many items as
        // keep lists.
        List<String> left = keep == null ? null : new ArrayList<>(keep), out = new ArrayList<>();
        for (int i = 1; i < grid(picker).getAdapter().getItemCount(); i++) {
            View item = item(picker, i);
            CompoundButton box = item.findViewById(com.yanzhenjie.album.R.id.check_box);
            // A box is clicked only when its state differs from whether its label is still wanted,
            // so boxes already right are left alone.
            if (left != null && box.isChecked() != left.contains(label(item))) {
                box.performClick();
            }
            if (box.isChecked()) {
                out.add(label(item));
                if (left != null) {
                    // Removing the label after a match is what makes later items with the same
                    // label get unchecked.
                    left.remove(label(item));
                }
            }
        }
        java.util.Collections.sort(out);
        return out;
    }
}
