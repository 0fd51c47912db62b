/*
 * Opens the main tabs with the change_password extra, which starts ChangePasswordActivity, and
 * tries two bad submissions on its form. The mismatch is checked on the device, so one idle of the
 * main looper is enough before the message shows. The wrong current password goes to the server,
 * so the test polls until the server's error message shows. Afterwards the activity is still open
 * and the account's stored hash equals the one read before.
 */
package com.cytevo.android.sauce.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import com.cytevo.android.sauce.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.ShadowPlayServicesUtil;

/**
 * Password change rules, on the form the main tabs force after a login that must change its password: a
 * confirmation that differs is refused on the device; a wrong current password is refused by the
 * server; either way the password stays and the form stays open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class)
public class ChangePasswordRulesTest extends SettingsFixture {

    @Test
    public void aMismatchOrAWrongCurrentPasswordIsRefused() throws Exception {
        // The extra asks the main tabs to demand a password change; idling lets them start
        // ChangePasswordActivity, whose intent lastStarted then returns.
        start(new Intent().putExtra("change_password", true));
        shadowOf(Looper.getMainLooper()).idle();
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class,
                lastStarted(ChangePasswordActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment form = dialog(activity, "Form");
        // The stored hash is read before any submission so the final check proves neither attempt
        // changed it.
        String before = ChangePasswordTest.accountOf(user).passwordMd5;

        // Values go in field order: current password, new password, confirmation; here the last
        // two differ only in their final character.
        ChangePasswordTest.fill(form, "secret", "brand-new-pw", "brand-new-px");
        form.getView().findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.passwords_not_match_msg), shownMessage());

        ChangePasswordTest.fill(form, "not-my-password", "brand-new-pw", "brand-new-pw");
        form.getView().findViewById(R.id.save).performClick();
        // A plain assertion would run before the server replies, so waitFor polls until the
        // message appears.
        waitFor(() -> app.getString(R.string.error_occured_during_newpassword).equals(shownMessage()));

        assertFalse(activity.isFinishing());
        assertEquals(before, ChangePasswordTest.accountOf(user).passwordMd5);
    }
}
