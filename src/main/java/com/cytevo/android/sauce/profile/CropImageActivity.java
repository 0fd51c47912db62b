/*
 * Lets the user crop an image passed in the launching intent and returns the saved crop to the
 * caller. onCreate reads the content URI and upload type, finishing as cancelled if either is
 * missing, and sets the crop aspect ratio by type. The done menu item checks the storage-write
 * permission, requesting it when absent, before the crop view writes a JPEG scaled to the size for
 * that type. The crop view then reports back through onCropImageComplete, which finishes with the
 * file path and upload type on success, or as cancelled on error.
 */
package com.cytevo.android.sauce.profile;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.canhub.cropper.CropImageView;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.api_retrofit.images.UploadType;

import app.core2.UploadErrorActivity;
import app.permission.AppDirectories;
import editor.load.LoadPlayableInBackground;
import feedback.InfoPresenter;

import java.io.File;

import logging.Logger2;

public final class CropImageActivity extends UploadErrorActivity implements CropImageView.OnCropImageCompleteListener {

    public static final class Companion {
        private Companion() {}
    }

    @SuppressWarnings("unused")
    public static final CropImageActivity.Companion Companion = new CropImageActivity.Companion();

    private final String logTag = "CropImageActivity";

    /**
     * Both values are written in onSaveInstanceState and read back in onRestoreInstanceState.
     */
    private int aspectRatioX = 10;
    private int aspectRatioY = 10;
    private UploadType selectedUploadType;
    private Uri selectedContentUri;

    // Views
    private CropImageView cropImageView;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.debug(logTag, "onCreate");

