/*
 * Must be called on a thread with a current GL context. Each call binds the texture to
 * GL_TEXTURE_2D, uploads the bitmap and leaves 0 bound.
 */
package textures;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/** Uploads bitmaps into GL_TEXTURE_2D textures on the current GL context. */
public final class BitmapTextures {

    public static final int NO_TEXTURE = -1;

    private BitmapTextures() {
    }

    /**
     * Loads bitmap into texture usedTexId, or into a new texture when usedTexId is NO_TEXTURE, and
     * returns the texture id. recycle recycles the bitmap afterwards; mipmap also builds mipmaps.
     */
    public static int load(Bitmap bitmap, int usedTexId, boolean recycle, boolean mipmap) {
        int textureId;
        // Filtering and wrap are set only on a new texture; a reused texture keeps the parameters
        // from when it was created.
        if (usedTexId == NO_TEXTURE) {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            textureId = textures[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            // The mipmap min filter samples levels that only glGenerateMipmap below fills.
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
                    mipmap ? GLES20.GL_LINEAR_MIPMAP_LINEAR : GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            // Clamp-to-edge wrap is what GLES 2.0 requires for non-power-of-two textures.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            // Allocates level-0 storage sized and formatted from the bitmap.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        } else {
            textureId = usedTexId;
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            // Writes into existing storage at offset 0,0, so the bitmap must fit inside the
            // texture's size.
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
        }
        if (mipmap) {
            GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
        }
        // Unbinding leaves no texture bound for later GL calls.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        if (recycle) {
            // Recycled only after the upload, because GL has copied the pixels by then.
            bitmap.recycle();
        }
        return textureId;
    }
}
