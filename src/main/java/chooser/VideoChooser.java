/*
 * Implements Chooser by creating a new MultipleAlbumBuilder for multiple choice, or a new
 * VideoBuilder for single choice, on every call. Both use the context held since construction.
 */
package chooser;

import android.content.Context;

import album2.MultipleAlbumBuilder;
import album2.VideoBuilder;

public class VideoChooser implements Chooser<MultipleAlbumBuilder, VideoBuilder> {

    private final Context context;

    public VideoChooser(Context context) {
        this.context = context;
    }

    @Override
    public MultipleAlbumBuilder multipleChoice() {
        return new MultipleAlbumBuilder(context);
    }

    @Override
    public VideoBuilder singleChoice() {
        return new VideoBuilder(context);
    }
}
