/*
 * Sets up the album library on the first call only, installing AlbumImageLoader and the device's
 * default locale; later calls leave the existing configuration untouched.
 */
package app.media;

import android.content.Context;

import album.Album;
import album.AlbumConfig;

import java.util.Locale;

public final class MediaLoaderInit {
    public static final Companion companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public void init(Context context) {
            if (!Album.isInitialized()) {
                AlbumConfig config = AlbumConfig.builder(context)
                        .setImageLoader(new AlbumImageLoader())
                        .setLocale(Locale.getDefault())
                        .build();
                Album.setConfig(config);
            }
        }
    }
}
