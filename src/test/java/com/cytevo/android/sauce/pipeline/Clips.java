/*
 * Makes and inspects test media with the ffmpeg and ffprobe command-line tools on the machine
 * running the tests. It also searches a screen's view tree for buttons and texts. Clips are
 * written to a cache subfolder. Decoding runs ffmpeg with its output sent to standard output, and
 * that output is read back as raw RGB pixels or 16-bit PCM samples. These are checked for
 * greyness, for the strength of a sine tone, or, through ffprobe, for frame size. The view helpers
 * walk every view under the decor view in depth-first pre-order.
 */
package com.cytevo.android.sauce.pipeline;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import java.io.File;

/** Test clips made at run time with this machine's ffmpeg. */
public final class Clips {
    private Clips() {
    }

    /**
     * The whole-second form makes a 320x240 clip.
     */
    public static File make(Context context, String name, int seconds) throws Exception {
        return make(context, name, seconds, "320x240");
    }

    /** A clip of the length and size; a name ending .png makes a photo (one frame). */
    static File make(Context context, String name, double seconds, String size) throws Exception {
        // `mkdirs` returns false when the folder already exists. Its result is ignored and the
        // check below decides success.
        File dir = new File(context.getCacheDir(), "clips");
        dir.mkdirs();
        File out = new File(dir, name);
        // A `.png` name makes one frame of the test pattern. Any other name makes a test-pattern
        // video at 25 frames per second with a sine track of the same length. `-shortest` keeps
        // the two streams equal, and `-y` overwrites an older file of that name.
        Process p = (name.endsWith(".png") ? new ProcessBuilder("/usr/bin/ffmpeg", "-y", "-loglevel", "error",
                "-f", "lavfi", "-i", "testsrc=size=" + size, "-frames:v", "1", out.getPath())
                : new ProcessBuilder("/usr/bin/ffmpeg", "-y", "-loglevel", "error",
                "-f", "lavfi", "-i", "testsrc=duration=" + seconds + ":size=" + size + ":rate=25",
                "-f", "lavfi", "-i", "sine=duration=" + seconds, "-shortest",
                "-pix_fmt", "yuv420p", out.getPath())).inheritIO().start();
        // Both a zero exit status and an existing file are required. If ffmpeg is missing, `start`
        // itself throws instead.
        if (p.waitFor() != 0 || !out.exists()) {
            throw new IllegalStateException("ffmpeg could not make " + name);
        }
        return out;
    }

    /** What ffmpeg decodes from the file with the given output options. */
    private static byte[] decode(File file, String... options) throws Exception {
        // `-` as the output makes ffmpeg write the decoded stream to standard output, after
        // whatever options the caller passed.
        List<String> cmd = new ArrayList<>(List.of("/usr/bin/ffmpeg", "-loglevel", "error", "-i", file.getPath()));
        cmd.addAll(List.of(options));
        cmd.add("-");
        Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Standard output is read to the end before `waitFor`. This way ffmpeg is never left
        // blocked on a full pipe.
        byte[] out = p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("ffmpeg could not decode " + file);
        }
        return out;
    }

    /** True when every pixel of the movie's first frame is a grey (red, green and blue alike). */
    static boolean isGrey(File movie) throws Exception {
        // The first frame is scaled to 64x36 in rgb24, which gives 64 * 36 * 3 = 6912 bytes, one
        // red-green-blue triple per pixel.
        byte[] rgb = decode(movie, "-frames:v", "1", "-s", "64x36", "-f", "rawvideo", "-pix_fmt", "rgb24");
        for (int i = 0; i < rgb.length; i += 3) {
            // Bytes are masked to 0 to 255. A pixel counts as grey when red is within 8 of green
            // and green within 8 of blue. For example, 120,126,131 passes, and 120,130,131 fails.
            if (Math.abs((rgb[i] & 255) - (rgb[i + 1] & 255)) > 8 || Math.abs((rgb[i + 1] & 255) - (rgb[i + 2] & 255)) > 8) {
                return false;
            }
        }
        // A decode that produced no bytes returns false, so an empty frame never counts as grey.
        return rgb.length > 0;
    }

    /** The power of the movie's sound at the pitch (Goertzel over the whole track, 8 kHz mono). */
    static double tone(File movie, int hertz) throws Exception {
        // The track is decoded as mono 8000 Hz signed 16-bit little-endian samples, two bytes
        // each.
        byte[] pcm = decode(movie, "-vn", "-ac", "1", "-ar", "8000", "-f", "s16le");
        // The Goertzel coefficient is 2·cos(2π·f/8000). For example, 1000 Hz gives 2·cos(π/4) ≈
        // 1.414.
        double coeff = 2 * Math.cos(2 * Math.PI * hertz / 8000.0);
        double s1 = 0;
        double s2 = 0;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            // The low byte is masked and the high byte is shifted up with its sign kept, so the
            // short is the little-endian sample.
            double s = (short) ((pcm[i] & 255) | (pcm[i + 1] << 8)) + coeff * s1 - s2;
            s2 = s1;
            s1 = s;
        }
        // The power is divided by the square of the sample count, N = bytes / 2. This keeps long
        // and short clips comparable, and an empty track gives NaN.
        return (s1 * s1 + s2 * s2 - coeff * s1 * s2) / Math.pow(pcm.length / 2.0, 2);
    }

    /** The video's size ("1280x720") as ffprobe reads it, or null if it has no video. */
    static String size(File video) throws Exception {
        // `csv=s=x:p=0` prints the width and height joined by "x", for example "320x240". ffprobe
        // is looked up on the PATH, while ffmpeg uses a fixed path.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height", "-of", "csv=s=x:p=0", video.getPath()).start();
        String out = new String(p.getInputStream().readAllBytes()).trim();
        // A non-zero exit, or no video stream and so an empty output, gives null.
        return p.waitFor() == 0 && !out.isEmpty() ? out : null;
    }

    /** The button showing the text anywhere on the screen (the progress screen's buttons have no ids). */
    public static Button button(Activity activity, String text) {
        // Returns the first match in depth-first order, or null when no button shows exactly that
        // text.
        List<View> all = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), all);
        for (View v : all) {
            if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
                return (Button) v;
            }
        }
        return null;
    }

    /** The texts of the screen's visible text views. */
    public static List<String> texts(Activity activity) {
        List<View> all = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), all);
        List<String> out = new ArrayList<>();
        for (View v : all) {
            // `isShown` also rejects views whose ancestors are hidden, not just views that are
            // hidden themselves.
            if (v instanceof TextView && v.isShown()) {
                out.add(((TextView) v).getText().toString());
            }
        }
        return out;
    }

    /**
     * Adds the view before its children, which gives the pre-order that the search helpers rely
     * on.
     */
    private static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
