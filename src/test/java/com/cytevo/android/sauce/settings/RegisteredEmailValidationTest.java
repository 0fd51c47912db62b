package com.cytevo.android.sauce.settings;

import static org.junit.Assert.assertEquals;

import com.cytevo.android.sauce.MainTabsActivity;
import com.cytevo.android.sauce.Screens;
import com.cytevo.android.sauce.login.RegisterTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.login.EulaManager;
import standin.ApiServer;

/** Email validation for an account registered in the app: the server mails its validation link, which confirms the email. */
@RunWith(RobolectricTestRunner.class)
public class RegisteredEmailValidationTest {

    @Test
    public void aRegisteredAccountConfirmsItsEmailFromTheMailedLink() throws Exception {
        ApiServer.start();
        Screens.online();
        new EulaManager(RuntimeEnvironment.getApplication()).setAccepted(true);
        // The nanosecond suffix makes the address new on every run, so registration never meets an
        // account that already exists.
        String email = "reg-" + System.nanoTime() + "@example.com";
        RegisterTest.register(email, "long enough", "Reg", "Ister");
        assertEquals(MainTabsActivity.class.getName(), Screens.waitForNext().getComponent().getClassName());

        NameEmailTest.confirmMailedLink(email);
    }
}
