/*
 * Callback for a boolean state change and for delivery of a loaded Action.
 */
package app.core;

import app.permission.Action;

public interface StatusListener {
    public void onStateChanged(boolean state);
    public void onLoaded(Action object);
}
