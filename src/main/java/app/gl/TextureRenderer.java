/*
 * Sets Quad up for the external-texture target, which frames from a SurfaceTexture need instead of
 * GL_TEXTURE_2D.
 */
package app.gl;

import android.opengl.GLES11Ext;

import gl.Quad;

/**
 * Quad program for GL_TEXTURE_EXTERNAL_OES textures, the kind a SurfaceTexture fills with decoded
 * frames. createTexture() makes such a texture.
 */
public final class TextureRenderer extends Quad {

    public TextureRenderer() {
        super(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    }
}
