/*
 * A text field backed by the fragment_form_field_text layout, shown on one line or several. value
 * starts equal to initialValue and changes only through readState or setValue, while populate
 * always writes initialValue into the EditText, so repopulating a view shows the starting text
 * rather than the last value read. Views are looked up by the field_title and field_value ids
 * inside the inflated layout, and validation is handed to the optional FieldValidator.
 */
package app.form;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.cytevo.android.sauce.R;

import kotlin.text.StringsKt;

import logging.Logger2;

public final class TextFormField implements FormField {
    private String tag = "FormFieldText";
    @IdRes
    private int fieldId;
    @NonNull
    private String label;
    @NonNull
    private String initialValue;
    @NonNull
    private String value;
    @Nullable
    private FieldValidator validator;
    @Nullable
    private String hint;
    /**
     * When true, populate adds the multi-line flag to the input type.
     */
    private boolean long_;
    /**
     * Extra InputType flags; populate always ORs TYPE_CLASS_TEXT into them.
     */
    private int inputType;
    /**
     * When set, enables the layout's character counter with this maximum.
     */
    @Nullable
    private Integer maxLength;

    public TextFormField(@IdRes int fieldId_, @NonNull String label_, @NonNull String initialValue_,
                         @Nullable FieldValidator validator_, @Nullable String hint_,
                         int inputType_, boolean long__, @Nullable Integer maxLength_) {
        fieldId = fieldId_;
        label = label_;
        initialValue = initialValue_;
        // The current value starts as the initial one, so an unread field validates the initial
        // text.
        value = initialValue;
        validator = validator_;
        hint = hint_;
        long_ = long__;
        inputType = inputType_;
        maxLength = maxLength_;
    }

    @Override
    public int getId() {
        return fieldId;
    }

    @Nullable
    public FieldValidator getValidator() {
        return this.validator;
    }

    @NonNull
    @Override
    public String getValue() {
        return value;
    }

    @Nullable
    @Override
    public String validate() {
        // Without a validator the field is always valid.
        return (getValidator() != null) ? getValidator().validate(this) : null;
    }

    @Nullable
    @Override
    public View inflate(@NonNull final Context context) {
        Logger2.info(tag, "inflate");
        // Inflated without a parent; the dialog adds it to the form container.
        return LayoutInflater.from(context).inflate(R.layout.fragment_form_field_text, null, false);
    }

    public void setValue(@NonNull String value) {
        this.value = value;
    }

    @Override
    public void readState(@NonNull final View view) {
        TextInputLayout field = view.findViewById(R.id.field_value);
        EditText edit = (field != null) ? field.getEditText() : null;
        // Surrounding whitespace is trimmed, so '  Ann ' is stored as 'Ann'.
        setValue(StringsKt.trim(String.valueOf((edit != null) ? edit.getText() : null)).toString());
        Logger2.info(tag, "readState: currentValue='" + getValue() + "'");
    }

    @Override
    public void populate(@NonNull final View view,
                         @Nullable final TextView.OnEditorActionListener inputActionHandler) {
        Logger2.info(tag, "populate");
        TextView labelView = view.findViewById(R.id.field_title);
        if (null == labelView) {
            // A layout without the title or input view is left untouched.
            return;
        }

        TextInputLayout inputLayout = view.findViewById(R.id.field_value);
        if (null == inputLayout) {
            return;
        }

        int inputType = this.inputType | InputType.TYPE_CLASS_TEXT;

        if (long_) {
            inputType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }

        EditText typeEdit = inputLayout.getEditText();
        if (null != typeEdit) {
            typeEdit.setInputType(inputType);
        }
        labelView.setText(label);
        inputLayout.setPlaceholderText(hint);
        EditText valueEdit = inputLayout.getEditText();
        if (null != valueEdit) {
            // Writes initialValue, not the last value read.
            valueEdit.setText(initialValue);
        }

        if (null != maxLength) {
            inputLayout.setCounterEnabled(true);
            inputLayout.setCounterMaxLength(maxLength);
        }

        // Lets the IME done key reach the dialog's save handler.
        if (null != inputActionHandler) {
            EditText actionEdit = inputLayout.getEditText();
            if (null != actionEdit) {
                actionEdit.setOnEditorActionListener(inputActionHandler);
            }
        }
    }

    @Override
    public @Nullable TextInputLayout findLayout(final @NonNull View view) {
        return view.findViewById(R.id.field_value);
    }

    @Override
    public void focus(@NonNull View container) {
        TextInputLayout layout = container.findViewById(R.id.field_value);
        EditText firstField = (layout != null) ? layout.getEditText() : null;
        // A field that already has focus is skipped, so the keyboard is requested only when focus
        // moves here.
        if (null != firstField && !firstField.hasFocus()) {
            firstField.requestFocus();

            Object inputManager = firstField.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The service is type-checked before use, and SHOW_IMPLICIT marks this as a
            // non-explicit keyboard request.
            if (inputManager instanceof InputMethodManager) {
                ((InputMethodManager)inputManager).showSoftInput(firstField, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }
}
