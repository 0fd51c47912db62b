/*
 * Robolectric tests of how the app handles a session the server no longer accepts. setUp starts
 * the ApiServer and creates a fresh account with an open session. It saves that account's user id,
 * session, refresh token and EMAIL sign-in in AppPreferences, so InitialSplasher routes to
 * MainTabsActivity. Each test first changes the session through AuthRoutes, then starts the main
 * tabs and observes prefs, the server's maps and the started-activity queue. waitFor polls with
 * the main looper idled so the app's background calls can deliver, and started drains that queue
 * until it finds the wanted class.
 */
package com.cytevo.android.sauce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytevo.android.sauce.login.LoginActivity;
import com.cytevo.android.sauce.login.LoginActivitySignin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import app.login.SignInMethod;
import app.prefs.AppPreferences;
import standin.ApiServer;
import standin.AuthRoutes;
import standin.ShadowPlayServicesUtil;

/** A lapsed session is refreshed and the call repeated; a lost one sends the user to sign in again. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class)
public class SessionTest {
    /**
     * Set by setUp before every test. session is the account's first session id, which tests
     * compare against after a refresh.
     */
    private Application app;
    private AppPreferences prefs;
    private AuthRoutes.Account account;
    private String session;

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        // The device's ANDROID_ID, which a phone has (refresh_session sends it).
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // A random UUID in the address gives each test its own account.
        account = AuthRoutes.createAccount("eve-" + UUID.randomUUID() + "@example.com", "secret", "Eve", "Moss");
        session = AuthRoutes.openSession(account);
        prefs = new AppPreferences(app);
        prefs.setUsersId(account.usersId);
        prefs.setSessionId(session);
        // The refresh token the server issued for this session, read from
        // AuthRoutes.REFRESH_TOKENS, so a refresh sends a token the server issued.
        prefs.setRefreshToken(AuthRoutes.REFRESH_TOKENS.get(session));
        prefs.setLastLoginType(SignInMethod.EMAIL.getTag());
    }

    /** Launches the app with its saved login and opens the main tabs it starts. */
    private void startMainTabs() {
        // With a saved users id the launcher starts MainTabsActivity; the assertion stops the test
        // early if it routed elsewhere.
        Robolectric.buildActivity(InitialSplasher.class, new Intent(Intent.ACTION_MAIN)).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainTabsActivity.class.getName(), next.getComponent().getClassName());
        // Building the main tabs is what makes the app issue its first calls.
        Robolectric.buildActivity(MainTabsActivity.class, next).setup();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Same loop as Screens.waitUntil but with 20 ms sleeps. On timeout it idles once more and
        // then asserts, so a condition that became true during the last sleep still passes.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** The first started activity of that class, skipping others; null if none was started. */
    private Intent started(Class<?> type) {
        // Each call pops an intent, so intents of other classes are consumed while searching. With
        // a queue of MainTabs then Login, started(LoginActivity.class) returns Login and leaves
        // the queue empty; when nothing matches, the whole queue is drained.
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            if (type.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    /**
     * Unlike Screens.collect, this also gathers texts from invisible views.
     */
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void aLapsedSessionIsRefreshedAndTheSummaryAsked() throws Exception {
        // lapse keeps the session known to the server but no longer accepted.
        AuthRoutes.lapse(session);

        startMainTabs();

        // get_summary answered "User / session not logged in": refresh_session, then the call again.
        waitFor(() -> "Eve".equals(prefs.getFirstName()) && "Moss".equals(prefs.getLastName()));
        // The names arriving in prefs show the repeated call succeeded. The session must then be
        // new, mapped by the server to the same user, and stored with the refresh token issued for
        // it.
        String renewed = prefs.getSessionId();
        assertNotEquals(session, renewed);
        assertEquals(account.usersId, ApiServer.SESSIONS.get(renewed));
        assertEquals(AuthRoutes.REFRESH_TOKENS.get(renewed), prefs.getRefreshToken());
        // A refresh that succeeds must never send the user to sign in.
        assertNull(started(LoginActivity.class));
    }

    @Test
    public void aLoggedOutSessionOpensSignInWithTheExpiredMessage() throws Exception {
        // logOut removes the session, so no refresh can help and the app has to fall back to
        // sign-in.
        AuthRoutes.logOut(session);

        startMainTabs();

        Intent[] login = new Intent[1];
        waitFor(() -> (login[0] = started(LoginActivity.class)) != null);
        assertTrue(login[0].getBooleanExtra("sessionExpired", false));
        // Either null or empty counts as the session being cleared.
        assertTrue(prefs.getSessionId() == null || prefs.getSessionId().isEmpty());

        // LoginActivity, built from that intent, starts LoginActivitySignin and must pass the
        // sessionExpired extra on.
        Robolectric.buildActivity(LoginActivity.class, login[0]).setup();
        Intent signIn = started(LoginActivitySignin.class);
        assertTrue(signIn.getBooleanExtra("sessionExpired", false));
        LoginActivitySignin screen = Robolectric.buildActivity(LoginActivitySignin.class, signIn).setup().get();
        // Idling lets the sign-in screen post its dialog before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> shown = new ArrayList<>();
        texts(dialog.getWindow().getDecorView(), shown);
        // The expected text comes from the resource, so it follows whatever locale is in use. The
        // failure message lists everything the dialog showed.
        assertTrue(shown.toString(), shown.contains(screen.getString(R.string.session_expired)));
    }

    @Test
    public void aStaleRefreshTokenOnlyFailsAndAnUnknownSessionSignsInAgain() throws Exception {
        // The refresh is refused ("Invalid refresh token"): nothing is repeated, no sign-in screen.
        AuthRoutes.lapse(session);
        // A lapsed session plus a refresh token the server never issued.
        prefs.setRefreshToken("r-stale");
        startMainTabs();
        // A fixed pause instead of waitFor, because the expected outcome is that nothing changes,
        // so there is no condition to wait for.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(session, prefs.getSessionId());
        assertTrue(prefs.getFirstName() == null || prefs.getFirstName().isEmpty());
        assertNull(started(LoginActivity.class));

        // A session the server never had: "Session doesn't exist" leads to the sign-in screen.
        prefs.setSessionId("s-unknown");
        // The first half's started call drained the queue, so any LoginActivity found now comes
        // from this second launch.
        startMainTabs();
        Intent[] login = new Intent[1];
        waitFor(() -> (login[0] = started(LoginActivity.class)) != null);
        assertTrue(login[0].getBooleanExtra("sessionExpired", false));
    }
}
