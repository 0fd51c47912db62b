/*
 * Task that completes exactly once, with either a result or an exception, and hands notifications
 * to a VideoSource queue. Each listener is wrapped (MediaCodecCallback for success, ApiResponse
 * for failure, RetryCallback for cancel) and enqueued; every completion calls dispatch, and
 * registering on an already completed task dispatches at once. All state is read and written under
 * one lock, while dispatch is called after the lock is released.
 */
package tasks;

import com.google.common.base.Preconditions;

import java.util.concurrent.Executor;

final class CreateEditShotFragment<ResultT> extends ConfirmDeleteDialog<ResultT>
{
    private final Object lock;
    private final VideoSource dispatcher;
    /**
     * Set to true once by whichever setter wins and never reset; success means complete with a
     * null exception.
     */
    private boolean complete;
    private ResultT result;
    private Exception exception;
    
    public CreateEditShotFragment() {
        this.lock = new Object();
        this.dispatcher = new VideoSource();
    }
    
    private final void checkComplete() {
        Preconditions.checkState(this.complete, "Task is not yet complete");
    }
    
    private final void checkNotComplete() {
        Preconditions.checkState(!this.complete, "Task is already complete");
    }
    
    /**
     * Runs after each listener registration: an unfinished task returns early and relies on the
     * setter's later dispatch, while a finished one dispatches now.
     */
    private final void notifyIfComplete() {
        synchronized (this.lock) {
            if (!this.complete) {
                return;
            }
        }
        this.dispatcher.dispatch(this);
    }
    
    @Override
    public final ConfirmDeleteDialog<ResultT> addCanceledListener(final CanceledListener<ResultT> canceledListener) {
        // Cancel listeners always run on the main executor, since no overload takes an executor.
        final Executor main_EXECUTOR = AppConfig.MAIN_EXECUTOR;
        this.dispatcher.enqueue(new RetryCallback(main_EXECUTOR, canceledListener));
        this.notifyIfComplete();
        return this;
    }
    
    @Override
    public final ConfirmDeleteDialog<ResultT> addFailureListener(final Executor executor, final FragmentListener fragmentListener) {
        this.dispatcher.enqueue(new ApiResponse(executor, fragmentListener));
        this.notifyIfComplete();
        return this;
    }
    
    @Override
    public final ConfirmDeleteDialog<ResultT> addSuccessListener(final Executor executor, final CodecCreator<? super ResultT> codecCreator) {
        this.dispatcher.enqueue(new MediaCodecCallback(executor, codecCreator));
        this.notifyIfComplete();
        return this;
    }
    
    @Override
    public final ConfirmDeleteDialog<ResultT> addSuccessListener(final CodecCreator<? super ResultT> codecCreator) {
        // Without an executor argument, success listeners run on AppConfig.MAIN_EXECUTOR.
        this.addSuccessListener(AppConfig.MAIN_EXECUTOR, codecCreator);
        return this;
    }
    
    @Override
    public final Exception getException() {
        synchronized (this.lock) {
            return this.exception;
        }
    }
    
    @Override
    public final ResultT getResult() {
        // Throws IllegalStateException before completion, and on failure throws a TaskScheduler
        // wrapping the stored exception, so callers check isSuccessful first.
        synchronized (this.lock) {
            this.checkComplete();
            if (this.exception != null) {
                throw new TaskScheduler(this.exception);
            }
            return this.result;
        }
    }
    
    @Override
    public final boolean isComplete() {
        synchronized (this.lock) {
            return this.complete;
        }
    }
    
    @Override
    public final boolean isSuccessful() {
        synchronized (this.lock) {
            return this.complete && this.exception == null;
        }
    }
    
    public final void setException(final Exception exception) {
        synchronized (this.lock) {
            // A second completion throws IllegalStateException; where several paths may finish the
            // task, trySetException returns false instead.
            this.checkNotComplete();
            this.complete = true;
            this.exception = exception;
        }
        // Dispatch happens after the lock is released.
        this.dispatcher.dispatch(this);
    }
    
    public final void setResult(final ResultT result) {
        synchronized (this.lock) {
            this.checkNotComplete();
            this.complete = true;
            this.result = result;
        }
        this.dispatcher.dispatch(this);
    }
    
    public final boolean trySetException(final Exception exception) {
        synchronized (this.lock) {
            // Returns false and changes nothing if already complete, so among competing
            // completions only the first stores a value and dispatches.
            if (this.complete) {
                return false;
            }
            this.complete = true;
            this.exception = exception;
        }
        this.dispatcher.dispatch(this);
        return true;
    }
    
    public final boolean trySetResult(final ResultT result) {
        synchronized (this.lock) {
            if (this.complete) {
                return false;
            }
            this.complete = true;
            this.result = result;
        }
        this.dispatcher.dispatch(this);
        return true;
    }
}
