/*
 * Lists the two audio fade directions, each carrying the text value that afade's t option expects.
 */
package app.ffmpeg;

public enum FadeDirection {
    IN("in"), OUT("out");

    public String getFFmpegName() {
        return ffmpegName;
    }

    private final String ffmpegName;

    FadeDirection(String name) {
        ffmpegName = name;
    }
}
