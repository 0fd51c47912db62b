/*
 * Opens the name and email screen and tries three bad edits. The empty first name and the
 * malformed email are caught on the device, so their messages are checked at once. The taken email
 * needs the server's answer, so that message is polled for. The account keeps its name and email.
 */
package com.cytevo.android.sauce.settings;

import static org.junit.Assert.assertEquals;

import com.cytevo.android.sauce.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.AuthRoutes;
import standin.ShadowPlayServicesUtil;

/**
 * Name and email rules: an empty name and a malformed email are refused on the device, an email another
 * account has is refused by the server; the account keeps its name and email.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class)
public class NameEmailRulesTest extends SettingsFixture {

    @Test
    public void anEmptyNameAMalformedOrTakenEmailAreRefused() throws Exception {
        AuthRoutes.Account account = ChangePasswordTest.accountOf(user);
        String email = account.email;
        SettingsActivity settings = openNameEmail();

        // Values go in field order, first name then last name; the empty first name is what gets
        // refused.
        editForm(settings, R.id.edit_name_button, "", "Lovelace");
        assertEquals(settings.getString(R.string.fields_cannot_be_empty), shownMessage());

        editForm(settings, R.id.edit_email_button, "ada at example");
        assertEquals(settings.getString(R.string.invalid_email), shownMessage());

        // Creating an account with "taken-" before the user's own address makes that new address
        // already in use.
        AuthRoutes.createAccount("taken-" + email, "secret", "Tom", "Taken");
        editForm(settings, R.id.edit_email_button, "taken-" + email);
        waitFor(() -> settings.getString(R.string.update_email_failure).equals(shownMessage()));
        // The fixture's user is expected to keep its first and last name, "Ada Lovelace".
        assertEquals("Ada Lovelace", account.firstName + " " + account.lastName);
        assertEquals(email, account.email);
    }
}
