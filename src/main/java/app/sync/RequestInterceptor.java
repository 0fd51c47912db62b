/*
 * Transforms one analytics Event into the Event returned in its place.
 */
package app.sync;

import analytics3.Event;

public interface RequestInterceptor {

    Event apply(final Event input);
}
