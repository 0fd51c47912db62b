/*
 * Turns a highlight source video into an MP4 in the app's local video folder, with size, frame
 * rate and bitrate chosen by the Quality tier. edit drives each run: it reuses an existing
 * non-empty output, otherwise probes the source, derives a target size and frame rate, and then
 * either copies the source or encodes it. Encoding tries the VideoCompressor path first and the
 * ffmpeg VideoTrimAndCompress path second. The value -1 for width, height or frame rate flows
 * through these steps and means no explicit size or rate is set. Progress and the final outcome
 * reach the caller through one EditListener, and every result is checked with MediaUtils before it
 * is returned.
 */
package highlight.editor;

import android.content.Context;
import android.net.Uri;

import com.google.common.io.Files;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cytevo.android.api.crash.CrashReportTask;

import analytics2.Analytics;
import app.ffmpeg.MediaUtils;
import app.ffmpeg.ProcessingOptions;
import app.ffmpeg.VideoEditor;
import app.ffmpeg.VideoTrimAndCompress;
import app.videocompress.CompressionException;
import app.videocompress.MediaClip;
import app.videocompress.VideoCompressor;
import format.DefaultFormatStrategy;
import upload.InputProbe;
import upload.StringRes;
import upload.UploadSafety;
import logging.Logger2;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.CancellationException;

public class HighlightEditor {
    private static final String TAG = "HighlightEditor";

    private final Context context;
    private final Quality quality;
    /**
     * Last percentage forwarded by the ffmpeg progress path. It is shared across all calls on this
     * instance and lets repeated values be dropped.
     */
    private int lastProgress = 0;

    public HighlightEditor(Context context, Quality quality) {
        this.context = context;
        this.quality = quality;
    }

    /**
     * MAX and HIGH return -1, meaning the source rate is kept. MEDIUM caps anything above 30: a
     * 59.94 fps source gives 30, while a 25 fps source gives -1.
     */
    private float targetFrameRate(float srcFrameRate) {
        switch (quality) {
            case MAX:
            case HIGH:
                return -1.0f;
            case MEDIUM:
                return srcFrameRate > 30f ? 30.0f : -1.0f;
            default:
                throw new RuntimeException("Unknown quality");
        }
    }

    /**
     * longSide and shortSide are taken before the swap, so rotation does not change them. Only the
     * portrait test sees the displayed orientation. Under MEDIUM, 1920x1080 rotated 90 becomes
     * 1080x1920; longSide 1920 exceeds 1280, so the result is 720x1280. A 1280x720 source returns
     * {-1,-1}, and so does an unprobed -1x-1 size, so MEDIUM never upscales.
     */
    private int[] calculateOutputSize(int width, int height, int orientation) {
        int longSide = Math.max(width, height);
        int shortSide = Math.min(width, height);
        boolean swap = (orientation == 90 || orientation == 270);
        if (swap) {
            int tmp = width;
            width = height;
            height = tmp;
        }
        Logger2.info(TAG, "calculateOutputSize: longest x shortest: " + longSide + "x" + shortSide);
        switch (quality) {
            case MAX:
            case HIGH:
                return new int[]{-1, -1};
            case MEDIUM:
                //No upscaling & scale to 720
                if (longSide > 1280 || shortSide > 720) {
                    if (height > width) {// Portrait
                        Logger2.info(TAG, "calculateOutputSize: Portrait: " + width + "x" + height);
                        return new int[]{720, 1280};
                    } else {
                        Logger2.info(TAG, "calculateOutputSize: Landscape: " + width + "x" + height);
                        return new int[]{1280, 720};
                    }
                } else {
                    return new int[]{-1, -1};
                }
            default:
                throw new RuntimeException("Unknown quality");
        }
    }

