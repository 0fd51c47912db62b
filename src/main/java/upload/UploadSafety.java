/*
 * Decides how an input video is handled before upload by checking, in this order, the file
 * extension, probed metadata, video codec, audio codec, size and frame rate. The first failed
 * check returns at once. An extension other than mp4, a failed probe or an unusable video codec
 * leads to transcode or reject, while audio, size and frame-rate failures ask for transcoding.
 * Only mp4 with H.264 video, AAC audio, at most 1280x720 and more than 20 but under 65 fps reaches
 * accept.
 */
package upload;

import android.content.Context;
import android.os.Build;

import app.ffmpeg.ProcessingOptions;
import app.ffmpeg.VideoEditor;
import logging.Logger2;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class UploadSafety {
    private static final List<String> STRICT_EXTENSIONS = Collections.singletonList("mp4");    // Completely safe formats
    private static final List<String> SAFE_EXTENSIONS = Arrays.asList("3gp", "mp4", "webm", "mkv"); // Formats to transcode

    public static UploadDecision checkUploadSafety(Context context, String inputFile) {
        // Step 1. Check extension
        String extension = inputFile.substring(inputFile.lastIndexOf(".") + 1).toLowerCase();
        // The extension is the text after the last dot, lower-cased, and a name with no dot uses
        // the whole name. For example, "clip.WEBM" gives "webm", which is not strict but is in the
        // safe list, so it returns transcode without probing or size.
        if (!isStrictExtension(extension)) {
            Logger2.info("UploadSafe", "isSafeForUpload: !valid extn: " + extension);
            if (isSafeExtension(extension)) {
                return UploadDecision.transcode();
            } else {
                return UploadDecision.reject();
            }
        }

        // Step 2. Use ProcessingOptions to get metadata
        ProcessingOptions options = new ProcessingOptions(inputFile);

        VideoEditor editor;
        boolean infoSuccess;
        // Any exception from creating the editor or probing is logged and turned into a reject
        // rather than thrown.
        try {
            editor = VideoEditor.create(context);
            editor.setCallback(null);
            infoSuccess = editor.getInfo(options);
        } catch (Exception e) {
            Logger2.logException("UploadSafe", "isSafeForUpload: Exception", e);
            return UploadDecision.reject();
        }

        if (!infoSuccess) {
            Logger2.info("UploadSafe", "isSafeForUpload: !success");
            return UploadDecision.reject();
        }

        if (!isH264(options.getVideoCodec())) {
            Logger2.info("UploadSafe", "isSafeForUpload: !valid video codec: " + options.getVideoCodec());
            // The null check is needed because isCodecSafe calls startsWith on the codec. Only mp4
            // files get this far, so the mp4 list applies, and "hevc" is transcoded only above API
            // 21.
            if (options.getVideoCodec() != null && isCodecSafe(extension, options.getVideoCodec())) {
                return UploadDecision.transcodeWithSize(options);
            } else {
                return UploadDecision.rejectWithSize(options);
            }
        }

        if (!isAacAudio(options.getAudioCodec())) {
            Logger2.info("UploadSafe", "isSafeForUpload: !valid audio codec: " + options.getAudioCodec());
            return UploadDecision.transcodeWithSize(options);
        }

        // A null size asks for transcoding, and it has to be caught before isSizeSafe dereferences
        // the size.
        if (options.getVideoSize() == null) {
            Logger2.info("UploadSafe", "isSafeForUpload: !valid size: " + options.getVideoSize());
            return UploadDecision.transcodeWithSize(options);
        }

        if (!isSizeSafe(options.getVideoSize().getWidth(), options.getVideoSize().getHeight())) {
            Logger2.info("UploadSafe", "isSafeForUpload: !valid size: " + options.getVideoSize().getWidth() + "x" + options.getVideoSize().getHeight());
            return UploadDecision.transcodeWithSize(options);
        }

        if (!isFrameRateSafe(options.getFrameRate())) {
            Logger2.info("UploadSafe", "isSafeForUpload: !valid fps: " + options.getFrameRate());
            return UploadDecision.transcodeWithSize(options);
        }

        return UploadDecision.accept(options);
    }

    private static boolean isFrameRateSafe(float fps) {
        // Both bounds are exclusive: 20.0 and 65.0 fail, while 30.0 passes.
        return fps > 20.0f && fps < 65.0f;
    }

    /**
     * Bounds are inclusive and fixed to landscape: 1280x720 passes, but 720x1280 fails because its
     * height exceeds 720. A zero or negative side fails.
     */
    private static boolean isSizeSafe(int width, int height) {
        // Basic check, allows up to 720p
        return width > 0 && height > 0 && width <= 1280 && height <= 720;
    }

    private static boolean isH264(String codec) {
        // Prefix match, so any codec name starting with "h264" counts.
        return codec != null && codec.startsWith("h264");
    }

    private static boolean isAacAudio(String audioCodec) {
        return audioCodec != null && audioCodec.startsWith("aac");
    }

    private static boolean isStrictExtension(String extension) {
        return STRICT_EXTENSIONS.contains(extension);
    }

    private static boolean isSafeExtension(String extension) {
        return SAFE_EXTENSIONS.contains(extension);
    }

    private static boolean isCodecSafe(String extension, String codec) {
        // Per-container lists of codec name prefixes. Any other extension returns false.
        switch (extension) {
            case "mp4":
                return codec.startsWith("h263")
                        || codec.startsWith("h264")
                        || codec.startsWith("h265")
                        || (android.os.Build.VERSION.SDK_INT > 21 && codec.startsWith("hevc")); // hevc only above API level 21
            case "webm":
                return codec.startsWith("vp8") || codec.startsWith("vp9");
            case "mkv":
                return codec.startsWith("vp8") || codec.startsWith("vp9");
            case "3gp":
                return codec.startsWith("h263")
                        || codec.startsWith("h264")
                        || codec.startsWith("mpeg4 (Simple Profile)");
            default:
                return false;
        }
    }
}
