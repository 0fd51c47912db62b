package app.editor;

import android.graphics.BitmapFactory;

import java.io.File;

import media.DimensionUtils;

/**
 * Calculates the size of the scaled picture.
 */
public class ImageSizeCalculator {

    /**
     * Computes the dimensions of the image scaled to fit within the given
     * bounds while keeping its aspect ratio, rounded down to even values.
     *
     * @param maxWidth the maximum allowed width
     * @param maxHeight the maximum allowed height
     * @return the computed dimensions as {width, height}
     */
    public static int[] getScaledDimensions(File photo, int maxWidth, int maxHeight) {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // Only the bounds are read; no pixel data is decoded.
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getAbsolutePath(), bitmapOptions);

        int imageWidth = bitmapOptions.outWidth;
        int imageHeight = bitmapOptions.outHeight;

        float ratio = (float) imageWidth / (float) imageHeight;
        float targetRatio = (float) maxWidth / (float) maxHeight;

        // Images within bounds keep their size. Larger ones fit the limiting side exactly and
        // round the other side up; 4000x2000 into 1000x1000 gives 1000x500.
        if ((imageWidth > maxWidth) || (imageHeight > maxHeight)) {
            if (ratio > targetRatio) {
                imageWidth = maxWidth;
                imageHeight = (int) Math.ceil(((float) imageWidth / ratio));
            }
            else {
                imageHeight = maxHeight;
                imageWidth = (int) Math.ceil(((float) imageHeight * ratio));
            }
        }

        // Both sides are rounded down to even values, so 501 becomes 500. Width also passes
        // through DimensionUtils.adjustWidth.
        int mod = 2;

        imageWidth = (int) Math.floor(imageWidth / (float) mod);

        imageHeight = (int) Math.floor(imageHeight / (float) mod);

        return new int[] { DimensionUtils.adjustWidth(imageWidth * mod), imageHeight * mod };
    }
}
