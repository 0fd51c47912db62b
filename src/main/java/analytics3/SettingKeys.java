/*
 * Each constant pairs a key with a text value, a validator and a converter, exposed through the
 * ExtendedSession methods. Reads go through value(), which prefers a set override over the stored
 * default, and then through the converter for the type asked for. setPath is the only way to
 * change the override.
 */
package analytics3;

import android.content.Context;

import java.util.Map;

import app.sync.ExtendedSession;

/**
 * Settings of the SettingsStore config, looked up before ConfigSetting. Each holds a text value,
 * the stored default until a valid override is set, read through its converter as the type its
 * title names.
 */
enum SettingKeys implements ExtendedSession {
    ;

    private final String key;
    private final String type;
    private final String defaultValue;
    private final ConfigValidator validator;
    private final EditorCallback converter;
    /**
     * Each enum constant is a single instance, so its override is shared across the process. It
     * stays null until a valid setPath, and the constant's lock in value() and setPath guards it.
     */
    private String overrideValue;

    SettingKeys(final String key, final String type, final String defaultValue,
                final ConfigValidator validator, final EditorCallback converter) {
        this.key = key;
        this.type = type;
        this.defaultValue = defaultValue;
        this.validator = validator;
        this.converter = converter;
    }

    /**
     * Exact, case-sensitive match; null for an unknown key.
     */
    static SettingKeys fromKey(final String key) {
        for (final SettingKeys setting : values()) {
            if (setting.key.equals(key)) {
                return setting;
            }
        }
        return null;
    }

    private synchronized String value() {
        return overrideValue == null ? defaultValue : overrideValue;
    }

    @Override
    public boolean isValid(final String token) {
        return validator.isValid(token);
    }

    @Override
    public String getToken(final Context context) {
        // Always the stored default, whatever the override or the context.
        return defaultValue;
    }

    @Override
    public String getId() {
        return key;
    }

    @Override
    public boolean isEnabled() {
        // The value is converted again on every call, so a new override shows at once. With the
        // base EditorCallback, an override of "yes" reads as false.
        return converter.toBoolean(value());
    }

    @Override
    public double getScore() {
        return converter.toDouble(value());
    }

    @Override
    public String getTitle() {
        return type;
    }

    @Override
    public String getPath() {
        return converter.toStringValue(value());
    }

    /**
     * Invalid values are ignored, keeping the previous value.
     */
    @Override
    public synchronized void setPath(final String absolutePath) {
        // The check uses this setting's validator, so with the base ConfigValidator any value,
        // null included, becomes the override; a null override makes reads fall back to the
        // default.
        if (validator.isValid(absolutePath)) {
            overrideValue = absolutePath;
        }
    }

    @Override
    public int getCount() {
        return converter.toInt(value());
    }

    @Override
    public Map getExtras() {
        return converter.toMap(value());
    }
}
