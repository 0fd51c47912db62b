/*
 * Marks the app debuggable so settings shows its developer options, and stores the server's
 * refresh token for the current session. It invalidates the session, then goes back to the
 * settings screen and waits until the server maps a new session id to the user, which proves the
 * refresh worked. It then invalidates the refresh token and the session together and goes back
 * again; this time a LoginActivity start carrying sessionExpired true must follow. Each tap on the
 * developer key reopens those options after onSupportNavigateUp.
 */
package com.cytevo.android.sauce.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ApplicationInfo;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.prefs.AppPreferences;
import standin.ApiServer;
import standin.AuthRoutes;
import standin.ShadowPlayServicesUtil;

/**
 * In a debuggable build the settings' developer options write an expired access token, which
 * the next call refreshes (as for a lapsed session), and a bad refresh token, after which the expired token sends the
 * user to sign in again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class)
public class DeveloperOptionsTest extends SettingsFixture {

    @Test
    public void anExpiredTokenIsRefreshedAndWithABadRefreshTokenTheUserSignsInAgain() throws Exception {
        com.cytevo.android.sauce.Screens.online();
        // The application info flags are changed in place, so the debuggable bit is set before the
        // settings screen is built.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        AppPreferences prefs = new AppPreferences(app);
        // The refresh token is copied from AuthRoutes.REFRESH_TOKENS, keyed by the current session
        // id, so the first refresh can succeed.
        prefs.setRefreshToken(AuthRoutes.REFRESH_TOKENS.get(prefs.getSessionId()));
        SettingsActivity settings = openSettings();

        tapPreference(settings, R.string.pref_key_developer);
        tapPreference(settings, R.string.pref_key_developer_invalidate_session);
        String expired = prefs.getSessionId();
        // The invalidated token must still have three dot-separated parts, so it fails by expiring
        // and not by being malformed.
        assertEquals(3, expired.split("\\.").length);
        // Back on the settings screen its header asks the server again: the token is refreshed.
        settings.onSupportNavigateUp();
        laidOut(settings);
        // ApiServer.SESSIONS maps the refreshed session id to the user only after the server has
        // issued it.
        waitFor(() -> user.equals(ApiServer.SESSIONS.get(prefs.getSessionId())));

        tapPreference(settings, R.string.pref_key_developer);
        // The refresh token is spoiled before the session expires, so the refresh the header
        // attempts must fail.
        tapPreference(settings, R.string.pref_key_developer_invalidate_refresh_token);
        tapPreference(settings, R.string.pref_key_developer_invalidate_session);
        settings.onSupportNavigateUp();
        laidOut(settings);
        Intent[] login = new Intent[1];
        // Other activities may start first, so the test keeps taking started intents until it
        // finds LoginActivity.
        waitFor(() -> (login[0] = nextStarted()) != null && LoginActivity.class.getName().equals(login[0].getComponent().getClassName()));
        assertTrue(login[0].getBooleanExtra("sessionExpired", false));
    }
}
