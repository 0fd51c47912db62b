/*
 * Builds a default Picasso from the application context, so passing an Activity does not keep that
 * Activity alive through the instance.
 */
package imaging;

import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * Builds the app's Picasso instance, which App keeps for the whole process.
 */
public final class PicassoProvider {
    private PicassoProvider() {
    }

    public static Picasso create(Context context) {
        return new Picasso.Builder(context.getApplicationContext()).build();
    }
}
