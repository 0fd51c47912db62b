/*
 * Drives the password screens. Forgot password is reached through the sign-in flow; reset-password
 * and validate links arrive as ACTION_VIEW intents opened through InitialSplasher. setUp creates a
 * fresh account per test, stored with the MD5 hash of "old secret" in PasswordRoutes, so tests
 * check the outcome by comparing stored hashes. Links the server sends go to
 * PasswordRoutes.OUTBOX, and lastMailed finds the newest one for this account. A forged token must
 * leave both the password and the validation state unchanged.
 */
package com.cytevo.android.sauce;

import static com.cytevo.android.sauce.Screens.waitUntil;
import static com.cytevo.android.sauce.Screens.waitForNext;
import static com.cytevo.android.sauce.Screens.follow;
import static com.cytevo.android.sauce.Screens.press;
import static com.cytevo.android.sauce.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.cytevo.android.sauce.login.ForgotPasswordActivity;
import com.cytevo.android.sauce.login.LoginActivity;
import com.cytevo.android.sauce.login.LoginActivitySignin;
import com.cytevo.android.sauce.login.ResetPasswordActivity;
import com.cytevo.android.sauce.login.ValidateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core2.HashUtils;
import app.login.EulaManager;
import standin.ApiServer;
import standin.PasswordRoutes;

