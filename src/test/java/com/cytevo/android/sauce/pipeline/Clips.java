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
final class Clips {
    private Clips() {
    }

    static File make(Context context, String name, int seconds) throws Exception {
        return make(context, name, seconds, "320x240");
    }

    /** A clip of the length and size; a name ending .png makes a photo (one frame). */
    static File make(Context context, String name, double seconds, String size) throws Exception {
        File dir = new File(context.getCacheDir(), "clips");
        dir.mkdirs();
        File out = new File(dir, name);
        Process p = (name.endsWith(".png") ? new ProcessBuilder("/usr/bin/ffmpeg", "-y", "-loglevel", "error",
                "-f", "lavfi", "-i", "testsrc=size=" + size, "-frames:v", "1", out.getPath())
                : new ProcessBuilder("/usr/bin/ffmpeg", "-y", "-loglevel", "error",
                "-f", "lavfi", "-i", "testsrc=duration=" + seconds + ":size=" + size + ":rate=25",
                "-f", "lavfi", "-i", "sine=duration=" + seconds, "-shortest",
                "-pix_fmt", "yuv420p", out.getPath())).inheritIO().start();
        if (p.waitFor() != 0 || !out.exists()) {
            throw new IllegalStateException("ffmpeg could not make " + name);
        }
        return out;
    }

    /** The video's size ("1280x720") as ffprobe reads it, or null if it has no video. */
    static String size(File video) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height", "-of", "csv=s=x:p=0", video.getPath()).start();
        String out = new String(p.getInputStream().readAllBytes()).trim();
        return p.waitFor() == 0 && !out.isEmpty() ? out : null;
    }

    /** The button showing the text anywhere on the screen (the progress screen's buttons have no ids). */
    static Button button(Activity activity, String text) {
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
    static List<String> texts(Activity activity) {
        List<View> all = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), all);
        List<String> out = new ArrayList<>();
        for (View v : all) {
            if (v instanceof TextView && v.isShown()) {
                out.add(((TextView) v).getText().toString());
            }
        }
        return out;
    }

    private static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
