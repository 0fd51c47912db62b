/*
 * Enumerates the collector's settings, each constant bundling a string key, a display name, a type
 * tag, a default value held as text, a validator and a converter. A setting's current text is its
 * runtime override when one has been accepted, else its default, and each typed getter (isEnabled,
 * getCount, getScore, getPath, getExtras) passes that text through the constant's converter.
 * BaseConfig resolves keys with fromKey, picks the getter from the getTitle type tag, and writes
 * values by calling isValid and then setPath. Enum constants are shared across the process, so the
 * methods that touch the mutable default and override are synchronized on the constant.
 */
package analytics3;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import app.sync.ExtendedSession;
import app.util.AppLog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Java "POCO" (Plain Old Configuration Object) Enumeration of the settings
 */
public enum ConfigSetting implements ExtendedSession {

    /**
     * Accepts "true" or "false" in any letter case, so "TRUE" passes and "yes" fails; DebugTask
     * runs a task's work when this is on or when the task is not skipped.
     */
    ENABLED(
            "ora_dc_enabled",
            "Enabled",
            Boolean.class.getSimpleName(),
            "true",
            new ConfigValidator() {
                @Override
                public boolean isValid(String value) {
                    return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false");
                }
            },
            new EditorCallback()
    ),

    /**
     * Uses the plain ConfigValidator and EditorCallback with nothing overridden, so both its check
     * and its conversion are the base classes' own.
     */
    MAX_PERSISTED_EVENTS(
            "ora_dc_event_table_size_maximum",
            "Max Persisted Events",
            Integer.class.getSimpleName(),
            "5000",
            new ConfigValidator(),
            new EditorCallback()
    ),

    SEND_INTERVAL_MILLIS(
            "ora_dc_send_interval_millis",
            "Send Interval In Milliseconds",
            Integer.class.getSimpleName(),
            "60000",
            new ConfigValidator() {
                @Override
                public boolean isValid(String value) {
                    // Integer.parseInt throws for text beyond int range, such as "3000000000", so
                    // that fails here too and the interval cannot exceed 2147483647 ms; zero and
                    // negatives fail the > 0 test.
                    try {
                        return Integer.parseInt(value) > 0;

                    } catch (NumberFormatException e) {
                        return false;
                    }
                }
            },
            new EditorCallback()
    ),

    /**
     * Stored as percentage text but read as a fraction: the converter divides by 100, so the
     * default "80" makes getScore return 0.8.
     */
    AUTO_SEND_THRESHOLD_PERCENT(
            "ora_dc_auto_send_threshold_percent",
            "Autosend Threshold %",
            Double.class.getSimpleName(),
            "80",
            new ConfigValidator() {
                @Override
                public boolean isValid(String value) {
                    try {
                        // Double.parseDouble ignores leading and trailing whitespace, so without
                        // this check " 80" would parse and pass; any value containing a space is
                        // rejected instead.
                        if (value.contains(" ")) {
                            return false;
                        } else {
                            double value1 = Double.parseDouble(value);
                            // The range is inclusive, so "0" and "100" pass and "100.5" fails;
                            // "NaN" parses but fails both comparisons.
                            return (value1 >= 0) && (value1 <= 100);
                        }
                    } catch (NumberFormatException e) {
                        return false;
                    }
                }
            },
            new EditorCallback() {
                @Override
                public double toDouble(String value) {
                    return Double.parseDouble(value) / 100d;
                }
            }
    ),

    EVENTS_PER_SEND(
            "ora_dc_event_send_maximum",
            "Events Per Send",
            Integer.class.getSimpleName(),
            "250",
            new ConfigValidator() {

                @Override
                public boolean isValid(String value) {
                    try {
                        int num = Integer.parseInt(value);
                        // Accepts 1 through 250 inclusive, so the default "250" is the largest
                        // allowed value and "251" or "0" fails.
                        return (num > 0) && (250 >= num);

                    } catch (NumberFormatException e) {
                        return false;
                    }
                }
            },
            new EditorCallback()
    ),

    /**
     * BaseConfig.getEndPoints parses this setting's getPath text into end points and caches them;
     * BaseConfig.resetCacheFor drops that cache when this key or DEBUG's key is set, so a change
     * made through setValue shows on the next getEndPoints call.
     */
    END_POINT_CONFIG(
            "ora_dc_end_point_config",
            "End Point Config",
            String.class.getSimpleName(),
            "[ ]",
            new EndPointConfigValidator(),
            new EditorCallback()
    ),

