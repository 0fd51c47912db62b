/*
 * Runs the event-mutation listeners registered for an event's category, then processes the
 * resulting event. The category comes from the event's dcsuri value. Each listener for that
 * category is submitted in turn to the given executor and awaited before the next is submitted, so
 * listeners run in list order and each sees the previous listener's output. The final event then
 * goes through ProcessEventTask on this task's own thread, with the same immediate flag.
 */
package analytics3;

import androidx.annotation.NonNull;

import analytics.EventCallable;
import analytics.EventCategories;
import analytics.EventKey;
import app.util.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

class ProcessListenersTask extends DebugTask {

    /**
     * Not final because a listener's non-null result replaces it.
     */
    private Event request;
    private final BaseConfig config;
    private final SessionTracker sender;
    private final EventStore store;
    private final EventSender dispatcher;
    private final boolean immediate;
    private HashMap<String, ArrayList<EventKey>> listeners;
    private final ExecutorService executor;

    ProcessListenersTask(Event request, BaseConfig config, SessionTracker sender, EventStore store,
                         EventSender dispatcher, ExecutorService executor,
                         HashMap<String, ArrayList<EventKey>> listeners, boolean immediate) {
        this.request = request;
        this.config = config;
        this.sender = sender;
        this.store = store;
        this.dispatcher = dispatcher;
        this.immediate = immediate;
        this.listeners = listeners;
        this.executor = executor;
    }

    @Override
    protected EventNotifier.EventType getDebugRecord() {
        return EventNotifier.EventType.PROCESS_EVENT;
    }

    private void notifyListeners(@NonNull ArrayList<EventKey> keyList) {
        for (EventKey key : keyList) {
            AppLog.verbose("ORATaskEventListeners", "Processing event mutation - " + key.name());
            // Each listener gets a copy, so its changes count only if it returns a non-null event;
            // a null result or a failure leaves the previous event in place.
            Future future = executor.submit(new EventCallable(key, request.copy()));
            try {
                Event copy = (Event) future.get();
                if (copy != null) {
                    request = copy;
                }
            } catch (InterruptedException e) {
                AppLog.error("ORATaskEventListeners", "processListeners : InterruptedException", e);
                // After cancelling, the interrupt is re-asserted on this thread and the loop moves
                // on to the next listener.
                future.cancel(false);
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                AppLog.error("ORATaskEventListeners", "processListeners : ExecutionException", e);
                future.cancel(false);
            }
        }
    }

    private void runListenersThenProcess() {
        if (listeners != null && listeners.size() > 0) {
            ArrayList<EventKey> keyList = listeners.get(EventCategories.categoryFor(request.get("dcsuri")));
            if (keyList != null && !keyList.isEmpty()) {
                notifyListeners(keyList);
            }
        }
        // Processing runs even with no listeners map, no list for the category or an empty list;
        // it is built here so it sees any replaced request.
        ProcessEventTask processEventTask = new ProcessEventTask(request, config, sender, store, dispatcher, immediate);
        processEventTask.doWork();
    }

    @Override
    protected Void doWork() {
        runListenersThenProcess();
        return null;
    }

    @Override
    protected boolean isSkipped() {
        return true;
    }
}
