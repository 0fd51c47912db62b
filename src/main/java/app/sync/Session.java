/*
 * Exposes a session id, a token looked up with a Context, and a token validity check.
 */
package app.sync;

import android.content.Context;

public interface Session {
    public boolean isValid(final String token);

    String getToken(Context context);

    String getId();

}
