/*
 * Opens settings, taps the crash-log preference, types a description into the
 * SendCrashLogPreferenceDialog and presses its send button. It then waits for the server to record
 * a bug report. The report must carry the typed description and a log that contains the settings
 * screen's onCreate entry. The dialog must then be dismissed.
 */
package com.cytevo.android.sauce.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import androidx.fragment.app.Fragment;

import com.cytevo.android.sauce.R;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import settings.SendCrashLogPreferenceDialog;
import standin.AccountRoutes;
import standin.AuthRoutes;
import standin.ShadowPlayServicesUtil;

/** The settings' crash report sends the description the user typed and the app's log. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class)
public class CrashLogTest extends SettingsFixture {

    @Test
    public void theReportCarriesTheDescriptionAndTheLog() throws Exception {
        SettingsActivity settings = openSettings();
        // This preference is tapped by its key string rather than a string resource id.
        tapPreference(settings, "pref_key_send_crash_log");
        // The dialog is found by type among the fragments; get() throws if the tap did not add it.
        Fragment dialog = settings.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SendCrashLogPreferenceDialog).findFirst().get();
        Dialog shown = ((SendCrashLogPreferenceDialog) dialog).getDialog();
        ((TextInputLayout) shown.findViewById(R.id.text_input_layout)).getEditText().setText("The app closed while I saved an edit");
        // The clickable view is the progress_button_button inside accept_button; its label is
        // checked first to be sure the send button is the one pressed.
        android.widget.TextView send = shown.findViewById(R.id.accept_button).findViewById(R.id.progress_button_button);
        assertEquals(app.getString(R.string.send), send.getText().toString());
        send.performClick();

        // AccountRoutes.BUG_REPORTS stays empty until the report arrives, so the test polls for
        // it; the first entry is this test's report.
        waitFor(() -> !AccountRoutes.BUG_REPORTS.isEmpty());
        AuthRoutes.Json report = AccountRoutes.BUG_REPORTS.get(0);
        assertEquals("The app closed while I saved an edit", report.optString("description"));
        // The log must include what the app logged while opening this settings screen, not only
        // the description.
        assertTrue(report.optString("log").contains("SettingsActivity: onCreate"));
        // Either state counts as closed: being removed, or no longer added.
        waitFor(() -> dialog.isRemoving() || !dialog.isAdded());
    }
}
