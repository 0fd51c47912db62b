/*
 * Builds a new CameraBuilder or VideoBuilder on each call, handing each builder the Context given
 * at construction.
 */
package media.source;

import android.content.Context;

import album2.CameraBuilder;
import album2.VideoBuilder;

public class SourceFactory implements SourceProvider<CameraBuilder, VideoBuilder> {
    private Context context;
    public SourceFactory(Context context) {
        this.context = context;
    }
    @Override
    public CameraBuilder createImage() {
        return new CameraBuilder(this.context);
    }
    @Override
    public VideoBuilder createVideo() {
        return new VideoBuilder(this.context);
    }
}
