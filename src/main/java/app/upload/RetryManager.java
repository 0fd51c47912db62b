/*
 * Executes a Retrofit call synchronously and repeats it after an IOException or a status of 500 or
 * more, until maxAttempts is used up. Between attempts the calling thread sleeps, and the delay
 * doubles each time up to maxDelayMs. Each repeat runs on a clone of the previous call. The
 * no-argument constructor passes mask 7, which gives 3 attempts, a first delay of 1000 ms and a
 * cap of 16000 ms.
 */
package app.upload;

import java.io.IOException;

import kotlin.jvm.internal.DefaultConstructorMarker;
import logging.Logger2;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Runs a Retrofit call, trying again after an I/O error or a 5xx reply, waiting twice as long
 * before each new attempt (up to maxDelayMs).
 */
public final class RetryManager {
    private static final String TAG = "RetryManager";

    /**
     * Counts the first attempt too. A value of 1 or less still runs the call once, because the
     * limit is checked only after an attempt.
     */
    private final int maxAttempts;
    private final long initialDelayMs;
    private final long maxDelayMs;

    public RetryManager(int maxAttempts, long initialDelayMs, long maxDelayMs) {
        this.maxAttempts = maxAttempts;
        this.initialDelayMs = initialDelayMs;
        this.maxDelayMs = maxDelayMs;
    }

    /** Mask bits 1, 2 and 4 pick the default attempts, first delay and longest delay. */
    public RetryManager(int maxAttempts, long initialDelayMs, long maxDelayMs, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? 3 : maxAttempts,
                (mask & 2) != 0 ? 1000L : initialDelayMs,
                (mask & 4) != 0 ? 16000L : maxDelayMs);
    }

    public RetryManager() {
        this(0, 0L, 0L, 7, null);
    }

    /**
     * The last reply (which may be unsuccessful) once it is not a 5xx or the attempts are used up;
     * the last IOException when every attempt failed with one.
     */
    public <T> Response<T> executeWithRetry(Call<T> call) throws IOException {
        long delay = initialDelayMs;
        Call<T> attempt = call;
        for (int i = 1; ; i++) {
            try {
                Response<T> response = attempt.execute();
                // Any status below 500, 4xx included, is returned at once. A 5xx is returned only
                // when it comes from the last attempt.
                if (response.code() < 500 || i >= maxAttempts) {
                    return response;
                }
                Logger2.info(TAG, "executeWithRetry: attempt " + i + " got " + response.code());
            } catch (IOException e) {
                if (i >= maxAttempts) {
                    throw e;
                }
                Logger2.info(TAG, "executeWithRetry: attempt " + i + " failed: " + e);
            }
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                // Restoring the interrupt flag keeps the interruption visible to callers after it
                // is wrapped in an IOException.
                Thread.currentThread().interrupt();
                throw new IOException("Interrupted while waiting to retry", e);
            }
            // With the defaults the waits are 1000 ms and then 2000 ms. With more attempts they
            // would go on to 4000, 8000 and 16000 ms, and then stay at 16000.
            delay = Math.min(delay * 2, maxDelayMs);
            // A Retrofit call can only be executed once.
            attempt = attempt.clone();
        }
    }
}
