/*
 * Executor that posts each runnable through a Handler on the main Looper, so the work runs later
 * on the main thread instead of inline on the caller's thread.
 */
package tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

final class MainThreadExecutor implements Executor
{
    private final Handler handler;
    
    public MainThreadExecutor() {
        this.handler = new Handler(Looper.getMainLooper());
    }
    
    @Override
    public final void execute(final Runnable runnable) {
        this.handler.post(runnable);
    }
}
