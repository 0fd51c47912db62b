/*
 * Trims and re-encodes one input to H.264 video and AAC audio through an FFmpegController as a
 * blocking call. Builder fills unset options with sentinels (-1, 0 or empty) that runTrim skips,
 * then trim() starts runTrim on a new thread and waits on lock until finished is set. This object
 * is its own ProcessListener: onOutput converts FFmpeg progress against duration, and onComplete,
 * onCancelled or an exception in runTrim record success and call wakeWaiter. The progress listener
 * is held through a WeakReference, so it can be collected while a job runs and is then skipped.
 */
package app.ffmpeg;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.CancellationException;

import logging.Logger2;
import app.videocompress.ProgressListener;

public class VideoTrimAndCompress implements ProcessListener {
  private final int startMillis;
  private final int endMillis;
  private final String inputPath;
  private final float volume;
  private final int height;
  private final int width;
  private final String options;
  private final int frameRate;
  private final String outputPath;
  private final FFmpegController processor;
  private final Object lock = new Object();
  /**
   * Milliseconds, used only as the progress total; 0 when the builder could not derive it.
   */
  private final int duration;
  private int lastProgress = 0;
  private Boolean success = false;
  private String errorMessage = "";
  private boolean finished = false;
  /**
   * Weak so this job does not keep the listener alive; each callback re-reads it and may find
   * null.
   */
  private final WeakReference<ProgressListener> callbackRef;

  /**
   * Builder.build passes, in order: source, destination, width, height, extra options, volume,
   * start ms, end ms, duration ms, frame rate, listener.
   */
  VideoTrimAndCompress(Context context,
      String str,
      String str2,
      int i,
      int i2,
      String str3,
      float f,
      int i3,
      int i4,
      int i5,
      int i6,
      ProgressListener progressListener) {
    Logger2.info("VideoTrimAndCompress", String.format("VideoTrimAndCompress: src: %s, dst: %s", str, str2));
    this.processor = BaseEditorProvider.getInstance(context);
    this.inputPath = str;
    outputPath = str2;
    this.width = i;
    this.height = i2;
    options = str3;
    volume = f;
    startMillis = i3;
    this.endMillis = i4;
    this.duration = i5;
    frameRate = i6;
    this.callbackRef = new WeakReference<>(progressListener);
  }

  /**
   * Unlike VideoEditor, finished is set inside the lock here, so the waiter in trim() sees it when
   * it re-checks after notify.
   */
  private void wakeWaiter() {
    synchronized (this.lock) {
      this.finished = true;
      this.lock.notify();
    }
  }

  @Override
  public void onCancelled() {
    this.errorMessage = "CancellationException";
    // Routed through onComplete with 999 and an error text, so success is false and the waiter is
    // woken.
    onComplete(999);
  }

  @Override
  public void onComplete(int i) {
    Logger2.info("VideoTrimAndCompress", "VideoTrimAndCompress: processComplete: " + i + ", " + this.errorMessage);
    ProgressListener progressListener = this.callbackRef.get();
    if (progressListener != null) {
      progressListener.onProgress(100);
    }
    boolean z = true;
    if (!TextUtils.isEmpty(this.errorMessage) || i != 0) {
      z = false;
    }
    this.success = z;
    wakeWaiter();
  }

  @Override
  public void onOutput(String line) {
    Logger2.info("VideoTrimAndCompress", "VideoTrimAndCompress: shellOut: " + line);
    ProgressListener progressListener = this.callbackRef.get();
    if (progressListener != null) {
      int progress = VideoFilters.parseProgress(line, this.duration);
      // Reports only changed percentages; a listener that throws CancellationException triggers
      // cancelRunningProcess instead.
      if (progress != -1 && progress != this.lastProgress) {
        try {
          progressListener.onProgress(progress);
        } catch (CancellationException e) {
          this.processor.cancelRunningProcess();
        }
        this.lastProgress = progress;
      }
    } else {
      Logger2.info("VideoTrimAndCompress", "VideoTrimAndCompress: shellOut: mCallback==null");
    }
  }

  public void runTrim() {
    ProcessingOptions source = new ProcessingOptions(this.inputPath);
    int startMillis = this.startMillis;
    // Only a positive start seeks; the builder's -1 and an explicit 0 both leave the start alone.
    if (startMillis > 0) {
      source.setStartTime(((float) startMillis) / 1000.0f);
    }
    int startMillis2 = this.startMillis;
    // A length is set only with a known start and positive end: setTrim(2000, 7000) gives start
    // 2.0 s and length 5.0 s, setTrim(0, 4000) a 4.0 s length from the beginning.
    if (startMillis2 >= 0 && this.endMillis > 0) {
      source.setDuration(((float) (this.endMillis - startMillis2)) / 1000.0f);
    }
    int i = this.width;
    if (i > 0) {
      int i2 = this.height;
      if (i2 > 0) {
        // Both sides must be positive; scaleAndPad fits the frame inside and pads to exactly width
        // x height.
        source.setVideoFilter(VideoFilters.scaleAndPad(i, i2));
      }
    }
    if (this.frameRate > 0) {
      source.setFrameRate(this.frameRate);
    }
    // Video and audio codecs are fixed, so the output is re-encoded even with no trim or size
    // given.
    source.setVideoCodec("libx264");
    source.setPreset("faster");
    if (!TextUtils.isEmpty(this.options)) {
      source.setOptions(this.options);
    }
    // Volume is applied only above zero; -1 from clearVolume or the builder default leaves it
    // unchanged, and setVolume(0) is ignored too.
    if (this.volume > 0.0f) {
      source.setVolume(this.volume);
    }
    source.setAudioCodec("aac");
    try {
      // This object is the listener, so output and completion come back to onOutput and
      // onComplete.
      this.processor.transcode(source, true, this.outputPath, this);
    } catch (Exception e) {
      // If transcode throws, failure is recorded and wakeWaiter releases trim(); errorMessage
      // keeps its earlier value.
      Logger2.error("VideoTrimAndCompress", "VideoTrimAndCompress: Exception", e);
      this.success = false;
      wakeWaiter();
    }
  }

