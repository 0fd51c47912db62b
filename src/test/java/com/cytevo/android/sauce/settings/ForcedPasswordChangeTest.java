/*
 * Runs without the settings fixture: it starts the ApiServer, goes online, marks the EULA accepted
 * and creates an account flagged to require a password change. Signing in must open the main tabs
 * with change_password set. The tabs then start several activities, and the test skips ahead to
 * ChangePasswordActivity. Submitting the temporary password and a new one must finish that
 * activity, store the new hash and clear the flag.
 */
package com.cytevo.android.sauce.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import com.cytevo.android.sauce.MainTabsActivity;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.Screens;
import com.cytevo.android.sauce.login.SignInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.login.EulaManager;
import standin.ApiServer;
import standin.AuthRoutes;
import standin.ShadowPlayServicesUtil;

/**
 * Forced password change: the server's login reply asks an account whose password was reset for it to choose
 * a new one; the main tabs open the change form, and the changed password ends the demand.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class)
public class ForcedPasswordChangeTest {

    @Test
    public void aSignInThatMustChangeItsPasswordOpensTheFormUntilItIsChanged() throws Exception {
        ApiServer.start();
        Screens.online();
        new EulaManager(RuntimeEnvironment.getApplication()).setAccepted(true);
        AuthRoutes.Account account = AuthRoutes.createAccount("ida@example.com", "temporary", "Ida", "Wells");
        // This flag on the account is what makes the server's login reply demand a change.
        account.requireChangePassword = true;

        SignInTest.submit(SignInTest.openSignIn(), "ida@example.com", "temporary");
        Intent tabs = Screens.waitForNext();
        assertTrue(tabs.getBooleanExtra("change_password", false));
        Screens.open(MainTabsActivity.class, tabs);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = Screens.next();
        // The tabs may start other activities before the form, so started intents are consumed
        // until ChangePasswordActivity appears.
        while (!ChangePasswordActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = Screens.next();
        }
        ChangePasswordActivity change = Screens.open(ChangePasswordActivity.class, next);
        shadowOf(Looper.getMainLooper()).idle();
        // The form is the DialogFragment added under the tag "Form".
        DialogFragment form = (DialogFragment) change.getSupportFragmentManager().findFragmentByTag("Form");
        ChangePasswordTest.fill(form, "temporary", "my own password", "my own password");
        form.getView().findViewById(R.id.save).performClick();
        Screens.waitUntil(change::isFinishing);

        assertEquals(ChangePasswordTest.md5("my own password"), account.passwordMd5);
        // Clearing the flag is what ends the demand on later sign-ins.
        assertFalse(account.requireChangePassword);
    }
}
