/*
 * Runs FFmpeg jobs through an FFmpegController as blocking calls: each public method starts a
 * private worker thread, then waits on the shared lock until that worker's finished flag turns
 * true. Most workers pass themselves as the ProcessListener, so FFmpeg output lines drive
 * progress, and onComplete or onCancelled set success and call wakeWaiter; an exception from the
 * processor call in run() takes the same path with success false. Progress percentages go to the
 * listener installed by setCallback, and a CancellationException thrown by that listener makes the
 * worker cancel the running process. MergeResult carries the outcome and error text back to
 * callers.
 */
package app.ffmpeg;

import android.content.Context;
import android.os.Debug;
import android.text.TextUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CancellationException;

import logging.Logger2;
import app.videocompress.ProgressListener;

public class VideoEditor {
  /**
   * Read inside each worker callback rather than copied when a job starts; when null, progress
   * reports and listener-driven cancellation are skipped.
   */
  private ProgressListener listener;
  private FFmpegController processor;
  /**
   * One monitor per VideoEditor: every blocking method waits on it and wakeWaiter notifies it;
   * InfoThread also hands it to its InfoCallback.
   */
  private final Object lock = new Object();

  public VideoEditor(Context context) {
    // Obtained once per editor from BaseEditorProvider; the workers run their FFmpeg commands and
    // cancellations through it.
    processor = BaseEditorProvider.getInstance(context);
  }

  /**
   * Grabs one frame from source at timeMillis, scaled to fit 320x180, and writes it as an image to
   * destination; extractThumbnail blocks on its finished flag.
   */
  private class ExtractThumbnailThread extends Thread implements ProcessListener {
    Boolean success = false;
    /**
     * Volatile because the waiting caller reads it in its loop while this thread writes it; it
     * must turn true before wakeWaiter runs, or the woken caller would simply wait again.
     */
    volatile boolean finished = false;
    String errorMessage = "";
    private String destination;
    private String source;
    private int timeMillis;

    ExtractThumbnailThread(String str, String str2, int millis) {
      this.source = str;
      this.destination = str2;
      this.timeMillis = millis;
    }

    @Override
    public void run() {
      ProcessingOptions source = new ProcessingOptions(this.source);
      // Integer division truncates to whole seconds, so 2500 ms seeks to 2 s, not 2.5 s.
      source.setStartTime(timeMillis / 1000);
      // Keeps aspect with even sides: a 1920x1080 frame becomes 320x180, a 1080x1920 one 100x180.
      String scale = VideoFilters.scaleToFit(320, 180);
      source.setVideoFilter(scale);
      ProcessingOptions destination = new ProcessingOptions(this.destination);
      // Selects FFmpeg's image2 muxer so the output is written as a still image file.
      destination.setFormat("image2");
      try {
        // Passing this as the listener routes onOutput, onComplete and onCancelled back to this
        // thread object.
        processor.extractFrame(source, destination, this);
      } catch (Exception e) {
        Logger2.error("VideoEditor", "ExtractThumbnailThread: Exception", e);
        success = false;
        finished = true;
        wakeWaiter();
      }
    }

    @Override
    public void onCancelled() {
      this.errorMessage = "CancellationException";
      onComplete(999);
    }

    @Override
    public void onComplete(int i) {
      Logger2.info("VideoEditor", "ExtractThumbnailThread: processComplete: " + i);
      if (listener != null) {
        // A CancellationException from the final 100% report is recorded as an error, so a
        // listener that cancels at the very end turns the thumbnail into a failure.
        try {
          listener.onProgress(100);
        } catch (CancellationException e) {
          this.errorMessage = "CancellationException";
        }
      }
      // Success needs both an empty errorMessage and exit code 0; exit code 0 after a cancellation
      // at 100% still yields false.
      this.success = TextUtils.isEmpty(this.errorMessage) && i == 0;
      this.finished = true;
      wakeWaiter();
    }

    @Override
    public void onOutput(String line) {
      // TODO: we did not pass in the total duration of the file, so we can't
      // calculate a percent completion for this action yet.
      Logger2.info("VideoEditor", "ExtractThumbnailThread: shellOut: " + line);
    }
  }

