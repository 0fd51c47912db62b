/*
 * Resolves a key first against SettingKeys, then against ConfigSetting, returning the typed value
 * named by the setting's title, and otherwise falls back to a stored preference string. Only
 * SettingKeys entries accept writes: a valid value replaces the entry's path, resets its cache
 * entry and notifies observers with the setting as the argument. Calling loadAllSettings refreshes
 * every SettingKeys path from a SettingsReader.
 */
package analytics3;

import android.content.Context;

import settings.SettingsReader;
import app.sync.ExtendedSession;

final class SettingsStore extends BaseConfig {

    SettingsStore(final Context ctx) {
        super(ctx);
    }

    @Override
    Object getValue(final String key) {
        ExtendedSession setting = SettingKeys.fromKey(key);
        if (setting == null) {
            setting = ConfigSetting.fromKey(key);
        }

        if (setting != null) {
            // The title picks the accessor; for example, a "Map" title returns getExtras(), and an
            // unlisted title falls through to null.
            switch (setting.getTitle()) {
                case "String":
                    return setting.getPath();
                case "Integer":
                    return setting.getCount();
                case "Double":
                    return setting.getScore();
                case "Boolean":
                    return setting.isEnabled();
                case "Map":
                    return setting.getExtras();
            }
        } else {
            // fall back to stored custom values
            if (getPreferences().contains(key)) {
                return getPreferences().getString(key);
            }
        }

        return null;
    }

    @Override
    void loadAllSettings() {
        SettingKeys[] settings = SettingKeys.values();
        for (SettingKeys setting : settings) {
            setting.setPath(new SettingsReader(getContext()).read(setting));
        }
    }

    @Override
    boolean setValue(String key, String value, boolean ignore) {
        ExtendedSession setting = SettingKeys.fromKey(key);

        if (setting != null) {
            if (setting.isValid(value)) {
                setting.setPath(value);
                resetCacheFor(key);
                notifyChanged(setting);
                return true;
            } else {
                return false;
            }
        }

        // Keys that are not SettingKeys entries, including ConfigSetting keys, change nothing but
        // still report success.
        return true;
    }
}
