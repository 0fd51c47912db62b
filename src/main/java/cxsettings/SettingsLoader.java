/*
 * Holds the event tracker from RetryCallback.getInstance once init runs; until then the tracker
 * field stays null.
 */
package cxsettings;

import android.content.Context;

import analytics3.RetryCallback;

/**
 * Settings of the event tracker. init attaches to the tracker, which RetryCallback.init must have
 * created, and throws IllegalStateException otherwise.
 */
public class SettingsLoader {
    private final Context context;
    private RetryCallback tracker;

    public SettingsLoader(Context context) {
        this.context = context;
    }

    public void init() {
        tracker = RetryCallback.getInstance();
    }
}
