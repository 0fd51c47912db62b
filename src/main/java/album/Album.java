/*
 * Static entry point that holds one process-wide AlbumConfig and creates the chooser and picker
 * objects. setConfig stores a config only while none is held; a later call keeps the old one and
 * logs a warning. getConfig builds a default when none is held, so calling it before setConfig
 * makes that later setConfig have no effect. Each factory method returns a new object wrapping the
 * given context or activity.
 */
package album;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import album2.AlbumBuilder;
import album2.CameraBuilder;
import album2.MultipleAlbumBuilder;
import album2.SingleAlbumBuilder;
import album2.VideoBuilder;

import chooser.Chooser;
import chooser.ImageChooser;
import chooser.VideoChooser;

import media.source.SourceFactory;
import media.source.SourceProvider;

public final class Album {

    private static AlbumConfig config;

    public static void setConfig(AlbumConfig config) {
        if (Album.config == null) {
            Album.config = config;
        } else {
            Log.w("Album", new IllegalStateException("Illegal operation, only allowed to configure once."));
        }

    }

    public static boolean isInitialized() {
        return config != null;
    }

    public static AlbumConfig getConfig() {
        if (config == null) {
            // The builder ignores the context, so null is accepted and yields the no-op loader and
            // the device default locale.
            config = AlbumConfig.builder(null).build();
        }
        return config;
    }

    public static Chooser<AlbumBuilder, SingleAlbumBuilder> imageChooser(Context context) {
        return new ImageChooser(context);
    }

    public static Chooser<MultipleAlbumBuilder, VideoBuilder> videoChooser(Context context) {
        return new VideoChooser(context);
    }

    public static SourceProvider<CameraBuilder, VideoBuilder> activityPicker(Activity activity) {
        return new SourceFactory(activity);
    }

}
