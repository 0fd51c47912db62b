package app.auth;

import async.AsyncResult;

public interface TokenSource {
    interface Listener {
    }

    /**
     * Blocking and asynchronous ways to obtain the same kind of token string.
     */
    String getToken();

    AsyncResult<String> getTokenAsync();
    void addListener(Listener listener);
}
