/*
 * Static helpers around tasks: await blocks the calling thread until a task finishes, then returns
 * its result or throws, and forResult and forException build tasks that are already complete. For
 * an unfinished task, await registers a BlockingCallback as both success and failure listener on
 * AppConfig.DIRECT_EXECUTOR and waits on its latch.
 */
package tasks;

import com.google.common.base.Preconditions;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

public final class PendingResults {
    public static <ResultT> ResultT await(final ConfirmDeleteDialog<ResultT> confirmDeleteDialog) throws InterruptedException, ExecutionException {
        Preconditions.checkNotNull(confirmDeleteDialog, "Task must not be null");
        // A finished task skips the latch entirely and is unwrapped straight away.
        if (confirmDeleteDialog.isComplete()) {
            return (ResultT)unwrap(confirmDeleteDialog);
        }
        final BlockingCallback blockingCallback = new BlockingCallback(null);
        attach(confirmDeleteDialog, blockingCallback);
        blockingCallback.await();
        // The latch only opens after a success or failure callback, so the task is complete here
        // and unwrap either returns or throws.
        return (ResultT)unwrap(confirmDeleteDialog);
    }
    
    public static ConfirmDeleteDialog forException(final Exception setException) {
        // Completed at construction, so no listener can be registered before completion.
        final CreateEditShotFragment<Object> mViewPager = new CreateEditShotFragment<Object>();
        mViewPager.setException(setException);
        return mViewPager;
    }
    
    public static ConfirmDeleteDialog forResult(final Object result) {
        final CreateEditShotFragment<Object> mViewPager = new CreateEditShotFragment<Object>();
        mViewPager.setResult(result);
        return mViewPager;
    }
    
    /**
     * Failure surfaces as a checked ExecutionException carrying the task's exception, and
     * getResult is only reached on success, so its own wrapping never applies here.
     */
    private static Object unwrap(final ConfirmDeleteDialog confirmDeleteDialog) throws ExecutionException {
        if (confirmDeleteDialog.isSuccessful()) {
            return confirmDeleteDialog.getResult();
        }
        throw new ExecutionException(confirmDeleteDialog.getException());
    }
    
    // Registers the callback for both success and failure so a blocked waiter is released either way
    private static void attach(final ConfirmDeleteDialog confirmDeleteDialog, final HttpClient callback) {
        final Executor executor = AppConfig.DIRECT_EXECUTOR;
        confirmDeleteDialog.addSuccessListener(executor, callback);
        confirmDeleteDialog.addFailureListener(executor, callback);
    }
}
