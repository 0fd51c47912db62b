/*
 * Builds encoder output formats for a transcode: AAC audio that keeps the input's sample rate and
 * channel count, and H.264 video whose size, frame rate and bitrate are either fixed or taken from
 * the input track. The Builder records choices with sentinel values, -1 meaning take from the
 * input and -2 meaning compute the bitrate, and videoFormat resolves those sentinels against the
 * input MediaFormat. computeBitrate maps pixel count and frame rate to a tiered bitrate, and
 * alignTo16 rounds a copied width up so it passes the multiple-of-16 check that videoFormat
 * enforces.
 */
package format;

import android.media.MediaFormat;

import app.media4.AppLogger;

import java.util.Locale;

public class DefaultFormatStrategy implements OutputFormatStrategy
{
    /**
     * Each setting may hold -1 to take the value from the input; bitrate may also hold -2 to have
     * it computed.
     */
    private final int bitrate;
    private final int width;
    private final int frameRate;
    private final int height;
    
    /**
     * Package-private, so code outside the package creates instances through Builder.
     */
    DefaultFormatStrategy(final int width, final int height, final int bitrate, final int frameRate) {
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.frameRate = frameRate;
    }
    
    // Picks a bitrate by resolution tier, higher above 32 fps, capped at maxBitrate
    public static int computeBitrate(final int width, final int height, final int frameRate, final int maxBitrate) {
        final long pixels = width * height;
        // Above 32 counts as high, so 30 fps uses the lower figure of each tier and 60 fps the
        // higher.
        final boolean highFrameRate = frameRate > 32;
        int bitrate;
        // Example: 1920x1080 is 2,073,600 pixels, below both higher tiers, so it lands here with
        // 12,000,000 at 60 fps or 8,000,000 at 30 fps.
        if (pixels >= 3840L * 2160L) {
            bitrate = (highFrameRate ? 50 : 32) * 1000000;
        }
        else if (pixels >= 2560L * 1440L) {
            bitrate = (highFrameRate ? 22 : 14) * 1000000;
        }
        else if (pixels >= 1920L * 1080L) {
            bitrate = (highFrameRate ? 12 : 8) * 1000000;
        }
        else {
            final double hdMegabits = highFrameRate ? 7.5 : 5.0;
            double megabits;
            // Below 1080p the tiers are 720p and up at 5 or 7.5 Mbps, 640x480 and up at 2.5 or 4,
            // and anything smaller at 1 or 1.5.
            if (pixels >= 1280L * 720L) {
                megabits = hdMegabits;
            }
            else {
                double lowerMegabits;
                if (pixels >= 640L * 480L) {
                    lowerMegabits = highFrameRate ? 4.0 : 2.5;
                }
                else if (highFrameRate) {
                    lowerMegabits = 1.5;
                }
                else {
                    lowerMegabits = 1.0;
                }
                megabits = lowerMegabits;
            }
            // Fractional megabit values become whole bits here, e.g. 7.5 gives 7,500,000.
            bitrate = (int)(1000000.0 * megabits);
        }
        // The cap lets the input's own bitrate act as a ceiling: a 3840x2160 30 fps target with
        // maxBitrate 20,000,000 returns 20,000,000 instead of 32,000,000.
        return Math.min(bitrate, maxBitrate);
    }
    
    /**
     * Rounds up to the next multiple of 16: 1080 has remainder 8 and becomes 1088, while 1920 is
     * returned unchanged.
     */
    public static int alignTo16(final int value) {
        final int remainder = value % 16;
        int aligned;
        if (remainder == 0) {
            aligned = value;
        }
        else {
            aligned = value - remainder + 16;
        }
        return aligned;
    }
    
    @Override
    public MediaFormat audioFormat(final MediaFormat mediaFormat) {
        // The input format must carry sample rate and channel count; bitrate, profile and max
        // input size are fixed values that do not depend on the input.
        final MediaFormat audioFormat = MediaFormat.createAudioFormat("audio/mp4a-latm", mediaFormat.getInteger("sample-rate"), mediaFormat.getInteger("channel-count"));
        audioFormat.setInteger("bitrate", 131072);
        audioFormat.setInteger("aac-profile", 5);
        audioFormat.setInteger("max-input-size", 16384);
        return audioFormat;
    }
    
