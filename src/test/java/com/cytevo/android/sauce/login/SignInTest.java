/*
 * Drives the email sign-in flow from LoginActivity to the main tabs. openSignIn launches
 * LoginActivity, taps its email button and builds LoginActivitySignin from the intent that click
 * started. submit fills in the email and password and presses confirm. The main test signs in a
 * freshly created account and checks the started intent, the stored preferences, the server's
 * session and the campaign copied for the user. It then signs out and checks that the sign-in
 * screen suggests the email used. Both helpers are static so that SignInRulesTest can reuse them.
 */
package com.cytevo.android.sauce.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.cytevo.android.sauce.MainTabsActivity;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.login.EulaManager;
import app.prefs.AppPreferences;
import settings.SettingsUtil;
import standin.ApiServer;
import standin.AuthRoutes;
import standin.CampaignRoutes;

/** Email sign-in stores the login, copies the demo project for a new user, opens the tabs. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        Screens.online();
        new EulaManager(RuntimeEnvironment.getApplication()).setAccepted(true);
    }

    public static LoginActivitySignin openSignIn() {
        LoginActivity login = Screens.launch(LoginActivity.class);
        login.findViewById(R.id.email_login_button).performClick();
        // The email button starts the next screen by intent, so Screens.next supplies that intent
        // and Screens.open builds the activity from it.
        return Screens.open(LoginActivitySignin.class, Screens.next());
    }

    public static void submit(LoginActivitySignin screen, String email, String password) {
        ((AutoCompleteTextView) screen.findViewById(R.id.login_email)).setText(email);
        ((EditText) screen.findViewById(R.id.login_pwd)).setText(password);
        Screens.press(screen, R.id.signin_button_confirm);
    }

    @Test
    public void aNewUserSignsInGetsTheDemoProjectAndTheMainTabs() throws Exception {
        AuthRoutes.Account account = AuthRoutes.createAccount("ann@example.com", "pass word 1", "Ann", "Lee");

        LoginActivitySignin screen = openSignIn();
        submit(screen, "ann@example.com", "pass word 1");
        Intent next = Screens.waitForNext();

        assertEquals(MainTabsActivity.class.getName(), next.getComponent().getClassName());
        AppPreferences prefs = new AppPreferences(screen);
        assertEquals(account.usersId, prefs.getUsersId());
        // The stored session id must map back to the same user in ApiServer.SESSIONS, which shows
        // the app saved the session the server issued.
        assertEquals(account.usersId, ApiServer.SESSIONS.get(prefs.getSessionId()));
        assertEquals("Ann", prefs.getFirstName());
        // Exactly one campaign exists for the new account, and its title equals what
        // CampaignRoutes.encode gives for the demo project's title.
        assertEquals(1, CampaignRoutes.of(account.usersId).size());
        assertEquals(CampaignRoutes.encode("Demo project"), CampaignRoutes.of(account.usersId).get(0).title);
        // The sign-in screen finishes itself once the main tabs are started.
        assertTrue(screen.isFinishing());

        // After signing out, the sign-in screen offers the email used.
        SettingsUtil.INSTANCE.onLogout(screen, false);
        // onLogout starts LoginActivity, and that activity is built from the intent it left.
        LoginActivity login = Screens.open(LoginActivity.class, Screens.next());
        login.findViewById(R.id.email_login_button).performClick();
        AutoCompleteTextView email = Screens.open(LoginActivitySignin.class, Screens.next()).findViewById(R.id.login_email);
        // The email field's adapter lists the address signed in with earlier as its first item.
        assertEquals("ann@example.com", email.getAdapter().getItem(0));
    }
}