  /**
   * Probes media metadata into the given ProcessingOptions; getInfo reads the finished and success
   * flags of the InfoCallback built here.
   */
  private class InfoThread extends Thread {
    private ProcessingOptions info;
    private InfoCallback result;

    InfoThread(ProcessingOptions ffmpegInfo) {
      this.info = ffmpegInfo;
      this.result = new InfoCallback(ffmpegInfo, lock);
    }

    public boolean succeeded() {
      // Reports InfoCallback's success flag; it is meaningful only once result.finished is true.
      return result != null && result.success;
    }

    @Override
    public void run() {
      try {
        processor.probeMedia(info, result);
      } catch (Exception e) {
        Logger2.error("VideoEditor", "GetInfoThread: Exception", e);
        result.success = false;
        result.finished = true;
        wakeWaiter();
      }
    }
  }

  /**
   * Turns a still image into a short video scaled to fit 1280x720 with even sides; progress is
   * measured against a fixed 3000 ms length.
   */
  private class ImageToVideoThread extends Thread implements ProcessListener {
    private final int durationMillis = 3000;
    /**
     * Last percentage sent to the listener, so repeated output lines with the same value are not
     * reported twice.
     */
    private int lastProgress = 0;
    Boolean success = false;
    volatile boolean finished = false;
    String errorMessage = "";
    private String imagePath;
    private String outputPath;

    ImageToVideoThread(String imagePath, String outputPath) {
      this.imagePath = imagePath;
      this.outputPath = outputPath;
    }

    @Override
    public void onCancelled() {
      this.errorMessage = "CancellationException";
      onComplete(999);
    }

    @Override
    public void onComplete(int i) {
      Logger2.info(
          "VideoEditor",
          "ImageToVideoThread: processComplete: " + i + ", " + this.errorMessage);
      if (listener != null) {
        listener.onProgress(100);
      }
      // Exit code 0 with no recorded error is the only success case; onCancelled's 999 always
      // fails.
      this.success = TextUtils.isEmpty(this.errorMessage) && i == 0;
      finished = true;
      wakeWaiter();
    }

    @Override
    public void onOutput(String line) {
      Logger2.info("VideoEditor", "ImageToVideoThread: shellOut: " + line);
      if (listener != null) {
        // The total is the same fixed 3000 ms, so a line with time=00:00:01.50 maps to 50%.
        int progress = VideoFilters.parseProgress(line, 3000);
        if (progress != -1 && progress != this.lastProgress) {
          try {
            listener.onProgress(progress);
          } catch (CancellationException e) {
            // The listener signals cancellation by throwing; the exception is absorbed here and
            // turned into a cancel request on the processor.
            processor.cancelRunningProcess();
          }
          this.lastProgress = progress;
        }
      }
    }

    @Override
    public void run() {
      ProcessingOptions source = new ProcessingOptions(this.imagePath);
      // Scale down to fit 1280x720 while keeping the output dimensions even.
      source.setVideoFilter(VideoFilters.scaleEvenToFit(1280, 720));
      ProcessingOptions destination = new ProcessingOptions(this.outputPath);
      try {
        processor.createStillVideo(source, destination, this);
      } catch (Exception e) {
        // If createStillVideo throws, failure is recorded and the caller woken; errorMessage stays
        // empty.
        Logger2.error("VideoEditor", "ImageToVideoThread: Exception", e);
        success = false;
        finished = true;
        wakeWaiter();
      }
    }
  }

  /**
   * Immutable outcome of a blocking merge or trim: errorMessage is empty on a non-zero exit code
   * or a thrown exception, and holds CancellationException or InterruptedException when those
   * ended the job or the wait.
   */
  public static class MergeResult {
    private final String errorMessage;
    private final boolean success;

    public MergeResult(boolean z, String str) {
      this.success = z;
      this.errorMessage = str;
    }

    public String getErrorMessage() {
      return this.errorMessage;
    }

    public boolean isSuccess() {
      return this.success;
    }
  }

  /**
   * Muxes one input's video with another file's audio into destination; duration, in milliseconds,
   * is the total progress is measured against.
   */
  private class MergeAudioVisualsThread extends Thread implements ProcessListener {
    private ProcessingOptions audioSource;
    private int duration;
    private ProcessingOptions destination;
    private int lastProgress = 0;
    private ProcessingOptions source;
    String errorMessage = "";
    Boolean success = false;
    volatile boolean finished = false;

