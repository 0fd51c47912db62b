/*
 * Wraps one event so an executor can run it later; running it applies the key's dispatcher to the
 * event and returns the result.
 */
package analytics;

import java.util.concurrent.Callable;

import analytics3.Event;

public class EventCallable implements Callable<Event> {
    private Event event;
    private EventKey key;

    public EventCallable(EventKey key, Event event) {
        this.event = event;
        this.key = key;
    }

    @Override
    public Event call() {
        return key.dispatcher().apply(event);
    }
}
