/*
 * Displays one image over the whole screen with a close button. The storage path from the intent
 * becomes an HD thumbnail URL, Picasso loads it into the image view, and its callback hides the
 * spinner whether the load succeeds or fails.
 */
package com.cytevo.android.sauce.player;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.cytevo.android.common.upload.StorageType;
import com.cytevo.android.sauce.App;
import com.squareup.picasso.Callback;

import app.binding.FullScreenImageViewerBinding;
import app.core.ImageUrls;
import logging.Logger2;

/**
 * Shows one stored image full screen. The "imageId" extra is the item's storage path; the image
 * is loaded from its HD form, with the spinner shown until the load ends.
 */
public final class FullScreenImageViewerActivity extends AppCompatActivity {

    private final String tag = "FullScreenImageViewerActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger2.info(tag, "onCreate");
        super.onCreate(savedInstanceState);
        FullScreenImageViewerBinding binding = FullScreenImageViewerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.closeButton.setOnClickListener(view -> finish());

        String imageId = getIntent().getStringExtra("imageId");
        // A null imageId is passed on as is; the storage type is always AVS in this viewer.
        String url = ImageUrls.Instance.getHdThumbnailUrl(this, imageId, StorageType.AVS);
        binding.progressSpinner.setVisibility(View.VISIBLE);
        App.picasso.load(url).into(binding.imageView, new Callback() {
            @Override
            public void onSuccess() {
                binding.progressSpinner.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {
                Logger2.info(tag, "onCreate: image load failed: " + e);
                binding.progressSpinner.setVisibility(View.GONE);
            }
        });
    }
}
