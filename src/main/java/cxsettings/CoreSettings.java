/*
 * Wraps the shared DataCollector so settings can be changed by id: init stores the instance, and
 * applyValue passes the setting's id and the value to trackEventWithFlag with the flag set to
 * true.
 */
package cxsettings;

import android.content.Context;

import analytics3.ConfigSetting;
import analytics3.DataCollector;

/**
 * Core collector settings the app sets at run time. init attaches to the DataCollector, which
 * DataCollector.setApplication must have set up, and throws IllegalStateException otherwise.
 */
public class CoreSettings {
    private final Context context;
    private DataCollector collector;

    public CoreSettings(Context context) {
        this.context = context;
    }

    public void init() {
        collector = DataCollector.getInstance();
    }

    /**
     * Queues the new value on the collector and returns whether it is valid for the setting; an
     * invalid value leaves the setting unchanged.
     */
    public boolean applyValue(ConfigSetting setting, String value) {
        // init must run first; before it collector is null and this throws NullPointerException.
        return collector.trackEventWithFlag(setting.getId(), value, true);
    }
}
