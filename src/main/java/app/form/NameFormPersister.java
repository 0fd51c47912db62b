/*
 * Sends changed first and last names to the server as an update_profile request and, on success,
 * stores them in AppPreferences. persist reads the fields with ids 1 and 2, compares them with the
 * stored names and adds only the changed ones to the request. If neither changed, it reports
 * success at once without a network call. The server result arrives in onApiResult through
 * persistListener, which reads the name and callback fields stored by persist, so each result uses
 * whatever the latest persist stored.
 */
package app.form;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytevo.android.sauce.R;

import api2.ApiCallback;
import api2.ApiMethod;
import api2.ApiRequest;
import api2.ApiUtils;

import app.prefs.AppPreferences;

import feedback.Message2;
import feedback.Message2.MessageLevel;

import java.util.Objects;

import logging.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Persists the first and last name of a form to the user's profile on the server.
 **/
public final class NameFormPersister implements FormSpec.FormPersister {
    @NonNull
    private final String tag = "NameFormPersister";
    @NonNull
    private final Context context;
    /**
     * Set by each persist and used when the server result arrives; when it is null, results are
     * not reported.
     */
    @Nullable
    private FormSpec.FormPersister.PersistCallback callback;

    /**
     * The values sent by the last persist, which are written to preferences only after the server
     * confirms them.
     */
    @Nullable
    private String firstName;
    @Nullable
    private String lastName;

    public NameFormPersister(@NonNull final Context context) {
        this.context = context;
    }
    /**
     * Created once per persister, so every request it starts reports back to this same instance.
     */
    private final ApiCallback persistListener = (method, success, json) -> onApiResult(this, method, success, json);

    @Override
    public void persist(@NonNull final FormData formData, @Nullable final FormSpec.FormPersister.PersistCallback callback) {
        Logger2.info(tag, "persist:");
        this.callback = callback;
        // Fields 1 and 2 must exist and be TextFormFields; otherwise persist throws
        // IllegalStateException before anything is sent.
        FormField f1 = formData.findFieldById(1);
        FormField f2 = formData.findFieldById(2);

        TextFormField firstName_ = (f1 instanceof TextFormField) ? (TextFormField) f1 : null;
        TextFormField lastName_ = (f2 instanceof TextFormField) ? (TextFormField) f2 : null;

        if (firstName_ == null) {
            throw new IllegalStateException("Required value was null.");
        }

        if (lastName_ == null) {
            throw new IllegalStateException("Required value was null.");
        }

        firstName = firstName_.getValue();
        lastName = lastName_.getValue();
        Logger2.info(tag, "persist: firstName='" + firstName + "'; lastName='" + lastName + '\'');
        try {
            JSONObject json = ApiUtils.getStandardParams(context);
            json.put("operation", "update_profile");

            AppPreferences prefs = new AppPreferences(context);
            boolean validChange = false;

            // Only names that differ from the stored ones are sent; Objects.equals also handles a
            // null stored name.
            if (!Objects.equals(firstName, prefs.getFirstName())) {
                json.put("firstName", firstName);
                validChange = true;
            }

            if (!Objects.equals(lastName, prefs.getLastName())) {
                json.put("lastName", lastName);
                validChange = true;
            }

            // No request is made when nothing changed, but the callback still gets success so the
            // dialog closes normally.
            if (!validChange) {
                Logger2.info(tag, "persist: No changes to save");
                if (callback != null) {
                    callback.onComplete(true, null);
                }

                return;
            }

            Logger2.info(tag, "persist: sending to server...");
            ApiRequest req = new ApiRequest(json, ApiMethod.UPDATE_PROFILE, context, false, 8, null);
            req.setCallback(persistListener);
            req.run();
        } catch (JSONException e) {
            // A JSONException from put propagates unchanged as an unchecked throw rather than
            // being wrapped.
            throw rethrowUnchecked(e);
        }
    }

    /**
     * Rethrows a checked exception as is, without wrapping it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased, so the original exception object is thrown; the
        // RuntimeException return type only lets the caller write throw.
        throw (T) thrown;
    }

    private static void onApiResult(NameFormPersister persister, ApiMethod method, Boolean success, JSONObject json) {
        // Results for other API methods are ignored.
        if (method == ApiMethod.UPDATE_PROFILE) {
            // Objects.equals treats a null success as failure.
            if (Objects.equals(success, Boolean.TRUE)) {
                Logger2.info(persister.tag, "APIServiceListener: Success");
                AppPreferences prefs = new AppPreferences(persister.context);
                String firstName = persister.firstName;
                // Preferences change only after the server accepts, so a later persist compares
                // against confirmed names.
                prefs.setFirstName(firstName);
                String lastName = persister.lastName;
                prefs.setLastName(lastName);
                FormSpec.FormPersister.PersistCallback callback = persister.callback;
                if (callback != null) {
                    callback.onComplete(true, null);
                }
            } else {
                // The response's error text is only logged; the callback always gets the generic
                // update_profile_failure message.
                if (null != json) {
                    try {
                        if (json.has("error")) {
                            String errorMsg = json.getString("error");
                            Logger2.warning(persister.tag, "APIServiceListener: Change failed: " + errorMsg);
                        } else {
                            Logger2.warning(persister.tag, "APIServiceListener: Change failed");
                        }
                    } catch (JSONException e) {
                        Logger2.warning(persister.tag, "APIServiceListener: Change failed: JSONException");
                    }
                } else {
                    Logger2.warning(persister.tag, "APIServiceListener: Change failed");
                }

                String msg = persister.context.getString(R.string.update_profile_failure);
                Message2 errmsg = new Message2(msg, MessageLevel.ACKNOWLEDGE, null, 4, null);
                PersistCallback callback = persister.callback;
                if (callback != null) {
                    callback.onComplete(false, errmsg);
                }
            }

        }
    }
}
