/*
 * Supplies a token directly or as an asynchronous Task, and accepts listeners.
 */
package app.auth;

import com.google.android.gms.tasks.Task;

public interface TokenSource {
    interface Listener {
    }

    String getToken();

    Task<String> getTokenAsync();
    void addListener(Listener listener);
}
