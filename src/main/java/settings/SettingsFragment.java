/*
 * Builds the main settings screen from the preferences XML and wires each entry to a sub-screen
 * fragment, an activity intent or a click handler. Switch entries write their new state to
 * AppPreferences on click, and updateSummaries copies stored values back into the switches and
 * quality summaries on every resume. Logout and account deletion go through a confirmation dialog,
 * then show a progress dialog and call the host's AccountActionListener. The host reports failure
 * back through onLogoutFailed or onDeleteAccountFailed, which dismiss that dialog. Whether the
 * user signed in by email decides the profile entry's title and whether change password is
 * offered.
 */
package settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import devtools.DeveloperOptions;
import feedback.MessageDialog;
import support.SupportIntents;
import logging.Logger2;
import app.login.SignInHelper;
import app.prefs.AppPreferences;

import com.cytevo.android.editor.tutorial.TutorialEditorActivity;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.settings.ChangePasswordActivity;
import com.cytevo.android.sauce.settings.OCEConnectionActivity;
import com.cytevo.android.sauce.settings.ProjectSettingsActivity;
import com.cytevo.android.sauce.settings.SendCrashLogDialogPreference;
import com.cytevo.android.sauce.terms.TermsActivity;

import java.util.Objects;

/**
 * Preferences fragment
 */
public final class SettingsFragment extends PreferenceFragmentCompat {
    private final String tag;

    /**
     * Holds only the latest progress dialog: each confirmation replaces the reference, and in this
     * class only the two failure methods dismiss it.
     */
    private ProgressDialogFragment progressDialog;

    /**
     * Null until setCallbacks is called; the confirm handlers skip the call while it is null.
     */
    private AccountActionListener callbacks;

    /**
     * Implemented by the host to carry out logout and account deletion after the user confirms;
     * this fragment only shows progress and handles failure reports.
     */
    public interface AccountActionListener {
        void onLogout();

        void onDeleteAccount();
    }

    /** --------------------------------------------------------------------------------------------
     * Construction
     */

    public SettingsFragment() {
        tag = "SettingsFragment";
    }

    /**
     * By the time a preference click listener runs, androidx has already toggled the switch, so
     * isChecked is the new value that gets stored. getContext is null after detach, and then
     * nothing is written.
     */
    private void setAutoplayVideos(final SwitchPreferenceCompat autoplayPref) {
        final Context context = getContext();
        if (context == null) return;

        final AppPreferences prefs = new AppPreferences(context);
        final boolean isChecked = autoplayPref.isChecked();
        Logger2.i(tag, "onAutoplayVideosClicked: isChecked=" + isChecked);
        prefs.setAutoplayVideos(isChecked);
    }

    /**
     * Returning true marks the click as handled, so androidx does not go on to launch any intent
     * or fragment set on the preference.
     */
    private boolean onAutoplayPrefChanged(final SwitchPreferenceCompat autoplayPref, final Preference it) {
        setAutoplayVideos(autoplayPref);
        return true;
    }

    /**
     * Same pattern as the autoplay handler, for the save-uploads switch.
     */
    private boolean onSaveUploadsPrefChanged(final SwitchPreferenceCompat saveUploadsPref, final Preference it) {
        setSaveUploads(saveUploadsPref);
        return true;
    }

    private boolean onAnalyticsPrefChanged(final SwitchPreferenceCompat analyticsPref, final Preference it) {
        setAnalyticsEnabled(analyticsPref);
        return true;
    }

    /**
     * Only opens the confirmation; the actual logout waits for the dialog's positive button.
     */
    private boolean onLogoutPrefClicked(final Preference it) {
        confirmLogout();
        return true;
    }

    private boolean onDeleteAccountPrefClicked(final Preference it) {
        confirmDeleteAccount();
        return true;
    }

