/*
 * Builds a fixed-size, priority-ordered thread pool whose workers can be paused and resumed. Tasks
 * wait in a PriorityBlockingQueue sorted by PriorityFuture.PRIORITY_COMPARATOR, and newTaskFor
 * wraps each submitted PriorityCallable so its priority travels with the queued task. pause makes
 * workers block in beforeExecute before their next task until resume signals them; running tasks
 * are not stopped.
 */
package http;

import analytics3.ConfigSetting;

import java.util.concurrent.Callable;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class ExecutorFactory {

    /**
     * Read once at class load and used as both core and maximum size, so the pool never grows past
     * it.
     */
    private static final int THREAD_COUNT = ConfigSetting.HTTP_THREAD_COUNT.getCount();

    public static PausableExecutor newExecutor() {
        return  new PausableExecutor();
    }

    public static class PausableExecutor extends ThreadPoolExecutor {

        /**
         * Read and written only while holding pauseLock.
         */
        private boolean paused;
        private ReentrantLock pauseLock = new ReentrantLock();
        private Condition resumeCondition = pauseLock.newCondition();

        public PausableExecutor() {
            super(THREAD_COUNT, THREAD_COUNT, 0L, TimeUnit.MILLISECONDS,
                    new PriorityBlockingQueue<Runnable>(10, PriorityFuture.PRIORITY_COMPARATOR));
        }

        public void pause() {
            pauseLock.lock();
            try {
                paused = true;
            } finally {
                pauseLock.unlock();
            }
        }

        public void resume() {
            pauseLock.lock();
            try {
                paused = false;
                resumeCondition.signalAll();
            } finally {
                pauseLock.unlock();
            }
        }

        @Override
        protected void beforeExecute(Thread t, Runnable r) {
            super.beforeExecute(t, r);
            pauseLock.lock();
            try {
                while (paused) {
                    resumeCondition.await();
                }
            } catch (InterruptedException ie) {
                // Restores the interrupt flag; the task then runs despite the pause.
                t.interrupt();
            } finally {
                pauseLock.unlock();
            }
        }

        @Override
        protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
            RunnableFuture<T> originalFuture = super.newTaskFor(callable);
            return new PriorityFuture<T>(originalFuture, ((PriorityCallable<?>) callable).getPriority());
        }
    }
}
