/*
 * Immutable settings object made through its Builder: the builder collects an image loader and
 * locale, and build copies them in. Any value left unset or set to null is replaced when the
 * config is built.
 */
package album;

import android.content.Context;

import java.util.Locale;

public class AlbumConfig {

    private ImageLoader imageLoader;
    private Locale locale;

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    private AlbumConfig(Builder builder) {
        this.imageLoader = builder.imageLoader == null ? ImageLoader.NO_OP : builder.imageLoader;
        // The default locale is read once, at build time, and is not updated if the device locale
        // changes later.
        this.locale = builder.locale == null ? Locale.getDefault() : builder.locale;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public Locale getLocale() {
        return locale;
    }

    public static final class Builder {

        private ImageLoader imageLoader;
        private Locale locale;

        private Builder(Context context) {

        }

        public Builder setImageLoader(ImageLoader imageLoader) {
            this.imageLoader = imageLoader;
            return this;
        }

        public Builder setLocale(Locale locale) {
            this.locale = locale;
            return this;
        }

        public AlbumConfig build() {
            return new AlbumConfig(this);
        }

    }

}
