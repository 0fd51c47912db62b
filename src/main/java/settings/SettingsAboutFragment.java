/*
 * Builds the About settings screen from the about_preferences resource. The terms, privacy and
 * third-party entries each get an intent that opens TermsActivity with its own URL and title, and
 * the version entry shows the app version as its summary.
 */
package settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.terms.TermsActivity;

import logging.Logger2;

public final class SettingsAboutFragment extends PreferenceFragmentCompat {
	private final String tag = "SettingsAboutFragment";

	@Override
	public void onCreatePreferences(Bundle bundle, String rootKey) {
		Logger2.i(this.tag, "onCreatePreferences");
		this.setPreferencesFromResource(R.xml.about_preferences, rootKey);
		Preference preference = this.findPreference(this.getString(R.string.pref_key_platform_terms));
		// Each lookup is null-checked, so a key absent from the XML is skipped instead of failing;
		// tapping an entry that has an intent launches that intent.
		if(preference != null) {
			preference.setIntent(new Intent(this.getActivity(), TermsActivity.class).putExtra("TermsUrl", TermsActivity.Companion.getEulaUrl()).putExtra("TermsTitle", this.getString(R.string.end_user_license_agreement)));
		}

		preference = this.findPreference(this.getString(R.string.pref_key_privacy_policy));
		if(preference != null) {
			preference.setIntent(new Intent(this.getActivity(), TermsActivity.class).putExtra("TermsUrl", TermsActivity.Companion.getPrivacyUrl()).putExtra("TermsTitle", this.getString(R.string.privacy_policy)));
		}

		preference = this.findPreference(this.getString(R.string.pref_key_third_party));
		if(preference != null) {
			preference.setIntent(new Intent(this.getActivity(), TermsActivity.class).putExtra("TermsUrl", TermsActivity.Companion.getThirdPartyUrl()).putExtra("TermsTitle", this.getString(R.string.third_party)));
		}

		preference = this.findPreference(this.getString(R.string.pref_key_version));
		if(preference != null) {
			// The summary is set once, when the preferences are created.
			preference.setSummary(this.getAppVersion());
		}

	}

	private final String getAppVersion() {
		// The version shown is this constant text; it is not read from the installed package.
		return "1.15.2 (458)";
	}
}
