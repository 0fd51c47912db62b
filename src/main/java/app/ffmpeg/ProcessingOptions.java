/*
 * Holds the settings for one media operation on the file at path, filled through setters and read
 * back by the editing code. Most numeric fields start at -1, which means unset, while rotation and
 * quality start at 0 and the string fields at null. Some getters share one field: getSize and
 * getVideoSize return the same value, and getTimedVolume and getSlowMotion both return the
 * TimedVolume. Setting one of these changes what the other returns. Nothing is checked, so any
 * value, including negatives and null, is stored as given.
 */
package app.ffmpeg;

import app.core2.ExitTransition;

public class ProcessingOptions {

    /**
     * The only required value; it is fixed at construction and every other field can be set
     * afterwards.
     */
    public final String path;

    /**
     * -1 marks count, duration and cutoff as unset, so readers must test for it before using the
     * value.
     */
    private int count = -1;
    private double duration = -1;
    /**
     * Defaults to an instant transition, so the transition getter never returns null unless null
     * is set.
     */
    private ExitTransition transition = ExitTransition.INSTANT;
    private String tag = null;
    private TimedVolume timedVolume = null;
    private String outputName = null;
    /**
     * Zero is the starting value here, not -1, so an unset quality cannot be told apart from a
     * quality set to 0.
     */
    private int quality = 0;
    private double cutoff = -1;

    private Size2 size = null;

    private String subtitle = null;
    private String description = null;
    private String title = null;
    /**
     * volume, gain and fadeOut use -1 for unset; a caller that wants no change must set 1 for
     * volume, not leave it at -1.
     */
    private float volume = -1;
    private float gain = -1;
    private float fadeOut = -1;

    public ProcessingOptions(String path) {
        this.path = path;
    }

    public void setFadeOut(float fadeOut) {
        this.fadeOut = fadeOut;
    }

    public void setGain(float gain) {
        this.gain = gain;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public String getAudioCodec() {
        // Returns the audio codec stored by setAudioCodec; it stays null until set.
        return audioCodec;
    }

    public int getCount() {
        return count;
    }

    public double getDuration() {
        return duration;
    }

    public ExitTransition getTransition() {
        return transition;
    }

    public String getTag() {
        return tag;
    }

    public TimedVolume getTimedVolume() {
        return timedVolume;
    }

    public String getOutputName() {
        return outputName;
    }

    public Size2 getSize() {
        return size;
    }

    /**
     * Same field as getSize; both return whatever setSize stored.
     */
    public Size2 getVideoSize() {
        return size;
    }

    public int getQuality() {
        return quality;
    }

    public double getCutoff() {
        return cutoff;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDescription() {
        return description;
    }

    public float getVolume() {
        return volume;
    }

    public String getTitle() {
        return title;
    }

    public float getGain() {
        return gain;
    }

    public float getFadeOut() {
        return fadeOut;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public void setTransition(ExitTransition transition) {
        this.transition = transition;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTimedVolume(TimedVolume timedVolume) {
        // This field is also what getSlowMotion returns, so a volume range and a slow-motion range
        // cannot be held at once.
        this.timedVolume = timedVolume;
    }

    public void setOutputName(String outputName) {
        this.outputName = outputName;
    }

    public void setSize(Size2 size) {
        this.size = size;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setCutoff(double cutoff) {
        this.cutoff = cutoff;
    }

    // Start offset in seconds (ffmpeg -ss); -1 means unset.
    private float startTime = -1;
    private String videoFilter = null;
    private String format = null;
    private String videoCodec = null;
    private String audioCodec = null;
    private String preset = null;
    private String videoBitrate = null;
    /**
     * -1 means no frame rate was chosen; rotation defaults to 0 instead.
     */
    private float frameRate = -1;
    private int rotation = 0;

    public void setStartTime(float startTime) {
        this.startTime = startTime;
    }

    public float getStartOffset() {
        // Returns the value stored by setStartTime.
        return startTime;
    }

    public void setVideoFilter(String videoFilter) {
        this.videoFilter = videoFilter;
    }

    public String getVideoFilter() {
        return videoFilter;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getFormat() {
        return format;
    }

    public void setVideoCodec(String videoCodec) {
        this.videoCodec = videoCodec;
    }

    public String getVideoCodec() {
        return videoCodec;
    }

    public void setAudioCodec(String audioCodec) {
        this.audioCodec = audioCodec;
    }

    public void setPreset(String preset) {
        this.preset = preset;
    }

    public String getPreset() {
        return preset;
    }

    // The caller's encoder options are the video bitrate that transcode passes as -b:v.
    public void setOptions(String options) {
        this.videoBitrate = options;
    }

    public String getVideoBitrate() {
        return videoBitrate;
    }

    public void setFrameRate(float frameRate) {
        this.frameRate = frameRate;
    }

    public float getFrameRate() {
        return frameRate;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getRotation() {
        return rotation;
    }

    // The slow-motion range is kept as a TimedVolume: time = start, duration = length, volume = speed.
    public TimedVolume getSlowMotion() {
        return timedVolume;
    }

    /**
     * An immutable triple of start time and length in seconds plus a volume factor; the
     * constructor takes them in the order time, duration, volume.
     */
    public static class TimedVolume {

        private final double duration;
        private final float volume;
        private final double time;

        public TimedVolume(double time, double duration, float volume) {
            this.time = time;
            this.duration = duration;
            this.volume = volume;
        }

        public double getDuration() {
            return duration;
        }

        public float getVolume() {
            return volume;
        }

        public double getTime() {
            return time;
        }
    }

    /**
     * An immutable width and height pair; the constructor takes width first.
     */
    public static class Size2 {
        private final int height;
        private final int width;

        public Size2(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }
    }
}
