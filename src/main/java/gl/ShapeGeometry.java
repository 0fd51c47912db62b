/*
 * Holds the vertex and texture-coordinate buffers for a quad, built once per instance from fixed
 * tables, along with the counts and byte strides a draw call needs to read them.
 */
package gl;

import java.nio.FloatBuffer;

/**
 * Vertex and texture coordinates of a 2D shape. RECTANGLE is a unit square centred on the origin,
 * drawn as a triangle strip. Its texture rows run top-down (t = 0 at the top edge), matching the
 * row order of decoded frames and uploaded bitmaps under a y-up projection.
 */
public final class ShapeGeometry {

    public enum Shape {
        RECTANGLE
    }

    private static final int SIZEOF_FLOAT = 4;

    /**
     * Strip order bottom-left, bottom-right, top-left, top-right yields the triangles (BL, BR, TL)
     * and (BR, TL, TR), which together cover the square.
     */
    private static final float[] RECTANGLE_COORDS = {
            -0.5f, -0.5f,   // bottom left
             0.5f, -0.5f,   // bottom right
            -0.5f,  0.5f,   // top left
             0.5f,  0.5f,   // top right
    };

    /**
     * One (s, t) pair per vertex, in the same order as RECTANGLE_COORDS.
     */
    private static final float[] RECTANGLE_TEX_COORDS = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };

    private final FloatBuffer vertexArray;
    private final FloatBuffer texCoordArray;
    private final int vertexCount;
    private final int coordsPerVertex = 2;
    private final Shape shape;

    public ShapeGeometry(Shape shape) {
        this.shape = shape;
        vertexArray = GlUtils.createFloatBuffer(RECTANGLE_COORDS);
        texCoordArray = GlUtils.createFloatBuffer(RECTANGLE_TEX_COORDS);
        // 8 floats at 2 per vertex gives 4 vertices.
        vertexCount = RECTANGLE_COORDS.length / coordsPerVertex;
    }

    FloatBuffer getVertexArray() {
        return vertexArray;
    }

    FloatBuffer getTexCoordArray() {
        return texCoordArray;
    }

    int getVertexCount() {
        return vertexCount;
    }

    int getCoordsPerVertex() {
        return coordsPerVertex;
    }

    /**
     * Bytes between consecutive vertices: 2 floats times 4 bytes is 8.
     */
    int getVertexStride() {
        return coordsPerVertex * SIZEOF_FLOAT;
    }

    int getTexCoordStride() {
        return 2 * SIZEOF_FLOAT;
    }

    @Override
    public String toString() {
        return "[ShapeGeometry: " + shape + "]";
    }
}
