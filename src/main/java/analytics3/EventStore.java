package analytics3;

import android.content.Context;

import java.util.Observable;
import java.util.Observer;

import app.util.AppLog;

/**
 * Stores events until they can be batched and sent.
 */
final class EventStore extends Observable {
    private final EventDatabase database;
    private int maxPersistedEvents;

    /**
     * Create the store with database.
     *
     * @param context  context used to open the database
     * @param settings settings observed for changes of the maximum number of persisted events
     */
    EventStore(final Context context, final BaseConfig settings) {
        database = new EventDatabase(context);

        maxPersistedEvents = ConfigSetting.MAX_PERSISTED_EVENTS.getCount();

        // The observer compares by identity and reloads the limit only for MAX_PERSISTED_EVENTS.
        settings.addObserver(new Observer() {
            @Override
            public void update(final Observable o, final Object arg) {
                if (arg == ConfigSetting.MAX_PERSISTED_EVENTS) {
                    maxPersistedEvents = ConfigSetting.MAX_PERSISTED_EVENTS.getCount();
                }
            }
        });
    }

    private void notifyEventAdded(final Event event) {
        setChanged();
        notifyObservers(event);
        clearChanged();
    }

    int getEventCount() {
        synchronized (this) {
            return database.getEventCount();
        }
    }

    /**
     * Return the specified number of events.
     *
     * @param numberToLoad maximum number of events to load
     * @return specified number of events or fewer if the store doesn't contain enough
     */
    EventBatch getEvents(final int numberToLoad) {
        synchronized (this) {
            return database.loadEvents(numberToLoad);
        }
    }

    /**
     * Add event to the store, trimming the oldest events if the store is full.
     *
     * @param event event to add
     */
    void addEvent(final Event event) {
        synchronized (this) {
            if (getEventCount() >= maxPersistedEvents) {
                // Trims so the count after inserting equals the limit. With limit 100 and 100
                // stored, 1 is removed. After the limit drops to 95 with 100 stored, 6 are
                // removed.
                trimEvents(getEventCount() - maxPersistedEvents + 1);
            }

            database.insertEvent(event);
            // Observers run synchronously while this lock is held.
            notifyEventAdded(event);
        }
    }

    /**
     * Delete the oldest events from the batch.
     *
     * @param batch events to delete
     */
    void deleteEvents(final EventBatch batch) {
        synchronized (this) {
            if ((null == batch) || (batch.size() == 0)) {
                return;
            }
            // Deletes by count, not by row, so the batch must be the oldest rows as returned by
            // getEvents.
            database.deleteOldestEvents(batch.size());
        }
    }

    /**
     * Trim events from the store.
     *
     * @param numberToDelete maximum number of events to trim
     * @see EventDatabase
     */
    void trimEvents(final int numberToDelete) {
        // Failures are logged and swallowed, so addEvent still goes on to insert.
        try {
            synchronized (this) {
                database.deleteOldestEvents(numberToDelete);
            }
        } catch (final RuntimeException re) {
            AppLog.error("ORAEventManager", "RuntimeException while trimming event" +
                    " store to: ", re);
        }
    }
}
