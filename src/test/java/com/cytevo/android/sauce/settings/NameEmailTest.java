/*
 * Changes the name on the name and email screen, then the email. It checks each against the
 * server's account and the screen's labels, and after going back, against the settings header. It
 * then opens the validation link mailed to the new address through InitialSplasher, logs out, and
 * signs in with the new email and the original password; the main tabs must open.
 * confirmMailedLink is static so other tests can validate a mailed address the same way.
 */
package com.cytevo.android.sauce.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.DialogFragment;

import com.cytevo.android.sauce.InitialSplasher;
import com.cytevo.android.sauce.MainTabsActivity;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.Screens;
import com.cytevo.android.sauce.login.LoginActivitySignin;
import com.cytevo.android.sauce.login.SignInTest;
import com.cytevo.android.sauce.login.ValidateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.login.EulaManager;
import settings.SettingsUtil;
import standin.AuthRoutes;
import standin.PasswordRoutes;
import standin.ShadowPlayServicesUtil;

/**
 * A new name from the settings' name and email screen reaches the server and shows in the
 * settings header; a new email reaches the server, which mails its validation link (the email validation confirms
 * it), and signing in then takes the new email.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class)
public class NameEmailTest extends SettingsFixture {

    @Test
    public void theNewNameAndEmailReachTheServerAndTheNewEmailSignsIn() throws Exception {
        SettingsActivity settings = openNameEmail();
        DialogFragment form = editForm(settings, R.id.edit_name_button, "Augusta", "King");
        // The form is dismissed once its save has gone through; either state counts as closed.
        waitFor(() -> form.isRemoving() || !form.isAdded());
        AuthRoutes.Account account = ChangePasswordTest.accountOf(user);
        assertEquals("Augusta King", account.firstName + " " + account.lastName);
        assertEquals("Augusta", text(settings, R.id.firstname_label));

        // nanoTime makes the address new on every run, so no existing account already has it.
        String email = "augusta-" + System.nanoTime() + "@example.com";
        editForm(settings, R.id.edit_email_button, email);
        waitFor(() -> settings.getString(R.string.change_email_sent_msg).equals(shownMessage()));
        // The server holds the new email as soon as the change is accepted, before the link is
        // opened.
        assertEquals(email, account.email);
        assertEquals(email, text(settings, R.id.email_label));

        // Back on the settings screen, its header shows the new name and email.
        settings.onSupportNavigateUp();
        laidOut(settings);
        waitFor(() -> "Augusta King".equals(header(settings, R.id.profile_header_name)));
        assertEquals(email, header(settings, R.id.profile_header_email));

        confirmMailedLink(email);

        SettingsUtil.INSTANCE.onLogout(settings, false);
        Screens.online();
        new EulaManager(app).setAccepted(true);
        // Clearing earlier starts makes waitForNext see the activity that the sign-in starts.
        shadowOf(app).clearNextStartedActivities();
        LoginActivitySignin signIn = SignInTest.openSignIn();
        SignInTest.submit(signIn, email, "secret");
        assertEquals(MainTabsActivity.class.getName(), Screens.waitForNext().getComponent().getClassName());
    }

    /** Opens the validation link last mailed to the address; the app confirms it with the server. */
    static void confirmMailedLink(String email) throws InterruptedException {
        // Every message in PasswordRoutes.OUTBOX is checked and the last one that matches wins, so
        // the most recent link for the address is used; the address appears URL-encoded in the
        // link, hence Uri.encode.
        String link = null;
        for (String mailed : PasswordRoutes.OUTBOX) {
            link = mailed.contains("/validate?") && mailed.contains(Uri.encode(email)) ? mailed : link;
        }
        // An ACTION_VIEW intent on InitialSplasher acts like opening the link from the mail.
        Robolectric.buildActivity(InitialSplasher.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        Intent next = Screens.next();
        // Other activities may start first, so started intents are consumed until ValidateActivity
        // appears.
        while (!ValidateActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = Screens.next();
        }
        ValidateActivity validate = Screens.open(ValidateActivity.class, next);
        // The screen shows email_validated only after the server confirms, and isValidated then
        // checks the server side.
        Screens.waitUntil(() -> Screens.texts(validate).contains(validate.getString(R.string.email_validated)));
        assertTrue(PasswordRoutes.isValidated(email));
    }
}
