package analytics3;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

import app.sync.ExtendedSession;
import app.util.AppLog;

final class EventSender {
    private final BaseConfig eventType;
    private final EventStore eventStore;
    private final HealthChecker httpClient;
    private final ScheduledExecutorService executor;
    private SendTask sendTask;
    private int sendThreshold;
    private int sendIntervalMillis;
    private ScheduledFuture scheduledTask;
    /**
     * Flag to indicate whether or not operation is paused. Defaults to false.
     */
    private boolean paused;

    Boolean configured;

    /**
     * Creates the sender and schedules the periodic send task if the end point config allows sending.
     *
     * @param eventStore store holding the events to send
     */
    EventSender(final BaseConfig settings, final EventStore eventStore,
                final HealthChecker client,
                final ScheduledExecutorService executorService) {
        this.eventType = settings;
        this.eventStore = eventStore;
        this.httpClient = client;
        this.executor = executorService;

        // Must run before scheduling, because the period and threshold come from here.
        loadConfig();

        settings.addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                ExtendedSession setting = (ExtendedSession) arg;
                // cancel(false) lets a running send finish instead of interrupting it.
                if (!canSend()) {
                    if (scheduledTask != null) {
                        scheduledTask.cancel(false);
                    }
                } else if ((setting == ConfigSetting.MAX_PERSISTED_EVENTS) ||
                           (setting == ConfigSetting.AUTO_SEND_THRESHOLD_PERCENT) ||
                           (setting == ConfigSetting.SEND_INTERVAL_MILLIS) ||
                           (setting == ConfigSetting.END_POINT_CONFIG)) {
                    AppLog.info("ORAEventSender", "Updating configuration & re-initiating event sender.");

                    loadConfig();
                    // schedule new task
                    if (null != scheduledTask) {
                        scheduledTask.cancel(false);
                    }

                    // The new task takes the paused flag as it is at this moment.
                    sendTask = new SendTask(false, eventType, httpClient, eventStore, paused);
                    // An initial delay of 0 runs a send at once. scheduleAtFixedRate rejects a
                    // period of 0 or less.
                    scheduledTask = executor.scheduleAtFixedRate(sendTask, 0, sendIntervalMillis,
                            TimeUnit.MILLISECONDS);
                }
            }
        });

        sendTask = new SendTask(false, settings, httpClient, eventStore, paused);
        if (canSend()) {
            scheduledTask = executor.scheduleAtFixedRate(sendTask, 0, sendIntervalMillis,
                    TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Any error, including malformed JSON, means no sending. An empty array also blocks sending,
     * even though the validator accepts it.
     */
    private boolean canSend () {
        try {
            ConfigSetting configSetting = ConfigSetting.END_POINT_CONFIG;
            String configJsonValues = configSetting.getCurrentValue();

            JSONArray jArray = new JSONArray(configJsonValues);

            if (jArray.length() <= 0 || (!configSetting.isValid(configJsonValues)))
                return false;

            return true;
        } catch (Exception e) {
            AppLog.warn("ORAEventSender",e.getMessage());
            return false;
        }
    }

    private void sendEventsBatch(final boolean force, final boolean async,
                                 final int numberOfEvents) {
        SendTask task = new SendTask(force, eventType, httpClient, eventStore, paused,
                numberOfEvents);
        if (async) {
            // Send the event asynchronously.
            DataCollector.getInstance().enqueue(task);
        } else {
            // Send event on the calling thread.
            task.send();
        }
    }

    private void loadConfig() {
        // The product is truncated toward zero; for example, 1000 × 0.25 gives 250.
        sendThreshold = (int) (ConfigSetting.MAX_PERSISTED_EVENTS.getCount() *
                ConfigSetting.AUTO_SEND_THRESHOLD_PERCENT.getScore());
        sendIntervalMillis = ConfigSetting.SEND_INTERVAL_MILLIS.getCount();
    }

    /**
     * Returns the HttpClient this EventSender is currently using.
     *
     * @return the HttpClient this EventSender is currently using.
     */
    HealthChecker getHttpClient() {
        return httpClient;
    }

    /**
     * Checks to see whether this EventSender is paused. By default this returns false.
     *
     * @return <code>true</code> if the EventSender is paused.
     */
    boolean isPaused() {
        return paused;
    }

    /**
     * Pauses the sending process.
     */
    void pause() {
        // The flag affects only tasks created from now on; the current task is paused separately.
        paused = true;
        if (null != scheduledTask)
            scheduledTask.cancel(false);
        sendTask.pause();
        AppLog.info("ORAEventSender", "EventSender paused");
    }

    /**
     * Resumes the send process and reschedules the send task.
     */
    void resume() {
        paused = false;
        if (null != scheduledTask)
            scheduledTask.cancel(false);
        // Reuses the same task and sends immediately.
        if (canSend())
            scheduledTask = executor.scheduleAtFixedRate(sendTask, 0, sendIntervalMillis,
                    TimeUnit.MILLISECONDS);
        sendTask.resume();
        AppLog.info("ORAEventSender", "EventSender resumed");
    }

    /**
     * Sends more events if the event buffer has reached the threshold.
     */
    void sendExtraEvents() {
        final int currentCount = eventStore.getEventCount();
        // For example, 600 stored with a threshold of 500 sends 100 on the calling thread. Exactly
        // at the threshold, the count is 0.
        if (currentCount >= sendThreshold) {
            // Send the events from the store above the threshold.
            sendEventsBatch(false,false,currentCount - sendThreshold);
            AppLog.verbose("ORAEventSender", "Sending extra events from store.");
        }
    }

    /**
     * Send event asynchronously.
     *
     */
    void sendEvent(final Event event) {
        // Always queued on DataCollector, never sent on the caller's thread.
        final SendTask task = new SendTask(eventType, httpClient, paused, event);
        DataCollector.getInstance().enqueue(task);
    }

    void flush(final boolean force, final boolean async) {
        sendEventsBatch(force,async,-1);
    }
}
