package analytics3;

import app.util.AppLog;

import java.util.concurrent.Callable;

/**
 * Manages debug tasks
 */
abstract class DebugTask<T> implements Callable<T>, Runnable {

    /**
     * notified - Flag telling us whether the debugger has been notified or not
     */
    private boolean notified;

    /**
     * Method execute - Does the work for the debug task
     *
     * @return T or null
     */
    private T execute() {

        T object = null;

        try {
            // Work runs when collection is enabled, or regardless of that for tasks that are not
            // skipped. Only tasks overriding isSkipped to return true are held back while ENABLED
            // is false.
            if (ConfigSetting.ENABLED.isEnabled() || !this.isSkipped()) {

                object = this.doWork();
                EventNotifier.EventType eventType = this.getDebugRecord();

                // The debug event is sent only after doWork returns, so if doWork throws, no event
                // is sent.
                if (eventType != null && !this.notified) {
                    EventNotifier.getInstance().notifyEvent(eventType, null);
                }
            }
        } catch (final RuntimeException exception) {
            // Only RuntimeException is caught, so the worker thread survives and the caller gets
            // null. Errors still propagate.
            AppLog.error("ORATask", "RuntimeException: Unable to run debug task", exception);
        }

        return object;
    }

    /**
     * Default implementation of call - makes applicable to Executor -> Worker paradigm
     *
     * @return T or null
     */
    @Override
    public T call() {
        // call and run share execute, so the task can be submitted either as a Callable or as a
        // Runnable.
        return this.execute();
    }

    /**
     * Default implementation of run - makes applicable to Executor -> Worker paradigm
     */
    @Override
    public void run() {
        this.execute();
    }

    /**
     * Determines whether the task is skipped while collection is disabled
     *
     * @return boolean
     */
    boolean isSkipped() {
        return false;
    }

    /**
     * Getter - the debug event to report after the work is done
     *
     * @return the event type, or null if not applicable
     */
    EventNotifier.EventType getDebugRecord() {
        return null;
    }

    /**
     * Performs the work of the task
     *
     * @return the result, or null if not applicable
     */
    abstract T doWork();
}
