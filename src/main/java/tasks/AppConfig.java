/*
 * MAIN_EXECUTOR posts through MainThreadExecutor; DIRECT_EXECUTOR runs the listener inline on the
 * calling thread.
 */
package tasks;

import java.util.concurrent.Executor;

/**
 * Executors for task listeners: the main thread, or the thread that completes the task.
 */
public final class AppConfig {
    public static final Executor MAIN_EXECUTOR = new MainThreadExecutor();
    public static final Executor DIRECT_EXECUTOR = Runnable::run;

    private AppConfig() {
    }
}
