/*
 * Re-encodes, in place, each imported playable whose video fails one of the LoadPlayableValid
 * checks. compressAll walks the list, compressIfNeeded picks the first failing check and decides
 * whether the MediaCodec path may be tried before FFmpeg, and compressVideo runs the encoders,
 * verifies the output and swaps files. After a successful swap the playable's original path holds
 * the compressed video and the old file sits beside it under an _uncompressed name. Context and
 * listener are held weakly, so a released Context makes requireContext throw and the FFmpeg path
 * give up. Progress goes to the listener, starting at 0 and ending at 100 on success.
 */
package editor.load;

import android.content.Context;
import android.net.Uri;

import analytics2.Analytics;

import app.ffmpeg.MediaUtils;
import app.ffmpeg.VideoTrimAndCompress;

import app.player.ui.EditorStrings;

import app.videocompress.MediaClip;
import app.videocompress.UnsupportedMimeTypeException;
import app.videocompress.VideoCompressor;

import format.DefaultFormatStrategy;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cytevo.android.api.crash.CrashReportTask;
import com.cytevo.android.editor.ImportingEditorPlayable;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import logging.Logger2;

/**
 * Compresses the provided videos where needed
 */
public final class LoadPlayableCompressor {

    /**
     * Has no members; its private constructor leaves COMPANION as the only instance.
     */
    public static final class Companion {
        private Companion() {}
    }

    public static final Companion COMPANION = new Companion();

    /**
     * Weak so this object does not keep a Context alive; once cleared, requireContext throws and
     * compressWithFFmpeg returns false.
     */
    private final WeakReference<Context> contextRef;
    /**
     * Also weak; notifyProgress silently drops updates once the listener is collected.
     */
    private final WeakReference<CompressorListener> listenerRef;
    /**
     * The caller's own list, cast rather than copied; compressAll reads it at call time and
     * entries are changed in place.
     */
    private final List<ImportingEditorPlayable> playables;

    public LoadPlayableCompressor(Context context, List<? extends ImportingEditorPlayable> playables, CompressorListener listener) {
        super();
        this.contextRef = new WeakReference<>(context);
        this.listenerRef = new WeakReference<>(listener);
        this.playables = (List<ImportingEditorPlayable>) playables;
    }

    /**
     * Throws CompressorException when the Context is gone, which aborts compressVideo before any
     * file work.
     */
    private void trackCompressNeeded() throws CompressorException {
        Context context = requireContext();
        Analytics analytics = Analytics.Companion.getInstance(context);
        String category = context.getString(EditorStrings.GA_CATEGORY_EDITING);
        String action = context.getString(EditorStrings.GA_ACTION_COMPRESS_NEEDED);
        Analytics.trackWithLabel$default(analytics, category, action, null, 4, null);
    }

    /**
     * Encodes one playable into a sibling temp file, then swaps it into the original path.
     * MediaCodec is tried first only when allowMediaCodec is set; FFmpeg runs when that was
     * skipped or failed. Each failure throws CompressorException after trying to delete the temp
     * file.
     */
    private void compressVideo(ImportingEditorPlayable temp, boolean allowMediaCodec) throws CompressorException {
        Logger2.verbose("LoadPlayableCompressor", "compressVideo: call");
        trackCompressNeeded();
        notifyProgress(0);

        boolean success = false;
        File originalFile = new File(temp.getVideoPath());

        String fileName = originalFile.getName();

        // Example: clip.mp4 gives compressedName clip, temp clip_c.mp4 and backup
        // clip_uncompressed.mp4; clip.mov keeps its extension and gives clip.mov_c.mp4.
        String compressedName = fileName.replace(".mp4", "");

        File compressedTmp = new File(originalFile.getParentFile(), compressedName + "_c.mp4");

        if (allowMediaCodec) {
            success = compressWithMediaCodec(originalFile, compressedTmp);
            Logger2.info("LoadPlayableCompressor", "compressVideoMediaCodec: success: " + success);
        }

        // Reached when MediaCodec was not allowed or returned false; the FFmpeg result alone then
        // decides success.
        if (!success) {
            success = compressWithFFmpeg(temp, originalFile, compressedTmp);
            Logger2.info("LoadPlayableCompressor", "compressVideoFFmpeg: success: " + success);
        }

        if (success) {
            notifyProgress(100);

            // Runs before any rename, so an output that fails MediaUtils verification never
            // replaces the original.
            if (!MediaUtils.doubleCheckVideo(this.requireContext(), compressedTmp)) {
                Logger2.verbose("LoadPlayableCompressor", "compressVideo: call: !doubleCheckSuccess");
                compressedTmp.delete();
                throw new CompressorException("Double checking file: Not valid");
            }

            // The original is moved aside first so its path is free for the compressed file.
            File originalRenamed = new File(originalFile.getParentFile(), compressedName + "_uncompressed.mp4");

            if (!originalFile.renameTo(originalRenamed)) {
                Logger2.info("LoadPlayableCompressor", "compressVideo: !renameTo");
                compressedTmp.delete();
                throw new CompressorException("Problem renaming file");
            }

            // If the compressed file cannot take the original path, the backup is renamed back so
            // the path again names the untouched video.
            if (!compressedTmp.renameTo(originalFile)) {
                Logger2.info("LoadPlayableCompressor", "compressVideo: !renameTo");
                compressedTmp.delete();
                originalRenamed.renameTo(originalFile);
                throw new CompressorException("Problem renaming file");
            }

            // The playable's video path is unchanged and now names the compressed file; the source
            // stays reachable through this path.
            temp.setUncompressedPath(originalRenamed.getAbsolutePath());

            Logger2.info("LoadPlayableCompressor", "compressVideo: complete");
        } else {
            Logger2.verbose("LoadPlayableCompressor", "compressVideo: call: !success");
            compressedTmp.delete();
            throw new CompressorException("Problem compressing file");
        }
    }

