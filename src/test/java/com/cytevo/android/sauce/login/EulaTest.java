/*
 * Tests the EULA gate in front of email sign-in, against a local ApiServer. openEula taps email
 * sign-in, confirms the dialog and opens the EulaActivity that was started. It then fetches the
 * URL the WebView loaded over real HTTP to check that it serves the agreement, and calls
 * onPageFinished so the accept button shows. One test accepts and checks that the flag is stored
 * and sign-in opens, even on a later tap; the other declines, confirms, and checks that nothing is
 * stored or started.
 */
package com.cytevo.android.sauce.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.Screens;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.login.EulaManager;
import standin.ApiServer;

/** The sign-in buttons go through the EULA; accepting stores the flag, declining closes. */
@RunWith(RobolectricTestRunner.class)
public class EulaTest {

    @Before
    public void setUp() throws Exception {
        // A new server start before each test serves the EULA page and the login endpoints the
        // screens call.
        ApiServer.start();
    }

    private static void clickDialogButton(int which) {
        // The most recent dialog is taken as an AlertDialog, and the idle lets the click's posted
        // work run.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Taps email sign-in on the login screen and opens the EULA page the app starts. */
    private EulaActivity openEula(LoginActivity login) throws Exception {
        login.findViewById(R.id.email_login_button).performClick();
        // A dialog comes before the EULA screen, and its positive button leads on to it.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        EulaActivity eula = Screens.open(EulaActivity.class, Screens.next());

        WebView page = eula.findViewById(R.id.eula_webview);
        String url = shadowOf(page).getLastLoadedUrl();
        // The shadow WebView only records the URL, so the page is fetched directly to check what
        // it serves.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        assertTrue(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)
                .contains("End User License Agreement"));
        // The page has loaded: the WebView tells its client so.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        // Accept is checked only after onPageFinished has been called.
        assertEquals(View.VISIBLE, eula.findViewById(R.id.accept_button).getVisibility());
        return eula;
    }

    @Test
    public void acceptingStoresTheFlagAndOpensEmailSignIn() throws Exception {
        LoginActivity login = Screens.launch(LoginActivity.class);
        EulaActivity eula = openEula(login);

        eula.findViewById(R.id.accept_button).performClick();
        assertTrue(eula.isFinishing());
        // The accepted flag is read through a new EulaManager, so it has to be persisted, not only
        // held by the screen.
        assertTrue(new EulaManager(login).isAccepted());

        // The login screen still goes on to sign-in with RESULT_CANCELED and no data.
        shadowOf(login).receiveResult(new Intent(login, EulaActivity.class), Activity.RESULT_CANCELED, null);
        assertEquals(LoginActivitySignin.class.getName(), Screens.next().getComponent().getClassName());

        // Accepted once: the next tap goes straight to sign-in.
        login.findViewById(R.id.email_login_button).performClick();
        // No dialog is confirmed this time, and the tap starts sign-in directly.
        assertEquals(LoginActivitySignin.class.getName(), Screens.next().getComponent().getClassName());
    }

    @Test
    public void decliningClosesWithoutStoringTheFlag() throws Exception {
        LoginActivity login = Screens.launch(LoginActivity.class);
        EulaActivity eula = openEula(login);

        eula.findViewById(R.id.decline_button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Decline first asks for confirmation, and the positive button confirms it.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(eula.isFinishing());
        assertFalse(new EulaManager(login).isAccepted());

        shadowOf(login).receiveResult(new Intent(login, EulaActivity.class), Activity.RESULT_CANCELED, null);
        // After a decline the login screen starts nothing.
        assertNull(Screens.next());
    }
}
