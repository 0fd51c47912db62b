/*
 * Receives video frames on a Surface backed by a SurfaceTexture and draws each one, scaled to fit,
 * centred and rotated, into the output size through an orthographic projection. The constructor
 * sets up the texture, the surface and the draw layout. For each frame, onFrameAvailable sets a
 * flag that awaitFrame waits for, clears and follows with updateTexImage, after which drawFrame
 * renders the frame.
 */
package app.media2;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.Surface;

import gl.GlUtils;
import gl.ShapeGeometry;
import gl.TextureProgram;
import app.gl.TextureRenderer;
import app.media4.AppLogger;
import app.videocompress.CompressionException;
import stubs.EncodeOptions;
import stubs.Stub;

import java.util.Locale;

class OutputSurface implements SurfaceTexture.OnFrameAvailableListener {
     private final int inputWidth;
     private final int inputHeight;
     private final int rotation;
     private final int outputWidth;
     private final int outputHeight;
     private final ErrorCallback errorHandler;
     private SurfaceTexture surfaceTexture;
     private Surface surface;
     private boolean frameAvailable;
     /**
      * Filled in the constructor so drawing coordinates run from 0 to outputWidth and from 0 to
      * outputHeight.
      */
     private float[] transformMatrix = new float[16];
     private final TextureRenderer textureRenderer = new TextureRenderer();
     private final ShapeGeometry rectangleDrawable = new ShapeGeometry(ShapeGeometry.Shape.RECTANGLE);
     private final TextureProgram drawer = new TextureProgram(rectangleDrawable);
     private final Stub overlay;
     private final Object frameLock = new Object();
     
     OutputSurface(final int inputWidth, final int inputHeight, final int rotation, final EncodeOptions options, final int outputWidth, final int outputHeight, final ErrorCallback errorHandler) {
         AppLogger.debug("OutputSurface", String.format(Locale.US, "constructor: input: %dx%d, output: %dx%d", inputWidth, inputHeight, outputWidth, outputHeight));
         this.inputWidth = inputWidth;
         this.inputHeight = inputHeight;
         this.rotation = rotation;
         this.outputWidth = outputWidth;
         this.outputHeight = outputHeight;
         this.errorHandler = errorHandler;
         final int texture = textureRenderer.createTexture();
         AppLogger.debug("OutputSurface", "textureID=" + texture);
         this.surfaceTexture = new SurfaceTexture(texture);
         this.drawer.setTexture(texture);
         Matrix.orthoM(this.transformMatrix, 0, 0.0f, (float)outputWidth, 0.0f, (float)outputHeight, -1.0f, 1.0f);
         this.overlay = null;
         applyLayout();
         this.surfaceTexture.setOnFrameAvailableListener(this);
         this.surface = new Surface(this.surfaceTexture);
     }

    /**
     * Scales the input to fit inside the output while keeping its aspect ratio, then centres it:
     * 1920x1080 into 1280x720 gives k 0.667 and 1280x720, while 1080x1920 into 1280x720 gives k
     * 0.375 and 405x720.
     */
    private void applyLayout() {
         final float k = Math.min(outputWidth / (float)inputWidth, outputHeight / (float)inputHeight);
         final int widthScaled = Math.round(inputWidth * k);
         final int heightScaled = Math.round(inputHeight * k);
         final float translateX = outputWidth / 2.0f;
         final float translateY = outputHeight / 2.0f;
         switch (rotation) {
             // Any other rotation value leaves size and rotation unset, and only the centring
             // below applies.
             default: {
                 break;
             }
             case 0: {
                 drawer.setSize(widthScaled, heightScaled);
                 break;
             }
             case 180: {
                 drawer.setSize(widthScaled, heightScaled);
                 drawer.setRotation(180.0f);
                 break;
             }
             // For 90 and 270 the scaled width and height are swapped before rotating, because a
             // quarter turn exchanges the axes.
             case 90: {
                 drawer.setSize(heightScaled, widthScaled);
                 drawer.setRotation(270.0f);
                 break;
             }
             case 270: {
                 drawer.setSize(heightScaled, widthScaled);
                 drawer.setRotation(90.0f);
                 break;
             }
         }
         drawer.setTranslation(translateX, translateY);
         if (overlay != null) {
             overlay.resize(outputWidth, outputHeight);
         }
     }

     /**
      * Waits until onFrameAvailable has flagged a frame, then clears the flag and latches the
      * frame into the texture. One 500 ms wait that ends without a frame reports a timeout and
      * leaves the loop, while an interrupt is reported and the wait repeats; updateTexImage still
      * runs after a timeout.
      */
     void awaitFrame() {
         synchronized (frameLock) {
             while (!frameAvailable) {
                 try {
                     frameLock.wait(500L);
                     if (!frameAvailable) {
                         errorHandler.onError(new CompressionException("Surface frame wait timed out"));
                         break;
                     }
                 }
                 catch (InterruptedException e) {
                     errorHandler.onError(e);
                 }
             }
             // Clearing the flag here lets the next onFrameAvailable be accepted.
             frameAvailable = false;
         }
         GlUtils.checkGlError("before updateTexImage");
         surfaceTexture.updateTexImage();
     }

     /**
      * Sets opaque black as the clear colour, clears, then draws the textured rectangle with the
      * projection; call it after awaitFrame so the texture holds the new frame.
      */
     void drawFrame() {
         GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
         GLES20.glClear(16384);
         this.drawer.draw(this.textureRenderer, this.transformMatrix);
         if (this.overlay != null) {
             this.overlay.draw();
         }
     }

     Surface getSurface() {
         return surface;
     }

     /**
      * The Surface is released before the SurfaceTexture it was built on.
      */
     public void release() {
         if (surface != null) {
             surface.release();
             surface = null;
         }
         if (surfaceTexture != null) {
             AppLogger.debug("OutputSurface", "release: releasing SurfaceTexture");
             surfaceTexture.release();
             surfaceTexture = null;
         }
     }

     @Override
     public void onFrameAvailable(final SurfaceTexture surfaceTexture) {
         AppLogger.debug("OutputSurface", "new frame available");
         synchronized (frameLock) {
             // A frame that arrives before awaitFrame has consumed the previous one is reported
             // and not signalled again.
             if (frameAvailable) {
                 errorHandler.onError(new CompressionException("Going to drop frame"));
                 return;
             }
             frameAvailable = true;
             frameLock.notifyAll();
         }
     }
}
