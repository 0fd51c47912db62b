/*
 * Drives a password change from the settings screen and checks that the server stores the hash of
 * the new password. First the login types are set to email, then the change-password preference is
 * tapped and the started ChangePasswordActivity is built. The activity is cycled through pause and
 * resume to check that the form is not doubled. The class also holds helpers the other settings
 * tests share: accountOf looks an account up by user id, fill types into the form, and md5 gives
 * the hex form of the hash that the accounts store.
 */
package com.cytevo.android.sauce.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.cytevo.android.sauce.R;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;
import java.util.Set;

import app.prefs.AppPreferences;
import standin.AuthRoutes;
import standin.ShadowPlayServicesUtil;

/** Change the password from the settings screen; the server takes the new one for the next login. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class)
public class ChangePasswordTest extends SettingsFixture {

    @Test
    public void theNewPasswordReplacesTheOldOneOnTheServer() throws Exception {
        // Signed in with email and password, as the login reply's login_types records.
        new AppPreferences(app).setLoginTypes(Set.of("email"));
        SettingsActivity settings = openSettings();
        tapPreference(settings, R.string.pref_key_change_password);
        ActivityController<ChangePasswordActivity> controller = Robolectric.buildActivity(ChangePasswordActivity.class,
                lastStarted(ChangePasswordActivity.class)).setup();
        ChangePasswordActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // Leaving the screen and coming back keeps the one form.
        controller.pause().stop().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one DialogFragment must be present; a second form added on resume would make the
        // count 2.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof DialogFragment).count());

        DialogFragment form = dialog(activity, "Form");
        fill(form, "secret", "brand-new-pw", "brand-new-pw");
        form.getView().findViewById(R.id.save).performClick();

        // The activity finishes only after the change has gone through, so this waits for the
        // server's reply.
        waitFor(activity::isFinishing);
        // The account keeps an MD5 hex string, so the expected value is hashed the same way.
        assertEquals(md5("brand-new-pw"), account().passwordMd5);
    }

    AuthRoutes.Account account() {
        return accountOf(user);
    }

    /**
     * Scans every account in AuthRoutes.ACCOUNTS for the user id and fails with an AssertionError
     * naming that id when none matches.
     */
    static AuthRoutes.Account accountOf(String usersId) {
        for (AuthRoutes.Account a : AuthRoutes.ACCOUNTS.values()) {
            if (a.usersId.equals(usersId)) {
                return a;
            }
        }
        throw new AssertionError("no account " + usersId);
    }

    /** Types the values into the form's fields, in order. */
    public static void fill(DialogFragment form, String... values) {
        // Fields are matched to values by child position in form_fields, so values must follow the
        // field order; more values than fields leaves getChildAt with null for the extra ones.
        ViewGroup fields = form.getView().findViewById(R.id.form_fields);
        for (int i = 0; i < values.length; i++) {
            View field = fields.getChildAt(i);
            // Each field row holds a TextInputLayout with id field_value, and its EditText takes
            // the text.
            EditText text = ((TextInputLayout) field.findViewById(R.id.field_value)).getEditText();
            text.setText(values[i]);
        }
    }

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // Signum 1 reads the 16 digest bytes as a positive number, and %032x pads to 32 hex
        // digits, so a digest whose first byte is 0x0a keeps its leading "0a" rather than losing
        // the zero.
        return String.format("%032x", new BigInteger(1, digest));
    }
}
