/*
 * Implements Chooser by creating a new AlbumBuilder for multiple choice, or a new
 * SingleAlbumBuilder for single choice, on every call. Both use the context passed to the
 * constructor.
 */
package chooser;

import android.content.Context;

import album2.AlbumBuilder;
import album2.SingleAlbumBuilder;

public class ImageChooser implements Chooser<AlbumBuilder, SingleAlbumBuilder> {

    private final Context context;

    public ImageChooser(Context context) {
        this.context = context;
    }

    @Override
    public AlbumBuilder multipleChoice() {
        return new AlbumBuilder(context);
    }

    @Override
    public SingleAlbumBuilder singleChoice() {
        return new SingleAlbumBuilder(context);
    }
}