/** Forgot password, reset password from the link, validate email from the link, and their deep links. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    private Application app;
    private String email;

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        app = RuntimeEnvironment.getApplication();
        // nanoTime makes the address unique per test, so accounts and links left in OUTBOX by
        // earlier tests in the same process never match this one.
        email = "ann" + System.nanoTime() + "@example.com";
        // Accounts store the MD5 hash of the password, so later checks compare against
        // HashUtils.hashStringMd5 of the expected text.
        PasswordRoutes.addAccount(email, HashUtils.hashStringMd5("old secret"));
        new EulaManager(app).setAccepted(true);
    }

    /**
     * Links enter through the splash; each test then follows the screen that link is expected to
     * start.
     */
    private void openLink(String link) {
        Robolectric.buildActivity(InitialSplasher.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
    }

    /**
     * Scans OUTBOX from the newest entry back. It returns the first link containing "/" + command
     * + "?" and this account's address URL-encoded; for example, "reset_pw" matches a link with
     * "/reset_pw?contactEmail=...". It returns null when none matches.
     */
    private String lastMailed(String command) {
        for (int i = PasswordRoutes.OUTBOX.size() - 1; i >= 0; i--) {
            String link = PasswordRoutes.OUTBOX.get(i);
            if (link.contains("/" + command + "?") && link.contains(Uri.encode(email))) {
                return link;
            }
        }
        return null;
    }

    /**
     * Reaches the forgot-password screen through the splash, LoginActivity's email button and the
     * sign-in screen's forgot button.
     */
    private ForgotPasswordActivity openForgotPassword() {
        Robolectric.buildActivity(InitialSplasher.class, new Intent(Intent.ACTION_MAIN)).setup();
        LoginActivity login = follow(LoginActivity.class);
        press(login, R.id.email_login_button);
        LoginActivitySignin signin = follow(LoginActivitySignin.class);
        press(signin, R.id.forgot_pw_button);
        return follow(ForgotPasswordActivity.class);
    }

    @Test
    public void forgotPasswordMailsAResetLink() throws Exception {
        ForgotPasswordActivity forgot = openForgotPassword();
        ((EditText) forgot.findViewById(R.id.forgot_password_email)).setText(email);
        press(forgot, R.id.forgot_password_button);

        waitUntil(() -> texts(forgot).contains(forgot.getString(R.string.forgot_pwd_success)));
        // The success text is shown and a reset link for this account is in OUTBOX.
        assertTrue(lastMailed("reset_pw") != null);
    }

    @Test
    public void resetPasswordLinkSetsTheNewPasswordAndOpensSignIn() throws Exception {
        ForgotPasswordActivity forgot = openForgotPassword();
        ((EditText) forgot.findViewById(R.id.forgot_password_email)).setText(email);
        press(forgot, R.id.forgot_password_button);
        waitUntil(() -> lastMailed("reset_pw") != null);
        // Clearing the queue drops the screens started so far, so follow finds the ones the link
        // starts.
        shadowOf(app).clearNextStartedActivities();

        // Nothing else is sent between the wait and this call, so lastMailed returns the same
        // link.
        openLink(lastMailed("reset_pw"));
        ResetPasswordActivity reset = follow(ResetPasswordActivity.class);
        ((EditText) reset.findViewById(R.id.new_password_edit)).setText("new secret");
        ((EditText) reset.findViewById(R.id.confirm_new_password_edit)).setText("new secret");
        press(reset, R.id.newpwd_button_confirm);

        Intent next = waitForNext();
        // A successful reset ends on LoginActivity, and the stored hash is now that of "new
        // secret".
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(HashUtils.hashStringMd5("new secret"), PasswordRoutes.password(email));
    }

    @Test
    public void validateLinkConfirmsTheEmail() throws Exception {
        // Relies on a validate link for the account already being in OUTBOX after setUp alone,
        // with no action in this test.
        openLink(lastMailed("validate"));
        ValidateActivity validate = follow(ValidateActivity.class);

        waitUntil(() -> texts(validate).contains(validate.getString(R.string.email_validated)));
        assertTrue(PasswordRoutes.isValidated(email));
    }

    @Test
    public void forgotPasswordRejectsAMalformedOrUnknownEmail() throws Exception {
        ForgotPasswordActivity forgot = openForgotPassword();
        EditText field = forgot.findViewById(R.id.forgot_password_email);
        // The malformed address is refused with invalid_email; the unknown one reaches the server,
        // whose error text is shown inside error_msg.
        field.setText("not an email");
        press(forgot, R.id.forgot_password_button);
        waitUntil(() -> texts(forgot).contains(forgot.getString(R.string.invalid_email)));

        field.setText("nobody@example.com");
        press(forgot, R.id.forgot_password_button);
        waitUntil(() -> texts(forgot).contains(forgot.getString(R.string.error_msg, "No account with this email")));
        // No reset link carrying this account's address was sent by either attempt.
        assertTrue(lastMailed("reset_pw") == null);
    }

    @Test
    public void linksWithABadTokenChangeNothing() throws Exception {
        // The link has the right address but the token "forged". First the two fields differ and
        // two_passwords_must_matched is shown; then they match and the token is refused.
        openLink("https://app.clipshare.example/reset_pw?contactEmail=" + Uri.encode(email) + "&token=forged");
        ResetPasswordActivity reset = follow(ResetPasswordActivity.class);
        ((EditText) reset.findViewById(R.id.new_password_edit)).setText("new secret");
        ((EditText) reset.findViewById(R.id.confirm_new_password_edit)).setText("other secret");
        press(reset, R.id.newpwd_button_confirm);
        waitUntil(() -> texts(reset).contains(reset.getString(R.string.two_passwords_must_matched)));

        ((EditText) reset.findViewById(R.id.confirm_new_password_edit)).setText("new secret");
        press(reset, R.id.newpwd_button_confirm);
        waitUntil(() -> texts(reset).contains(reset.getString(R.string.error_occured_during_newpassword)));
        // The stored hash is still that of "old secret".
        assertEquals(HashUtils.hashStringMd5("old secret"), PasswordRoutes.password(email));

        openLink("https://app.clipshare.example/validate?contactEmail=" + Uri.encode(email) + "&token=forged");
        ValidateActivity validate = follow(ValidateActivity.class);
        // The forged validate link shows the server's error and leaves the email unvalidated.
        waitUntil(() -> texts(validate).contains(validate.getString(R.string.error_msg, "Invalid or expired token")));
        assertTrue(!PasswordRoutes.isValidated(email));
    }
}
