package feedback;

import android.content.Context;

import com.cytevo.android.sauce.App;
import com.squareup.picasso.Picasso;

/**
 * Access to the app's shared Picasso instance, which App sets up at start.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    public static Picasso get(Context context) {
        return App.Companion.getPicasso();
    }

    public static Picasso getPicasso(Context context) {
        return get(context);
    }

    /**
     * Drops the cached image for the url, so the next load fetches it again (for example after
     * a new picture was uploaded to the same url).
     */
    public static void invalidate(String url) {
        App.Companion.getPicasso().invalidate(url);
    }
}
