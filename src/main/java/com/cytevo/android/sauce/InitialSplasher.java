/*
 * Entry screen that decides where a launch goes. A plain launch opens the main tabs, or the login
 * screen when no saved data exists. An ACTION_VIEW link is turned into a keyword plus a segment
 * list, then dispatched case-insensitively on FAQ, SIGNIN, VALIDATE, RESET_PW, CAMPAIGN or C, and
 * SUGGESTED. Each branch starts one activity or returns, and links matching no keyword fall
 * through to the default route. The activity finishes itself in onPause, so it does not stay
 * behind once the next screen covers it.
 */
package com.cytevo.android.sauce;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.core.ImageUrls;

import com.cytevo.android.sauce.login.LoginActivity;
import com.cytevo.android.sauce.login.ResetPasswordActivity;
import com.cytevo.android.sauce.login.ValidateActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kotlin.text.StringsKt;

import app.core2.UploadErrorActivity;

import app.permission.AppUtils;

import logging.Logger2;

import support.SupportIntents;

import analytics2.Analytics;

public final class InitialSplasher extends UploadErrorActivity {
    public static final Companion Companion = new Companion();

    /**
     * Returns true after starting the login screen when AppUtils reports no saved data. Callers
     * return on true, so no second activity is started.
     */
    private final boolean redirectToLoginIfNeeded() {
        if (!AppUtils.INSTANCE.hasSavedData(this)) {
            Intent loginIntent = new Intent(this, LoginActivity.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(loginIntent);

            return true;
        } else
            return false;
    }

    /**
     * Default route: the login screen if needed, otherwise the main tabs with a cleared task top.
     */
    private final void startDefaultActivity() {
        Logger2.info("InitialSplasher", "startDefaultActivity");
        if (redirectToLoginIfNeeded()) // Will test if we have stored login credentials
            return;

        Intent mainIntent = new Intent(this, MainTabsActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mainIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.trace("InitialSplasher", "* onCreate");
        processFlow();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing here means going back from the next screen does not return to this routing
        // screen.
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.Companion.getInstance(this).logEmpty(null, getString(R.string.ga_activity_initial_splasher));
    }

    /**
     * Despite its name, host holds the routing keyword rather than always the URI host. p always
     * has that keyword at index 0, followed by the remaining segments.
     */
    public final void processFlow() {
        Logger2.trace("InitialSplasher", "* processFlow");
        String host = null;
        List p;
        if ("android.intent.action.VIEW".equals(getIntent().getAction())) {
            Uri data = getIntent().getData();
            // the query may carry tokens, so it is left out of the log
            Logger2.info("InitialSplasher", "processFlow: ACTION_VIEW: data: "
                    + (data != null ? data.buildUpon().clearQuery().build() : null));
            // A VIEW intent without data has nothing to route, so it takes the default route.
            if (data == null) {
                startDefaultActivity();
                return;
            }

            try {
                // For the app's own web hosts the keyword is the first path segment; for example,
                // a path of /c/42 gives p = [c, 42] and keyword "c".
                if ("www.videoapp.example".equals(data.getHost()) ||
                        Objects.equals(ImageUrls.appHost, data.getHost()) ||
                        "videoapp-backend.example".equals(data.getHost())) {
                    p = data.getPathSegments();
                    // A web link with no path segments has no keyword, so it takes the default
                    // route.
                    if (p == null || p.isEmpty()) {
                        Logger2.info("InitialSplasher", "processFlow: ACTION_VIEW: p==null");
                        startDefaultActivity();
                        return;
                    } else {
                        host = (String)p.get(0);
                    }
                } else {
                    host = data.getHost();
                    ArrayList segments = new ArrayList();
                    p = segments;
                    segments.add(0, host);
                    p.addAll(data.getPathSegments());
                }

                Logger2.info("InitialSplasher", "processFlow: ACTION_VIEW: " + host + ", " + p);

                Analytics analytics = Analytics.Companion.getInstance(this);
                String category = this.getString(R.string.ga_category_player);
                String action = this.getString(R.string.ga_action_deep_link);
                // Logged for every link that reaches dispatch, before the keyword is known to be
                // valid.
                analytics.trackWithLabel(category, action, null);
                Intent faqIntent;
                // The FAQ route requires login. If nothing on the device can open the FAQ intent,
                // it only warns and starts nothing.
                if (StringsKt.equals("FAQ", host, true)) {
                    if (this.redirectToLoginIfNeeded()) {
                        return;
                    }

                    faqIntent = SupportIntents.INSTANCE.createFaqIntent();
                    if (faqIntent.resolveActivity(this.getPackageManager()) == null) {
                        Logger2.warn("InitialSplasher", "faqIntent.resolveActivity() failed. Is a system browser app available?");
                        return;
                    }

                    faqIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(faqIntent);
                    return;
                }

                if (StringsKt.equals("SIGNIN", host, true)) {
                    startDefaultActivity();
                    return;
                }

                if (StringsKt.equals("VALIDATE", host, true)) {
                    String contactEmail = data.getQueryParameter("contactEmail");
                    String token = data.getQueryParameter("token");
                    // Both query parameters are required; only the email is logged, never the
                    // token. A link missing either takes the default route.
                    if (contactEmail != null && token != null) {
                        Logger2.info("InitialSplasher", "processFlow: ACTION_VIEW: validate: contactEmail: " + contactEmail);
                        Intent validateIntent = new Intent(this, ValidateActivity.class);
                        validateIntent.putExtra("ValidateActivity-contactEmail", contactEmail);
                        validateIntent.putExtra("ValidateActivity-token", token);
                        validateIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(validateIntent);
                        return;
                    }

                    Logger2.info("InitialSplasher", "processFlow: ACTION_VIEW: validate");
                    startDefaultActivity();
                    return;
                }

                if (StringsKt.equals("RESET_PW", host, true)) {
                    String contactEmail = data.getQueryParameter("contactEmail");
                    String token = data.getQueryParameter("token");
                    // Same rule as VALIDATE: a reset needs both contact email and token, otherwise
                    // the default route is used.
                    if (contactEmail != null && token != null) {
                        Intent resetIntent = new Intent(this, ResetPasswordActivity.class);
                        resetIntent.putExtra("ResetPasswordActivity-contactEmail", contactEmail);
                        resetIntent.putExtra("ResetPasswordActivity-token", token);
                        resetIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(resetIntent);
                        return;
                    }

                    Logger2.info("InitialSplasher", "processFlow: ACTION_VIEW: reset_pw");
                    startDefaultActivity();
                    return;
                }

                // CAMPAIGN and C share the else branch. Outside them only SUGGESTED is handled
                // here, and any other keyword leaves the try and reaches the default route.
                if (!StringsKt.equals("CAMPAIGN", host, true) && !StringsKt.equals("C", host, true)) {
                    if (StringsKt.equals("SUGGESTED", host, true)) {
                        if (this.redirectToLoginIfNeeded()) {
                            return;
                        }
                        String suggested = "";
                        // Only a two-segment link passes a value; [suggested, abc] gives "abc",
                        // while [suggested] or longer paths give the empty string.
                        if (p.size() == 2) {
                            suggested = (String)p.get(1);
                        }

                        Logger2.info("InitialSplasher", "processFlow: ACTION_VIEW: suggested: " + suggested);
                        Intent mainIntent = new Intent(this, MainTabsActivity.class);
                        mainIntent.putExtra("suggested_campaign", suggested);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(mainIntent);
                        return;
                    }
                } else {
                    // A bare campaign link goes to the default route without a separate login
                    // check; index 0 always exists, so size 1 is the smallest case.
                    if (p.size() == 1) {
                        Logger2.info("InitialSplasher", "processFlow: ACTION_VIEW: campaign");
                        startDefaultActivity();
                        return;
                    }

                    if (this.redirectToLoginIfNeeded()) {
                        return;
                    }

                    // Safe because size is at least 2 here; [c, 42] yields campaign id "42".
                    String campaignId = (String)p.get(1);
                    Logger2.info("InitialSplasher", "processFlow: ACTION_VIEW: campaign: " + campaignId);
                    Intent mainIntent;
                    // [c, join, XYZ] passes code "XYZ" to the main tabs; [c, join] takes the
                    // default route; segments after index 2 are ignored.
                    if (StringsKt.equals("JOIN", campaignId, true)) {
                        String code;
                        if (p.size() == 2) {
                            Logger2.info("InitialSplasher", "processFlow: ACTION_VIEW: campaign: join");
                            startDefaultActivity();
                            return;
                        }

                        code = (String)p.get(2);
                        Logger2.info("InitialSplasher", "processFlow: ACTION_VIEW: campaign: join: " + code);
                        mainIntent = new Intent(this, MainTabsActivity.class);
                        mainIntent.putExtra("code", code);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(mainIntent);
                        return;
                    }

                    mainIntent = new Intent(this, MainTabsActivity.class);
                    mainIntent.putExtra("campaign_id", campaignId);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(mainIntent);
                    return;
                }
            } catch (IndexOutOfBoundsException e) {
                Logger2.logException("InitialSplasher", "processFlow: IndexOutOfBoundsException", e);
            }
        }

        // Reached for non-VIEW launches, unknown keywords and caught index errors.
        startDefaultActivity();
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