  /**
   * Blocking: starts runTrim on a fresh thread and waits for finished; on interruption it returns
   * a failed result while the worker keeps running.
   */
  public VideoEditor.MergeResult trim() throws IOException {
    // Reset before starting the worker so the wait loop blocks until this run calls wakeWaiter.
    this.finished = false;
    new Thread() {
      @Override
      public void run() {
        VideoTrimAndCompress.this.runTrim();
      }
    }.start();
    try {
      synchronized (this.lock) {
        while (!this.finished) {
          this.lock.wait();
        }
        return new VideoEditor.MergeResult(this.success.booleanValue(), this.errorMessage);
      }
    } catch (InterruptedException e) {
      Logger2.error("VideoTrimAndCompress", "trim: InterruptedException", e);
      return new VideoEditor.MergeResult(false, "InterruptedException");
    }
  }

  /**
   * Collects optional settings; build() requires source and destination and fills every unset
   * value with a sentinel.
   */
  public static final class Builder {
    private ProgressListener callback;
    private final Context context;
    private Integer duration;
    private Integer endMillis;
    private Integer frameRate;
    private Integer height;
    private String destination;
    private String options;
    private String source;
    private Integer startMillis;
    private Float volume;
    private Integer width;

    public Builder(Context context) {
      this.context = context;
    }

    public VideoTrimAndCompress build() {
      String str = "";
      // Source is checked first, so a builder missing both throws the source error.
      if (!TextUtils.isEmpty(this.source)) {
        if (TextUtils.isEmpty(this.destination)) {
          throw new RuntimeException("Destination must be given");
        }
        // Defaults are written back into the builder's own fields, so a later build reuses them.
        if (this.width == null) {
          this.width = -1;
        }
        if (this.height == null) {
          this.height = -1;
        }
        if (this.options == null) {
          this.options = str;
        }
        if (this.volume == null) {
          this.volume = -1.0f;
        }
        if (this.startMillis == null) {
          this.startMillis = -1;
        }
        if (this.endMillis == null) {
          this.endMillis = -1;
        }
        // Derived only when both trim ends are set: setTrim(2000, 7000) gives 5000 ms, otherwise
        // 0; an explicit setDuration value is kept.
        if (this.duration == null) {
          if (this.startMillis == -1 || this.endMillis == -1) {
            this.duration = 0;
          } else {
            this.duration = this.endMillis - this.startMillis;
          }
        }
        if (this.frameRate == null) {
          this.frameRate = 0;
        }
        return new VideoTrimAndCompress(this.context,
            this.source,
            this.destination,
            this.width.intValue(),
            this.height.intValue(),
            this.options,
            this.volume.floatValue(),
            this.startMillis.intValue(),
            this.endMillis.intValue(),
            this.duration.intValue(),
            this.frameRate.intValue(),
            this.callback);
      }
      throw new RuntimeException("Source must be given");
    }

    public VideoTrimAndCompress.Builder setFrameRate(int i) {
      this.frameRate = i;
      return this;
    }

    public VideoTrimAndCompress.Builder setDestination(File file) {
      this.destination = file.getAbsolutePath();
      return this;
    }

    public VideoTrimAndCompress.Builder setDestinationPath(String str) {
      this.destination = str;
      return this;
    }

    public VideoTrimAndCompress.Builder setDuration(int i) {
      this.duration = i;
      return this;
    }

    public VideoTrimAndCompress.Builder setCallback(ProgressListener progressListener) {
      this.callback = progressListener;
      return this;
    }

    /**
     * Restores the -1 sentinels so runTrim skips scaling.
     */
    public VideoTrimAndCompress.Builder clearSize() {
      this.height = -1;
      this.width = -1;
      return this;
    }

    /**
     * -1 makes runTrim leave volume untouched.
     */
    public VideoTrimAndCompress.Builder clearVolume() {
      this.volume = -1.0f;
      return this;
    }

    public VideoTrimAndCompress.Builder setSize(int i, int i2) {
      this.width = i;
      this.height = i2;
      return this;
    }

    public VideoTrimAndCompress.Builder setSource(File file) {
      this.source = file.getAbsolutePath();
      return this;
    }

    public VideoTrimAndCompress.Builder setSourcePath(String str) {
      this.source = str;
      return this;
    }

    /**
     * Milliseconds; also feeds the derived duration in build.
     */
    public VideoTrimAndCompress.Builder setTrim(int i, int i2) {
      this.startMillis = i;
      this.endMillis = i2;
      return this;
    }

    public VideoTrimAndCompress.Builder setVolume(float f) {
      this.volume = f;
      return this;
    }
  }
}
