/*
 * Builds FFmpeg video filter strings for fitting, padding and even-sized scaling, and turns an
 * FFmpeg progress line into a percentage of a known duration.
 */
package app.ffmpeg;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoFilters
{
    private static Pattern TIME_PATTERN = Pattern.compile("time=(.*?) bitrate");
    
    /**
     * Reads time=HH:MM:SS.ss before bitrate; with totalDuration 180000 ms, time=00:01:30.50 gives
     * 50. Returns -1 without a three-part time; totalDuration 0 makes the float division infinite.
     */
    public static int parseProgress(final String input, final int totalDuration) {
        final Matcher matcher = VideoFilters.TIME_PATTERN.matcher(input);
        if (matcher.find() && matcher.group(1).split(":").length == 3) {
            return Math.round(parseTime(matcher.group(1)) * 1000.0f * 100.0f / totalDuration);
        }
        return -1;
    }
    
    /**
     * Never upscales: 1000x800 into 1280x720 gives 1000x720, then aspect decrease gives 900x720;
     * the second scale rounds sides down to even.
     */
    public static String scaleEvenToFit(final int maxWidth, final int maxHeight) {
        Map<String, String> map = new HashMap<>();
        map.put("width", "" + maxWidth);
        map.put("height", "" + maxHeight);
        return TemplateUtils.fillTemplate(
            "scale=w=min({width}\\,iw):h=min({height}\\,ih):force_original_aspect_ratio=decrease,scale=trunc(iw/2)*2:trunc(ih/2)*2",
            map);
    }
    /**
     * Centres the frame in a width x height canvas, with offsets taken from the fitted size.
     */
    public static String padToSize(final int width, final int height) {
        Map<String, String> map = new HashMap<>();
        map.put("width", "" + width);
        map.put("height", "" + height);
        return TemplateUtils.fillTemplate(
            "pad={width}:{height}:({width}-iw*min({width}/iw\\,{height}/ih))/2:({height}-ih*min({width}/iw\\,{height}/ih))/2", map);
    }
    public static String scaleAndPad(final int maxWidth, final int maxHeight) {
        return scaleToFit(maxWidth, maxHeight) + ", " + padToSize(maxWidth, maxHeight);
    }
    public static String scaleToFit(final int maxWidth, final int maxHeight) {
        Map<String, String> map = new HashMap<>();
        map.put("width", "" + maxWidth);
        map.put("height", "" + maxHeight);
        return TemplateUtils.fillTemplate("scale=trunc(iw*min({width}/iw\\,{height}/ih)/2)*2:trunc(ih*min({width}/iw\\,{height}/ih)/2)*2", map);
    }
    /**
     * A leading minus counts as 0 seconds; 01:02:03.5 gives 3723.5.
     */
    private static float parseTime(final String s) {
        if (s.startsWith("-")) {
            return 0.0f;
        }
        final String[] split = s.split(":");
        return Float.parseFloat(split[2]) + Integer.parseInt(split[1]) * 60 + Integer.parseInt(split[0]) * 3600;
    }
}
