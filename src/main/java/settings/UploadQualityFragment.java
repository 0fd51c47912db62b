/*
 * Upload-quality screen. It supplies the header text and stores the chosen level as
 * AppPreferences' upload quality, reading it back with the caller's default when none is saved.
 */
package settings;

import android.content.Context;

import com.cytevo.android.sauce.R;

import app.prefs.AppPreferences;

public final class UploadQualityFragment extends QualityFragmentBase {

  @Override
  public String getHelperText() {
    String helperText = getString(R.string.upload_quality_helper);
    return helperText;
  }


  @Override
  public void saveQuality(int value) {
    // requireContext throws if the fragment is not attached, so saving works only while attached.
    Context context = requireContext();
    new AppPreferences(context).setUploadQuality(value);
  }

  @Override
  public int readQuality(int defaultValue) {
    Context context = requireContext();
    return new AppPreferences(context).getUploadQuality(defaultValue);
  }
}