    MergeAudioVisualsThread(String str, String str2, String str3, int duration) {
      this.source = new ProcessingOptions(str);
      this.destination = new ProcessingOptions(str2);
      this.audioSource = new ProcessingOptions(str3);
      this.duration = duration;
    }

    @Override
    public void onCancelled() {
      this.errorMessage = "CancellationException";
      onComplete(999);
    }

    @Override
    public void onComplete(int i) {
      Logger2.info("VideoEditor", "MergeAudioAndVisualsThread: processComplete: " + i);
      if (listener != null) {
        listener.onProgress(100);
      }
      boolean z = true;
      if (!TextUtils.isEmpty(this.errorMessage) || i != 0) {
        z = false;
      }
      this.success = z;
      finished = true;
      wakeWaiter();
    }

    @Override
    public void onOutput(String line) {
      Logger2.info("VideoEditor", "MergeAudioAndVisualsThread: shellOut: " + line);
      if (listener != null) {
        int progress = VideoFilters.parseProgress(line, duration);
        if (progress != -1 && progress != this.lastProgress) {
          // Heap figures are logged only when the percentage changes, so at most once per distinct
          // progress value.
          logHeapUsage();
          try {
            listener.onProgress(progress);
          } catch (CancellationException e) {
            processor.cancelRunningProcess();
          }
          this.lastProgress = progress;
        }
      }
    }

    @Override
    public void run() {
      try {
        // Argument order is video source, output, then audio source, matching the constructor's
        // str, str2, str3.
        processor.muxAudioVideo(this.source, this.destination, this.audioSource, this);
      } catch (Exception e) {
        Logger2.error("VideoEditor", "MergeAudioAndVisualsThread: Exception", e);
        this.success = false;
        finished = true;
        wakeWaiter();
      }
    }
  }

  /**
   * Hands the source list, audioFiles, output size and duration to concatAudioTracks, writing to
   * outputPath; duration in milliseconds is also the progress total.
   */
  private class MergeAudioThread extends Thread implements ProcessListener {
    private int duration;
    private int height;
    private int lastProgress = 0;
    private String outputPath;
    private List<String> audioFiles;
    private ArrayList<ProcessingOptions> sources;
    private int width;
    String errorMessage = "";
    Boolean success = false;
    volatile boolean finished = false;

    MergeAudioThread(ArrayList<ProcessingOptions> arrayList,
        List<String> audioFiles,
        String str,
        int duration,
        int width,
        int height) {
      this.sources = arrayList;
      this.audioFiles = audioFiles;
      this.outputPath = str;
      this.duration = duration;
      this.width = width;
      this.height = height;
    }

    @Override
    public void onCancelled() {
      this.errorMessage = "CancellationException";
      onComplete(999);
    }

    @Override
    public void onComplete(int i) {
      Logger2.info("VideoEditor", "MergeAudioThread: processComplete: " + i);
      if (listener != null) {
        listener.onProgress(100);
      }
      boolean z = true;
      if (!TextUtils.isEmpty(this.errorMessage) || i != 0) {
        z = false;
      }
      this.success = z;
      finished = true;
      wakeWaiter();
    }

    @Override
    public void onOutput(String line) {
      Logger2.info("VideoEditor", "MergeAudioThread: shellOut: " + line);
      if (listener != null) {
        // Same progress rule as the other workers: a line at half of duration reports 50,
        // unchanged values are skipped.
        int progress = VideoFilters.parseProgress(line, duration);
        if (progress != -1 && progress != this.lastProgress) {
          logHeapUsage();
          try {
            listener.onProgress(progress);
          } catch (CancellationException e) {
            processor.cancelRunningProcess();
          }
          this.lastProgress = progress;
        }
      }
    }

    @Override
    public void run() {
      ProcessingOptions destination = new ProcessingOptions(this.outputPath);
      try {
        processor.concatAudioTracks(
          this.sources,
          destination,
          0.4f,
          audioFiles,
          this.width,
          this.height,
          this.duration,
          this);
      } catch (Exception e) {
        Logger2.error("VideoEditor", "MergeAudioThread: Exception", e);
        this.success = false;
        finished = true;
        wakeWaiter();
      }
    }
  }

