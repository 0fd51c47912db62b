/*
 * Exercises changing the avatar in the settings header: a tap opens the album picker, the
 * gallery's one picture is chosen, CropImageActivity crops it, and the crop's result is handed
 * back to settings, which uploads it. On success the server holds a square image for the user and
 * the avatar shows a bitmap of the same width. When the upload fails, the error message shows and
 * nothing is stored. Native graphics mode gives real bitmap decoding. The gallery setup runs
 * before each test, and uploadStatus is reset after each one because it is static.
 */
package com.cytevo.android.sauce.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.canhub.cropper.CropImageView;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.Screens;
import com.cytevo.android.sauce.campaigns2.ShotsFixture;
import com.cytevo.android.sauce.pipeline.Clips;
import com.cytevo.android.sauce.pipeline.GalleryFixture;
import com.cytevo.android.sauce.profile.CropImageActivity;
import com.yanzhenjie.album.app.album.AlbumActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import standin.ImageRoutes;
import standin.MediaStoreProvider;
import standin.ShadowPlayServicesUtil;

/** The settings header's avatar: pick from the gallery, crop, upload; a failed upload. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfilePictureTest extends SettingsFixture {

    @Before
    public void setUpGallery() throws Exception {
        // Registers MediaStoreProvider under the "media" authority, so the picker's MediaStore
        // queries reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Granting these permissions up front keeps permission prompts from blocking the picker.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GalleryFixture.addToGallery(app, Clips.make(app, "me.png", 1));
        Screens.online();
    }

    @After
    public void resetUploads() {
        // uploadStatus is static, so the 500 from failedUploadSaysSo would otherwise carry into
        // later tests.
        ImageRoutes.uploadStatus = 200;
    }

    @Test
    public void pickedPictureIsCroppedUploadedAndShown() throws Exception {
        SettingsActivity settings = changePicture();
        waitFor(() -> shows(settings, R.string.image_updated));
        // ImageRoutes.PICTURES keeps the uploaded bytes by user id; they are decoded to check what
        // was sent.
        byte[] kept = ImageRoutes.PICTURES.get(user);
        Bitmap uploaded = BitmapFactory.decodeByteArray(kept, 0, kept.length);
        // The uploaded picture must be square, as the crop yields it.
        assertEquals(uploaded.getWidth(), uploaded.getHeight());
        ImageView avatar = settings.findViewById(R.id.profile_header_avatar);
        // The image loader hands its results over in batches, a moment apart.
        waitFor(() -> {
            // Each poll advances the main looper's clock 250 ms, so delayed deliveries from the
            // loader get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return avatar.getDrawable() instanceof BitmapDrawable;
        });
        assertEquals(uploaded.getWidth(), ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void failedUploadSaysSo() throws Exception {
        // A 500 from the upload route makes the upload fail.
        ImageRoutes.uploadStatus = 500;
        SettingsActivity settings = changePicture();
        waitFor(() -> shows(settings, R.string.error_uploading_file));
        assertFalse(ImageRoutes.PICTURES.containsKey(user));
    }

    /** Whether the screen's window holds the message (the app shows it in a bar at the bottom). */
    private static boolean shows(SettingsActivity settings, int message) {
        // ShotsFixture.shows looks for the message's text anywhere in the window's decor view.
        return ShotsFixture.shows(settings.getWindow().getDecorView(), settings.getString(message));
    }

    /** Taps the header's avatar, picks the gallery's picture and crops it; the settings screen. */
    private SettingsActivity changePicture() throws InterruptedException {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.profile_header_avatar).performClick();
        AlbumActivity picker = Robolectric.buildActivity(AlbumActivity.class, lastStarted(AlbumActivity.class)).setup().get();
        // Waits until the grid's adapter exists and holds more than one item before a picture is
        // picked.
        waitFor(() -> GalleryFixture.grid(picker).getAdapter() != null && GalleryFixture.grid(picker).getAdapter().getItemCount() > 1);
        GalleryFixture.check(picker, "photo");
        GalleryFixture.tapFinish(picker);
        waitFor(picker::isFinishing);
        Intent crop = lastStarted(CropImageActivity.class);
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        CropImageView view = cropper.findViewById(R.id.crop_image_view);
        // The crop view has an image URI once the picked picture has loaded; cropping before that
        // would have nothing to crop.
        waitFor(() -> view.getImageUri() != null);
        shadowOf(cropper).clickMenuItem(R.id.crop_image_menu_done);
        waitFor(cropper::isFinishing);
        // Settings gets the crop's result only through receiveResult, since Robolectric does not
        // return it on its own.
        shadowOf(settings).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        return settings;
    }
}
