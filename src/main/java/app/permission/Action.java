/*
 * A single no-argument callback that runs some work when performed.
 */
package app.permission;

public interface Action {
    void perform();
}