    // A value of -1 takes the input's value (or a default); a bitrate of -2 is derived from size and frame rate
    @Override
    public MediaFormat videoFormat(final MediaFormat mediaFormat) {
        AppLogger.debug("DefaultFormatStrategy", String.format(Locale.US, "createVideoOutputFormat: %dx%d, %s", this.width, this.height, mediaFormat));
        int rotation;
        // A 90 or 270 rotation swaps the input dimensions, so a 1920x1080 stream tagged 90 degrees
        // is treated as 1080 wide and 1920 high.
        if (mediaFormat.containsKey("rotation-degrees")) {
            rotation = mediaFormat.getInteger("rotation-degrees");
        }
        else {
            rotation = 0;
        }
        int inputWidth;
        int inputHeight;
        if (rotation != 90 && rotation != 270) {
            inputWidth = mediaFormat.getInteger("width");
            inputHeight = mediaFormat.getInteger("height");
        }
        else {
            inputWidth = mediaFormat.getInteger("height");
            inputHeight = mediaFormat.getInteger("width");
        }
        int width = this.width;
        // Only a width copied from the input is aligned; a copied height is used as is, and an
        // explicit width is taken verbatim, so it must already be a multiple of 16.
        if (this.width == -1) {
            width = alignTo16(inputWidth);
        }
        int height = inputHeight;
        if (this.height != -1) {
            height = this.height;
        }
        int frameRate;
        if ((frameRate = this.frameRate) == -1) {
            if (mediaFormat.containsKey("frame-rate")) {
                frameRate = mediaFormat.getInteger("frame-rate");
            }
            else {
                frameRate = 30;
            }
        }
        // An aligned input width always passes, so only an explicitly set width can reach this
        // exception, and it fires before any format is created.
        if (width % 16 != 0) {
            throw new InvalidOutputFormatException("Width (" + width + ") not a multiple of 16");
        }
        int bitrate;
        if ((bitrate = this.bitrate) == -1) {
            if (mediaFormat.containsKey("bitrate")) {
                bitrate = mediaFormat.getInteger("bitrate");
            }
            else {
                bitrate = 5000000;
            }
        }
        else if (bitrate == -2) {
            // In auto mode the tier is chosen from the output size, not the input's, and the input
            // bitrate, when present, caps the result; without it there is no cap.
            int maxBitrate;
            if (mediaFormat.containsKey("bitrate")) {
                maxBitrate = mediaFormat.getInteger("bitrate");
            }
            else {
                maxBitrate = Integer.MAX_VALUE;
            }
            bitrate = computeBitrate(width, height, frameRate, maxBitrate);
        }
        // The video MIME type is fixed regardless of the input codec, and the remaining keys are
        // constant encoder settings.
        final MediaFormat videoFormat = MediaFormat.createVideoFormat("video/avc", width, height);
        videoFormat.setInteger("color-format", 2130708361);
        videoFormat.setInteger("bitrate", bitrate);
        videoFormat.setInteger("frame-rate", frameRate);
        videoFormat.setInteger("i-frame-interval", 3);
        videoFormat.setInteger("max-input-size", 0);
        return videoFormat;
    }
    
    /**
     * Collects optional settings; each one left unset gets a default at build time, and later
     * calls overwrite earlier ones, so autoSize after size discards the explicit size.
     */
    public static final class Builder {
        private Integer width;
        private Integer height;
        private Integer bitrate;
        private Integer frameRate;
        
        /**
         * Defaults are written into the builder's own fields, so a builder reused after build
         * keeps them.
         */
        public final DefaultFormatStrategy build() {
            if (this.width == null) {
                this.width = -1;
            }
            if (this.height == null) {
                this.height = -1;
            }
            // Unlike the other settings, an unset bitrate becomes a fixed 5,000,000 rather than
            // the input's value; defaultBitrate or autoBitrate change that.
            if (this.bitrate == null) {
                this.bitrate = 5000000;
            }
            if (this.frameRate == null) {
                this.frameRate = -1;
            }
            return new DefaultFormatStrategy(this.width, this.height, this.bitrate, this.frameRate);
        }
        
        public final Builder autoBitrate() {
            this.bitrate = -2;
            return this;
        }
        
        public final Builder autoSize() {
            this.width = -1;
            this.height = -1;
            return this;
        }
        
        public final Builder defaultBitrate() {
            this.bitrate = -1;
            return this;
        }
        
        public final Builder defaultFrameRate() {
            this.frameRate = -1;
            return this;
        }
        
        /**
         * Either dimension may be -1 to take that side from the input.
         */
        public final Builder size(final int width, final int height) {
            this.width = width;
            this.height = height;
            return this;
        }
        
        public final Builder bitrate(final int bitrate) {
            this.bitrate = bitrate;
            return this;
        }
        
        public final Builder frameRate(final int frameRate) {
            this.frameRate = frameRate;
            return this;
        }
    }
}
