/*
 * Fetches a JSON object for a URL and clears that URL's cache.
 */
package app.comments;

import android.content.Context;

import org.json.JSONObject;

public interface RemoteJsonService {
    JSONObject fetchJson(Context context, String url);

    void clearCache(String url);
}
