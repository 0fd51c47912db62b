/*
 * Starts the splash screen under Robolectric and sends a crash through whatever default
 * uncaught-exception handler is installed by then. It checks that the crash is passed on to the
 * handler set before startup. It then checks that both the screen's name and the crash message
 * later appear in ApiServer's collected batches.
 */
package com.cytevo.android.sauce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.firebase.FirebaseApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import analytics3.DataCollector;
import standin.ApiServer;

/**
 * The collector engine's activity and crash events. Its own class (so its own process): the
 * engine binds to the first Application and the first started activity installs its crash handler.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsLifecycleTest {

    @Before
    public void setUp() throws Exception {
        // Starts ApiServer, whose COLLECTED batches are read at the end of the test.
        ApiServer.start();
        // What the manifest's FirebaseInitProvider does on a device; Robolectric starts no providers.
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        }
    }

    @Test
    public void screenLifecycleAndCrashEventsReachTheCollector() throws Exception {
        List<Throwable> forwarded = new ArrayList<>();
        // Android's own last-resort handler, which the crash reporter hands each crash on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> forwarded.add(error));
        Robolectric.buildActivity(InitialSplasher.class, new Intent(Intent.ACTION_MAIN)).setup();

        IllegalStateException crash = new IllegalStateException("crash from a screen");
        // Calls the installed handler directly instead of throwing, so the test thread keeps
        // running after the simulated crash.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        // The handler must forward the same exception object exactly once, neither dropping it nor
        // forwarding it twice.
        assertEquals(List.of(crash), forwarded);

        Thread.sleep(3000); // the events are stored in the background before a flush sends them
        // Asks the collector to send what is pending. Each check below then polls for up to 5 s.
        DataCollector.getInstance().flushPending();
        // Uses the polling helper from AnalyticsTest, which matches the text as a substring of any
        // collected batch.
        assertTrue(AnalyticsTest.collectedWithin("InitialSplasher", 5000));
        assertTrue(AnalyticsTest.collectedWithin("crash from a screen", 5000));
    }
}
