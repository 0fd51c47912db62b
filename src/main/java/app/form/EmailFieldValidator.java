/*
 * Checks that a form field holds an email address and returns an error string, or null when the
 * value is valid. The format is checked only when the parent validator returns null.
 */
package app.form;

import android.content.Context;

import com.cytevo.android.sauce.R;

import kotlin.jvm.internal.Intrinsics;

import logging.Logger2;

import kotlin.text.Regex;

public final class EmailFieldValidator extends NonBlankFieldValidator {
    private final String TAG;

    @Override
    public String validate(FormField formField) {
        Intrinsics.checkNotNullParameter(formField, "field");
        Logger2.i(TAG, "validate");
        String validate = super.validate(formField);
        if (validate == null) {
            String value = formField.getValue();
            Regex emailPattern = new Regex("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,64}");
            if (!emailPattern.matches(value)) {
                Logger2.i(TAG, "validate: " + value + " does not match regex " + emailPattern);
                validate = getContext().getString(R.string.invalid_email);
            }
        }
        return validate;
    }

    public EmailFieldValidator(Context context) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        TAG = "EmailFieldValidater";
    }
}
