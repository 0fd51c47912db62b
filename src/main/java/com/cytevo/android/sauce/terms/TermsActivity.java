/*
 * Shows a web page in a toolbar screen, defaulting to the end-user license page, with the URL,
 * title and JavaScript switch overridable through intent extras. onCreate reads the extras, sets
 * the action bar title and up arrow, then configures the WebView and loads the URL. The back key
 * steps through page history before leaving, the up arrow closes the screen, and the screen also
 * closes itself on every pause. The four link addresses are built once in a static block from the
 * app base URL and exposed through static getters and a Companion that forwards to them.
 */
package com.cytevo.android.sauce.terms;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.core.ImageUrls;

import app.core2.UploadErrorActivity;

import analytics2.Analytics;

import com.cytevo.android.sauce.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import logging.Logger2;

public final class TermsActivity extends UploadErrorActivity {


    /**
     * Companion instance that forwards to the static URL getters, so callers can use either form.
     */
    public static final Companion Companion = new Companion(null);
    private static final String eulaUrl;
    private static final String privacyUrl;
    private static final String thirdPartyUrl;
    private static final String feedbackUrl;

    public static final class Companion {
        private  Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final String getEulaUrl() {
            return TermsActivity.getEulaUrl();
        }

        

        public final String getPrivacyUrl() {
            return TermsActivity.getPrivacyUrl();
        }

        

        public final String getFeedbackUrl() {
            return TermsActivity.getFeedbackUrl();
        }

        

        public final String getThirdPartyUrl() {
            return TermsActivity.getThirdPartyUrl();
        }
        
        
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Set in onCreate and read by onKeyDown; it stays null if the layout has no webview view, and
     * both methods then skip it.
     */
    private  WebView webView;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_webview);

        Logger2.info("TermsActivity", "onCreate");

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);


        final Bundle extras = getIntent().getExtras();
        // Defaults used when no extras arrive: the license URL, JavaScript on, and the license
        // title.
        String url = eulaUrl;
        boolean allowJavascript = true;
        String title = getString(R.string.end_user_license_agreement);
        if ((extras != null)) {
            // A TermsUrl extra that is absent or null falls back to the license URL. The other two
            // keys change their default only when present, so a TermsTitle whose value is null
            // sets the title to null.
            url = extras.getString("TermsUrl");
            if (url == null) {
                url = eulaUrl;
            }
            if (extras.containsKey("AllowJavascript")) {
                allowJavascript = extras.getBoolean("AllowJavascript");
            }
            if (extras.containsKey("TermsTitle")) {
                title = extras.getString("TermsTitle");
            }
        }

        final ActionBar actionBar = getSupportActionBar();
        if ((actionBar != null)) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        webView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = null;
        if (webView != null) {
            webSettings = webView.getSettings();
        }
        if ((webSettings != null)) {
            webSettings.setJavaScriptEnabled(allowJavascript);
        }
        final WebView webView2 = webView;
        if ((webView2 != null)) {
            webView2.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // When there is a page to go back to, the key is consumed here; otherwise, including
            // when webView is null, it falls through to default handling.
            if ((webView != null) && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);

    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        int id = item.getItemId();


        // The action bar up arrow just finishes this screen instead of navigating to a parent.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        Logger2.info("TermsActivity", "onPause");
        super.onPause();
        // Finishing on every pause means the page is not kept when the user switches away; a
        // return starts fresh.
        finish();
    }

    @Override
    protected void onStart() {
        Logger2.debug("TermsActivity", "onStart");
        super.onStart();
        // Logs a screen event on every start, including restarts.
        final Analytics tracker = Analytics.Companion.getInstance(this);
        tracker.logEmpty(null, getString(R.string.ga_activity_terms_webview));
    }

    

    public static final String getEulaUrl()
    {
        return TermsActivity.eulaUrl;
    }

    public static final String getPrivacyUrl()
    {
        return TermsActivity.privacyUrl;
    }

    public static final String getFeedbackUrl()
    {
        return TermsActivity.feedbackUrl;
    }

    public static final String getThirdPartyUrl()
    {
        return TermsActivity.thirdPartyUrl;
    }

    /**
     * Runs once at class load; each URL is the base address plus a fixed path, so later base URL
     * changes are not picked up.
     */
    static 
    {
        eulaUrl = ImageUrls.Instance.getAppBaseUrl() + "/eulaAndroid";
        privacyUrl = ImageUrls.Instance.getAppBaseUrl() + "/acmePrivacy";
        thirdPartyUrl = ImageUrls.Instance.getAppBaseUrl() + "/thirdPartyAndroid";
        feedbackUrl = ImageUrls.Instance.getAppBaseUrl() + "/feedback";
    }

    
}