    /**
     * Runs the ffmpeg trim-and-compress path and records exactly one analytics outcome. An
     * IOException becomes a failed MergeResult that carries the exception message. A failed result
     * whose message is exactly "CancellationException" counts as a cancellation, and
     * tryMediaCodecWithFallback relies on that string to rethrow.
     */
    private VideoEditor.MergeResult ffmpegFallback(
            final File src,
            final File dest,
            int startTimeSec,
            int endTimeSec,
            int x,
            int y,
            float fps,
            final EditListener listener
    ) {
        Analytics.getInstance(context).trackEvent(context.getString(StringRes.analytics_category_high_editor),
                context.getString(StringRes.analytics_action_ffmpeg_fallback));
        Logger2.info(TAG, "ffmpegFallback");
        VideoTrimAndCompress.Builder videoTrimAndCompressorBuilder = new VideoTrimAndCompress.Builder(context)
                .setSource(src)
                .setDestination(dest)
                .setTrim(startTimeSec, endTimeSec)
                .setCallback(percent -> onProgressUpdate(listener, percent));
        if (x == -1 && y == -1) {
            videoTrimAndCompressorBuilder.clearSize();
        } else {
            videoTrimAndCompressorBuilder.setSize(x, y);
        }
        if (fps == -1.0f) {
            videoTrimAndCompressorBuilder.clearVolume();
        } else {
            videoTrimAndCompressorBuilder.setFrameRate(Math.round(fps));
        }
        switch (quality) {
            case MAX:
                break;
            case HIGH:
                videoTrimAndCompressorBuilder.setFrameRate(26);
                break;
            case MEDIUM:
                videoTrimAndCompressorBuilder.setFrameRate(28);
                break;
            default:
                throw new RuntimeException("Unknown quality");
        }
        VideoEditor.MergeResult result;
        try {
            result = videoTrimAndCompressorBuilder.build().trim();
        } catch (IOException e) {
            Logger2.error(TAG, "ffmpegFallback: IOException", e);
            result = new VideoEditor.MergeResult(false, e.getMessage());
        }
        if (result.isSuccess()) {
            Analytics.getInstance(context).trackEvent(context.getString(StringRes.analytics_category_high_editor),
                    context.getString(StringRes.analytics_action_ffmpeg_faststart_success));
        } else if (!result.getErrorMessage().equals("CancellationException")) {
            Analytics.getInstance(context).trackEvent(context.getString(StringRes.analytics_category_high_editor),
                    context.getString(StringRes.analytics_action_ffmpeg_faststart_failure));
        } else { //Cancelled
            Analytics.getInstance(context).trackEvent(context.getString(StringRes.analytics_category_high_editor),
                    context.getString(StringRes.analytics_action_ffmpeg_cancelled));
        }
        return result;
    }

    /**
     * If the copy fails, dest is deleted so a partial copy cannot pass the non-empty check in
     * edit, which then reports the failure.
     */
    private void copyOriginal(File src, File dest) {
        Logger2.info(TAG, "justCopyOriginal");
        try {
            Files.copy(src, dest);
        } catch (IOException e) {
            Logger2.warn(TAG, "justCopyOriginal: IOException", e);
            dest.delete();
        }
    }

    /**
     * Values above 100 are clamped, and only changes reach the listener. On a fresh instance,
     * inputs 40, 40, 105 arrive as 40 and then 100.
     */
    private void onProgressUpdate(EditListener listener, int percent) {
        Logger2.info(TAG, "ffmpegFallback: onProgressUpdate: " + percent);
        if (percent > 100) percent = 100;
        if (lastProgress != percent) {
            listener.onProgress(percent);
            lastProgress = percent;
        }
    }

    /**
     * The order matters. The upload safety check gates MediaCodec, and a MediaCodec success ends
     * the run. Failing that, a file that needs no re-encode is copied as is, and only then is
     * ffmpeg tried. A CancellationException from tryMediaCodec is not caught here and passes
     * straight up to edit.
     */
    private void tryMediaCodecWithFallback(
            File src,
            File dest,
            boolean onAssumptionHasToReencode,
            int startTimeSec,
            int endTimeSec,
            int x,
            int y,
            float fps,
            EditListener listener
    ) {
        Logger2.info(TAG, "tryMediaCodecWithFFmpegFallback");

        boolean mediaCodecSuccess = false;
        boolean safeFile = UploadSafety.checkUploadSafety(context, src.getAbsolutePath()).isSafe();

        // An unsafe file skips MediaCodec entirely but can still be copied or sent to ffmpeg.
        if (safeFile &&
                tryMediaCodec(
                        src, dest, onAssumptionHasToReencode, startTimeSec, endTimeSec, x, y, fps, listener
                )
        ) {
            mediaCodecSuccess = true;
        }

        if (mediaCodecSuccess) {
            return;
        }

        if (!onAssumptionHasToReencode) {
            copyOriginal(src, dest);
            return;
        }

        VideoEditor.MergeResult result = ffmpegFallback(src, dest, startTimeSec, endTimeSec, x, y, fps, listener);
        // A failed ffmpeg run leaves no output file, so the existence check in edit turns it into
        // onFailed. A cancellation is rethrown instead, so edit returns null without calling
        // onFailed.
        if (!result.isSuccess()) {
            dest.delete();
            if (result.getErrorMessage().equals("CancellationException")) {
                throw new CancellationException("Was cancelled");
            }
        }
    }

