package analytics3;

import android.content.Context;

import app.media5.MediaKey;
import settings.SettingsReader;
import app.sync.ExtendedSession;
import app.util.AppLog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Observable;

/**
 * Provides the core configuration layer, gluing together configuration items and making them
 * available to both internal and external actors.
 */
class BaseConfig extends Observable {

    /**
     * Context - the application context object
     */
    private final Context context;

    /**
     * PreferenceStore - the PreferenceStore object
     */
    private final PreferenceStore preferences;

    /**
     * The cached end points data is sent to
     */
    private MediaKey[] endPoints;

    /**
     * Constructor - Instantiates the configuration layer
     *
     * @param context The application context
     */
    BaseConfig(final Context context) {

        this.context = context;
        // The store name selects the SharedPreferences file, so renaming it leaves previously
        // stored values behind in the old file.
        this.preferences = new PreferenceStore("ORACoreConfig", context);
    }

    /**
     * Broadcasts the Config Change Notification for Observers
     *
     * @param setting The Setting operation object
     */
    private void notifyConfigChanged(final ExtendedSession setting) {

        // Observable.notifyObservers does nothing unless the changed flag is set first, so
        // setChanged must come before it.
        setChanged();
        notifyObservers(setting);
        clearChanged();
    }

    /**
     * Builds the collection URL of an end point and stores it on the end point
     *
     * @param queryString  The query string appended to the collection URL
     * @param endPoint     The end point the URL is stored on
     * @param endPointUrl  The base URL of the end point, ending with a slash
     * @param endPointPath The path of the end point
     */
    private void parseCollectionUrl(final String queryString, final MediaKey endPoint, final String endPointUrl, final String endPointPath) {

        // Failures are only logged. setUrl is not reached, so the end point keeps whatever URL it
        // already held, and the caller moves on to the next end point.
        try {
            endPoint.setUrl(new URL(OraUtils.joinStrings(endPointUrl, endPointPath, queryString)));
        } catch (final MalformedURLException exception) {
            AppLog.error("ORABaseConfig", "MalformedURLException parsing collection URL", exception);
        } catch (final RuntimeException exception) {
            AppLog.error("ORABaseConfig", "RuntimeException parsing collection URL", exception);
        }
    }

    /**
     * getValue - Retrieves a Configuration value based on its key.
     *
     * @param key The key you wish to look up
     *
     * @return Object
     */
    Object getValue(final String key) {

        // Known settings are answered by the typed getter chosen from their type name, and a type
        // outside the five listed yields null. The preference store is consulted only for keys
        // that are not a ConfigSetting.
        final ExtendedSession setting = ConfigSetting.fromKey(key);
        if (setting != null) {
            final String valueType = setting.getTitle();
            switch (valueType) {

            case "Boolean":
                return setting.isEnabled();

            case "Integer":
                return setting.getCount();

            case "Double":
                return setting.getScore();

            case "Map":
                return setting.getExtras();

            case "String":
                return setting.getPath();
            }
            return null;
        } else if (this.getPreferences().contains(String.format("%s", key))) {
            return this.getPreferences().getString(String.format("%s", key));
        } else {

            return null;
        }
    }

    /**
     * Retrieves the Context Object
     */
    public Context getContext() {

        return this.context;
    }

    /**
     * Returns an array of endpoint where data should be sent
     *
     * @return MediaKey[] Object
     */
    MediaKey[] getEndPoints() {

        // The list is built once and cached, and resetCacheFor clears it when the end point config
        // or DEBUG changes. If parseEndPointConfig throws, the field stays null, null is returned,
        // and parsing is retried on the next call.
        if (this.endPoints == null) {
            // The verbose flag is baked into every cached URL, which is why a DEBUG change must
            // clear the cache.
            final String queryString = (ConfigSetting.DEBUG.isEnabled()) ? "?dcsverbose=true" : "";

            try {
                this.endPoints = OraUtils.parseEndPointConfig(ConfigSetting.END_POINT_CONFIG.getPath());
                for (final MediaKey endPoint : this.endPoints) {
                    String endPointString = endPoint.getKey();

                    if (!endPointString.endsWith("/")) {
                        endPointString += "/";
                    }

                    this.parseCollectionUrl(queryString, endPoint, endPointString, endPoint.getTag());
                }
            } catch (final IllegalArgumentException exception) {
                final String border = "**************************************************************************";

                AppLog.info("ORABaseConfig", border + "\n");
                AppLog.error("ORABaseConfig", exception.getMessage(), exception);
                AppLog.info("ORABaseConfig", border);
            }
        }

        return this.endPoints;
    }

    /**
     * getPreferences - Retrieves the PreferenceStore object
     */
    public PreferenceStore getPreferences() {

        return this.preferences;
    }

    /**
     * Loads all internal settings
     */
    void loadAllSettings() {

        final ConfigSetting[] settings = ConfigSetting.values();
        for (final ConfigSetting setting : settings) {
            this.loadSetting(setting);
        }
    }

    /**
     * Loads a configuration setting using a {@link SettingsReader}
     *
     * @param setting The Setting operation object
     */
    void loadSetting(final ExtendedSession setting) {

        setting.setPath(new SettingsReader(this.getContext()).read(setting));
    }

    /**
     * Notifies the observers
     *
     * @param setting The Setting operation object
     */
    void notifyChanged(final ExtendedSession setting) {

        this.notifyConfigChanged(setting);
    }

    /**
     * setValue - Updates a configuration value and notifies the observers
     *
     * @param key    The key you wish to update
     * @param value  The value you wish to update
     * @param notify Not used; observers are always notified
     *
     * @return Boolean
     */
    boolean setValue(final String key, final String value, final boolean notify) {

        // Returns false only for a known key with an invalid value. Unknown keys return true
        // without storing anything, and the notify flag has no effect.
        final ConfigSetting setting = ConfigSetting.fromKey(key);
        if (setting != null) {

            if (setting.isValid(value)) {
                setting.setPath(value);

                // Flush cached values derived from this setting
                this.resetCacheFor(key);

                // The cache is cleared before observers run, so any observer calling getEndPoints
                // sees the rebuilt list.
                this.notifyChanged(setting);
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * Flushes cached values so that they are recomputed next time they are requested.
     */
    void resetCacheFor(final String key) {

        // Only these two settings feed the cached end points. A null key throws
        // NullPointerException.
        if (key.equals(ConfigSetting.END_POINT_CONFIG.getId()) || key.equals(ConfigSetting.DEBUG.getId())) {
            this.endPoints = null;
        }
    }
}
