/*
 * Builds a model-view matrix from a shape's size, rotation and centre, multiplies it with the
 * caller's projection and hands the result and the shape's buffers to a Quad draw call. Setters
 * only store values; the matrix is rebuilt on every draw.
 */
package gl;

import android.opengl.Matrix;

/**
 * One textured shape placed in a scene: size, rotation (degrees) and centre position, drawn with a
 * Quad program under a projection matrix.
 */
public final class TextureProgram {

    private final ShapeGeometry geometry;
    private final float[] modelViewMatrix = new float[16];
    private final float[] scratchMatrix = new float[16];
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private float angle;
    private float posX;
    private float posY;
    private int textureId = -1;

    public TextureProgram(ShapeGeometry geometry) {
        this.geometry = geometry;
    }

    public void setSize(float width, float height) {
        scaleX = width;
        scaleY = height;
    }

    public void setRotation(float degrees) {
        // The remainder keeps the sign, so -450 becomes -90.
        angle = degrees % 360.0f;
    }

    public void setCenter(float x, float y) {
        posX = x;
        posY = y;
    }

    public void setTranslation(float x, float y) {
        setCenter(x, y);
    }

    public void setTexture(int textureId) {
        this.textureId = textureId;
    }

    /**
     * translateM, rotateM and scaleM each post-multiply, so a vertex is scaled first, then
     * rotated, then moved: with size 200x100 and centre (300, 400) the corner (0.5, 0.5) lands at
     * (400, 450).
     */
    private float[] getModelViewMatrix() {
        float[] m = modelViewMatrix;
        Matrix.setIdentityM(m, 0);
        Matrix.translateM(m, 0, posX, posY, 0.0f);
        if (angle != 0.0f) {
            Matrix.rotateM(m, 0, angle, 0.0f, 0.0f, 1.0f);
        }
        Matrix.scaleM(m, 0, scaleX, scaleY, 1.0f);
        return m;
    }

    public void draw(Quad program, float[] projectionMatrix) {
        // Both arrays are reused, so each call overwrites the previous result.
        Matrix.multiplyMM(scratchMatrix, 0, projectionMatrix, 0, getModelViewMatrix(), 0);
        program.draw(scratchMatrix, geometry.getVertexArray(), 0, geometry.getVertexCount(),
                geometry.getCoordsPerVertex(), geometry.getVertexStride(), GlUtils.IDENTITY_MATRIX,
                geometry.getTexCoordArray(), textureId, geometry.getTexCoordStride());
    }
}
