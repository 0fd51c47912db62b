/*
 * A flag that starts false and stays true once it is marked done.
 */
package app.permission;

public final class OneShotFlag {
    private boolean done;

    public OneShotFlag() {
    }

    public final void markDone() {
        this.done = true;
    }

    public final boolean isDone() {
        return this.done;
    }
}
