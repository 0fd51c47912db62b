/*
 * Implementations get the output size through resize and paint in draw.
 */
package stubs;

/** Something drawn over each output frame, sized to the output. */
public interface Stub {

    void resize(int width, int height);

    void draw();
}
