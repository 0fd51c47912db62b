/*
 * Outcome of the upload check: a safe flag, a transcode flag and the video width and height when
 * known. Factories build each combination. The variants that take ProcessingOptions copy the size
 * from it, and every size is -1 when it is not available.
 */
package upload;

import app.ffmpeg.ProcessingOptions;

public class UploadDecision {
    private final boolean safe;
    private final boolean transcodeNeeded;
    private final int width;
    private final int height;

    private UploadDecision(boolean safe, boolean transcode, int width, int height) {
        this.safe = safe;
        this.transcodeNeeded = transcode;
        this.width = width;
        this.height = height;
    }

    public static UploadDecision accept(ProcessingOptions options) {
        return new UploadDecision(true, true, options.getVideoSize() != null ? options.getVideoSize().getWidth() : -1, options.getVideoSize() != null ? options.getVideoSize().getHeight() : -1);
    }

    public static UploadDecision transcode() {
        return new UploadDecision(false, true, -1, -1);
    }

    public static UploadDecision transcodeWithSize(ProcessingOptions options) {
        return new UploadDecision(false, true, options.getVideoSize() != null ? options.getVideoSize().getWidth() : -1, options.getVideoSize() != null ? options.getVideoSize().getHeight() : -1);
    }

    /**
     * Neither flag is set, so the file is neither safe nor a transcode candidate.
     */
    public static UploadDecision reject() {
        return new UploadDecision(false, false, -1, -1);
    }

    public static UploadDecision rejectWithSize(ProcessingOptions options) {
        return new UploadDecision(false, false, options.getVideoSize() != null ? options.getVideoSize().getWidth() : -1, options.getVideoSize() != null ? options.getVideoSize().getHeight() : -1);
    }

    public boolean isTranscodeNeeded() {
        return transcodeNeeded;
    }

    public boolean isSafe() {
        return safe;
    }
}
