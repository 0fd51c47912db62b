/*
 * Presents GL frames to an Android Surface through an EGL context and a window surface built on
 * it. bindWindow() makes the window current for drawing, and presentFrame() stamps the frame time
 * and swaps buffers. release() frees the window before the context it depends on, and nulls both
 * so that a repeated call does nothing.
 */
package app.media2;

import android.view.Surface;

import gl.EglCore;
import gl.WindowSurface;

public class SurfaceOutput implements FrameOutput {

    private EglCore eglCore;

    private WindowSurface windowSurface;

    public SurfaceOutput(Surface renderSurface) {
        eglCore = new EglCore(null, 1);
        windowSurface = new WindowSurface(eglCore, renderSurface, true);
    }

    @Override
    public void release() {
        if (windowSurface != null) {
            windowSurface.release();
            windowSurface = null;
        }
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
    }

    @Override
    public void bindContext() {
        eglCore.makeCurrent();
    }

    @Override
    public void bindWindow() {
        windowSurface.makeCurrent();
    }

    /**
     * Does nothing; the timestamp is applied in presentFrame() instead.
     */
    @Override
    public void setPresentationTime(long nsecs) {

    }

    @Override
    public boolean presentFrame(long nsecs) {
        windowSurface.setPresentationTime(nsecs);
        // Returns whether the buffer swap succeeded.
        return windowSurface.swapBuffers();
    }
}