    /**
     * Forwards encoder progress unchanged, only while the listener is still referenced.
     */
    private void notifyProgress(int value) {
        CompressorListener listener = listenerRef.get();
        if (listener != null) {
            listener.onProgress(value);
        }
    }

    /**
     * Runs FFmpeg at 1280x720 and 28 fps with duration end minus start in milliseconds, e.g. start
     * 2000 and end 12000 give 10000. A missing Context returns false before any tracking;
     * exceptions inside the try are logged and become false.
     */
    private boolean compressWithFFmpeg(final ImportingEditorPlayable temp, File src, final File dest) {
        Logger2.info("LoadPlayableCompressor", "compressVideoFFmpeg");
        boolean success = false;

        Context context = getContext();

        if (context == null) {
            Logger2.warn("LoadPlayableCompressor", "compressVideo: context is null");
            return false;
        }

        try {
            Analytics analytics = Analytics.Companion.getInstance(context);
            String category = context.getString(EditorStrings.GA_CATEGORY_EDITING);
            String action = context.getString(EditorStrings.FFMPEG_PROCESS_STARTED);
            Analytics.trackWithLabel$default(analytics, category, action, null, 4, null);

            // The trim result's isSuccess decides success; progress callbacks go straight to the
            // listener.
            success = new VideoTrimAndCompress.Builder(context)
                    .setSourcePath(src.getAbsolutePath())
                    .setDestinationPath(dest.getAbsolutePath())
                    .setSize(1280, 720)
                    .setFrameRate(28)
                    .setDuration(temp.getEndMs() - temp.getStartMs())
                    .setCallback(progress -> {
                        Logger2.verbose("LoadPlayableCompressor", "compressVideo: onProgressUpdate: " + progress);
                        notifyProgress(progress);
                    })
                    .build()
                    .trim()
                    .isSuccess();
        } catch (Exception e) {
            Logger2.error("LoadPlayableCompressor", "compressVideo: Exception", e);
        }

        // Reached whether or not the try threw, so an exception is tracked as a failed run.
        if (success) {
            Analytics analytics = Analytics.Companion.getInstance(context);
            String category = context.getString(EditorStrings.GA_CATEGORY_EDITING);
            String action = context.getString(EditorStrings.FFMPEG_PROCESS_COMPLETED);
            Analytics.trackWithLabel$default(analytics, category, action, null, 4, null);
        } else {
            Analytics analytics = Analytics.Companion.getInstance(context);
            String category = context.getString(EditorStrings.GA_CATEGORY_EDITING);
            String action = context.getString(EditorStrings.FFMPEG_PROCESS_FAILED);
            Analytics.trackWithLabel$default(analytics, category, action, null, 4, null);
        }

        return success;
    }

