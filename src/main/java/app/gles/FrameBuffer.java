/*
 * Wraps an OpenGL ES 2.0 render target. The constructor makes the texture and the framebuffer,
 * attaches one to the other and leaves both unbound. bind and unbind switch drawing between this
 * target and the default framebuffer, and getTextureId lets a later pass sample what was drawn.
 * Every call needs the same current GL context, and release deletes both objects.
 */
package app.gles;

import android.opengl.GLES20;

import gl.GlUtils;

/**
 * An offscreen framebuffer with a width x height RGBA texture as its colour attachment. While
 * bound, drawing goes into the texture.
 */
public final class FrameBuffer {

    private final int width;
    private final int height;
    private int textureId;
    private int framebufferId;

    public FrameBuffer(int width, int height) {
        this.width = width;
        this.height = height;
        int[] values = new int[1];
        GLES20.glGenTextures(1, values, 0);
        textureId = values[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Passing null data only allocates width x height RGBA storage; its contents are undefined
        // until something is drawn into it.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // OpenGL ES 2.0 needs clamp-to-edge wrapping and no mipmaps for a texture whose sides are
        // not powers of two.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GlUtils.checkGlError("FrameBuffer texture");
        GLES20.glGenFramebuffers(1, values, 0);
        framebufferId = values[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, textureId, 0);
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        // Both bindings are reset before the status check, so a failed build does not leave them
        // bound.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            throw new RuntimeException("Framebuffer not complete, status=0x" + Integer.toHexString(status));
        }
    }

    public int getTextureId() {
        return textureId;
    }

    public void bind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        // The viewport is not part of framebuffer state, so it is set here. unbind leaves it at
        // width x height, and the caller must restore it for the screen.
        GLES20.glViewport(0, 0, width, height);
    }

    public void unbind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public void release() {
        if (framebufferId != 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{framebufferId}, 0);
            // Ids are zeroed, so a second release call deletes nothing.
            framebufferId = 0;
        }
        if (textureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = 0;
        }
    }
}
