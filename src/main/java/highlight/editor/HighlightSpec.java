/*
 * Holds the fixed description of one highlight clip: source location, original and target size,
 * trim bounds, rate and speed settings, cover and media source. It also builds the output file
 * that HighlightEditor writes to and later reuses. All fields are final and are set once by the
 * constructor. Every field except coverPath has a getter, and coverPath is exposed only as a
 * presence check.
 */
package highlight.editor;

import android.content.Context;

import java.io.File;

import app.core2.AppStorage;
import app.core2.ExitTransition;

public class HighlightSpec {
    private final String label;
    private final String fileName;
    private final int originalWidth;
    private final int originalHeight;
    private final int targetWidth;
    private final int targetHeight;
    private final float scale;
    private final int trimEnd;
    private final int trimStart;
    private final float frameRate;
    private final float speed;
    private final float fpsLimit;
    private final long durationMs;
    private final int minHeight;
    private final String coverPath;
    private final String filePath;
    private final ExitTransition mediaSource;

    /**
     * Arguments are positional and trimEnd comes before trimStart, so passing them in the other
     * order still compiles.
     */
    public HighlightSpec(String label, String fileName, int originalWidth, int originalHeight, int targetWidth, int targetHeight, float scale, int trimEnd, int trimStart, float frameRate, float speed, float fpsLimit, long durationMs, int minHeight, String coverPath, String filePath, ExitTransition mediaSource) {
        this.label = label;
        this.fileName = fileName;
        this.originalWidth = originalWidth;
        this.originalHeight = originalHeight;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.scale = scale;
        this.trimEnd = trimEnd;
        this.trimStart = trimStart;
        this.frameRate = frameRate;
        this.speed = speed;
        this.fpsLimit = fpsLimit;
        this.durationMs = durationMs;
        this.minHeight = minHeight;
        this.coverPath = coverPath;
        this.filePath = filePath;
        this.mediaSource = mediaSource;
    }

    /**
     * Keeps only the last path segment of src, drops its final extension and appends both
     * dimensions. For example, "videos/clip.mov" with 1280 and 720 gives clip_1280_720.mp4 in the
     * app's local video directory. The name must contain a dot; with none, lastIndexOf returns -1
     * and substring throws. The same name and dimensions always map to the same file, which edit
     * relies on to reuse earlier output.
     */
    public static File createOutputFile(Context context, String src, int outputWidth, int outputHeight) {
        File srcFile = new File(src);
        File directory = AppStorage.getLocalVideoDir(context);
        String name = srcFile.getName();
        name = String.format(
                "%s_%s_%s.mp4",
                name.substring(0, name.lastIndexOf(".")),
                outputWidth,
                outputHeight
        );
        return new File(directory, name);
    }

    public int getTargetHeight() {
        return targetHeight;
    }

    public int getTargetWidth() {
        return targetWidth;
    }

    public int getOriginalHeight() {
        return originalHeight;
    }

    public ExitTransition getMediaSource() {
        return mediaSource;
    }

    public int getMinHeight() {
        return minHeight;
    }

    public String getLabel() {
        return label;
    }

    public float getFpsLimit() {
        return fpsLimit;
    }

    public float getScale() {
        return scale;
    }

    public int getTrimStart() {
        return trimStart;
    }

    public float getFrameRate() {
        return frameRate;
    }

    public int getTrimEnd() {
        return trimEnd;
    }

    public int getOriginalWidth() {
        return originalWidth;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public float getSpeed() {
        return speed;
    }

    /**
     * True for any non-null path, including an empty string.
     */
    public boolean hasCoverPath() {
        return coverPath != null;
    }
}
