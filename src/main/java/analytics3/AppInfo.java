/*
 * Keeps the params that stay fixed in a static map, built lazily on the first getInfo. Each call
 * then adds the current locale and, when enabled, a location from LocationHelper. Both methods
 * lock the class, so the map is built once even when the first calls come from several threads.
 */
package analytics3;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Application and device params added to every event: app name and version, OS version, device
 * model, screen size and language, plus the last known location when location reporting is on.
 */
final class AppInfo {

    /**
     * The params that do not change while the process runs, built once by initialize.
     */
    private static Map<String, String> info;

    private AppInfo() {
    }

    /**
     * The app name from the APP_NAME setting, whose default is the app's label.
     */
    static String getAppName(final Context context) {
        return ConfigSetting.APP_NAME.getPath();
    }

    /**
     * The new map is filled completely before it replaces info. Calling this again rebuilds the
     * cached params from the current settings and display.
     */
    static synchronized void initialize(final Context context) {
        final Map<String, String> params = new HashMap<>();
        params.put("wt.a_nm", getAppName(context));
        params.put("wt.av", ConfigSetting.APP_VERSION.getPath());
        params.put("wt.os", Build.VERSION.RELEASE);
        params.put("wt.dm", Build.MODEL);
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width by height in pixels as initialize saw them, e.g. 1080x2340; a later rotation does
        // not change the cached value.
        params.put("wt.sr", metrics.widthPixels + "x" + metrics.heightPixels);
        info = params;
    }

    /**
     * Returns a new map on each call, so callers may change it. The language and location are
     * read at call time.
     */
    static synchronized Map<String, String> getInfo(final Context context) {
        if (info == null) {
            initialize(context);
        }
        final Map<String, String> params = new HashMap<>(info);
        // Locale toString form, e.g. en_US. It is read on every call, so a language change shows
        // in the next event.
        params.put("wt.ul", Locale.getDefault().toString());
        if (ConfigSetting.REPORT_LOCATION_ENABLED.isEnabled()) {
            final Location location = new LocationHelper(context).getBestLocation();
            // Without a location fix neither coordinate is added; the two are never sent
            // separately.
            if (location != null) {
                params.put("wt.g_lat", String.valueOf(location.getLatitude()));
                params.put("wt.g_lon", String.valueOf(location.getLongitude()));
            }
        }
        return params;
    }
}
