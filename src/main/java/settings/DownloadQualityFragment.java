/*
 * Supplies the download variant of the shared quality screen: helper text from a string resource,
 * with the chosen quality read from and saved to AppPreferences.
 */
package settings;

import android.content.Context;

import app.prefs.AppPreferences;

import com.cytevo.android.sauce.R;

public final class DownloadQualityFragment extends QualityFragmentBase {

	@Override
	public String getHelperText() {
		return getString(R.string.download_quality_helper);
	}

	@Override
	public int readQuality(final int default_) {
		// requireContext throws IllegalStateException when the fragment is detached, so reads and
		// saves work only while it is attached.
		Context context = this.requireContext();
		AppPreferences prefs = new AppPreferences(context);
		return prefs.getDownloadQuality(default_);
	}

	@Override
	public void saveQuality(final int quality) {
		Context context = this.requireContext();
		AppPreferences prefs = new AppPreferences(context);
		prefs.setDownloadQuality(quality);
	}
}
