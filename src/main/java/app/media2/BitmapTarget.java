/*
 * Image-loading target that hands a loaded image to a callback as a Bitmap. onSuccess casts the
 * drawable to BitmapDrawable, so any other drawable type throws ClassCastException. Start and
 * error events are ignored, so on a failed load the callback is never invoked.
 */
package app.media2;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import app.media4.AppLogger;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import coil.target.Target;

public final class BitmapTarget implements Target {

    private static final String TAG = "ImageVideoSource";

    final Function1<? super Bitmap, Unit> listener;

    @Override
    public void onSuccess(Drawable drawable) {
        AppLogger.debug(TAG, "loadBitmap: target");
        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
        Bitmap bitmap = bitmapDrawable.getBitmap();
        listener.invoke(bitmap);
    }

    @Override
    public void onStart(Drawable drawable) {

    }

    @Override
    public void onError(Drawable drawable) {

    }

    public BitmapTarget(Function1<? super Bitmap, Unit> listener) {
        this.listener = listener;
    }
}
