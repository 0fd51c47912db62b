/*
 * Registers an account through two screens against the local ApiServer and its AuthRoutes and
 * CampaignRoutes. setUp starts the server, marks Screens online and pre-accepts the EULA so
 * sign-in taps skip it. openRegister reaches the register screen from SignInTest's sign-in screen,
 * submit fills in the email and password and presses confirm, and register chains these into
 * RegisterActivityTwo for the names. The helpers are static so other tests can reuse the flow. The
 * test checks that the main tabs open and that the account, the stored user id and one campaign
 * exist.
 */
package com.cytevo.android.sauce.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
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
import standin.ApiServer;
import standin.AuthRoutes;
import standin.CampaignRoutes;

/** Registering checks the email, takes the name, creates the account and opens the tabs. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        Screens.online();
        // The EULA is accepted up front so the sign-in buttons go straight on, as EulaTest shows
        // for an accepted flag.
        new EulaManager(RuntimeEnvironment.getApplication()).setAccepted(true);
    }

    static LoginActivityRegister openRegister() {
        LoginActivitySignin signIn = SignInTest.openSignIn();
        signIn.findViewById(R.id.register_button).performClick();
        // Screens.next() takes the intent the register button started and opens that screen.
        return Screens.open(LoginActivityRegister.class, Screens.next());
    }

    static void submit(LoginActivityRegister screen, String email, String password) {
        ((EditText) screen.findViewById(R.id.login_email)).setText(email);
        ((EditText) screen.findViewById(R.id.login_pwd)).setText(password);
        Screens.press(screen, R.id.register_button_confirm);
    }

    /** Registers the account through both screens; returns the names screen, which then starts the next one. */
    public static RegisterActivityTwo register(String email, String password, String firstName, String lastName) throws InterruptedException {
        submit(openRegister(), email, password);
        // The names screen is awaited instead of read at once, because it starts only after the
        // submitted details are handled.
        RegisterActivityTwo names = Screens.open(RegisterActivityTwo.class, Screens.waitForNext());
        ((EditText) names.findViewById(R.id.signup_first_name)).setText(firstName);
        ((EditText) names.findViewById(R.id.signup_last_name)).setText(lastName);
        Screens.press(names, R.id.register_two_button_confirm);
        // The names screen is returned so the caller can wait for what it starts next.
        return names;
    }

    @Test
    public void aNewAccountIsRegisteredAndTheMainTabsOpen() throws Exception {
        RegisterActivityTwo names = register("bob@example.com", "long enough", "Bob", "Ray");
        Intent next = Screens.waitForNext();

        assertEquals(MainTabsActivity.class.getName(), next.getComponent().getClassName());
        AuthRoutes.Account account = AuthRoutes.ACCOUNTS.get("bob@example.com");
        assertNotNull(account);
        assertEquals("Bob", account.firstName);
        // The user id stored in preferences must be the new account's.
        assertEquals(account.usersId, new AppPreferences(names).getUsersId());
        // Exactly one campaign is recorded for the new account's user id.
        assertEquals(1, CampaignRoutes.of(account.usersId).size());
    }
}
