/*
 * Shared helpers for the media code: copying a raw resource to a file, checking that a video can
 * be read by asking VideoEditor for its info, filling named placeholders, rounding to fixed
 * decimals, and comparing with a tolerance. format is the base that the filter builders use to
 * produce ffmpeg filter text.
 */
package app.ffmpeg;

import android.content.Context;

import androidx.core.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import logging.Logger2;

public class MediaUtils {

    public static void copyRawFile(Context context, int resourceID, File file) {
        FileOutputStream fileOutputStream = null;
        InputStream inputStream = null;
        try {
            int BUFFER_SIZE = 1024;
            byte[] buffer = new byte[BUFFER_SIZE];
            fileOutputStream = new FileOutputStream(file);
            inputStream = context.getResources().openRawResource(resourceID);
            int length = 0;
            // Copies in 1 KB chunks until read reports end of stream.
            while ((length = inputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, length);
            }
        } catch (IOException e) {
            // I/O errors are only logged, so the method returns normally and may leave a partial
            // or empty file behind.
            Logger2.error("CommonUtils", "copyRawFile: IOException ", e);
        } finally {
            if (fileOutputStream != null) {
                try {
                    // Flushes and closes the output whether the copy finished or not, and closes
                    // it before the input.
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (IOException e) {
                    Logger2.error("CommonUtils", "copyRawFile: IOException ", e);
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger2.error("CommonUtils", "copyRawFile: IOException ", e);
                }
            }
        }
    }

    //Check that the video file can be read
    public static Boolean doubleCheckVideo(Context context, File file) {
        return doubleCheckVideo(context, file.getAbsolutePath());
    }

    public static Boolean doubleCheckVideo(Context context, String path) {
        Logger2.trace("CommonUtils", "doubleCheckVideo: path: " + path);
        ProcessingOptions options = new ProcessingOptions(path);
        try {
            VideoEditor videoEditor = VideoEditor.create(context);
            // The callback is cleared before querying, and the getInfo result is returned as is;
            // any exception during creation or the query gives false.
            videoEditor.setCallback(null);
            return videoEditor.getInfo(options);
        } catch (Exception e) {
            Logger2.traceError("CommonUtils", "doubleCheckVideo: Exception", e);
            return false;
        }
    }

    @SafeVarargs
    public static String format(String template, Pair<String, ?>... list) {
        Map<String, String> map = new HashMap<>();
        for (Pair pair : list) {
            // Each value goes through String.valueOf, so null becomes "null" and numbers keep
            // Java's text form; with a repeated key the last pair wins.
            map.put((String) pair.first, String.valueOf(pair.second));
        }
        return TemplateUtils.fillTemplate(template, map);
    }

    public static double round(double value, int decimals) {
        double base = Math.pow(10, decimals);
        // Example: round(12.34567, 3) scales to 12345.67, rounds to 12346 and divides back to
        // 12.346.
        return Math.round(value * base) / base;
    }

    public static float round(float value, int decimals) {
        double base = Math.pow(10, decimals);
        // The scaling is done in double and only the result is cast back to float.
        return (float) (Math.round(value * base) / base);
    }

    /**
     * Comparison allowing for rounding errors
     *
     * @param left  the reference value
     * @param right the value to compare
     * @param dist  the allowed difference
     * @return true if right is less than left plus dist
     */
    public static boolean isBefore(double left, double right, double dist) {
        // Example: isBefore(10, 10.05, 0.1) is true because 10.05 < 10.1.
        return right < left + dist;
    }
}
