/*
 * Holds the output size and rotation in separate volatile fields, so each read sees the latest
 * write of that field. The three values are not updated together as one unit.
 */
package render;

/**
 * Output geometry shared between the player fragment and the GL filters: the size of the area the
 * video is drawn into and the rotation applied to it. Written on the main thread, read on the GL
 * thread.
 */
public class GlRenderer {

    private volatile RenderMode rotation;
    private volatile int width;
    private volatile int height;

    public GlRenderer(RenderMode rotation) {
        this.rotation = rotation;
    }

    /**
     * Width is written before height, so a GL-thread reader running between the two writes sees
     * the new width with the old height.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setRotation(RenderMode rotation) {
        this.rotation = rotation;
    }

    public RenderMode getRotation() {
        return rotation;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