  /**
   * Builds one video from the source list via concatVideoTracks at width x height, optionally with
   * a bundled watermark image, a soundtrack, overlay text and rotation.
   */
  private class MergeVisualsThread extends Thread implements ProcessListener {
    private final Context context;
    private final int duration;
    private final int width;
    private final int height;
    private int lastProgress = 0;
    private final String outputPath;
    private final ArrayList<ProcessingOptions> sources;
    private final String soundtrack;
    private final boolean addWatermark;
    private final String overlayText;
    private final int rotation;
    String errorMessage = "";
    Boolean success = false;
    volatile boolean finished = false;

    MergeVisualsThread(
        Context context,
        ArrayList<ProcessingOptions> arrayList,
        String outputPath,
        int duration,
        String soundtrack,
        boolean addWatermark,
        int width,
        int height,
        String overlayText,
        int rotation) {
      this.context = context;
      this.sources = arrayList;
      this.outputPath = outputPath;
      this.duration = duration;
      this.soundtrack = soundtrack;
      this.addWatermark = addWatermark;
      this.width = width;
      this.height = height;
      this.overlayText = overlayText;
      this.rotation = rotation;
    }

    @Override
    public void onCancelled() {
      this.errorMessage = "CancellationException";
      onComplete(999);
    }

    @Override
    public void onComplete(int processComplete) {
      Logger2.info("VideoEditor", "MergeVisualsThread: processComplete: " + processComplete);
      if (listener != null) {
        listener.onProgress(100);
      }
      boolean z = true;
      if (!TextUtils.isEmpty(this.errorMessage) || processComplete != 0) {
        z = false;
      }
      success = z;
      finished = true;
      wakeWaiter();
    }

    @Override
    public void onOutput(String shellOut) {
      Logger2.info("VideoEditor", "MergeVisualsThread: shellOut: " + shellOut);
      if (listener != null) {
        int progress = VideoFilters.parseProgress(shellOut, duration);
        if (progress != -1 && progress != lastProgress) {
          logHeapUsage();
          try {
            listener.onProgress(progress);
          } catch (CancellationException ex) {
            processor.cancelRunningProcess();
          }
          lastProgress = progress;
        }
      }
    }

    @Override
    public void run() {
      ProcessingOptions destination = new ProcessingOptions(outputPath);
      // Stays null when no watermark is requested and is passed to concatVideoTracks as null.
      String watermarkPath = null;
      try {
        if (addWatermark) {
          // getWatermarkFile throws for any size other than 1280x720 or
          // 1920x1080.
          watermarkPath = getWatermarkFile(context, width, height).getAbsolutePath();
        }
        processor.concatVideoTracks(
            sources,
            destination,
            0.4f,
            watermarkPath,
            soundtrack,
            width,
            height,
            overlayText,
            rotation,
            this);
      } catch (Exception e) {
        Logger2.error("VideoEditor", "MergeVisualsThread: Exception", e);
        success = false;
        finished = true;
        wakeWaiter();
      }
    }
  }

  /**
   * Returns the app-private images directory from Context.getDir, which Android creates when
   * absent; mode 0 keeps it private to the app.
   */
  private static File getImagesDir(Context context) {
    File imagesDir = context.getDir("images", 0);
    if (!imagesDir.exists()) {
      imagesDir.mkdir();
    }
    return imagesDir;
  }

  public static VideoEditor create(Context context) {
    return new VideoEditor(context);
  }

  /**
   * Picks the stamp resource for exactly 1280x720 or 1920x1080 and copies it into the images
   * directory on first use; later calls return the existing file.
   */
  private File getWatermarkFile(Context context, int width, int height) {
    Logger2.info("VideoEditor", "getWatermarkFile");
    int id;
    String fileName;
    if (width == 1280 && height == 720) {
      id = DrawableIds.VIDEO_STAMP_720;
      fileName = "video_stamp_720.png";
    } else if (width == 1920 && height == 1080) {
      id = DrawableIds.VIDEO_STAMP_1080;
      fileName = "video_stamp_1080.png";
    } else {
      throw new RuntimeException(String.format(Locale.US,
        "Unknown watermark size: %dx%d", width, height));
    }
    File watermarkFile = new File(getImagesDir(context), fileName);
    // Existence is the only check, so a file already at this path is reused as-is.
    if (!watermarkFile.exists()) {
      MediaUtils.copyRawFile(context, id, watermarkFile);
    }
    return watermarkFile;
  }

