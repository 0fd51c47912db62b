package effects;

import android.graphics.Bitmap;

/**
 * A colour lookup table image: 512x512 pixels holding 8x8 tiles of 64x64, one tile per blue level.
 * The bitmap must be a software bitmap so it can be uploaded as a GL texture.
 */
public class LutBitmap {

    private final Bitmap bitmap;

    public LutBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
