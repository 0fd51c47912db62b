/*
 * Orders Prioritized objects by timestamp, newest first.
 */
package app.media3;

import java.util.Comparator;

public class PriorityComparator implements Comparator<Prioritized> {
    @Override
    public int compare(final Prioritized o1, final Prioritized o2) {
        // The arguments are swapped to get descending order; a null timestamp on either side
        // throws NullPointerException.
        return o2.getTimestamp().compareTo(o1.getTimestamp());
    }
}
