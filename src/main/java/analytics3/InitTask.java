/*
 * Creates the HttpManager singleton on the scheduler and discards the instance.
 */
package analytics3;

import android.content.Context;

/**
 * First task on the collector's scheduler: creates the shared HTTP pool, so it exists before the
 * lifecycle tracker pauses or resumes it. The pool needs nothing from the context.
 */
class InitTask extends DebugTask<Void> {

    InitTask(final Context context) {
    }

    @Override
    Void doWork() {
        HttpManager.getInstance();
        return null;
    }
}
