package analytics3;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

import app.sync.ExtendedSession;
import app.util.AppLog;

import java.util.Observable;
import java.util.Observer;

/**
 * Decides whether events may be sent. The battery result is cached for BATTERY_CHECK_MILLIS, but
 * the network is checked on every call.
 */
class HealthChecker {
    private final Context context;
    private volatile long lastCheckMillis;
    private volatile boolean cachedResult;

    HealthChecker(final Context ctx, BaseConfig settings) {
        context = ctx;
        settings.addObserver(new Observer() {
            @Override
            public void update(final Observable observable, final Object arg) {
                // Recomputed at once when the minimum charge setting changes, so the cached result
                // does not wait for the next interval.
                if ((ExtendedSession) arg == ConfigSetting.BATTERY_MIN_CHG_PERCENT) {
                    cachedResult = isBatteryCharged();
                    lastCheckMillis = System.currentTimeMillis();
                }
            }
        });
    }

    /**
     * Checks the current battery charge levels against the minimum value defined in settings.
     * @return True if the battery charge level is at or above the minimum value, false otherwise.
     */
    private boolean isBatteryCharged() {
        // Passing a null receiver registers nothing and returns the last sticky battery broadcast.
        final Intent batteryIntent = context.registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        if (batteryIntent == null) {
            return false;
        }

        int chargeLevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

        // A level of 0 is treated like a missing level, so the device counts as not charged.
        if (chargeLevel <= 0) {
            AppLog.error("ORAHealthStatus", "Unable to determine battery level.");
            return false;
        }

        int batteryScale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Example: level 45 on scale 100 gives 45.0, which is then compared with the minimum
        // percent.
        double percentCharged = ((double) chargeLevel / (double) batteryScale) * 100;

        AppLog.info("ORAHealthStatus", "Battery level: " + percentCharged);

        return percentCharged >= ConfigSetting.BATTERY_MIN_CHG_PERCENT.getCount();
    }

    /**
     * Checks the network connectivity status of the device.
     * @return True if the device is on a network or false if the device is disconnected.
     */
    private boolean isNetworkAvailable() {
        boolean connected = false;

        try {
            ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = null;
            if (connectMgr != null) {
                networkInfo = connectMgr.getActiveNetworkInfo();
            }
            boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();

            // In wifi-only mode, a connected mobile network counts as unavailable.
            if (ConfigSetting.ONLY_SEND_OVER_WIFI.isEnabled()) {
                connected = networkInfo != null && networkInfo.isConnectedOrConnecting() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
            } else {
                connected = isConnected;
            }
        } catch (RuntimeException e) {
            // Any runtime failure leaves the result false, so sending is held back.
            AppLog.error("ORAHealthStatus", "Unable to determine network connectivity: ", e);
        }

        return connected;
    }

    /**
     * Determines if data collector is able to send events.
     * @return True if power and network connection meet requirements, else false.
     */
    synchronized boolean canSend() {
        long now = System.currentTimeMillis();
        // lastCheckMillis starts at 0, so the first call always reads the battery. With an
        // interval of 60000, it is read at most once a minute.
        if (now - lastCheckMillis >= ConfigSetting.BATTERY_CHECK_MILLIS.getCount()) {
            lastCheckMillis = System.currentTimeMillis();
            cachedResult = isBatteryCharged();
        }

        return cachedResult && isNetworkAvailable();
    }
}
