/*
 * Wraps the shared DataCollector in one process-wide tracker. init must run before any getInstance
 * call, and dispatch only forwards each event to the collector.
 */
package analytics3;

import android.app.Application;

/**
 * Process-wide tracker the app hands its custom events to. It sends them through the
 * DataCollector.
 */
public final class RetryCallback {
    private static RetryCallback instance;
    private final DataCollector collector;

    private RetryCallback(final DataCollector collector) {
        this.collector = collector;
    }

    /**
     * Sets up the DataCollector for the application, if that has not happened yet, and creates the
     * tracker once. Later calls keep the first tracker.
     */
    public static synchronized void init(final Application application) {
        // Both methods lock the class, so a getInstance racing init either throws or gets the
        // finished tracker. A second init does nothing, even when it is given a different
        // application.
        if (instance == null) {
            DataCollector.setApplication(application);
            instance = new RetryCallback(DataCollector.getInstance());
        }
    }

    /**
     * Throws until init has run.
     */
    public static synchronized RetryCallback getInstance() {
        if (instance == null) {
            throw new IllegalStateException("RetryCallback must be initialized with a call to init(Application)");
        }
        return instance;
    }

    /**
     * Queues the event on the collector, which stores it and sends it with the next batch.
     */
    public void dispatch(final CustomEvent event) {
        collector.trackCustom(event);
    }
}
