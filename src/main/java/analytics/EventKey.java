/*
 * Pairs an event name with the dispatcher EventCallable applies. Equality and hash use only the
 * name, so two keys with the same name but different dispatchers count as equal.
 */
package analytics;

import app.sync.RequestInterceptor;

public class EventKey {
    private RequestInterceptor dispatcher;
    private String name;

    RequestInterceptor dispatcher() {
        return dispatcher;
    }

    public String name() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof EventKey) {
            return ((EventKey) o).name().equals(name);
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return this.name.hashCode();
    }
}
