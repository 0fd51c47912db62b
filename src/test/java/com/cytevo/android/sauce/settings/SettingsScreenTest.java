/*
 * Opens settings from the profile menu and taps rows on the main list. The three switches read
 * through AppPreferences must flip from their starting values, and the Wi-Fi only key must read
 * true in the default shared preferences. The tutorial, contact and upload quality rows must start
 * or show their screens. The values are read before tapping, so the test holds whichever way they
 * start.
 */
package com.cytevo.android.sauce.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.preference.PreferenceManager;

import com.cytevo.android.editor.tutorial.TutorialEditorActivity;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.terms.TermsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.prefs.AppPreferences;
import settings.UploadQualityFragment;
import standin.ShadowPlayServicesUtil;

/** The settings screen opened from the profile menu: its switches, tutorial, contact page and the quality sub-screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class)
public class SettingsScreenTest extends SettingsFixture {

    @Test
    public void theSwitchesAreStoredAndTheEntriesOpenTheirScreens() throws Exception {
        SettingsActivity settings = openSettings();
        AppPreferences prefs = new AppPreferences(app);
        boolean autoplay = prefs.getAutoplayVideos();
        boolean analytics = prefs.getAnalyticsEnabled();
        boolean saveUploads = prefs.getSaveUploads();

        tapPreference(settings, R.string.pref_key_autoplay_videos);
        tapPreference(settings, R.string.pref_key_analytics_enabled);
        tapPreference(settings, R.string.pref_key_save_uploads);
        tapPreference(settings, R.string.pref_key_upload_via_wifi_only);
        assertEquals(!autoplay, prefs.getAutoplayVideos());
        assertEquals(!analytics, prefs.getAnalyticsEnabled());
        assertEquals(!saveUploads, prefs.getSaveUploads());
        // Read from the default shared preferences with false when absent, so this expects the
        // switch to be off before the tap.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings)
                .getBoolean(settings.getString(R.string.pref_key_upload_via_wifi_only), false));

        tapPreference(settings, R.string.pref_key_show_editor_tutorial);
        // The tutorial tap must start TutorialEditorActivity; lastStarted throws if it did not.
        assertEquals(TutorialEditorActivity.class.getName(), lastStarted(TutorialEditorActivity.class).getComponent().getClassName());

        tapPreference(settings, R.string.pref_key_contact_us);
        // lastStarted skips intents left over from earlier taps and returns the TermsActivity
        // start. Its extras carry the feedback page's address and title.
        Intent contact = lastStarted(TermsActivity.class);
        assertEquals(TermsActivity.Companion.getFeedbackUrl(), contact.getStringExtra("TermsUrl"));
        assertEquals(settings.getString(R.string.share_feedback), contact.getStringExtra("TermsTitle"));

        tapPreference(settings, R.string.pref_key_upload_quality);
        assertTrue(settings.getSupportFragmentManager().findFragmentById(R.id.activity_single_fragment_content) instanceof UploadQualityFragment);
        // Up from the quality sub-screen returns false and leaves the activity open.
        assertTrue(settings.onSupportNavigateUp() == false);
        assertFalse(settings.isFinishing());
    }
}
