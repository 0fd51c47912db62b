package analytics3;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preference Store
 */
public final class PreferenceStore {

    /**
     * SharedPreferences - Android Shared Preferences object
     */
    private final SharedPreferences sharedPreferences;

    /**
     * Constructor - Loads the Shared Preferences object
     *
     * @param name    The name of the Configuration store
     * @param context The application context
     */
    public PreferenceStore(final String name, final Context context) {

        // MODE_PRIVATE keeps the file readable only by this app. Every store built with the same
        // name shares one file.
        this.sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Inquirer to check whether configuration value exists
     *
     * @param key The key
     *
     * @return Boolean
     */
    public boolean contains(final String key) {

        return this.sharedPreferences.contains(key);
    }

    /**
     * Retrieves the string value from the Configuration store
     *
     * @param key The key
     *
     * @return String
     */
    public String getString(final String key) {

        // An absent key and a stored empty string both come back as "", so check contains first
        // when the difference matters.
        return this.sharedPreferences.getString(key, "");
    }

    /**
     * Sets the string value in the Configuration store
     *
     * @param key   The key
     * @param value The value
     */
    public void putString(final String key, final String value) {

        final SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.putString(key, value);
        // apply updates memory at once and writes to disk in the background, so the value may not
        // reach disk if the process dies right after this call.
        editor.apply();
    }
}
