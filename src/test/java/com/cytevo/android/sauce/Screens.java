/*
 * Helpers the Robolectric tests share to drive the app's screens. online prepares the device.
 * launch builds InitialSplasher and passes the intent it queued to open, which checks the target
 * class before building and showing that activity. next pops Robolectric's queue of started
 * activities, so each intent is seen once. waitForNext polls that queue through waitUntil, which
 * idles the main looper and then sleeps briefly so background work can post its results back.
 * texts and collect walk a window's visible view tree and gather its text.
 */
package com.cytevo.android.sauce;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the tests do on the app's screens: start it, follow its intents, wait, read. */
public final class Screens {
    private Screens() {
    }

    /**
     * The device as a phone has it: an ANDROID_ID, and an active network that reaches the internet
     * (Robolectric's device has neither).
     */
    public static void online() {
        // Stores a fixed ANDROID_ID in the application's secure settings, so any code that reads
        // it gets the same non-null id on every run.
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // The capabilities carry only NET_CAPABILITY_INTERNET and are bound to whatever
        // getActiveNetwork returns, so a check of the active network's capabilities finds
        // internet.
        android.net.NetworkCapabilities capabilities = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    /** Starts the launcher and returns the screen it opens, built from its intent. */
    public static <T extends Activity> T launch(Class<T> expected) {
        // setup runs the launcher through its lifecycle. Only the intent it queues matters, so the
        // launcher activity itself is not kept.
        Robolectric.buildActivity(InitialSplasher.class, new Intent(Intent.ACTION_MAIN)).setup();
        return open(expected, next());
    }

    /** The activity the app started last, built and shown. */
    public static <T extends Activity> T follow(Class<T> expected) {
        return open(expected, next());
    }

    public static <T extends Activity> T open(Class<T> expected, Intent intent) {
        // Compares full class names. When nothing was started, the intent is null and the failure
        // message reads "started null".
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + ", started " + intent);
        }
        // setup brings the activity to resumed and visible before get returns it.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Clicks the view as a user would: a ProgressButton through its inner button. */
    public static void press(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Looks for the inner button inside the view. If there is none the lookup gives null and
        // the view itself is clicked.
        View inner = view.findViewById(R.id.progress_button_button);
        (inner != null ? inner : view).performClick();
    }

    /** The next activity the app started, or null. */
    public static Intent next() {
        // getNextStartedActivity removes the intent it returns, so the next call yields the
        // following intent or null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs the main looper until the condition holds (background calls finish meanwhile). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // A 15-second wall-clock deadline. Each round idles the main looper so posted callbacks
        // run, checks the condition, then sleeps 50 ms. A condition that turns true in the third
        // round returns after about 100 ms.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        // A timeout fails the test instead of returning, so callers never continue on an unmet
        // condition.
        throw new AssertionError("timed out");
    }

    /** Waits for the app to start an activity and returns its intent. */
    public static Intent waitForNext() throws InterruptedException {
        // A one-element array because the lambda cannot assign a local. Storing the popped intent
        // inside the condition keeps it, since calling next() again would lose it.
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = next()) != null);
        return started[0];
    }

    /** The texts shown in the activity's window. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // An INVISIBLE or GONE view hides its whole subtree, so none of its texts are collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // String.valueOf turns a null text into "null" instead of throwing.
            out.add(String.valueOf(((TextView) view).getText()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
