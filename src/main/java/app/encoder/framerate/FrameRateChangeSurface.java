package app.encoder.framerate;

import gl.EglCore;
import app.gles.FrameBuffer;
import gl.GlUtils;
import gl.Quad;
import app.gles.TextureRenderer;

import app.media2.FrameOutput;

import app.media4.AppLogger;

// Re-times input frames to a fixed output frame rate, writing the input frame closest to each output time.
public class FrameRateChangeSurface implements FrameOutput {
  final private FrameOutput outputSurface;
  final private Quad bufferInfo = new Quad();
  final private long frameIntervalNs; //Time between frames, in ns

  private EglCore frameQueue;
  private TextureRenderer frameRenderer;
  private FrameBuffer frameCounter;
  private long lastWrittenTime = Long.MIN_VALUE; //Last frame written to framebuffer
  private long nextFrameTime = Long.MIN_VALUE; //Next frame ready to be written to framebuffer

  public FrameRateChangeSurface(FrameOutput outputSurface, int width, int height, float frameRate) {
    AppLogger.debug("FrameRateChangeSurface", "constructor");

    this.outputSurface = outputSurface;
    // Output spacing in ns; at 30 fps this is 33,333,333.
    frameIntervalNs = Math.round(1000000000.0 / frameRate);

    AppLogger.debug("FrameRateChangeSurface", "constructor: Time between output frames: " + formatTime(frameIntervalNs));

    frameQueue = new EglCore(null, 1);
    frameRenderer = new TextureRenderer(bufferInfo);
    frameCounter = new FrameBuffer(width, height);
  }

  /**
   * The output window is bound for the draw and the present, then the context is bound again so
   * later drawing goes back through bindWindow.
   */
  private void writeFrame(long nanosecondsTime) {
    AppLogger.debug("FrameRateChangeSurface", "Write frame to encoder at " + formatTime(nanosecondsTime));
    //Render current frame buffer contents to encoder surface
    outputSurface.bindWindow();
    frameRenderer.drawFrame(/*texture*/ frameCounter.getTextureId(), GlUtils.IDENTITY_MATRIX);
    outputSurface.presentFrame(nanosecondsTime);
    outputSurface.bindContext();
  }

  //Time to milliseconds with 3 digit precision
  static private String formatTime(long timeNs) {
    // Worked example: 33,333,333 ns gives 33333.332 after /1000, rounds to 33333, and prints as
    // "33.333ms".
    return (float)Math.round(timeNs / 1000.0f) / 1000.0f + "ms";
  }

  @Override
  public void release() {
    // Each object is nulled after release, so a second call skips it. The EglCore is released
    // last, after the objects created after it.
    AppLogger.debug("FrameRateChangeSurface", "release");
    if (frameCounter != null) {
      frameCounter.release();
      frameCounter = null;
    }
    if (frameRenderer != null) {
      frameRenderer.release(false);
      frameRenderer = null;
    }
    if (frameQueue != null) {
      frameQueue.release();
      frameQueue = null;
    }
  }

  @Override
  public void bindContext() {
    outputSurface.bindContext();
  }

  @Override
  public void bindWindow() {
    outputSurface.bindWindow();
    // From here on, input frames are drawn into the framebuffer instead of the encoder surface, so
    // the previous input frame stays available until presentFrame.
    frameCounter.bind();
  }

  @Override
  public void setPresentationTime(long nanosecondsTime) {
    // Runs before the new input frame is drawn, while the framebuffer still holds the last input
    // frame. Output slots that the old frame is at least as close to are filled with it here.
    AppLogger.debug("FrameRateChangeSurface", "Going to write frame to framebuffer at " + formatTime(nanosecondsTime));

    //Set nextFrameTime from first available input frame
    if (nextFrameTime == Long.MIN_VALUE)
      nextFrameTime = nanosecondsTime;

    long nextWriteTime = nextFrameTime, lastWrittenTime = this.lastWrittenTime;

    //Iterate input frames
    while (nanosecondsTime > nextWriteTime) { //If this new input frame is after one we need to write next
      //We have a new frame. Write an old frame instead if it's closer
      long distanceToNewFrame = nanosecondsTime - nextWriteTime;
      long distanceToOldFrame = nextWriteTime - lastWrittenTime;
      // Example at 33.3ms spacing: last input at 30ms, slot at 33.3ms, new input at 40ms. The old
      // frame is 3.3ms away and the new one 6.7ms, so the old frame is written at 33.3ms.
      if (distanceToOldFrame <= distanceToNewFrame) { //Render old frame now
        writeFrame(nextFrameTime);
        nextFrameTime += frameIntervalNs;
        lastWrittenTime = this.lastWrittenTime;
        nextWriteTime = nextFrameTime;
      } else {
        // When the new frame is closer, presentFrame writes it for this slot once its time is
        // recorded.
        break;
      }
    }
  }

  @Override
  public boolean presentFrame(long nanosecondsTime) {
    AppLogger.debug("FrameRateChangeSurface", "Written frame to framebuffer at " + formatTime(nanosecondsTime));
    this.lastWrittenTime = nanosecondsTime; //Record this frame

    frameCounter.unbind();

    //Make sure all output presentation times have actually arrived
    while (lastWrittenTime >= nextFrameTime) {
      writeFrame(nextFrameTime);
      nextFrameTime += frameIntervalNs;
    }

    // Always reports success.
    return true;
  }
}
