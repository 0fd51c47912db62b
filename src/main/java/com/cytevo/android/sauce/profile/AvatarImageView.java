/*
 * Shows a user's avatar in a shaped image view wrapped in a shimmer placeholder, loading it
 * through the app-wide Picasso instance. setUserId cancels any earlier request on the same view
 * and clears the image. For a null id it then just stops the shimmer; otherwise it starts the
 * shimmer and loads the user's image URL, falling back to a default avatar drawable on error. The
 * load callback stops the shimmer on both success and failure.
 */
package com.cytevo.android.sauce.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.ImageUrls;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.imageview.ShapeableImageView;
import com.cytevo.android.sauce.App;
import com.cytevo.android.sauce.R;

import com.squareup.picasso.Callback;

import logging.Logger2;

public final class AvatarImageView extends FrameLayout {

    private final String logTag = "AvatarImageView";

    private final ShimmerFrameLayout shimmerContainer;
    private final ShapeableImageView imageView;

    public AvatarImageView(@NonNull final Context context,
                           @Nullable final AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public AvatarImageView(@NonNull final Context context,
                           @Nullable final AttributeSet attributeSet,
                           int defStyle) {
        super(context, attributeSet, defStyle);

        // The casts below expect this layout to contain these ids with exactly these view types.
        inflate(context, R.layout.avatar_circle_image_view, this);

        View view = findViewById(R.id.shimmer_view_container);
        shimmerContainer = (ShimmerFrameLayout) view;

        view = findViewById(R.id.image_view);
        imageView = (ShapeableImageView) view;

        // initially, no image / loading
        setLoading(false);
    }

    private void setLoading(final boolean loading) {
        if (loading) {
            shimmerContainer.showShimmer(true);
        } else {
            shimmerContainer.hideShimmer();
        }
    }

    public void setUserId(final @Nullable String userId) {
        Logger2.info(logTag, "setUserId");

        final App.Companion _app = App.Companion;
        // Cancelling first stops an earlier, slower request from landing in the view after a newer
        // one when the view is reused.
        _app.getPicasso().cancelRequest(imageView); // cancel extant
        // Clears the previous user's picture so it is not shown while the new one loads or when
        // the id is null.
        imageView.setImageDrawable(null);

        if (userId == null) {
            setLoading(false);
            return;
        }

        // TODO if loading from cache, don't show shimmer

        setLoading(true);
        _app.getPicasso()
            .load(ImageUrls.getUserImageUrl(userId))
            .error(R.drawable.ic_avatar)
            .into(imageView, new Callback() {
                @Override
                public void onError(Exception e) {
                    // The shimmer stops on failure too, leaving the error drawable visible.
                    setLoading(false);
                }
                @Override
                public void onSuccess() {
                    setLoading(false);
                }
            });
    }
}
