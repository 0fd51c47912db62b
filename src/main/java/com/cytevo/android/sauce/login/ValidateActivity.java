/*
 * Validates an email address from the contactEmail and token extras by sending a validate_Email
 * request, then shows the outcome and closes. onCreate checks the extras and either finishes with
 * an "Invalid extras" notice or calls validateEmail. validateEmail runs an ApiRequest with this
 * activity as its callback, and onApiResult forwards to handleAPIServiceResponse. On success that
 * method tracks an analytics event; on failure it formats the server's error. Either way it
 * presents the message so that dismissing it finishes the activity.
 */
package com.cytevo.android.sauce.login;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import analytics2.Analytics;

import api2.ApiCallback;
import api2.ApiMethod;
import api2.ApiRequest;

import app.core2.UploadErrorActivity;

import com.cytevo.android.sauce.R;

import feedback.InfoPresenter;
import feedback.Message2;

import java.util.Arrays;
import java.util.Iterator;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import logging.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public final class ValidateActivity extends UploadErrorActivity implements ApiCallback
{
    /**
     * Static holder in the form of a Kotlin companion object; it declares no members.
     */
    public static final ValidateActivityCompanion Companion = new ValidateActivityCompanion(null);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Logger2.debug("ValidateActivity", "* onCreate");

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.validate_email);
        Toolbar toolbar = (Toolbar)this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);

        androidx.appcompat.app.ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null)
        {
            // Clears the toolbar title.
            actionBar.setTitle(null);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Bundle extras = this.getIntent().getExtras();
        if (extras == null)
        {
            Logger2.info("ValidateActivity", "onCreate: Invalid extras");
            // When there are no extras, the notice is shown and the activity finishes before
            // anything else runs.
            InfoPresenter.presentForActivity$default(this, "Invalid extras", null, null, null, 28, null);
            this.finish();
            return;
        }
        // Logs each extra as "key value (class)", using "null" as the class for a null value; for
        // example, a String extra named token logs with "(java.lang.String)".
        final Iterator<String> keySetIterator = extras.keySet().iterator();
        while(keySetIterator.hasNext())
        {
            final String key = keySetIterator.next();
            Object value = extras.get(key);
            StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
            final String formatString = "%s %s (%s)";
            final Object[] params = new Object[] { key, String.valueOf(value), null };
            params[2] = value == null ? "null" : value.getClass().getName();
            // Formatting a copy of the array gives the same text as formatting params directly.
            final String text = String.format(formatString, Arrays.copyOf(params, params.length));
            Intrinsics.checkNotNullExpressionValue(text, "format(format, *args)");
            Logger2.info("ValidateActivity", text);
        }

        // Both keys must be present and neither value may be empty; each failure path shows the
        // same notice and finishes.
        if(extras.containsKey("ValidateActivity-contactEmail") && extras.containsKey("ValidateActivity-token"))
        {
            final String email = extras.getString("ValidateActivity-contactEmail");
            final String token = extras.getString("ValidateActivity-token");
            if(Intrinsics.areEqual(email, "") || Intrinsics.areEqual(token, ""))
            {
                Logger2.info("ValidateActivity", "onCreate: Invalid extras");
                InfoPresenter.presentForActivity$default(this, "Invalid extras", null, null, null, 28, null);
                this.finish();
            }
            else
            {
                this.validateEmail(email, token);
            }
        }
        else
        {
            Logger2.info("ValidateActivity", "onCreate: Invalid extras2");
            InfoPresenter.presentForActivity$default(this, "Invalid extras", null, null, null, 28, null);
            this.finish();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        Analytics.Companion.getInstance(this).logEmpty(null, this.getString(R.string.ga_activity_validate));
    }
    
    private final void validateEmail(String email, String token)
    {
        // A JSONException while building the body returns without sending any request.
        JSONObject userData = new JSONObject();
        try
        {
            userData.put("operation", "validate_Email");
            userData.put("contactEmail", email);
            userData.put("token", token);
        }
        catch (JSONException ex)
        {
            Logger2.error("ValidateActivity", "# validateEmail: JSONException", ex);
            return;
        }

        // The callback set before run() receives the outcome through onApiResult.
        ApiRequest request = new ApiRequest(userData, ApiMethod.VALIDATE_EMAIL, this, false, 8, null);
        request.setCallback(this);
        request.run();
    }

    @Override
    public void onApiResult(ApiMethod apiMethod, Boolean success, JSONObject jsonResult)
    {
        // Forwards to the public handler, which takes success as a primitive boolean.
        handleAPIServiceResponse(apiMethod, success, jsonResult);
    }

    public void handleAPIServiceResponse(ApiMethod apiMethod, boolean success, JSONObject jsonResult)
    {
        Intrinsics.checkNotNullParameter(apiMethod, "requestCode");
        Logger2.info("ValidateActivity", "# onAPIServiceResponse");

        Message2 message = null;
        // Only VALIDATE_EMAIL responses are handled; for any other method nothing is shown and the
        // activity stays open.
        switch (apiMethod)
        {
            case VALIDATE_EMAIL:
                if (success)
                {
                    Analytics analytics = Analytics.Companion.getInstance(this);
                    final String category = this.getString(R.string.ga_category_signup);
                    Intrinsics.checkNotNullExpressionValue(category, "getString(R.string.ga_category_signup)");
                    final String action = this.getString(R.string.ga_action_validate);
                    Intrinsics.checkNotNullExpressionValue(action, "getString(R.string.ga_action_validate)");
                    analytics.trackWithLabel(category, action, "Email");

                    message = new Message2(this, R.string.email_validated
                            , Message2.MessageLevel.INFO_PROMINENT, null, 8, null);
                }
                else
                {
                    // Stays empty when there is no response body or no "error" field, so the
                    // message shows the template with an empty insertion.
                    String error = "";
                    if(jsonResult != null)
                    {
                        try
                        {
                            error = jsonResult.getString("error");
                        }
                        catch (JSONException ex)
                        {
                            Logger2.info("ValidateActivity", "# onAPIServiceResponse: JSONException: error");
                        }
                    }

                    StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
                    final String formatString = this.getString(R.string.error_msg);
                    Intrinsics.checkNotNullExpressionValue(formatString, "getString(R.string.error_msg)");
                    // The error_msg resource is formatted with the single error string as its only
                    // argument.
                    final String text = String.format(formatString, Arrays.copyOf(new Object[] { error }, 1));
                    Intrinsics.checkNotNullExpressionValue(text, "format(format, *args)");
                    message = new Message2(text, Message2.MessageLevel.INFO_PROMINENT, null, 4, null);
                }

                // Both outcomes finish the activity once the message is dismissed.
                InfoPresenter.presentMessageForActivity(this, message, () -> ValidateActivity.finishAfterDismiss(ValidateActivity.this));
        }
    }

    /**
     * Static target of the dismiss lambda.
     */
    private static final void finishAfterDismiss(ValidateActivity this$0)
    {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.finish();
    }

    public static final class ValidateActivityCompanion
    {
        private ValidateActivityCompanion()
        {
        }

        /**
         * Constructor used by the static field; the marker argument is ignored.
         */
        public ValidateActivityCompanion(final DefaultConstructorMarker marker)
        {
            this();
        }
    }
}
