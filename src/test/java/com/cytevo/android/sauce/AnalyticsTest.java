/*
 * Opens a deep link through the splash screen and checks the analytics path end to end. While
 * ApiServer answers 503, nothing is collected. After it switches to 200, a second flush delivers
 * the kept event. Once analytics is turned off in AppPreferences, the link opened next produces no
 * collected event.
 */
package com.cytevo.android.sauce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.google.firebase.FirebaseApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import analytics3.DataCollector;
import app.prefs.AppPreferences;
import standin.ApiServer;

/** A screen's events go through the collector engine to the collector in batches. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        // Clears earlier batches and resets the status, so each test starts with an empty
        // collector that accepts sends.
        ApiServer.COLLECTED.clear();
        ApiServer.collectorStatus = 200;
        app = RuntimeEnvironment.getApplication();
        // What the manifest's FirebaseInitProvider does on a device; Robolectric starts no providers.
        if (FirebaseApp.getApps(app).isEmpty()) {
            FirebaseApp.initializeApp(app);
        }
    }

    /**
     * Polls every 50 ms until the deadline and returns true as soon as any batch contains the text
     * as a substring. With 5000 ms that is about 100 checks. It returns false once the time runs
     * out.
     */
    static boolean collectedWithin(String text, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            for (String batch : ApiServer.COLLECTED) {
                if (batch.contains(text)) {
                    return true;
                }
            }
            Thread.sleep(50);
        }
        return false;
    }

    private void openLink(String link) {
        // Sends a VIEW intent for the link through the splash screen, as a tapped link would
        // arrive.
        Robolectric.buildActivity(InitialSplasher.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
    }

    @Test
    public void aScreensEventReachesTheCollectorAFailedSendKeepsItAndTheSwitchStopsIt() throws Exception {
        ApiServer.collectorStatus = 503;
        openLink("https://www.videoapp.example/signin");
        DataCollector.getInstance().flushPending();
        // A fixed pause, because a failing send gives nothing to poll for. The count must still be
        // zero after it.
        Thread.sleep(500);
        assertEquals(0, ApiServer.COLLECTED.size());

        ApiServer.collectorStatus = 200;
        // A second flush with no new screen opened shows that the failed event was kept rather
        // than dropped.
        DataCollector.getInstance().flushPending();
        assertTrue(collectedWithin("deep_link", 5000));

        new AppPreferences(app).setAnalyticsEnabled(false);
        // Cleared after the switch, so an earlier deep_link batch cannot satisfy the check below.
        ApiServer.COLLECTED.clear();
        openLink("https://www.videoapp.example/signin");
        DataCollector.getInstance().flushPending();
        // assertFalse waits the whole second, because collectedWithin returns early only on a
        // match.
        assertFalse(collectedWithin("deep_link", 1000));
    }
}