    /**
     * Only the positive button acts: it shows the progress dialog under the tag
     * ProgressDialogFragment, then asks the host to delete the account. Any other button value
     * leaves everything unchanged.
     */
    private void confirmDeleteAccount() {
        Logger2.i(tag, "onSignoutClicked");
        final Context context = requireContext();
        new MessageDialog(context,
                R.string.delete_account,
                R.string.confirm_delete_account_message,
                null,
                R.string.delete,
                R.string.cancel,
                true,
                8,
                null
        ).show(which -> {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                Logger2.i(tag, "onDeleteAccountClicked: confirmed");
                // The field is assigned before the host is called, so a failure report from the
                // host can find and dismiss this dialog.
                progressDialog = new ProgressDialogFragment();
                progressDialog.show(getParentFragmentManager(), "ProgressDialogFragment");
                if (callbacks != null) callbacks.onDeleteAccount();
            }
        });
    }

    /**
     * Same as setAutoplayVideos, for the analytics flag.
     */
    private void setAnalyticsEnabled(final SwitchPreferenceCompat analyticsPref) {
        final Context context = getContext();
        if (context == null) return;

        final AppPreferences prefs = new AppPreferences(context);
        final boolean isChecked = analyticsPref.isChecked();
        Logger2.i(this.tag, "onEnableAnalyticsClicked: isChecked=" + isChecked);
        prefs.setAnalyticsEnabled(isChecked);
    }

    private void setSaveUploads(final SwitchPreferenceCompat saveUploadsPref) {
        final Context context = getContext();
        if (context == null) return;

        final AppPreferences prefs = new AppPreferences(context);
        final boolean isChecked = saveUploadsPref.isChecked();
        Logger2.i(tag, "onSaveUploadsClicked: isChecked=" + isChecked);
        prefs.setSaveUploads(isChecked);
    }

    /**
     * Mirrors confirmDeleteAccount, but the positive button calls onLogout.
     */
    private void confirmLogout() {
        Logger2.i(this.tag, "onSignoutClicked");
        final Context context = requireContext();
        new MessageDialog(context,
                R.string.logout,
                R.string.confirm_sign_out_message,
                null,
                R.string.logout,
                R.string.cancel,
                true,
                8,
                null
        ).show(which -> {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                Logger2.i(tag, "onSignoutClicked: confirmed");
                progressDialog = new ProgressDialogFragment();
                progressDialog.show(getParentFragmentManager(), "ProgressDialogFragment");
                if (callbacks != null) callbacks.onLogout();
            }
        });
    }

    /**
     * Refreshes summaries and switch states from the stored preferences.
     */
    private void updateSummaries() {
        // Runs from onResume, so values changed on the quality sub-screens show up when the user
        // comes back. Each lookup is checked, and entries missing from the XML are skipped.
        Logger2.i(tag, "updateSummaries");
        final Context context = getContext();
        if (context == null) return;

        final AppPreferences prefs = new AppPreferences(context);

        int quality;

        String key = getString(R.string.pref_key_upload_quality);
        // 1 is passed as the default, and the integer returned is turned into display text by
        // getQualityLabel. Download quality below follows the same steps.
        quality = prefs.getUploadQuality(1);
        Preference uploadQP = this.findPreference(key);
        if (uploadQP != null)
            uploadQP.setSummary(QualityFragmentBase.Companion.getQualityLabel(context, quality));

        key = getString(R.string.pref_key_download_quality);
        quality = prefs.getDownloadQuality(1);
        Preference downloadQP = this.findPreference(key);
        if (downloadQP != null)
            downloadQP.setSummary(QualityFragmentBase.Companion.getQualityLabel(context, quality));

        key = getString(R.string.pref_key_autoplay_videos);
        Preference autoplayPref = this.findPreference(key);
        // instanceof also rejects null, so a missing or differently typed entry is left alone.
        if (autoplayPref instanceof SwitchPreferenceCompat) {
            ((SwitchPreferenceCompat) autoplayPref).setChecked(prefs.getAutoplayVideos());
        }

        key = getString(R.string.pref_key_save_uploads);
        Preference saveUploadsPref = this.findPreference(key);
        if (saveUploadsPref instanceof SwitchPreferenceCompat) {
            ((SwitchPreferenceCompat) saveUploadsPref).setChecked(prefs.getSaveUploads());
        }

        key = getString(R.string.pref_key_analytics_enabled);
        Preference analyticsPref = this.findPreference(key);
        if (analyticsPref instanceof SwitchPreferenceCompat) {
            ((SwitchPreferenceCompat) analyticsPref).setChecked(prefs.getAnalyticsEnabled());
        }

    }

    /** --------------------------------------------------------------------------------------------
     * other overrides
     */

    @Override
    public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
        Logger2.i(tag, "onCreatePreferences");
        // Must run first: every findPreference call below searches the hierarchy that this call
        // inflates.
        this.setPreferencesFromResource(R.xml.preferences, rootKey);

        final boolean emailLogin = SignInHelper.INSTANCE.hasEmailLogin(requireContext());

        // =========== EDIT PROFILE
        Preference editProfilePref = findPreference(getString(R.string.pref_key_edit_profile_name));
        if (editProfilePref != null) {
            // setFragment makes a tap open NameEmailFragment by class name through androidx's
            // preference-to-fragment navigation.
            editProfilePref.setFragment(NameEmailFragment.class.getCanonicalName());
        }
        if (editProfilePref != null) {
            editProfilePref.setTitle(emailLogin ? R.string.edit_profile_name_email : R.string.edit_profile_name);
        }

        // Change password
        PreferenceCategory categoryProfile = (PreferenceCategory) findPreference(getString(R.string.pref_key_category_profile));
        final Preference changePasswordPref = findPreference(getString(R.string.pref_key_change_password));
        // Unlike the other entries, change password must exist in the XML; a missing key throws
        // NullPointerException here.
        Objects.requireNonNull(changePasswordPref);
        if (emailLogin) {
            changePasswordPref.setIntent(new Intent(getActivity(), ChangePasswordActivity.class));
        } else {
            // For non-email sign-ins the entry is removed from the profile category, not just
            // hidden. If that category is not found, the entry stays, with no intent set.
            if (categoryProfile != null)
                categoryProfile.removePreference(changePasswordPref);
        }

        Preference oceConnectionPref = findPreference(getString(R.string.pref_key_oce_connection));
        if (oceConnectionPref != null)
            oceConnectionPref.setIntent(new Intent(getActivity(), OCEConnectionActivity.class));

        final Preference projectDefaultsPref = findPreference(getString(R.string.pref_key_project_defaults));
        if (projectDefaultsPref != null) {
            final Intent intent = new Intent(getActivity(), ProjectSettingsActivity.class);
            projectDefaultsPref.setIntent(intent);
        }

        // =========== WIEW PREFERENCES
        final Preference autoplayPref = findPreference(getString(R.string.pref_key_autoplay_videos));
        // The listener is attached only if the entry really is a switch, because the handler reads
        // its checked state.
        final SwitchPreferenceCompat autoplaySwitchPref = (autoplayPref instanceof SwitchPreferenceCompat) ? (SwitchPreferenceCompat) autoplayPref : null;
        if (autoplaySwitchPref != null) {
            autoplaySwitchPref.setOnPreferenceClickListener(it -> onAutoplayPrefChanged(autoplaySwitchPref, it));
        }
        final Preference saveUploadsPref = findPreference(getString(R.string.pref_key_save_uploads));
        final SwitchPreferenceCompat saveUploadsSwitchPref = (saveUploadsPref instanceof SwitchPreferenceCompat) ? (SwitchPreferenceCompat) saveUploadsPref : null;
        if (saveUploadsSwitchPref != null) {
            saveUploadsSwitchPref.setOnPreferenceClickListener(it -> onSaveUploadsPrefChanged(saveUploadsSwitchPref, it));
        }

        // Both quality entries open sub-screens; their summaries are filled by updateSummaries,
        // not here.
        final Preference selectUploadQualityPref = findPreference(getString(R.string.pref_key_upload_quality));
        if (selectUploadQualityPref != null) {
            selectUploadQualityPref.setFragment(UploadQualityFragment.class.getCanonicalName());
        }
        final Preference selectDownloadQualityPref = findPreference(getString(R.string.pref_key_download_quality));
        if (selectDownloadQualityPref != null) {
            selectDownloadQualityPref.setFragment(DownloadQualityFragment.class.getCanonicalName());
        }

        // =========== ANALYTICS PREFERENCES
        final Preference analyticsPref = findPreference(getString(R.string.pref_key_analytics_enabled));
        final SwitchPreferenceCompat analyticsSwitchPref = (analyticsPref instanceof SwitchPreferenceCompat) ? (SwitchPreferenceCompat) analyticsPref : null;
        if (analyticsSwitchPref != null) {
            analyticsSwitchPref.setOnPreferenceClickListener(it -> onAnalyticsPrefChanged(analyticsSwitchPref, it));
        }

        // =========== HELP PREFERENCES

        // Editor tutorial
        final Preference showTutorialPref = findPreference(getString(R.string.pref_key_show_editor_tutorial));
        if (showTutorialPref != null) {
            final Intent intent = new Intent(getActivity(), TutorialEditorActivity.class);
            showTutorialPref.setIntent(intent);
        }

        // FAQ
        final Preference faqPref = findPreference(getString(R.string.pref_key_faq));
        final Intent faqIntent = SupportIntents.INSTANCE.createFaqIntent();
        // The FAQ intent is attached only when some installed activity can handle it. Otherwise
        // the entry keeps no intent and a warning is logged.
        if (faqIntent.resolveActivity(requireActivity().getPackageManager()) != null) {
            if (faqPref != null)
                faqPref.setIntent(faqIntent);
        } else {
            Logger2.w(tag, "faqIntent.resolveActivity() failed. Is a system browser app available?");
        }

        // About
        final Preference aboutPref = findPreference(getString(R.string.pref_key_about));
        if (aboutPref != null)
            aboutPref.setFragment(SettingsAboutFragment.class.getCanonicalName());

        // SEND FEEDBACK
        final Preference contactPref = findPreference(getString(R.string.pref_key_contact_us));
        if (contactPref != null) {
            // The contact entry opens TermsActivity on the feedback page built by
            // createTermsIntent.
            contactPref.setIntent(createTermsIntent());
        }

        // Developer options
        if (DeveloperOptions.INSTANCE.isAvailable()) {
            // The developer entry is made visible and linked only when DeveloperOptions reports it
            // available. Otherwise it keeps the visibility the XML gives it.
            final Preference developerPref = findPreference(getString(R.string.pref_key_developer));
            if (developerPref != null)
                developerPref.setVisible(true);
            if (developerPref != null)
                developerPref.setFragment(SettingsDeveloperFragment.class.getCanonicalName());
        }

        // ======================  LOGOUT BUTTON
        Preference logoutPref = findPreference(getString(R.string.pref_key_logout_button));
        // Logout and delete use click listeners that return true, so tapping them runs no intent
        // or fragment, only the confirmation.
        if (logoutPref != null)
            logoutPref.setOnPreferenceClickListener(this::onLogoutPrefClicked);

        // ======================  DELETE ACCOUNT BUTTON
        Preference deleteAccountPref = findPreference(getString(R.string.pref_key_delete_account_button));
        if (deleteAccountPref != null)
            deleteAccountPref.setOnPreferenceClickListener(this::onDeleteAccountPrefClicked);

    }

    private Intent createTermsIntent() {
        final Intent intent = new Intent(getActivity(), TermsActivity.class);
        // The URL and title travel as string extras under the keys TermsUrl and TermsTitle.
        intent.putExtra("TermsUrl", TermsActivity.Companion.getFeedbackUrl());
        intent.putExtra("TermsTitle", getString(R.string.share_feedback));
        return intent;
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        Logger2.i(tag, "onDisplayPreferenceDialog");

        // Handle our custom dialog type here. Delegate everything else to the superclass.
        SendCrashLogPreferenceDialog dialogFragment = null;
        // Only SendCrashLogDialogPreference gets the custom dialog, created from the preference
        // key. The target fragment lets the dialog look that preference up through this fragment.
        // Every other dialog preference falls through to the androidx default.
        if (preference instanceof SendCrashLogDialogPreference) {
            dialogFragment = SendCrashLogPreferenceDialog.factory.newInstance(preference.getKey());
        }

        if (dialogFragment != null) {
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(getParentFragmentManager(), null);
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }

    /**
     * Called by the host when deletion fails; dismissing the progress dialog gives the user the
     * settings screen back.
     */
    public final void onDeleteAccountFailed() {
        Logger2.i(tag, "onDeleteAccountFailed");
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Logout counterpart of onDeleteAccountFailed.
     */
    public final void onLogoutFailed() {
        Logger2.i(tag, "onLogoutFailed");
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

    }

    /**
     * Replaces any earlier listener.
     */
    public final void setCallbacks(AccountActionListener callback) {
        this.callbacks = callback;
    }

    @Override
    public void onDestroyView() {
        Logger2.i(tag, "onDestroyView");

        // Remove the profile settings fragment from the parent fragment manager.
        final var fragmentManager = getParentFragmentManager();
        final var profileFragment = fragmentManager.findFragmentById(R.id.settings_profile_fragment);
        // Removes the fragment in the settings_profile_fragment container together with this view.
        // The removal is skipped once state is saved, because committing a transaction then throws
        // IllegalStateException.
        if (profileFragment != null && !fragmentManager.isStateSaved()) {
            fragmentManager
                    .beginTransaction()
                    .remove(profileFragment)
                    .commit();
        }

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        Logger2.i(this.tag, "onResume");
        super.onResume();
        updateSummaries();	// update dynamic summary strings
    }
}
