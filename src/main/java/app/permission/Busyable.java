/*
 * Lets callers read and set a busy flag on the implementing object.
 */
package app.permission;

public interface Busyable {
    boolean isBusy();
    void setBusy(boolean busy);
}