  /**
   * Logs native heap and Java runtime memory in MB with two decimals; the merge workers call it on
   * each progress change.
   */
  private static void logHeapUsage() {
    Double allocated = Debug.getNativeHeapAllocatedSize() / 1048576.0D;
    Double available = Debug.getNativeHeapSize() / 1048576.0D;
    Double free = Debug.getNativeHeapFreeSize() / 1048576.0D;

    DecimalFormat df = new DecimalFormat();
    df.setMaximumFractionDigits(2);
    df.setMinimumFractionDigits(2);

    Logger2.info("VideoEditor", "logHeap: debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(available) + "MB (" + df.format(free) + "MB free)");
    // These use long division by 1048576 before formatting, so they print whole MB: 5,500,000
    // bytes shows as 5.00.
    Logger2.info("VideoEditor", "logHeap: debug.memory: allocated: "
        + df.format(Double.valueOf(Runtime.getRuntime().totalMemory() / 1048576L)) + "MB of "
        + df.format(Double.valueOf(Runtime.getRuntime().maxMemory() / 1048576L)) + "MB ("
        + df.format(Double.valueOf(Runtime.getRuntime().freeMemory() / 1048576L)) + "MB free)");
  }

  // Wakes the caller blocked in lock.wait() once a worker thread has finished.
  private void wakeWaiter() {
    synchronized (lock) {
      // notify wakes one waiting thread; its loop re-checks its own finished flag and waits again
      // if that flag is still false.
      lock.notify();
    }
  }

  /**
   * Blocks until the thumbnail job finishes; returns false on failure, cancellation or
   * interruption.
   */
  public boolean extractThumbnail(String source, String destination, int timeInMillis) {
    Logger2.info("VideoEditor", "extractThumbnail: src: " + source + ", dst: " + destination);
    ExtractThumbnailThread extractThumbnailThread =
        new ExtractThumbnailThread(source, destination, timeInMillis);
    extractThumbnailThread.start();
    try {
      synchronized (lock) {
        // Checking the flag while holding the lock means an early finish is not missed: wakeWaiter
        // cannot notify between this check and wait().
        while (!extractThumbnailThread.finished) {
          lock.wait();
        }
        return extractThumbnailThread.success;
      }
    } catch (InterruptedException e) {
      Logger2.error("VideoEditor", "extractThumbnail: InterruptedException", e);
      return false;
    }
  }

  /**
   * Fills ffmpegInfo through InfoThread and blocks until its InfoCallback reports finished;
   * returns the probe's success.
   */
  public boolean getInfo(ProcessingOptions ffmpegInfo) {
    Logger2.info("VideoEditor", "getInfo: src: " + ffmpegInfo.path);
    InfoThread infoThread = new InfoThread(ffmpegInfo);
    infoThread.start();
    try {
      synchronized (lock) {
        // The loop reads result.finished, the InfoCallback field that the catch path in
        // InfoThread.run also sets.
        while (!infoThread.result.finished) {
          lock.wait();
        }
        Logger2.info("VideoEditor", "getInfo: success: " + infoThread.succeeded());
        return infoThread.succeeded();
      }
    } catch (InterruptedException e) {
      Logger2.error("VideoEditor", "getInfo: InterruptedException", e);
      return false;
    }
  }

  // Purpose: Create a video.
  // Takes an image file and creates a video with a default length from it
  public boolean imageToVideo(String source, String destination) {
    Logger2.info("VideoEditor", "imageToVideo: src: " + source + ", dst: " + destination);
    ImageToVideoThread imageToVideoThread = new ImageToVideoThread(source, destination);
    // Blocks until the still-video job ends; false also covers interruption of this wait.
    imageToVideoThread.start();
    try {
      synchronized (lock) {
        while (!imageToVideoThread.finished) {
          lock.wait();
        }
        return imageToVideoThread.success;
      }
    } catch (InterruptedException e) {
      Logger2.error("VideoEditor", "imageToVideo: InterruptedException", e);
      return false;
    }
  }

  // Purpose: The user wants to replace the sound track of a video.
  //
  // Given a video input source, and new audio input source, create a
  // new file that combines the video stream from one file with the audio
  // stream from the other file.
  public MergeResult mergeAudioAndVisuals(String source, String destination, String audioSource, int duration) {
    // Starts the mux worker and blocks; duration is in milliseconds and only scales progress.
    MergeAudioVisualsThread mergeAudioVisualsThread = new MergeAudioVisualsThread(source, destination, audioSource, duration);
    mergeAudioVisualsThread.start();
    try {
      synchronized (lock) {
        while (!mergeAudioVisualsThread.finished) {
          lock.wait();
        }
        // booleanValue unboxes the worker's Boolean, which starts false and is only assigned plain
        // booleans, so it is never null here.
        return new MergeResult(mergeAudioVisualsThread.success.booleanValue(), mergeAudioVisualsThread.errorMessage);
      }
    } catch (InterruptedException e) {
      Logger2.error("VideoEditor", "mergeAudioAndVisuals: InterruptedException", e);
      return new MergeResult(false, "InterruptedException");
    }
  }

  // Purpose: Create one long audio track from a list of input tracks.
  public MergeResult mergeMovieAudio(ArrayList<ProcessingOptions> arrayList, List<String> audioFiles, String outputPath, int duration, int width, int height) {
    // Logs each input's path, duration and frame rate before the job starts; an empty list logs
    // nothing here.
    Iterator<ProcessingOptions> it = arrayList.iterator();
    while (it.hasNext()) {
      ProcessingOptions ffmpegInfo = it.next();
      Logger2.info("VideoEditor", "mergeMovieAudio: src: " + ffmpegInfo.path + ", " + ffmpegInfo.getDuration() + ", " + ffmpegInfo.getFrameRate());
    }
    Logger2.info("VideoEditor", "mergeMovieAudio: dst: " + outputPath);
    // Width and height are handed through to concatAudioTracks unchanged.
    MergeAudioThread mergeAudioThread = new MergeAudioThread(arrayList, audioFiles, outputPath, duration, width, height);
    mergeAudioThread.start();
    try {
      synchronized (lock) {
        while (!mergeAudioThread.finished) {
          lock.wait();
        }
        return new MergeResult(mergeAudioThread.success.booleanValue(), mergeAudioThread.errorMessage);
      }
    } catch (InterruptedException e) {
      Logger2.error("VideoEditor", "mergeMovieAudio: InterruptedException", e);
      return new MergeResult(false, "InterruptedException");
    }
  }

  // Purpose: Create one long video track from a list of input video tracks.
  public MergeResult mergeMovieVisuals(
      Context context,
      ArrayList<ProcessingOptions> arrayList,
      String outputPath,
      int duration,
      String soundtrack,
      boolean addWatermark,
      int width,
      int height,
      String overlayText,
      int rotation) {
    // Same per-input logging as mergeMovieAudio.
    Iterator<ProcessingOptions> it = arrayList.iterator();
    while (it.hasNext()) {
      ProcessingOptions ffmpegInfo = it.next();
      Logger2.info("VideoEditor", "mergeMovieVisuals: src: " + ffmpegInfo.path + ", " + ffmpegInfo.getDuration() + ", " + ffmpegInfo.getFrameRate());
    }
    Logger2.info("VideoEditor", "mergeMovieVisuals: dst: " + outputPath);
    MergeVisualsThread mergeVisualsThread =
        new MergeVisualsThread(
            context,
            arrayList,
            outputPath,
            duration,
            soundtrack,
            addWatermark,
            width,
            height,
            overlayText,
            rotation);
    // context is used only for the watermark lookup inside the worker.
    mergeVisualsThread.start();
    try {
      synchronized (lock) {
        while (!mergeVisualsThread.finished) {
          lock.wait();
        }
        return new MergeResult(mergeVisualsThread.success.booleanValue(), mergeVisualsThread.errorMessage);
      }
    } catch (InterruptedException e) {
      Logger2.error("VideoEditor", "mergeMovieVisuals: InterruptedException", e);
      return new MergeResult(false, "InterruptedException");
    }
  }

  /**
   * Installs, or with null removes, the listener that every worker of this editor uses for
   * progress and cancellation.
   */
  public void setCallback(ProgressListener progressListener) {
    listener = progressListener;
  }
}
