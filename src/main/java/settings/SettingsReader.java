/*
 * Resolves a Session setting to a string, preferring a resource override over the setting's own
 * token.
 */
package settings;

import android.content.Context;

import app.sync.Session;

/**
 * Reads a setting's value from the app's string resources, where the resource name is the
 * setting's key (for example ora_dc_end_point_config). A setting without such a resource gets its
 * default.
 */
public class SettingsReader {
    private final Context context;

    public SettingsReader(Context context) {
        this.context = context;
    }

    public String read(Session setting) {
        // getIdentifier returns 0 when no string has that name; the lookup by name runs on every
        // read, and nothing is cached.
        int id = context.getResources().getIdentifier(setting.getId(), "string", context.getPackageName());
        if (id != 0) {
            return context.getString(id);
        }
        return setting.getToken(context);
    }
}
