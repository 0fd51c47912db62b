/*
 * Marks objects that expose a timestamp, which PriorityComparator uses for newest-first ordering.
 */
package app.media3;

public interface Prioritized {
    Long getTimestamp();
}