    /**
     * When this is enabled, BaseConfig.getEndPoints appends "?dcsverbose=true" to every collection
     * URL it builds.
     */
    @Deprecated
    DEBUG(
            "ora_dc_debug",
            "Debug",
            Boolean.class.getSimpleName(),
            "true",
            new ConfigValidator() {

                @Override
                public boolean isValid(String value) {
                    return (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"));
                }
            },
            new EditorCallback()
    ),

    /**
     * The type tag here is String while the read timeout's is Integer, so BaseConfig.getValue
     * hands this one out through getPath as text; the validator still requires a positive int,
     * such as the default "10000".
     */
    HTTP_CONNECT_TIMEOUT_MILLIS(
            "ora_dc_http_connect_timeout_millis",
            "HTTP Connect Timeout In Milliseconds",
            String.class.getSimpleName(),
            "10000",
            new ConfigValidator() {
                @Override
                public boolean isValid(String value) {
                    try {
                        return Integer.parseInt(value) > 0;

                    } catch (NumberFormatException e) {
                        return false;
                    }
                }
            },
            new EditorCallback()
    ),

    HTTP_READ_TIMEOUT_MILLIS(
            "ora_dc_http_read_timeout_millis",
            "HTTP Read Timeout In Milliseconds",
            Integer.class.getSimpleName(),
            "30000",
            new ConfigValidator() {
                @Override
                public boolean isValid(final String value) {
                    try {
                        return Integer.parseInt(value) > 0;

                    } catch (NumberFormatException e) {
                        return false;
                    }
                }
            },
            new EditorCallback()
    ),

    /**
     * The default 300000 ms is five minutes.
     */
    BATTERY_CHECK_MILLIS(
            "ora_dc_battery_check_millis",
            "Battery Check in Milliseconds",
            Integer.class.getSimpleName(),
            "300000",
            new ConfigValidator() {
                @Override
                public boolean isValid(String value) {
                    try {
                        return Integer.parseInt(value) > 0;

                    } catch (NumberFormatException e) {
                        return false;
                    }
                }
            },
            new EditorCallback()
    ),

    BATTERY_MIN_CHG_PERCENT(
            "ora_dc_battery_min_charge_percent",
            "Battery Min Charge %",
            Integer.class.getSimpleName(),
            "20",
            new ConfigValidator() {
                @Override
                public boolean isValid(String value) {
                    try {
                        int num = Integer.parseInt(value);
                        // Both ends are inclusive, so "0" and "100" pass while "-1" and "101"
                        // fail.
                        return (num >= 0) && (num <= 100);

                    } catch (NumberFormatException e) {
                        return false;
                    }
                }
            },
            new EditorCallback()
    ),

    REFERRER_CHECK_TIMEOUT_MILLIS(
            "ora_dc_referrer_check_timeout_millis",
            "Referrer Check Timeout In Milliseconds",
            Integer.class.getSimpleName(),
            "5000",
            new ConfigValidator() {
                @Override
                public boolean isValid(String value) {
                    try {
                        // Zero passes here, unlike the other millisecond settings; only negatives
                        // and non-integers fail.
                        return Integer.parseInt(value) >= 0;

                    } catch (NumberFormatException e) {
                        return false;
                    }
                }
            },
            new EditorCallback()
    ),

    /**
     * The default 28800000 ms is eight hours.
     */
    MAX_SESSION_MILLIS(
            "ora_dc_max_session_millis",
            "Max Session In Milliseconds",
            Integer.class.getSimpleName(),
            "28800000",
            new ConfigValidator() {
                @Override
                public boolean isValid(String value) {
                    try {
                        return Integer.parseInt(value) > 0;

                    } catch (NumberFormatException e) {
                        return false;
                    }
                }
            },
            new EditorCallback()
    ),

    /**
     * The default 1800000 ms is thirty minutes.
     */
    SESSION_TIMEOUT_MILLIS(
            "ora_dc_session_timeout_millis",
            "Session Timeout In Milliseconds",
            Integer.class.getSimpleName(),
            "1800000",
            new ConfigValidator() {
                @Override
                public boolean isValid(String value) {
                    try {
                        return Integer.parseInt(value) > 0;
                    } catch (NumberFormatException e) {
                        return false;
                    }
                }
            },
            new EditorCallback()
    ),

    /**
     * Like the other Boolean settings below, validation is a case-insensitive match on "true" or
     * "false".
     */
    ONLY_SEND_OVER_WIFI(
            "ora_dc_only_send_over_wifi",
            "Only Send Over Wifi",
            Boolean.class.getSimpleName(),
            "false",
            new ConfigValidator() {
                @Override
                public boolean isValid(String value) {
                    return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false");
                }
            },
            new EditorCallback()
    ),

    REPORT_LOCATION_ENABLED(
            "ora_dc_report_location_enabled",
            "Send GPS",
            Boolean.class.getSimpleName(),
            "false",
            new ConfigValidator() {
                @Override
                public boolean isValid(String value) {
                    return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false");
                }
            },
            new EditorCallback()
    ),

    /**
     * The empty default is replaced by the label looked up from the context each time getToken is
     * called on this constant.
     */
    APP_NAME(
            "ora_dc_app_name",
            "App Class Name",
            String.class.getSimpleName(),
            "",
            new ConfigValidator() {
                @Override
                public boolean isValid(String value) {
                    // TextUtils.isEmpty covers null and "", and the trim check also rejects
                    // whitespace-only text such as "   ".
                    return !TextUtils.isEmpty(value) && !value.trim().isEmpty();
                }
            },
            new EditorCallback() {
                @Override
                public String toStringValue(String value) {
                    // getPath returns trimmed text, so " Shop " reads as "Shop", while
                    // getCurrentValue still returns the untrimmed text.
                    return value.trim();
                }
            }
    ),

    /**
     * The empty default is replaced by the version looked up through getToken; validation and
     * trimming match APP_NAME.
     */
    APP_VERSION(
            "ora_dc_app_version",
            "App Version",
            String.class.getSimpleName(),
            "",
            new ConfigValidator() {
                @Override
                public boolean isValid(String value) {
                    return !TextUtils.isEmpty(value) && !value.trim().isEmpty();
                }
            },
            new EditorCallback() {
                @Override
                public String toStringValue(String value) {
                    return value.trim();
                }
            }
    ),

    MASK_IP_ENABLED(
            "ora_dc_mask_ip_enabled",
            "Mask IP Addr",
            Boolean.class.getSimpleName(),
            "false",
            new ConfigValidator() {
                @Override
                public boolean isValid(String value) {
                    return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false");
                }
            },
            new EditorCallback()
    ),

    EXTRA_PARAMS(
            "ora_dc_extra_params",
            "Extra Params",
            Map.class.getSimpleName(),
            "",
            new ConfigValidator() {
                @Override
                public boolean isValid(String value) {
                    try {
                        JSONObject json = new JSONObject(value);
                        // Requires a JSON object with at least one member: "{}" fails, and "[1]"
                        // throws JSONException and so fails too.
                        return json.length() != 0;
                    } catch (JSONException e) {
                        return false;
                    }
                }
            },
            new EditorCallback() {
                @Override
                public Map toMap(String value) {
                    try {
                        JSONObject json = new JSONObject(value);
                        // With the empty default, new JSONObject("") throws, so getExtras returns
                        // null until a valid override has been set.
                        return OraUtils.jsonToMap(json);
                    } catch (JSONException e) {
                        return null;
                    }
                }
            }
    ),

    SEND_UNIQUE_ID_ENABLED(
            "ora_dc_send_unique_id_enabled",
            "Send Unique ID Enabled",
            Boolean.class.getSimpleName(),
            "true",
            new ConfigValidator() {

                @Override
                public boolean isValid(String value) {
                    return (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"));
                }
            },
            new EditorCallback()
    ),

    APP_START_AUTO_ENABLED(
            "ora_dc_app_start_auto_enabled",
            "App Start/Terminate Automatic Events Enabled",
            Boolean.class.getSimpleName(),
            "false",
            new ConfigValidator() {
                @Override
                public boolean isValid(String value) {
                    return (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"));
                }
            },
            new EditorCallback()
    ),

    FOREGROUND_AUTO_ENABLED(
            "ora_dc_foreground_auto_enabled",
            "Foreground/Background Automatic Events Enabled",
            Boolean.class.getSimpleName(),
            "false",
            new ConfigValidator() {
                @Override
                public boolean isValid(String value) {
                    return (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"));
                }
            },
            new EditorCallback()
    ),

    PUSH_AUTO_ENABLED(
            "ora_dc_push_auto_enabled",
            "Push Notification Automatic Events Enabled",
            Boolean.class.getSimpleName(),
            "false",
            new ConfigValidator() {
                @Override
                public boolean isValid(String value) {
                    return (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"));
                }
            },
            new EditorCallback()
    ),

    ERROR_AUTO_ENABLED(
            "ora_dc_error_auto_enabled",
            "App Error Automatic Events Enabled",
            Boolean.class.getSimpleName(),
            "false",
            new ConfigValidator() {
                @Override
                public boolean isValid(String value) {
                    return (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"));
                }
            },
            new EditorCallback()
    ),

    ACTIVITY_AUTO_ENABLED(
            "ora_dc_activity_auto_enabled",
            "Activity Automatic Events Enabled",
            Boolean.class.getSimpleName(),
            "false",
            new ConfigValidator() {
                @Override
                public boolean isValid(String value) {
                    return (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"));
                }
            },
            new EditorCallback()
    ),

    FRAGMENT_AUTO_ENABLED(
            "ora_dc_fragment_auto_enabled",
            "Fragment Automatic Events Enabled",
            Boolean.class.getSimpleName(),
            "false",
            new ConfigValidator() {
                @Override
                public boolean isValid(String value) {
                    return (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"));
                }
            },
            new EditorCallback()
    ),

    IMMEDIATE_EVENT_STORING_ENABLED(
            "ora_dc_immediate_event_storing_enabled",
            "Immediate Event Storing Enabled",
            Boolean.class.getSimpleName(),
            "true",
            new ConfigValidator() {
                @Override
                public boolean isValid(String value) {
                    return (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"));
                }
            },
            new EditorCallback()
    ),

    SEND_SCREEN_VIEW_WITH_ACTIVITY_VIEW_ENABLED(
            "ora_dc_send_screen_view_with_activity_view_enabled",
            "Send Screen View With Activity View",
            Boolean.class.getSimpleName(),
            "false",
            new ConfigValidator() {
                @Override
                public boolean isValid(String value) {
                    return (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"));
                }
            },
            new EditorCallback()
    ),

    HTTP_THREAD_COUNT(
            "ora_dc_http_thread_count",
            "Thread Count for HTTP Manager",
            Integer.class.getSimpleName(),
            "2",
            new ConfigValidator() {
                @Override
                public boolean isValid(String value) {
                    try {
                        int num = Integer.parseInt(value);
                        // Accepts 1 through 15, so "16" and "0" fail.
                        return (num > 0) && (num < 16);

                    } catch (NumberFormatException e) {
                        return false;
                    }
                }
            },
            new EditorCallback()
    ),

    HTTP_BACKGROUND_TASK_ENABLED(
            "ora_dc_http_background_task_enabled",
            "Http Background Task Enabled",
            Boolean.class.getSimpleName(),
            "false",
            new ConfigValidator() {
                @Override
                public boolean isValid(String value) {
                    return (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"));
                }
            },
            new EditorCallback()
    ),

    FLUSH_EVENTS_IN_APP_BACKGROUND(
            "ora_dc_flush_events_in_app_background",
            "Flush events when application goes to background",
            Boolean.class.getSimpleName(),
            "false",
            new ConfigValidator() {
                @Override
                public boolean isValid(String value) {
                    return (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"));
                }
            },
            new EditorCallback()
    );

    /**
     * displayName - The display name for this setting
     */
    private final String displayName;

    /**
     * position - The enumerated position for this setting
     */
    final int position;

    /**
     * key - The String key for this setting
     */
    private final String key;

    /**
     * type - The String type corresponding to the data this setting holds
     */
    private final String type;

    /**
     * validator - The ConfigValidator object this setting will utilize
     */
    private ConfigValidator validator;

    /**
     * converter - The EditorCallback object this setting will utilize
     */
    private final EditorCallback converter;

    /**
     * defaultValue - The default value for this setting
     */
    private String defaultValue;

    /**
     * Runtime override of value
     */
    private String overrideValue;

    /**
     * Constructor
     *
     * @param key          The String key for this setting
     * @param displayName  The display name for this setting
     * @param type         The String type corresponding to the data this setting holds
     * @param defaultValue The default value for this setting
     * @param validator    The ConfigValidator object this setting will utilize
     * @param converter    The EditorCallback object this setting will utilize
     */
    ConfigSetting(String key, String displayName, String type, String defaultValue,
                  ConfigValidator validator, EditorCallback converter) {

        // Each constant passes its six values in declaration order of the enum list, and only
        // defaultValue and the override change after construction.
        this.type = type;
        this.displayName = displayName;
        this.defaultValue = defaultValue;
        this.validator = validator;
        this.converter = converter;
        this.key = key;
        // Positions are 1-based in declaration order, so ENABLED gets 1 and MAX_PERSISTED_EVENTS
        // 2; inserting or reordering constants renumbers every later position.
        this.position = this.ordinal() + 1;
    }

    /**
     * Resolves the corresponding Enum from a String key
     *
     * @param key The String key for this setting
     *
     * @return The corresponding Enum for this key, or null if there is none
     */
    public static ConfigSetting fromKey(String key) {

        // A linear scan of all constants with exact, case-sensitive matching, so "ORA_DC_ENABLED"
        // finds nothing, and a null key finds nothing because equals(null) is false.
        for (final ConfigSetting setting : ConfigSetting.values()) {

            if (setting.getId().equals(key)) {

                return setting;
            }
        }

        // BaseConfig treats null as a key outside this enum: getValue then falls back to the
        // preference store, and setValue returns true without storing anything.
        return null;
    }

    /**
     * Attempts to resolve the application name using the label resource, then the package
     * manager.
     *
     * @param context The application context
     *
     * @return String The application name, or an empty string
     */
    private String resolveAppName(Context context) {

        String name = "";

        try {
            final ApplicationInfo applicationInfo = context.getApplicationInfo();
            // A labelRes of 0 means the application has no label string resource, so the name
            // stays empty and the package manager is asked next.
            name = applicationInfo.labelRes != 0 ? context.getString(applicationInfo.labelRes) : "";

            if (TextUtils.isEmpty(name)) {
                // The package manager can supply a label even when the resource lookup gives empty
                // text.
                name = context.getPackageManager().getApplicationLabel(applicationInfo).toString();
            }
        } catch (final RuntimeException exception) {
            // On failure the name keeps whatever was assigned before the exception, which may be
            // empty or the resource label.
            AppLog.error("ORABaseConfigSettings", "RuntimeException determining application name", exception);
        }

        return name;
    }

    /**
     * Attempts to resolve the application version.
     *
     * @param context The application context
     *
     * @return String The application version, or an empty string
     */
    private String resolveAppVersion(Context context) {

        try {
            // Delegates to OraUtils; any RuntimeException is logged and turned into the empty
            // string below.
            return OraUtils.getAppVersionCode(context);
        } catch (final RuntimeException exception) {
            AppLog.error("ORABaseConfigSettings", "RuntimeException determining application version from label resource", exception);
        }

        return "";
    }

    /**
     * Resolves the default value for this setting; the application name and version are looked
     * up from the context.
     *
     * @return String The default value for this setting
     */
    @Override
    public synchronized String getToken(Context context) {

        // Only APP_NAME and APP_VERSION recompute their default, and the result overwrites
        // defaultValue, so later reads without an override see the looked-up value; every other
        // constant returns its declared default unchanged.
        if (this.key.equals(APP_NAME.getId())) {
            this.defaultValue = resolveAppName(context);
        } else if (this.key.equals(APP_VERSION.getId())) {
            this.defaultValue = resolveAppVersion(context);
        }
        return this.defaultValue;
    }

    @Override
    public synchronized double getScore() {

        // Every typed getter follows this rule: the override wins whenever one has been accepted,
        // otherwise the default is converted.
        if (this.overrideValue == null)
            return this.converter.toDouble(this.defaultValue);
        else
            return this.converter.toDouble(this.overrideValue);
    }

    @Override
    public String getTitle() {
        // The tag is a simple class name such as "Boolean" or "Map", which BaseConfig.getValue
        // switches on to choose the matching getter.
        return this.type;
    }

    @Override
    public boolean isValid(String value) {
        // BaseConfig.setValue calls this first and returns false on failure, before ever reaching
        // setPath.
        return this.validator.isValid(value);
    }

    @Override
    public synchronized String getPath() {

        if (this.overrideValue == null)
            return this.converter.toStringValue(this.defaultValue);
        else
            return this.converter.toStringValue(this.overrideValue);
    }

    @Override
    public synchronized int getCount() {

        if (this.overrideValue == null)
            return this.converter.toInt(this.defaultValue);
        else
            return this.converter.toInt(this.overrideValue);
    }

    @Override
    public synchronized Map getExtras() {

        if (this.overrideValue == null)
            return this.converter.toMap(this.defaultValue);
        else
            return this.converter.toMap(this.overrideValue);
    }

    @Override
    public String getId() {
        return this.key;
    }

    @Override
    public synchronized void setPath(String path) {

        // Text failing validation is dropped without notice, leaving the previous value in force;
        // BaseConfig.loadSetting passes SettingsReader output here, so a read value that fails
        // keeps the default or earlier override, and nothing here resets the override to null.
        if (this.validator.isValid(path)) {
            this.overrideValue = path;
        }
    }

    @Override
    public synchronized boolean isEnabled() {

        if (this.overrideValue == null)
            return this.converter.toBoolean(this.defaultValue);
        else
            return this.converter.toBoolean(this.overrideValue);
    }

    public synchronized String getCurrentValue() {
        // Returns the raw text without the converter, so APP_NAME's whitespace and
        // AUTO_SEND_THRESHOLD_PERCENT's percentage form are kept as stored.
        if (this.overrideValue == null)
            return this.defaultValue;
        else
            return this.overrideValue;
    }
}
