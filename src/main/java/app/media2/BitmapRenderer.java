/*
 * Draws one bitmap as a textured rectangle that fills a width-by-height orthographic view, so each
 * bitmap pixel maps to one unit of view space. setup() uploads the bitmap as a texture, gives the
 * program its size, center and texture, and builds the projection. draw() clears to opaque black
 * and draws the quad with that projection, so it relies on setup() having run first on the same GL
 * thread.
 */
package app.media2;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import gl.Quad;
import gl.ShapeGeometry;
import gl.TextureProgram;
import textures.BitmapTextures;

class BitmapRenderer {

    private final Quad quad;

    private final ShapeGeometry geometry;

    private final TextureProgram program;

    private final Bitmap bitmap;

    private final int width;

    private final int height;

    /**
     * Stays all zeros until setup() fills it with the orthographic projection.
     */
    private float[] mvpMatrix = new float[16];

    BitmapRenderer(Bitmap bitmap) {
        this.quad = new Quad();
        this.geometry = new ShapeGeometry(ShapeGeometry.Shape.RECTANGLE);
        this.program = new TextureProgram(geometry);
        this.bitmap = bitmap;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
    }

    void draw() {
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        program.draw(quad, mvpMatrix);
    }

    void setup() {
        int texture = BitmapTextures.load(bitmap,
                -1, false, false);
        program.setSize(width, height);
        // The center is half of each side, so a 1280x720 bitmap is centered at 640,360 and spans
        // the whole view.
        program.setCenter(width / 2.0f, height / 2.0f);
        program.setTexture(texture);
        // Maps x from 0 to width and y from 0 to height onto clip space, matching the size and
        // center given to the program above.
        Matrix.orthoM(mvpMatrix, 0,
                0.0f, width , 0.0f, height, -1.0f, 1.0f);
    }
}
