/*
 * Runs one send of analytics events, either a single event or stored events drained in batches,
 * and reports SUCCESS or FAIL. send decides whether to go at all, fills EventBatch objects and
 * hands each one to post. post posts the same payload to every end point in config through postTo,
 * which makes the HTTP attempts through the HttpRequestHandler. A batch is deleted from the store
 * only after post succeeds, so the store is the only record of unsent events.
 */
package analytics3;

import java.io.IOException;

import app.media5.MediaKey;
import app.sync.Fetcher;
import app.util.AppLog;
import exceptions.HttpClientException;
import exceptions.HttpServerException;
import http.OraRequest;
import http.OraResponse;

/**
 * Sends events to every configured end point. The batch is posted as gzipped JSON (the
 * EventBatch shape) to each end point's collection URL, tried up to the end point's retry count.
 * Stored events leave the store only once every end point took them; a client error (4xx) drops
 * them as well, since sending them again cannot succeed.
 */
final class SendTask extends DebugTask<SendResult> {
    private final boolean force;
    private final BaseConfig config;
    private final HealthChecker client;
    private final EventStore store;
    /**
     * How many stored events to send; -1 sends all of them.
     */
    private final int numberOfEvents;
    /**
     * A single event sent without going through the store, or null.
     */
    private final Event event;
    private final Fetcher handler = new HttpRequestHandler();
    /**
     * volatile so that pause or resume from another thread is seen here. send reads the flag only
     * once, at its start, so a pause during a send affects only later sends.
     */
    private volatile boolean paused;

    SendTask(final boolean force, final BaseConfig config, final HealthChecker client,
             final EventStore store, final boolean paused) {
        this(force, config, client, store, paused, -1);
    }

    SendTask(final boolean force, final BaseConfig config, final HealthChecker client,
             final EventStore store, final boolean paused, final int numberOfEvents) {
        this.force = force;
        this.config = config;
        this.client = client;
        this.store = store;
        this.paused = paused;
        this.numberOfEvents = numberOfEvents;
        this.event = null;
    }

    /**
     * Sends one event directly: the store stays null and force false, so only this event is posted
     * and nothing is deleted.
     */
    SendTask(final BaseConfig config, final HealthChecker client, final boolean paused,
             final Event event) {
        this.force = false;
        this.config = config;
        this.client = client;
        this.store = null;
        this.paused = paused;
        this.numberOfEvents = 1;
        this.event = event;
    }

    void pause() {
        paused = true;
    }

    void resume() {
        paused = false;
    }

    @Override
    EventNotifier.EventType getDebugRecord() {
        return EventNotifier.EventType.INITIATE_EVENT_SEND;
    }

    @Override
    boolean isSkipped() {
        return true;
    }

    @Override
    SendResult doWork() {
        return send();
    }

    /**
     * Sends unless paused or the health checker holds sending back; a forced send ignores both.
     * Stored events go in batches of at most EVENTS_PER_SEND, oldest first, and sending stops at
     * the first batch that fails, leaving it in the store for the next run.
     */
    SendResult send() {
        if (!force && (paused || !client.canSend())) {
            return SendResult.FAIL;
        }
        if (event != null) {
            final EventBatch batch = new EventBatch();
            batch.addEvent(0, event);
            return post(batch);
        }
        // A count of -1 never reaches 0, so the loop runs until the store returns an empty batch
        // or a post fails. With a count of 250 and EVENTS_PER_SEND at 100, the limits are 100,
        // 100, 50 and remaining goes 150, 50, 0.
        int remaining = numberOfEvents;
        SendResult result = SendResult.SUCCESS;
        while (remaining != 0) {
            int limit = ConfigSetting.EVENTS_PER_SEND.getCount();
            if (remaining > 0 && remaining < limit) {
                limit = remaining;
            }
            final EventBatch batch = store.getEvents(limit);
            // An empty batch ends the loop with result still SUCCESS, even when nothing was sent.
            if (batch.size() == 0) {
                break;
            }
            result = post(batch);
            if (result != SendResult.SUCCESS) {
                break;
            }
            // Deleted only after every end point accepted the batch, so a failure before this line
            // leaves it in the store to be sent again.
            store.deleteEvents(batch);
            if (remaining > 0) {
                // A negative count stays at -1, so a send-all never ends by counting.
                remaining = Math.max(0, remaining - batch.size());
            }
        }
        return result;
    }

    private SendResult post(final EventBatch batch) {
        final MediaKey[] endPoints = config.getEndPoints();
        // Having no end points fails the batch, which then stays in the store.
        if (endPoints == null || endPoints.length == 0) {
            AppLog.error("ORASendTask", SendError.INVALID_CONFIG + ": no end point to send to");
            return SendResult.FAIL;
        }
        // Serialized once and posted unchanged to every end point.
        final String payload = batch.toJsonString();
        for (final MediaKey endPoint : endPoints) {
            // Stops at the first end point that has no URL or fails. End points before it have
            // already received the batch and get it again when the kept batch is retried.
            if (endPoint.getUrl() == null || !postTo(endPoint, payload)) {
                return SendResult.FAIL;
            }
        }
        return SendResult.SUCCESS;
    }

    /**
     * Returns true once the end point answered 2xx, or refused the events with a client error.
     */
    private boolean postTo(final MediaKey endPoint, final String payload) {
        // Makes as many attempts as the request's retry count, which is set from
        // endPoint.getLength(); a count of 0 or less makes no attempt and returns false. A non-2xx
        // answer, HttpServerException or IOException moves on to the next attempt. For example,
        // with a count of 3, answers 503, 503, 200 return true on the third attempt.
        final OraRequest request = new OraRequest(endPoint.getUrl().toString(), payload);
        request.setCompress(true);
        request.addHeader("Content-Type", "application/json; charset=UTF-8");
        request.addHeader("Content-Encoding", "gzip");
        request.setRetryCount(endPoint.getLength());
        for (int attempt = 0; attempt < request.getRetryCount(); attempt++) {
            try {
                final OraResponse response = handler.execute(request);
                // Any code from 200 to 299 counts as accepted.
                if (response.getResponseCode() >= 200 && response.getResponseCode() <= 299) {
                    return true;
                }
                AppLog.error("ORASendTask", "Unexpected response: " + response);
            } catch (final HttpClientException e) {
                AppLog.error("ORASendTask", SendError.ORA_SEND_DATA_EXCEPTION + ": events dropped", e);
                return true;
            } catch (final HttpServerException e) {
                AppLog.error("ORASendTask", SendError.ORA_SEND_EXCEPTION + ": " + e.getMessage(), e);
            } catch (final IOException e) {
                AppLog.error("ORASendTask", SendError.IO_EXCEPTION + ": " + e.getMessage(), e);
            }
        }
        return false;
    }
}
