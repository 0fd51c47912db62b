/*
 * The test asserts nothing and reports only by printing; running as a JUnit test is what gives it
 * Robolectric's Android environment. The loop keeps building whatever activity the last one
 * started until the queue is empty. front ends as the last activity started, or InitialSplasher if
 * none was. printTexts then walks the visible tree, and the decor view is laid out at 480 by 800
 * pixels and drawn into a bitmap saved as PNG.
 */
package com.cytevo.android.sauce;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import standin.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): runs the app under Robolectric as Android would. Starts the stand-in
 * API server, lets Robolectric create App, launches InitialSplasher (with -Dlink=URL as a deep
 * link), follows the activities it starts, then prints the one in front, its visible texts, and
 * writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        ApiServer.start();
        // An empty value means no link; any other value becomes the VIEW intent's data URI.
        String link = System.getProperty("link", "");
        Intent intent = link.isEmpty() ? new Intent(Intent.ACTION_MAIN)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        Activity front = Robolectric.buildActivity(InitialSplasher.class, intent).setup().get();
        // Building an activity may queue another, which the next round builds; the loop stops when
        // a build queues nothing.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            // The class is loaded by the name in the intent's component. asSubclass throws
            // ClassCastException if that class is not an Activity.
            Class<?> type = Class.forName(next.getComponent().getClassName());
            front = Robolectric.buildActivity(type.asSubclass(Activity.class), next).setup().get();
        }
        System.out.println("In front: " + front.getClass().getName());
        View root = front.getWindow().getDecorView();
        printTexts(root);
        // EXACTLY specs give the tree a fixed size to draw at. Under native graphics mode the draw
        // produces real pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A path relative to the working directory. FileOutputStream throws if the target
        // directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped so only visible words are printed; hidden subtrees were already
        // cut off above.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
