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

    public static File make(Context context, String name, int seconds) throws Exception {
        File dir = new File(context.getCacheDir(), "clips");
        dir.mkdirs();
        File out = new File(dir, name);
        Process p = new ProcessBuilder("/usr/bin/ffmpeg", "-y", "-loglevel", "error",
                "-f", "lavfi", "-i", "testsrc=duration=" + seconds + ":size=320x240:rate=25",
                "-f", "lavfi", "-i", "sine=duration=" + seconds, "-shortest",
                "-pix_fmt", "yuv420p", out.getPath()).inheritIO().start();
        if (p.waitFor() != 0 || !out.exists()) {
            throw new IllegalStateException("ffmpeg could not make " + name);
        }
        return out;
    }

    /** The button showing the text anywhere on the screen (the progress screen's buttons have no ids). */
    public static Button button(Activity activity, String text) {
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
