/*
 * Defines what the dialog needs from each field: inflate makes its view, populate fills it and
 * wires the done action, readState copies input back into the value, and validate returns an error
 * message or null when the field is valid.
 */
package app.form;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Represents a single field in a form.
 **/
public interface FormField {
    int getId();

    void populate(@NonNull final View view,
                  @Nullable final TextView.OnEditorActionListener inputActionHandler);

    @NonNull
    String getValue();

    @Nullable
    String validate();

    @Nullable
    View inflate(@NonNull final Context context);

    void readState(@NonNull final View view);

    @Nullable
    TextInputLayout findLayout(final @NonNull View view);

    void focus(@NonNull View container);

    interface FieldValidator {
        @Nullable
        String validate(final @NonNull FormField field);
    }
}