    /**
     * Encodes the whole source through VideoCompressor at 1280x720 and 30 fps. Returns true only
     * when encodeOnThread returns without throwing; every caught error yields false so
     * compressVideo can fall back to FFmpeg.
     */
    private boolean compressWithMediaCodec(final File src, final File dest) {
        Logger2.info("LoadPlayableCompressor", "compressVideoMediaCodec");
        boolean success = false;

        final DefaultFormatStrategy formatStrategy = new DefaultFormatStrategy.Builder()
                .size(1280, 720)
                .frameRate(30)
                .build();

         try {
             Context context = requireContext();
             Analytics analytics = Analytics.Companion.getInstance(context);
             String category = context.getString(EditorStrings.GA_CATEGORY_EDITING);
             String action = context.getString(EditorStrings.MEDIACODEC_PROCESS_STARTED);
             Analytics.trackWithLabel$default(analytics, category, action, null, 4, null);

             MediaClip clips = new MediaClip.Builder(Uri.fromFile(src)).build();

             new VideoCompressor.Builder(context)
                .setClip(clips)
                .setOutputFile(dest)
                .setFormatStrategy(formatStrategy)
                .setProgressListener(progress -> {
                    notifyProgress(progress);
                })
                .build()
                .encodeOnThread();

            analytics = Analytics.Companion.getInstance(context);
            category = context.getString(EditorStrings.GA_CATEGORY_EDITING);
            action = context.getString(EditorStrings.MEDIACODEC_PROCESS_COMPLETED);
            Analytics.trackWithLabel$default(analytics, category, action, null, 4, null);
            success = true;
        } catch (UnsupportedMimeTypeException e) {
            // An unsupported input type is only logged, with no crash report or failed event, and
            // false is returned.
            Logger2.error("LoadPlayableCompressor", "compressVideo: VideoCompressorSafeException", e);
        } catch (Exception e) {
            Logger2.error("LoadPlayableCompressor", "compressVideo: Exception", e);

            // Any other failure is sent to Crashlytics, tracked as failed and reported through
            // CrashReportTask.
            FirebaseCrashlytics.getInstance().recordException(e);

            // Nested so a missing Context or a failure while reporting cannot escape; the outer
            // false result stands.
            try {
                Context context = requireContext();

                Analytics analytics = Analytics.Companion.getInstance(context);
                String category = context.getString(EditorStrings.GA_CATEGORY_EDITING);
                String action = context.getString(EditorStrings.MEDIACODEC_PROCESS_FAILED);
                Analytics.trackWithLabel$default(analytics, category, action, null, 4, null);

                CrashReportTask task = new CrashReportTask(context, "MediaCodec compress on import failed", null);
                task.execute(new Void[0]);
            } catch (Exception e1) {
                Logger2.error("LoadPlayableCompressor", "compressVideo: Exception", e1);
            }
        }

        return success;
    }

    private Context getContext() {
        return contextRef.get();
    }

    /**
     * Applies the checks in a fixed order and compresses on the first one that fails, so at most
     * one compression runs per playable. Extension and video-codec failures use FFmpeg only;
     * resolution or fps failures allow MediaCodec first. Returns the same object, changed in place
     * when compressed.
     */
    private ImportingEditorPlayable compressIfNeeded(ImportingEditorPlayable temp) throws CompressorException {
        Logger2.verbose("LoadPlayableCompressor", "oneCompressIfNeeded: "+temp.getId());

        if (!LoadPlayableValid.hasValidExtension(temp)) {
            Logger2.verbose("LoadPlayableCompressor", "oneCompressIfNeeded: !valid extn");
            compressVideo(temp, false);
            return temp;
        }

        // Runs only after the extension check passed, so hasValidVideoCodec sees one of the
        // supported extensions.
        if (!LoadPlayableValid.hasValidVideoCodec(temp)) {
            Logger2.verbose("LoadPlayableCompressor", "oneCompressIfNeeded: !valid vcodec");
            compressVideo(temp, false);
            return temp;
        }

        if (!LoadPlayableValid.hasValidAudioCodec(temp)) {
            Logger2.verbose("LoadPlayableCompressor", "oneCompressIfNeeded: !valid acodec");

            // A null audio codec allows MediaCodec first; the other failing case, an empty string,
            // goes straight to FFmpeg.
            boolean allowMediaCodec = true;
            if (temp.getACodec() != null) {
                allowMediaCodec = false;
            }

            compressVideo(temp, allowMediaCodec);
            return temp;
        }

        // Throws here if the Context was released; both device checks query the camera service on
        // each call.
        if (!LoadPlayableValid.hasValidResolution(this.requireContext(), temp)) {
            Logger2.verbose("LoadPlayableCompressor", "oneCompressIfNeeded: !valid resolution");
            compressVideo(temp, true);
            return temp;
        }

        if (!LoadPlayableValid.hasValidFps(this.requireContext(), temp)) {
            Logger2.verbose("LoadPlayableCompressor", "oneCompressIfNeeded: !valid fps");
            compressVideo(temp, true);
            return temp;
        }

        Logger2.verbose("LoadPlayableCompressor", "oneCompressIfNeeded: Not needed");
        return temp;
    }

    /**
     * Turns a released Context into a CompressorException so callers abort instead of continuing
     * with null.
     */
    private Context requireContext() throws CompressorException {
        Context context = contextRef.get();

        if (context == null) {
            throw new CompressorException("Context was null");
        }

        return context;
    }

    /**
     * Processes playables in list order; the first CompressorException stops the loop, leaving
     * later playables untouched and earlier ones already compressed.
     */
    public void compressAll() throws CompressorException {
        Logger2.verbose("LoadPlayableCompressor", "compressIfNeeded");

        for (ImportingEditorPlayable playable : playables) {
            this.compressIfNeeded(playable);
        }
    }
}