        setContentView(R.layout.crop_image_activity_view);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getTitle());
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Extract params from intent
        Bundle args = getIntent().getExtras();
        // A missing extras bundle leaves both fields null, which triggers the first early exit
        // below.
        if (args != null) {
            selectedContentUri = (Uri) args.getParcelable("CONTENT_URI");
            selectedUploadType = (UploadType) args.get("UPLOAD_TYPE");
        }

        if (selectedContentUri == null) {
            Logger2.info(logTag, "onCreate: selectedContentUri: null");
            InfoPresenter.presentForActivityById$default(this, R.string.file_not_found, null, null, null, 28, null);
            // A null result maps to RESULT_CANCELED in finishWithResult.
            finishWithResult(null);
            return;
        }

        if (selectedUploadType == null) {
            Logger2.info(logTag, "onCreate: selectedUploadType: null");
            InfoPresenter.presentForActivity$default(this, "Invalid extras", null, null, null, 28, null);
            finishWithResult(null);
            return;
        }

        Logger2.info(logTag, "onCreate: selectedContentUri=" + selectedContentUri + "; selectedUploadType=" + selectedUploadType);

        // Load the selected image into the crop view
        CropImageView cropImageView = (CropImageView) findViewById(R.id.crop_image_view);
        this.cropImageView = cropImageView;
        if (cropImageView != null) {
            cropImageView.setImageUriAsync(selectedContentUri);
            // The fixed ratio locks the crop frame to the ratio chosen by the switch below.
            cropImageView.setFixedAspectRatio(true);
            cropImageView.setOnCropImageCompleteListener(this);
        }

        // Profile and campaign images are square; headers are 3:1
        switch (selectedUploadType) {
            case PROFILE:
            case CAMPAIGN:
                if (cropImageView != null) {
                    cropImageView.setAspectRatio(10, 10);
                }
                break;
            case HEADER:
                if (cropImageView != null) {
                    cropImageView.setAspectRatio(30, 10);
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull final Menu menu) {
        Logger2.debug(logTag, "* onCreateOptionsMenu");
        getMenuInflater().inflate(R.menu.crop_image_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.crop_image_menu_rotate:
                Logger2.debug(logTag, "onOptionsItemSelected: rotate");
                try {
                    // Each tap turns the image by 90 degrees; any exception is logged and the item
                    // still counts as handled.
                    cropImageView.rotateImage(90);
                } catch (Exception e) {
                    Logger2.warn(logTag, "onOptionsItemSelected: rotate: Exception", e);
                }
                return true;
            case R.id.crop_image_menu_done:
                Logger2.info(logTag, "onOptionsItemSelected: done");
                saveCroppedImageOrRequestPermission();
                return true;
            // Up navigation cancels without saving.
            case android.R.id.home:
                finishWithResult(null);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void finishWithResult(@Nullable Intent data) {
        Logger2.info(logTag, "commonFinish: " + data);
        // Null data means cancelled and any intent means OK; when the activity is embedded in a
        // parent, the result goes to the parent instead.
        int resultCode = (data == null) ? RESULT_CANCELED : RESULT_OK;
        if (getParent() == null) {
            setResult(resultCode, data);
        } else {
            getParent().setResult(resultCode, data);
        }
        finish();
    }

    private Uri getSaveFileUri() {
        Logger2.info(logTag, "getSaveFileUri: selectedContentUri : " + selectedContentUri);

        // Add prefix for the output image name
        LoadPlayableInBackground.Companion playableApp = LoadPlayableInBackground.Companion;
        String inputFileName = playableApp.getFileName(getContentResolver(), selectedContentUri);
        // The output keeps the input's name with a prefix and goes into the app's pictures
        // directory; for example, photo.jpg becomes CROP_photo.jpg.
        String outputFileName = "CROP_" + inputFileName;

        // Build the Uri to the cropped image file
        File saveFile = new File(AppDirectories.getPicturesDir(this), outputFileName);
        Uri uri = Uri.fromFile(saveFile);

        Logger2.info(logTag, "getSaveFileUri: uri: " + uri);
        return uri;
    }

    /**
     * Compress and scale the cropped image based on the selected upload target
     */
    private void saveCroppedImage() {
        Logger2.info(logTag, "saveCroppedImage");

        // The profile size of 512×512 is also the default for any other type; campaign uses
        // 1200×1200 and header uses 1536×496.
        int reqWidth = 512;
        int reqHeight = 512;
        if (selectedUploadType == UploadType.CAMPAIGN) {
            reqWidth = 1200;
            reqHeight = 1200;
        } else if (selectedUploadType == UploadType.HEADER) {
            reqWidth = 1536;
            reqHeight = 496;
        }

        CropImageView cropImageView = this.cropImageView;
        if (cropImageView != null) {
            // Writes asynchronously as JPEG at quality 90. RESIZE_INSIDE scales the crop uniformly
            // to fit within the requested bounds, and the result is delivered to
            // onCropImageComplete.
            cropImageView.croppedImageAsync(Bitmap.CompressFormat.JPEG, 90, reqWidth, reqHeight, CropImageView.RequestSizeOptions.RESIZE_INSIDE, getSaveFileUri());
        }
    }

    /**
     * Save the cropped image if storage may be written, else ask for the permission
     */
    private void saveCroppedImageOrRequestPermission() {
        Logger2.info(logTag, "saveCroppedImageOrRequestPermission");

        int writePermission = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writePermission == PackageManager.PERMISSION_GRANTED) {
            saveCroppedImage();
        } else {
            // 201 is the request code matched in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    201);
        }
    }

    /**
     * Saves the cropped image once the write permission has been granted
     */
    @Override
    public void onRequestPermissionsResult(
            final int requestCode,
            @NonNull final String[] permissions,
            @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 201:
                // If the permission is denied, nothing is saved and the activity stays open, so
                // tapping done again asks again.
                if (allPermissionsGranted(grantResults)) {
                    saveCroppedImage();
                } else {
                    Logger2.info(logTag, "onRequestPermissionsResult: saveCroppedImage: !granted");
                }
                break;
        }
    }

    /**
     * true unless grantResults is empty or some entry is PackageManager.PERMISSION_DENIED
     */
    private boolean allPermissionsGranted(@NonNull final int[] grantResults) {
        // An empty array, from an interrupted request, is not a grant.
        if (grantResults.length == 0) {
            return false;
        }
        for (int r : grantResults) {
            if (r == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onRestoreInstanceState(@NonNull final Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        Logger2.debug(logTag, "* onRestoreInstanceState");
        // Missing keys read as 0, because Bundle.getInt defaults to 0.
        aspectRatioX = bundle.getInt("ASPECT_RATIO_X");
        aspectRatioY = bundle.getInt("ASPECT_RATIO_Y");
    }

    @Override
    protected void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger2.debug(logTag, "* onSaveInstanceState");
        outState.putInt("ASPECT_RATIO_X", aspectRatioX);
        outState.putInt("ASPECT_RATIO_Y", aspectRatioY);
    }

    @Override
    public void onCropImageComplete(@NonNull CropImageView view, @NonNull CropImageView.CropResult result) {
        if (result.getError() == null) {
            // Returns a file path string, not a URI, which is passed back under FILE together with
            // the original upload type.
            String croppedImgPath = result.getUriFilePath(this, false);
            Logger2.info(logTag, "onCropImageComplete: path=" + croppedImgPath);

            Intent intent = new Intent();
            intent.putExtra("UPLOAD_TYPE", selectedUploadType);
            intent.putExtra("FILE", croppedImgPath);

            finishWithResult(intent);
        } else {
            Logger2.error(logTag, "onCropImageComplete: Error " + result.getError());
            // A crop error is logged and returned to the caller as a cancelled result.
            finishWithResult(null);
        }
    }
}
