/*
 * Adds enabled state, score, title, count, extras and a settable path to Session.
 */
package app.sync;

import java.util.Map;

public interface ExtendedSession extends Session {
    boolean isEnabled();
    double getScore();
    String getTitle();
    String getPath();
    void setPath(final String absolutePath);

    int getCount();
    Map getExtras();
}
