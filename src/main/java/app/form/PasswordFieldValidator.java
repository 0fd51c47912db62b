/*
 * Adds a minimum length of 8 characters to the non-blank check for password fields. The parent's
 * message wins, and the length message is produced only when the parent check passes.
 */
package app.form;

import android.content.Context;

import com.cytevo.android.sauce.R;

import kotlin.jvm.internal.Intrinsics;

import logging.Logger2;

public final class PasswordFieldValidator extends NonBlankFieldValidator {
    private final String tag = "PasswordFieldValidater";

    public PasswordFieldValidator(Context context) {
        super(context);
    }

    @Override
    public String validate(FormField field) {
        Intrinsics.checkNotNullParameter(field, "field");
        Logger2.i(tag, "validate");
        String errorMessage = super.validate(field);
        if (errorMessage == null) {
            String value = field.getValue();
            int minLength = 8;
            // Field 4, which PasswordFormPersister reads as the old password, is exempt from the
            // length rule. For any other id, a 7-character value gets the message and an
            // 8-character value passes.
            if (field.getId() != 4 && value.length() < minLength) {
                Logger2.i("TAG", "validate: password too short");
                errorMessage = this.getContext().getString(R.string.invalid_new_password_message, Integer.valueOf(minLength));
            }
        }

        return errorMessage;
    }
}
