/*
 * Walks one settings session through its pages in turn. It sets the upload and download quality on
 * their sub-screens, switches on Wi-Fi only, opens the FAQ, then opens each About page. Every
 * sub-screen is left with Up before the next tap, because tapPreference only finds rows on the
 * screen currently shown. A browser is registered in the package manager first, so the FAQ's web
 * intent has an activity to resolve to.
 */
package com.cytevo.android.sauce.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.webkit.WebView;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.terms.TermsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.net.HttpURLConnection;
import java.net.URL;

import app.core.ImageUrls;
import app.prefs.AppPreferences;
import app.upload2.UploadUtils;
import settings.QualityFragmentBase;
import settings.SettingsAboutFragment;
import settings.SettingsFragment;
import standin.ShadowPlayServicesUtil;

/**
 * The quality screens keep the choice the upload and download read, Wi-Fi only holds uploads
 * off the mobile network, the FAQ opens in the browser, and About opens its pages (also after Up).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class)
public class SettingsPagesTest extends SettingsFixture {

    @Test
    public void qualitiesWifiOnlyFaqAndAboutPages() throws Exception {
        // A browser is installed: it opens web addresses.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        // The filter matches VIEW intents in the default category for http addresses, so the FAQ
        // link resolves to the fake browser.
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        AppPreferences prefs = new AppPreferences(app);
        SettingsActivity settings = openSettings();

        tapPreference(settings, R.string.pref_key_upload_quality);
        settings.findViewById(R.id.max).performClick();
        settings.onSupportNavigateUp();
        tapPreference(settings, R.string.pref_key_download_quality);
        settings.findViewById(R.id.medium).performClick();
        settings.onSupportNavigateUp();
        shadowOf(Looper.getMainLooper()).idle();
        // The argument is the value read when nothing is stored. Tapping max stored 2 and medium
        // stored 0, so both differ from the fallback 1 and show that the clicks were saved.
        assertEquals(2, prefs.getUploadQuality(1));
        assertEquals(0, prefs.getDownloadQuality(1));
        // Back on the main list, the upload row's summary shows the label for the stored quality
        // 2.
        assertEquals(QualityFragmentBase.Companion.getQualityLabel(settings, 2),
                shownPreferences(settings).findPreference(settings.getString(R.string.pref_key_upload_quality)).getSummary());

        tapPreference(settings, R.string.pref_key_upload_via_wifi_only);
        // With the switch now on, the upload network check reports NO_WIFI in this test's
        // environment.
        assertEquals(UploadUtils.ConnectionState.NO_WIFI, UploadUtils.checkUploadNetwork(settings));

        tapPreference(settings, R.string.pref_key_faq);
        Intent faq = nextStarted();
        assertEquals(ImageUrls.Instance.getFaqUrl(), faq.getDataString());

        // About is reopened on each pass, because the Up at the end of the pass returns to the
        // main settings list.
        for (int page : new int[] {R.string.pref_key_platform_terms, R.string.pref_key_privacy_policy, R.string.pref_key_third_party}) {
            tapPreference(settings, R.string.pref_key_about);
            assertTrue(shownPreferences(settings) instanceof SettingsAboutFragment);
            tapPreference(settings, page);
            TermsActivity terms = Robolectric.buildActivity(TermsActivity.class, lastStarted(TermsActivity.class)).setup().get();
            String url = shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl();
            // The page's address must answer with HTTP 200, so the test needs that address to be
            // reachable.
            assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
            // Home on the terms page finishes it, and Up then leaves About for the main list.
            terms.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
            assertTrue(terms.isFinishing());
            settings.onSupportNavigateUp();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shownPreferences(settings) instanceof SettingsFragment);
        }
    }
}
