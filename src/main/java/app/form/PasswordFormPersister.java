/*
 * Sends a password change to the server. persist reads the old and new passwords from form fields
 * 4 and 5, builds a request from the standard params, adds each password both as an MD5 hash and
 * as URL-safe Base64, and runs it with a shared listener. The listener routes the CHANGE result to
 * onApiResult, which reports success or a localized acknowledge-level message to the callback
 * saved by the latest persist call. A second persist replaces the callback of the first, so only
 * the newest caller hears about any result that arrives afterwards.
 */
package app.form;

import android.content.Context;

import com.cytevo.android.sauce.R;

import api2.ApiCallback;
import api2.ApiMethod;
import api2.ApiRequest;
import api2.ApiUtils;

import app.core2.Base64Utils;
import app.core2.HashUtils;

import feedback.Message2;

import kotlin.jvm.internal.Intrinsics;

import logging.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public final class PasswordFormPersister implements FormSpec.FormPersister {
    private final ApiCallback listener;
    private final String tag = "PasswordFormPersister";
    private final Context context;
    /**
     * Set by persist and read when the result arrives; it may be null, and then results are only
     * logged.
     */
    private FormSpec.FormPersister.PersistCallback callback;
    private String oldPassword;
    private String newPassword;

    public PasswordFormPersister(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        // The lambda captures this so the static handler can reach the callback and context; one
        // listener instance serves every request this persister makes.
        this.listener = (method, success, json) -> onApiResult(this, method, success, json);
    }

    /**
     * Results for any method other than CHANGE are ignored. A success value of null or false takes
     * the failure branch.
     */
    private static final void onApiResult(PasswordFormPersister persister, ApiMethod method, Boolean success, JSONObject json) {
        Intrinsics.checkNotNullParameter(persister, "this$0");
        if (method == ApiMethod.CHANGE) {
            if (Intrinsics.areEqual(success, true)) {
                Logger2.i(persister.tag, "APIServiceListener: Success");
                if (persister.callback != null) {
                    persister.callback.onComplete(true, (Message2) null);
                }
            } else {
                // The server's error text, when present, only goes to the log; the user always
                // sees the same generic message.
                if (json != null) {
                    try {
                        String e;
                        if (json.has("error")) {
                            e = json.getString("error");
                            Logger2.w(persister.tag, "APIServiceListener: Change failed: " + e);
                        } else {
                            Logger2.w(persister.tag, "APIServiceListener: Change failed");
                        }
                    } catch (JSONException ex) {
                        Logger2.w(persister.tag, "APIServiceListener: Change failed: JSONException");
                    }
                } else {
                    Logger2.w(persister.tag, "APIServiceListener: Change failed");
                }

                String message = persister.context.getString(R.string.error_occured_during_newpassword);
                Intrinsics.checkNotNullExpressionValue(message, "context.getString(R.stri…cured_during_newpassword)");
                Message2.MessageLevel level = Message2.MessageLevel.ACKNOWLEDGE;
                // Mask 4 makes the third constructor argument take its default, so the null passed
                // in that position is not used.
                Message2 m = new Message2(message, level, null, 4, null);
                if (persister.callback != null) {
                    persister.callback.onComplete(false, m);
                }
            }
        }
    }

    @Override
    public void persist(FormData data, FormSpec.FormPersister.PersistCallback callback) {
        try {
            Intrinsics.checkNotNullParameter(data, "data");
            Logger2.i(this.tag, "persist:");
            this.callback = callback;
            // A missing or non-text field 4 or 5 aborts with IllegalStateException before any
            // request is built, but the callback has already been stored by then.
            FormField oldField = data.findFieldById(4);
            TextFormField oldPasswordField = oldField instanceof TextFormField ? (TextFormField) oldField : null;
            FormField newField = data.findFieldById(5);
            TextFormField newPasswordField = newField instanceof TextFormField ? (TextFormField) newField : null;
            if (oldPasswordField == null) {
                String errorText = "Required value was null.".toString();
                throw new IllegalStateException(errorText);
            } else if (newPasswordField == null) {
                String errorText = "Required value was null.".toString();
                throw new IllegalStateException(errorText);
            } else {
                // The values are kept in fields; if getValue returned null, the checks below throw
                // UninitializedPropertyAccessException before anything is sent.
                this.oldPassword = oldPasswordField.getValue();
                this.newPassword = newPasswordField.getValue();
                Logger2.i(this.tag, "persist: changing password");
                JSONObject json = ApiUtils.getStandardParams(this.context);
                json.put("operation", "change");
                json.put("user_property", "password");
                String storedOldPassword = this.oldPassword;
                String oldPasswordValue;
                if (storedOldPassword == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("oldPassword");
                    oldPasswordValue = null;
                } else {
                    oldPasswordValue = storedOldPassword;
                }

                // Each password is sent twice, as an MD5 hash under the plain key and as URL-safe
                // Base64 of the raw text under the b64 key.
                json.put("password", HashUtils.hashStringMd5(oldPasswordValue));
                oldPasswordValue = this.oldPassword;
                if (oldPasswordValue == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("oldPassword");
                    storedOldPassword = null;
                } else {
                    storedOldPassword = oldPasswordValue;
                }

                // Mask 2 makes encodeUrlSafe use its default for the second parameter, so the null
                // passed there is ignored.
                json.put("b64Password", Base64Utils.encodeUrlSafe$default(storedOldPassword, null, 2, null));
                String storedNewPassword = this.newPassword;
                String newPasswordValue;
                if (storedNewPassword == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("newPassword");
                    newPasswordValue = null;
                } else {
                    newPasswordValue = storedNewPassword;
                }

                json.put("new_value", HashUtils.hashStringMd5(newPasswordValue));
                newPasswordValue = this.newPassword;
                if (newPasswordValue == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("newPassword");
                    storedNewPassword = null;
                } else {
                    storedNewPassword = newPasswordValue;
                }

                json.put("b64NewValue", Base64Utils.encodeUrlSafe$default(storedNewPassword, null, 2, null));
                Logger2.i(this.tag, "persist: sending to server...");
                Intrinsics.checkNotNullExpressionValue(json, "json");
                // Mask 8 makes the fourth argument take its default, so the false passed in that
                // position is not used.
                ApiRequest request = new ApiRequest(json, ApiMethod.CHANGE, this.context, false, 8, null);
                request.setListener(this.listener);
                request.run();
            }
        } catch (JSONException e) {
            // A JSONException from put leaves persist as the original checked exception, even
            // though persist does not declare it.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original exception object is thrown as it
        // is. The RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
