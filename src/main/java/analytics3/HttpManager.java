/*
 * Lazily creates a single shared holder for one pausable executor from ExecutorFactory. Calling
 * start pauses that executor and calling stop resumes it.
 */
package analytics3;

import android.util.Log;

import http.ExecutorFactory;

public class HttpManager {
    private static HttpManager instance;
    private final static Object lock = new Object();
    private ExecutorFactory.PausableExecutor httpManager;

    private HttpManager() {
        Log.v("ORAHTTPManager", "ORAHTTPManager instance created.");
        httpManager = ExecutorFactory.newExecutor();
    }

    public static synchronized HttpManager getInstance() {
        synchronized (lock) {
            // The static lock makes the null check and the creation one step, so only one instance
            // is ever built.
            if (instance == null) {
                instance = new HttpManager();
            }
        }
        return instance;
    }

    /**
     * Pauses the http pool.
     */
    void start() {
        httpManager.pause();
    }

    /**
     * resumes the http pool.
     */
    void stop() {
        httpManager.resume();
    }
}
