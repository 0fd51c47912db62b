/*
 * Crops or rounds bitmaps for Picasso. transform either centre-crops the source to a square and
 * clips it to a circle, or clips the corners by a fixed pixel radius. In both cases it draws
 * through a BitmapShader onto a new bitmap. The radius fixed at construction also forms the cache
 * key.
 */
package transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rounds the image corners. Built without arguments it crops the image
 * to a circle (profile pictures); with a context and a radius in dp it rounds the corners by that
 * radius.
 */
public final class ImageTransformation implements Transformation {
    /**
     * A negative value selects circle mode; any other value is the corner radius in pixels, e.g. 8
     * dp at density 2.0 gives 16.0.
     */
    private final float radiusPx;

    public ImageTransformation() {
        this.radiusPx = -1f;
    }

    public ImageTransformation(Context context, int radiusDp) {
        this.radiusPx = radiusDp * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap square = source;
        if (radiusPx < 0) {
            // Centres the square crop: a 300x200 source gives size 200, x 50 and y 0.
            int size = Math.min(source.getWidth(), source.getHeight());
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;
            square = Bitmap.createBitmap(source, x, y, size, size);
            // When the crop covers the whole source, createBitmap can return the source itself, so
            // recycling it here would destroy the bitmap still to be drawn.
            if (square != source) {
                source.recycle();
            }
        }
        int width = square.getWidth();
        int height = square.getHeight();
        // A bitmap with no reported config still gets an ARGB_8888 output, whose alpha channel
        // keeps the clipped corners transparent.
        Bitmap.Config config = square.getConfig() != null ? square.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap output = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // Half the width turns the square into a circle: a 200 px square gives radius 100.
        float radius = radiusPx < 0 ? width / 2f : radiusPx;
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        // The input is recycled once it has been drawn, as Picasso expects when a transformation
        // returns a new bitmap. In corner mode this is the source itself.
        square.recycle();
        return output;
    }

    @Override
    public String key() {
        // Circle mode gives "ImageTransformation(-1.0)". Each radius gives its own key, so Picasso
        // caches each result separately.
        return "ImageTransformation(" + radiusPx + ")";
    }
}
