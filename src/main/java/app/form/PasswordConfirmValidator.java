/*
 * Checks that the two password entries on a form match by reading the text fields with ids 5 and 6
 * from the form data, returning a localized mismatch message when they differ and null when they
 * agree.
 */
package app.form;

import android.content.Context;

import com.cytevo.android.sauce.R;

import kotlin.jvm.internal.Intrinsics;

import logging.Logger2;

public final class PasswordConfirmValidator implements FormSpec.ValueFormatter {
    private final String tag = "PasswordFormValidater";
    private final Context context;

    public PasswordConfirmValidator(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    @Override
    public String format(FormData data) {
        Intrinsics.checkNotNullParameter(data, "data");
        FormField field = data.findFieldById(5);
        TextFormField newPasswordField = field instanceof TextFormField ? (TextFormField) field : null;
        field = data.findFieldById(6);
        TextFormField confirmPasswordField = field instanceof TextFormField ? (TextFormField) field : null;
        String newPassword = newPasswordField != null ? newPasswordField.getValue() : null;
        // Intrinsics.areEqual compares null-safely, and a missing or non-text field counts as
        // null. If both fields are absent the values are equal and no error is returned, but one
        // absent field against a typed value fails.
        if (!Intrinsics.areEqual(newPassword, confirmPasswordField != null ? confirmPasswordField.getValue() : null)) {
            Logger2.i(tag, "New password doesn't match Confirm field");
            return context.getString(R.string.passwords_not_match_msg);
        }
        return null;
    }
}
