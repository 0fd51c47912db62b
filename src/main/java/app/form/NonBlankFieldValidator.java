/*
 * Rejects an empty value with the fields_cannot_be_empty message and returns null otherwise;
 * subclasses call it as their first check and reach the Context through getContext.
 */
package app.form;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytevo.android.sauce.R;

public class NonBlankFieldValidator implements FormField.FieldValidator {
    private final String tag;
    @NonNull
    private final Context context;

    public NonBlankFieldValidator(@NonNull Context context) {
        this.context = context;
        tag = "NonBlankFieldValidater";
    }

    @Nullable
    @Override
    public String validate(final @NonNull FormField field) {
        String value = field.getValue();
        // Only length zero fails here, and a value of spaces is not empty, though TextFormField
        // trims input in readState before the dialog validates.
        return (value.length() == 0) ? getContext().getString(R.string.fields_cannot_be_empty) : null;
    }

    @NonNull
    public final Context getContext() {
        return this.context;
    }
}
