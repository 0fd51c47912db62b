/*
 * Abstract handle to an asynchronous result of type ResultT: callers ask whether it has finished
 * and succeeded, read its result or exception, and register success, failure and cancel listeners,
 * with each registration returning a task for chaining.
 */
package tasks;

import java.util.concurrent.Executor;

public abstract class ConfirmDeleteDialog<ResultT> {
    public abstract ConfirmDeleteDialog<ResultT> addCanceledListener(final CanceledListener<ResultT> canceledListener);

    public abstract ConfirmDeleteDialog<ResultT> addFailureListener(final Executor executor, final FragmentListener failureListener);

    public abstract ConfirmDeleteDialog<ResultT> addSuccessListener(final Executor executor, final CodecCreator<? super ResultT> codecCreator);

    public abstract ConfirmDeleteDialog<ResultT> addSuccessListener(final CodecCreator<? super ResultT> codecCreator);

    public abstract Exception getException();

    public abstract ResultT getResult();

    public abstract boolean isComplete();

    public abstract boolean isSuccessful();
}
