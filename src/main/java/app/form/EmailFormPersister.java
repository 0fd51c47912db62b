/*
 * Saves an edited email address by sending it to the server and reports the outcome through a form
 * persist callback. persist reads the new value from the form, stores it and the callback in
 * fields, and then either completes at once or starts a CHANGE_EMAIL request. It completes at once
 * when the value equals the saved current email. The request's listener routes to onApiResponse:
 * on success it writes the new email to preferences, shows a confirmation dialog and completes
 * with true; on failure it completes with false and a failure message. The response reads the
 * stored fields, so a second persist before the first reply replaces them.
 */
package app.form;

import android.content.Context;

import com.cytevo.android.sauce.R;

import api2.ApiCallback;
import api2.ApiMethod;
import api2.ApiRequest;
import api2.ApiUtils;

import app.prefs.AppPreferences;

import feedback.Message2;
import feedback.MessageDialog;

import kotlin.jvm.internal.Intrinsics;

import logging.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public final class EmailFormPersister implements FormSpec.FormPersister {
    private final Context context;
    private final ApiCallback apiListener;
    /**
     * Set at the start of each persist call and read later by the asynchronous response handler.
     * It may be null, in which case outcomes are only logged.
     */
    private FormSpec.FormPersister.PersistCallback callback;
    /**
     * Holds the value sent in the latest request. It is written to preferences only after the
     * server confirms, so the next comparison in persist uses the last confirmed address.
     */
    private String email;
    private final String tag;

    public EmailFormPersister(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        this.tag = "EmailFormPersister";
        // Kept in a field so every request from this persister reports back to the same handler.
        this.apiListener = (apiMethod, bool, jSONObject) -> onApiResponse(this, apiMethod, bool, jSONObject);
    }

    private static final void onApiResponse(EmailFormPersister this$0, ApiMethod apiMethod, Boolean bool, JSONObject jSONObject) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // Responses for any other API method are ignored, and no callback is made for them.
        if (apiMethod == ApiMethod.CHANGE_EMAIL) {
            // A null flag counts as failure, because only Boolean.TRUE matches.
            if (Intrinsics.areEqual(bool, Boolean.TRUE)) {
                Logger2.i(this$0.tag, "APIServiceListener: Success");
                AppPreferences appPreferences = new AppPreferences(this$0.context);
                String newEmail = this$0.email;
                if (newEmail != null) {
                    appPreferences.setCurrentEmail(newEmail);
                    MessageDialog.show$default(new MessageDialog(this$0.context, R.string.change_email_sent, R.string.change_email_sent_msg, null, R.string.ok, null, false, 104, null), null, 1, null);
                    FormSpec.FormPersister.PersistCallback callback = this$0.callback;
                    if (callback != null) {
                        callback.onComplete(true, null);
                        return;
                    }
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("email");
                throw null;
            }
            // Any error text from the server is only logged; on this path the user is shown the
            // update_email_failure message whatever the server said.
            if (jSONObject != null) {
                try {
                    if (jSONObject.has("error")) {
                        String string6 = jSONObject.getString("error");
                        Logger2.w(this$0.tag, "APIServiceListener: Change failed: " + string6);
                    } else {
                        Logger2.w(this$0.tag, "APIServiceListener: Change failed");
                    }
                } catch (JSONException e) {
                    Logger2.w(this$0.tag, "APIServiceListener: Change failed: " + e);
                }
            } else {
                Logger2.w(this$0.tag, "APIServiceListener: Change failed");
            }
            String string7 = this$0.context.getString(R.string.update_email_failure);
            Intrinsics.checkNotNullExpressionValue(string7, "context.getString(R.string.update_email_failure)");
            Message2 message2 = new Message2(string7, Message2.MessageLevel.ACKNOWLEDGE, null, 4, null);
            FormSpec.FormPersister.PersistCallback callback2 = this$0.callback;
            if (callback2 != null) {
                callback2.onComplete(false, message2);
            }
        }
    }

    @Override
    public void persist(FormData formData, FormSpec.FormPersister.PersistCallback persistCallback) {
        try {
            Intrinsics.checkNotNullParameter(formData, "data");
            Logger2.i(this.tag, "persist:");
            // Stored before any check, so the response handler can still reach it after persist
            // returns.
            this.callback = persistCallback;
            // The email must come from the field with id 3, and that field must be a
            // TextFormField. Anything else throws IllegalStateException before a request is made.
            FormField findFieldById = formData.findFieldById(3);
            if (!(findFieldById instanceof TextFormField)) {
                findFieldById = null;
            }
            TextFormField textFormField = (TextFormField) findFieldById;
            if (textFormField == null) {
                throw new IllegalStateException("Required value was null.".toString());
            }
            this.email = textFormField.getValue();
            String logTag = this.tag;
            StringBuilder sb = new StringBuilder();
            sb.append("persist: new email='");
            String loggedEmail = this.email;
            if (loggedEmail != null) {
                sb.append(loggedEmail);
                sb.append('\'');
                Logger2.i(logTag, sb.toString());
                JSONObject standardParams = ApiUtils.getStandardParams(this.context);
                standardParams.put("operation", "user_auth/email");
                AppPreferences appPreferences = new AppPreferences(this.context);
                String comparedEmail = this.email;
                if (comparedEmail != null) {
                    if (!Intrinsics.areEqual(comparedEmail, appPreferences.getCurrentEmail())) {
                        String sentEmail = this.email;
                        if (sentEmail != null) {
                            standardParams.put("value", sentEmail);
                            Logger2.i(this.tag, "persist: sending to server...");
                            Intrinsics.checkNotNullExpressionValue(standardParams, "json");
                            // The request carries the standard parameters plus operation
                            // "user_auth/email" and value set to the new address.
                            ApiRequest apiRequest = new ApiRequest(standardParams, ApiMethod.CHANGE_EMAIL, this.context, false, 8, null);
                            apiRequest.setCallback(this.apiListener);
                            apiRequest.run();
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("email");
                            throw null;
                        }
                    } else {
                        Logger2.i(this.tag, "persist: No changes to save");
                        if (persistCallback != null) {
                            persistCallback.onComplete(true, null);
                            return;
                        }
                        return;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("email");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("email");
                throw null;
            }
        } catch (Throwable thrown) {
            // Any throwable, including a checked JSONException from put, leaves unchanged and
            // unwrapped, and the stored callback is not called on these paths.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure makes the cast a no-op at runtime, so the original object is thrown. The
        // declared return type only lets callers write throw.
        throw (T) thrown;
    }
}