    /**
     * Returns true only when encodeOnThread returns normally. CompressionException and any other
     * exception return false so the caller can fall back; other exceptions are also sent to
     * Crashlytics and to a crash report. CancellationException is rethrown rather than turned into
     * false.
     */
    private boolean tryMediaCodec(
            File src,
            File dest,
            boolean mustReencode,
            int startTimeSec,
            int endTimeSec,
            int x,
            int y,
            float fps,
            EditListener listener
    ) {
        Logger2.info(TAG, "tryMediaCodec");
        Analytics.getInstance(context).trackEvent(context.getString(StringRes.analytics_category_high_editor),
                context.getString(StringRes.analytics_action_try_mediacodec));
        //Quality, Frame Rate
        DefaultFormatStrategy.Builder defaultFormatStrategyBuilder = new DefaultFormatStrategy.Builder();
        if (x == -1 && y == -1) {
            defaultFormatStrategyBuilder.autoSize();
        } else {
            defaultFormatStrategyBuilder.size(x, y);
        }
        if (fps == -1.0f) {
            defaultFormatStrategyBuilder.defaultFrameRate();
        } else {
            defaultFormatStrategyBuilder.frameRate(Math.round(fps));
        }
        // Each tier selects a different bitrate setting, and an unlisted tier throws before any
        // encoding starts.
        switch (quality) {
            case MAX:
                defaultFormatStrategyBuilder.defaultBitrate();
                break;
            case HIGH:
                defaultFormatStrategyBuilder.autoBitrate();
                break;
            case MEDIUM:
                defaultFormatStrategyBuilder.bitrate(4000000);
                break;
            default:
                throw new RuntimeException("Unknown quality");
        }
        DefaultFormatStrategy defaultFormatStrategy = defaultFormatStrategyBuilder.build();
        try {
            MediaClip.Builder mediaClipBuilder = new MediaClip.Builder(Uri.fromFile(src));
            // A trim range is set only when re-encoding; otherwise the whole clip is used. Seconds
            // become milliseconds through a long multiply, so large values cannot overflow an int.
            if (mustReencode) {
                mediaClipBuilder.setRange(startTimeSec * 1000L, endTimeSec * 1000L);
            }
            MediaClip mediaClip = mediaClipBuilder.build();

            VideoCompressor videoCompressor = new VideoCompressor.Builder(context)
                    .setClip(mediaClip)
                    .setOutputFile(dest)
                    .setFormatStrategy(defaultFormatStrategy)
                    .setProgressListener(percent -> reportProgress(listener, percent))
                    .build();
            videoCompressor.encodeOnThread();
            Analytics.getInstance(context).trackEvent(context.getString(StringRes.analytics_category_high_editor),
                    context.getString(StringRes.analytics_action_mediacodec_success));
            return true;
        } catch (CompressionException e) {
            Logger2.warn(TAG, "tryMediaCodec: VideoCompressorSafeException", e);
        } catch (CancellationException e) {
            Analytics.getInstance(context).trackEvent(context.getString(StringRes.analytics_category_high_editor),
                    context.getString(StringRes.analytics_action_mediacodec_cancelled));
            throw e;
        } catch (Exception e) {
            //Catch all
            Logger2.error(TAG, "tryMediaCodec: Exception", e);
            FirebaseCrashlytics.getInstance().recordException(e);
            Analytics.getInstance(context).trackEvent(context.getString(StringRes.analytics_category_high_editor),
                    context.getString(StringRes.analytics_action_mediacodec_failed));
            new CrashReportTask(context, "MediaCodec highlight editor failed", null).execute();
        }
        return false; //All failed
    }

