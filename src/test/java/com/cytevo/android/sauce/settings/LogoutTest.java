/*
 * Seeds a known ANDROID_ID and registration id, opens settings and waits until the server holds
 * that device for the user. It then confirms Log Out in the alert dialog. The next started
 * activity must be LoginActivity, the device list must be empty, the old session must be marked
 * logged out and the stored session id must be cleared. Unlike deleting the account, the account
 * itself is left in place.
 */
package com.cytevo.android.sauce.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import app.prefs.AppPreferences;
import standin.ApiServer;
import standin.AuthRoutes;
import standin.NotificationRoutes;
import standin.ShadowPlayServicesUtil;

/** Log out from the settings screen: the device is unregistered, the session ends, the login screen opens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class)
public class LogoutTest extends SettingsFixture {

    @Test
    public void logOutUnregistersTheDeviceEndsTheSessionAndOpensLogin() throws Exception {
        // Fixed device and token values let the server's DEVICES entry be compared with an exact
        // map.
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "device-45");
        app.getSharedPreferences("TrickPrefs", 0).edit().putString("registration_id", "token-45").commit();
        // The session id is read before logging out, because logging out clears it.
        String session = new AppPreferences(app).getSessionId();
        SettingsActivity settings = openSettings();
        // Waiting for the registration first means the later empty list shows an unregistration.
        waitFor(() -> Map.of("device-45", "token-45").equals(NotificationRoutes.DEVICES.get(user)));

        tapPreference(settings, R.string.pref_key_logout_button);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // A one-slot array lets the lambda hand the found intent back out of waitFor.
        Intent[] login = new Intent[1];
        waitFor(() -> (login[0] = nextStarted()) != null);
        assertEquals(LoginActivity.class.getName(), login[0].getComponent().getClassName());
        assertTrue(NotificationRoutes.DEVICES.get(user).isEmpty());
        assertTrue(AuthRoutes.LOGGED_OUT.containsKey(session));
        // A cleared session may be stored as null or as an empty string; either passes.
        assertTrue(new AppPreferences(app).getSessionId() == null || new AppPreferences(app).getSessionId().isEmpty());
    }
}
