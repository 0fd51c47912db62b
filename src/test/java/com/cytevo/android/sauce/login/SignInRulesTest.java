/*
 * Checks that the sign-in and registration screens refuse bad input without moving on. A wrong
 * password and an already registered email each show an error message, start no next screen and
 * leave stored state unchanged. Each test first starts ApiServer, goes online and accepts the
 * EULA. It then drives the screens through the static openSignIn, openRegister and submit helpers
 * of SignInTest and RegisterTest.
 */
package com.cytevo.android.sauce.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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

/** The refusals on the sign-in and registration screens. */
@RunWith(RobolectricTestRunner.class)
public class SignInRulesTest {

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        Screens.online();
        new EulaManager(RuntimeEnvironment.getApplication()).setAccepted(true);
    }

    @Test
    public void aWrongPasswordSignsNobodyIn() throws Exception {
        AuthRoutes.createAccount("cy@example.com", "right password", "Cy", "Po");
        LoginActivitySignin screen = SignInTest.openSignIn();

        SignInTest.submit(screen, "cy@example.com", "wrong password");
        Screens.waitUntil(() -> Screens.texts(screen).contains("Sign in failed. Please try again."));
        // A null from Screens.next means the refusal started no further activity. The empty stored
        // user id shows that nobody was signed in.
        assertNull(Screens.next());
        assertEquals("", new AppPreferences(screen).getUsersId());
    }

    @Test
    public void aTakenEmailIsRefusedWithTheServersError() throws Exception {
        AuthRoutes.createAccount("dee@example.com", "first password", "Dee", "Ho");
        LoginActivityRegister screen = RegisterTest.openRegister();

        RegisterTest.submit(screen, "dee@example.com", "another password");
        Screens.waitUntil(() -> Screens.texts(screen).contains("Error: This email address is already registered"));
        assertNull(Screens.next());
        // The account keeps the first name it was created with, so the refused registration
        // changed nothing in AuthRoutes.ACCOUNTS.
        assertTrue(AuthRoutes.ACCOUNTS.get("dee@example.com").firstName.equals("Dee"));
    }
}
