/*
 * Draws a textured quad over the whole viewport through a caller-provided Quad program, which it
 * holds until release.
 */
package app.gles;

import java.nio.FloatBuffer;

import gl.GlUtils;
import gl.Quad;

/**
 * Draws a texture over the whole viewport with the given Quad program.
 */
public final class TextureRenderer {

    private static final float[] FULL_RECTANGLE_COORDS = {
            -1.0f, -1.0f,   // bottom left
             1.0f, -1.0f,   // bottom right
            -1.0f,  1.0f,   // top left
             1.0f,  1.0f,   // top right
    };

    /**
     * These texture coordinates follow the corner order of the vertex array above, so texture
     * (0,0) lands on the bottom-left corner and (1,1) on the top right.
     */
    private static final float[] FULL_RECTANGLE_TEX_COORDS = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    private static final FloatBuffer VERTEX_BUFFER = GlUtils.createFloatBuffer(FULL_RECTANGLE_COORDS);
    private static final FloatBuffer TEX_BUFFER = GlUtils.createFloatBuffer(FULL_RECTANGLE_TEX_COORDS);

    private Quad program;

    public TextureRenderer(Quad program) {
        this.program = program;
    }

    /** Releases the program when doEglCleanup is set (a GL context must be current then). */
    public void release(boolean doEglCleanup) {
        if (program != null) {
            if (doEglCleanup) {
                program.release();
            }
            // Nulling the program makes release run only once. After it, drawFrame has no program
            // to draw with.
            program = null;
        }
    }

    public void drawFrame(int textureId, float[] texMatrix) {
        // Both buffers are static, so every instance draws from the same vertex data. texMatrix
        // comes straight from the caller.
        program.draw(GlUtils.IDENTITY_MATRIX, VERTEX_BUFFER, 0, 4, 2, 8, texMatrix, TEX_BUFFER, textureId, 8);
    }
}
