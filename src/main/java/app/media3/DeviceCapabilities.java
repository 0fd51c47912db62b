/*
 * Decides, on every call and with no caching, whether the screen may rotate freely, using the
 * orientation features the package manager reports for this device.
 */
package app.media3;

import android.content.pm.PackageManager;

import com.cytevo.android.sauce.App;

/**
 * Whether the device can be rotated freely: it supports landscape, or declares neither
 * orientation (which Android treats as supporting both).
 */
public final class DeviceCapabilities {

    private DeviceCapabilities() {
    }

    public static boolean isSupported() {
        PackageManager pm = App.Companion.getContext().getPackageManager();
        boolean landscape = pm.hasSystemFeature(PackageManager.FEATURE_SCREEN_LANDSCAPE);
        // Only a device that declares portrait but not landscape gets false; for example,
        // landscape false and portrait true give false || !true, which is false.
        return landscape || !pm.hasSystemFeature(PackageManager.FEATURE_SCREEN_PORTRAIT);
    }
}
