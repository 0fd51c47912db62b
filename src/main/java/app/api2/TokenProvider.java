package app.api2;

import com.google.android.gms.tasks.Task;

/**
 * Source of a String token, returned wrapped in a Task.
 */
public interface TokenProvider {
    Task<String> provide();
}
