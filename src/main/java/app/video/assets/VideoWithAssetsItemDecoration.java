/*
 * A DividerItemDecoration fixed to VERTICAL orientation, so it draws the theme's list divider
 * below each row of a vertical RecyclerView list.
 */
package app.video.assets;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * Vertical dividers between the rows of the video-with-assets list, as in the selected videos
 * list that shows the same asset item views.
 */
public final class VideoWithAssetsItemDecoration extends DividerItemDecoration {

    public VideoWithAssetsItemDecoration(Context context) {
        super(context, DividerItemDecoration.VERTICAL);
    }
}
