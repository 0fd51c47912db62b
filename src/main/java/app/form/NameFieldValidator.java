/*
 * Applies only the inherited non-blank check and adds no rule of its own.
 */
package app.form;

import android.content.Context;

import androidx.annotation.NonNull;

public final class NameFieldValidator extends NonBlankFieldValidator {
    private final String tag3;

    public NameFieldValidator(@NonNull Context context) {
        super(context);
        tag3 = "NameFieldValidater";
    }
}
