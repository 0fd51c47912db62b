/*
 * Producer-side wrapper that owns a fresh task and exposes only its completion methods, handing
 * consumers the ConfirmDeleteDialog view, which has no setters, through getTask.
 */
package tasks;

public final class DownloadException
{
    private final CreateEditShotFragment task;
    
    public DownloadException() {
        this.task = new CreateEditShotFragment();
    }
    
    /**
     * As on the task itself, completing twice through a set method throws IllegalStateException,
     * while the try variants return false.
     */
    public final void setException(final Exception setException) {
        this.task.setException(setException);
    }
    
    public final void setResult(final Object setResult) {
        this.task.setResult(setResult);
    }
    
    public final boolean trySetException(final Exception e) {
        return this.task.trySetException(e);
    }
    
    public final boolean trySetResult(final Object o) {
        return this.task.trySetResult(o);
    }
    
    public final ConfirmDeleteDialog getTask() {
        return this.task;
    }
}
