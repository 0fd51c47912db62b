/*
 * Shows a password-change form as a dialog and finishes once that dialog is dismissed. onStart
 * logs a screen event and, when no fragment tagged "Form" exists, builds the form and passes it to
 * onSubmit, which shows a FormDialogFragment under that tag with this activity as its listener.
 * onCreate hands a freshly built form and the listener to a dialog restored under the same tag.
 * Validation and persistence are left to the validator and persister objects placed in the
 * FormSpec; the activity itself only logs saves.
 */
package com.cytevo.android.sauce.settings;

import android.os.Bundle;

import com.cytevo.android.sauce.R;

import kotlin.jvm.internal.Intrinsics;

import analytics2.Analytics;

import app.core2.UploadErrorActivity;

import app.form.FormData;
import app.form.FormDialogFragment;
import app.form.FormField;
import app.form.FormSpec;
import app.form.PasswordConfirmValidator;
import app.form.PasswordFieldValidator;
import app.form.PasswordFormPersister;
import app.form.TextFormField;

import logging.Logger2;

public final class ChangePasswordActivity extends UploadErrorActivity implements FormSpec.SubmitListener, FormDialogFragment.FormListener {
    private final String tag = "ChangePasswordActivity";

    /**
     * Builds a new FormSpec on every call: three TextFormFields with ids 4, 5 and 6, ordered
     * current, new, confirm, each with its own PasswordFieldValidator, plus footer, success text,
     * a PasswordConfirmValidator and a PasswordFormPersister. Both onCreate and onStart call it,
     * so a restored dialog and a fresh one get equal forms.
     */
    private final FormSpec buildForm() {
        String title = getString(R.string.current_password);
        // Each checkNotNullExpressionValue here throws if its getString call returned null.
        Intrinsics.checkNotNullExpressionValue(title, "getString(R.string.current_password)");
        TextFormField currentPasswordField = new TextFormField(4,
                title,
                "",
                new PasswordFieldValidator(this),
                null,
                128,
                false,
                null);
        title = getString(R.string.new_password);

        Intrinsics.checkNotNullExpressionValue(title, "getString(R.string.new_password)");

        TextFormField newPasswordField = new TextFormField(5,
                title,
                "",
                new PasswordFieldValidator(this),
                null,
                128,
                false,
                null);

        title = getString(R.string.confirm_new_password);
        Intrinsics.checkNotNullExpressionValue(title, "getString(R.string.confirm_new_password)");

        TextFormField confirmNewPasswordField = new TextFormField(6,
                title,
                "",
                new PasswordFieldValidator(this),
                null,
                128,
                false,
                null);

        FormData formData = new FormData();

        formData.addAll(kotlin.collections.CollectionsKt.arrayListOf(
                new FormField[]{
                        currentPasswordField,
                        newPasswordField,
                        confirmNewPasswordField}));
        // 8 is the minimum password length
        String footer = getString(
                R.string.change_password_footer,
                8);

        Intrinsics.checkNotNullExpressionValue(footer,
                "getString(R.string.chang\u2026ter, MIN_PASSWORD_LENGTH)");

        title = getString(R.string.change_password);
        Intrinsics.checkNotNullExpressionValue(title, "getString(R.string.change_password)");

        return (new FormSpec(
                title, formData,
                0,
                footer,
                null,
                getString(R.string.password_changed),
                new PasswordConfirmValidator(this),
                new PasswordFormPersister(this),
                null,
                276,
                null));
    }

    @Override
    public void onSubmit(FormSpec form) {
        Intrinsics.checkNotNullParameter(form, "form");
        Logger2.info(tag, "showForm: " + form);

        // Called from onStart with a freshly built form; the dialog gets this activity as listener
        // so onFormSaved and onFormDismissed reach it, and its "Form" tag is what onCreate and
        // onStart look up later.
        FormDialogFragment frag = FormDialogFragment.factory.newInstance(form);
        frag.setListener(this);
        frag.show(getSupportFragmentManager(), "Form");
    }

    @Override
    public void onFormSaved(int tag) {
        // The int parameter shadows the log-tag field, so this.tag is the string field and tag is
        // the form's tag.
        Logger2.info(this.tag, "onFormSaved: " + tag);
    }

    @Override
    public void onFormDismissed(int tag) {
        Logger2.info(this.tag, "onFormDismissed: " + tag);
        // Dismissing the form closes the activity.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);
        // A form dialog restored after recreation has lost its form and listener, which are not
        // saved; it gets them again here, before it builds its view.
        FormDialogFragment restored = (FormDialogFragment) getSupportFragmentManager().findFragmentByTag("Form");
        if (restored != null) {
            restored.setForm(buildForm());
            restored.setListener(this);
        }
    }

    @Override
    protected void onStart() {
        // Runs on every start, not just the first, so each return to this activity tracks the
        // screen again; a new form dialog is shown only when none is already present.
        Logger2.info(tag, "onStart:");

        super.onStart();
        Analytics.Companion.getInstance(this).logEmpty(
                null,
                getString(R.string.ga_activity_change_password));
        // A dialog restored after recreation was already rewired in onCreate, so it is left as is.
        if (getSupportFragmentManager().findFragmentByTag("Form") == null) {
            onSubmit(buildForm());
        }
    }
}