    /**
     * Returns the output file, or null when the source is missing, encoding fails, validation
     * fails or the run is cancelled. onFailed fires for failures but not for cancellation. The
     * chosen target or original dimensions name the output file and decide whether a re-encode is
     * assumed. The encoded size itself comes from probing the source.
     */
    public File edit(HighlightSpec highlightSpec, final EditListener listener, boolean useTarget) {
        Logger2.info(TAG, "edit: " + highlightSpec.getLabel());
        listener.onStart();
        Analytics.getInstance(context).trackEvent(context.getString(StringRes.analytics_category_high_editor),
                context.getString(StringRes.analytics_action_started));
        int outputWidth;
        int outputHeight;
        if (useTarget) {
            outputWidth = highlightSpec.getTargetWidth();
            outputHeight = highlightSpec.getTargetHeight();
        } else {
            outputWidth = highlightSpec.getOriginalWidth();
            outputHeight = highlightSpec.getOriginalHeight();
        }

        // Falls back to fileName when no filePath is given.
        String path = highlightSpec.getFilePath() != null
                ? highlightSpec.getFilePath()
                : highlightSpec.getFileName();
        File src = new File(path);
        // The output name is built from fileName even when src comes from filePath.
        File dest = HighlightSpec.createOutputFile(
                context, highlightSpec.getFileName(), outputWidth, outputHeight
        );
        Logger2.info(TAG, "edit: dest: " + dest.getAbsolutePath());
        // A non-empty output from an earlier run with the same name and dimensions is reused:
        // encoding is skipped and only the final validation runs.
        if (!dest.exists() || dest.length() == 0) { //Try run editor
            if (!src.exists() || src.length() == 0) {
                Logger2.info(TAG, "edit: !src.exists");
                failAndDelete(listener, dest);
                return null;
            }
            try {
                // A re-encode is assumed when outputWidth is positive or outputHeight is below
                // minHeight. For example, width 0, height 1080 and minHeight 720 give false.
                boolean onAssumptionHasToReencode = !(outputWidth <= 0) || !(outputHeight >= highlightSpec.getMinHeight());

                ProcessingOptions processingOptions = InputProbe.analyseInput(context, src.getAbsolutePath());
                // A probe without a video size yields -1x-1, which calculateOutputSize treats as
                // no resize.
                int originalWidth = processingOptions.getVideoSize() != null
                        ? processingOptions.getVideoSize().getWidth() : -1;
                int originalHeight = processingOptions.getVideoSize() != null
                        ? processingOptions.getVideoSize().getHeight() : -1;
                float avgFrameRate = processingOptions.getFrameRate();
                int[] outputSize = calculateOutputSize(
                        originalWidth,
                        originalHeight,
                        processingOptions.getRotation()
                );
                int scaledWidth = outputSize[0];
                int scaledHeight = outputSize[1];
                float fps = targetFrameRate(avgFrameRate);

                Logger2.info(TAG, String.format(Locale.US, "edit: output: %dx%d, %.2fFPS", scaledWidth, scaledHeight, fps));

                //If no need to re-encode do not send custom time to editor
                int startTimeSec = onAssumptionHasToReencode ? outputWidth : -1;
                int endTimeSec = onAssumptionHasToReencode ? outputHeight : -1;

                // MEDIUM and HIGH always attempt an encode, even when no re-encode is assumed; in
                // that case tryMediaCodecWithFallback copies the source if MediaCodec fails. MAX
                // copies straight away in that case.
                switch (quality) {
                    case MEDIUM:
                    case HIGH:
                        tryMediaCodecWithFallback(
                                src, dest, onAssumptionHasToReencode, startTimeSec, endTimeSec, scaledWidth, scaledHeight, fps, listener
                        );
                        break;
                    case MAX:
                        if (onAssumptionHasToReencode) {
                            tryMediaCodecWithFallback(
                                    src, dest, true, startTimeSec, endTimeSec, scaledWidth, scaledHeight, fps, listener
                            );
                        } else {
                            copyOriginal(src, dest);
                        }
                        break;
                    default:
                        throw new RuntimeException("Unknown quality");
                }
                // Every route that leaves no usable output ends here, and the thrown exception
                // sends it to the shared failure handler below.
                if (!dest.exists() || dest.length() == 0) {
                    Logger2.info(TAG, "edit: !dest.exists");
                    throw new Exception("Destination doesn't exist");
                }
            } catch (CancellationException e) {
                Logger2.info(TAG, "edit: cancelled");
                return null;
            } catch (Exception e) {
                Logger2.info(TAG, "edit: !dest.exists");
                failAndDelete(listener, dest);
                return null;
            }
        }

        //Basic check
        boolean validFile = MediaUtils.doubleCheckVideo(context, dest);
        // This check runs for both fresh and reused outputs, so a cached but unreadable file is
        // deleted and reported as a failure.
        if (!validFile) {
            Logger2.info(TAG, "edit: !validFile");
            failAndDelete(listener, dest);
            return null;
        }

        listener.onComplete();
        Analytics.getInstance(context).trackEvent(context.getString(StringRes.analytics_category_high_editor),
                context.getString(StringRes.analytics_action_high_complete));
        return dest;
    }

    /**
     * Forwarder used by the MediaCodec path that tolerates a null listener.
     */
    private static void reportProgress(EditListener listener, int percent) {
        if (listener != null) listener.onProgress(percent);
    }

    /**
     * The file is deleted first, so it is already gone when onFailed runs.
     */
    private void failAndDelete(EditListener listener, File file) {
        file.delete();
        listener.onFailed();
    }
}
