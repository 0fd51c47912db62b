/*
 * Shows a FormSpec as a dialog with a toolbar save action. onCreateView inflates the form binding
 * into the base class's content frame, and onViewCreated wires the save menu item and calls
 * populate, which adds one child view per FormField in field order. Field views are later found by
 * position, so the children of formFields must stay in the same order as the fields in the form
 * data. Saving runs readFields, per-field validation, a form-level check and then
 * FormSpec.persist, whose callback lands in onSaveFinished. The busy flag blocks repeat saves
 * until that callback arrives, and the listener hears about saves and dismissals by form id.
 */
package app.form;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import app.binding.FragmentFormBinding;
import app.permission.BaseToolbarDialogFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.cytevo.android.sauce.R;

import feedback.Message2;
import feedback.Message2.MessageLevel;
import feedback.InfoPresenter;

import java.util.List;
import java.util.Objects;

import logging.Logger2;

/**
 * A simple fragment which displays a form as a dialog.
 **/
public final class FormDialogFragment extends BaseToolbarDialogFragment {
    /**
     * newInstance creates a fragment and sets its form before the fragment is shown.
     */
    public static final Factory factory = new Factory();

    @NonNull
    private final String tag = "FormDialogFragment";

    /**
     * Receives onFormSaved after a successful persist and onFormDismissed on every dismissal; it
     * may stay null.
     */
    @Nullable
    private FormListener listener;
    /**
     * The form being shown; it is set through setForm and read by populate, save and the delayed
     * focus.
     */
    @Nullable
    private FormSpec form;
    /**
     * Holds the form layout between onCreateView and onDestroyView; getBinding throws while it is
     * null, so binding users must run only while the view exists.
     */
    @Nullable
    private FragmentFormBinding binding;
    /**
     * True from the start of persist until onSaveFinished; save returns early while it is set, and
     * setBusy mirrors it onto the progress bar and save button.
     */
    private boolean busy;
    /**
     * The toolbar's save item view, or null when there is no toolbar or no such item.
     */
    @Nullable
    private View saveButton;

    /**
     * Handle the action for the "done" key on the form. Note that this isn't the save button.
     */
    private final TextView.OnEditorActionListener editorActionListener = (textView, actionId, keyEvent) -> {
        // Only the IME done action triggers a save; returning false for other actions leaves them
        // to the default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            save();
            return true;
        }

        return false;
    };
    public FormDialogFragment() {
        super(Style.FIXED_EXPANDED, false);
    }

    private void showMessage(@Nullable Message2 msg) {
        // Presenting needs an attached fragment, so messages that arrive after detach, such as
        // from a late persist callback, are dropped.
        if (isAdded()) {
            InfoPresenter.presentMessageForFragment$default(this, msg, null, 4, null);
        }
    }

    /**
     * Focuses the field that the form data marks as selected, which need not be the first in the
     * list; any missing piece along the way simply skips focusing.
     */
    private void focusFirstField() {
        if (null != form) {
            FormData data = form.getData();
            if (null != data) {
                FormField first = data.getSelectedField();
                if (null != first) {
                    Objects.requireNonNull(form);
                    View fieldView = findFieldView(form, first.getId());
                    if (null == fieldView) {
                        return;
                    }

                    first.focus(fieldView);
                }
            }
        }
    }

    @Nullable
    private View findFieldView(@NonNull FormSpec spec, @IdRes int fieldId) {
        // Walks the fields in order to turn a field id into a position, then takes the child at
        // that position. For example, ids [1, 2] with fieldId 2 give index 1. Returns null when no
        // field has the id.
        View fieldView = null;
        int index = 0;
        for (FormField f : spec.getData().getFields()) {
            if (f.getId() == fieldId) {
                fieldView = getBinding().formFields.getChildAt(index);
                break;
            }

            ++index;
        }

        return fieldView;
    }

    private FragmentFormBinding getBinding() {
        // Throws NullPointerException when called outside the view's lifetime instead of returning
        // null.
        return Objects.requireNonNull(this.binding);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger2.info(tag, "onCreateView");
        // The base class builds the toolbar dialog shell; the form layout is then inflated into
        // its content frame with attachToRoot set to true.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup frame = view.findViewById(R.id.activity_single_fragment_content);
        this.binding = FragmentFormBinding.inflate(inflater, frame, true);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Logger2.info(tag, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = getToolbar();
        if (null != toolbar) {
            // Adds the save menu, whose save item becomes saveButton.
            toolbar.inflateMenu(R.menu.save_text_menu);
        }

        this.saveButton = (null != toolbar) ? toolbar.findViewById(R.id.save) : null;

        if (saveButton != null) {
            saveButton.setOnClickListener(button -> onSaveClick(this, button));
        }

        // Fills the views now if setForm ran before the view existed; setBusy(false) then hides
        // the progress bar and enables save.
        populate(view, form);
        setBusy(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding lets the delayed focus see null and skip work on a destroyed view.
        this.binding = null;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        Logger2.info(tag, "onDismiss");
        super.onDismiss(dialog);

        if (listener != null) {
            // -1 is reported when no form was set.
            listener.onFormDismissed((form != null) ? form.getId() : -1);
        }
    }

    @Override
    public void onStart() {
        Logger2.info(tag, "onStart");
        super.onStart();

        // Focus the first field a little later, once the dialog is shown.
        Handler handler = new Handler(Looper.getMainLooper());
        // runDelayedFocus checks the binding first because the fragment's view may be gone by the
        // time the 250 ms delay ends.
        handler.postDelayed(() -> runDelayedFocus(this), 250);
    }

    public static final class Factory {
        private Factory() {
        }

        public FormDialogFragment newInstance(@NonNull final FormSpec form) {
            FormDialogFragment fragment = new FormDialogFragment();
            fragment.setForm(form);
            return fragment;
        }
    }

    /**
     * Callbacks to the host, both keyed by FormSpec.getId().
     */
    public interface FormListener {
        void onFormSaved(final int id);

        void onFormDismissed(final int id);
    }

    public void setForm(@NonNull final FormSpec form) {
        // When the view already exists, the new form replaces what is shown at once; otherwise
        // onViewCreated populates it later.
        this.form = form;

        View rootView = getView();

        if (null != rootView) {
            populate(rootView, form);
        }
    }

    public void setListener(@Nullable FormListener listener) {
        Logger2.info(tag, "setListener");
        this.listener = listener;
    }

    private void save() {
        Logger2.info(tag, "onSave");

        // Just in case the user hits "save" or "done" more than once...
        if (busy) {
            Logger2.info(tag, "onSave: Save already in progress");
            return;
        }

        // save needs a form and throws when none was set.
        Objects.requireNonNull(form);
        // Copies the trimmed text from each view into its field before validating, so validators
        // see what is on screen.
        readFields(form);

        List<FormField> fields = (form.getData() != null) ? form.getData().getFields() : null;
        if (null == fields) {
            return;
        }

        boolean validated = true;
        // Per-field validation runs only while the view exists; without a view, this step is
        // skipped.
        if (null != getView()) {
            validated = true;
            int index = 0;
            for (FormField f : fields) {
                // Views and fields are paired by position, in the same order that populate used.
                View view = getBinding().formFields.getChildAt(index++);
                String msg = f.validate();
                TextInputLayout layout = f.findLayout(view);
                // A field whose layout already has error display enabled gets the message shown
                // inline, and a null message clears it.
                boolean layoutInError = (layout != null) ? layout.isErrorEnabled() : false;
                if (layoutInError && layout != null) {
                    layout.setError(msg);
                }

                if (null != msg) {
                    Logger2.info(tag, "onSave: Field validation failed: " + msg);
                    // Otherwise the message is shown as a separate acknowledgement; the loop stops
                    // at the first failing field, so one error is reported per save.
                    if (!layoutInError) {
                        showMessage(new Message2(msg, MessageLevel.ACKNOWLEDGE, null, 4, null));
                    }

                    validated = false;
                    break;
                }
            }
        }

        if (!validated) {
            return;
        }

        // A non-null getFormattedValue result is treated as a form-level error message and stops
        // the save.
        String msg = (form != null) ? form.getFormattedValue() : null;
        if (null != msg) {
            Logger2.info(tag, "onSave: Form validation failed: " + msg);
            showMessage(new Message2(msg, MessageLevel.ACKNOWLEDGE, null, 4, null));
            return;
        }

        Logger2.info(tag, "onSave: Persisting...");
        // Set before persist so that a second tap during the request is ignored.
        setBusy(true);

        if (form != null) {
            form.persist(new FormSpec.FormPersister.PersistCallback() {
                @Override
                public void onComplete(boolean success, @Nullable Message2 msg) {
                    onSaveFinished(success, msg);
                }
            });
        }
    }

    private void onSaveFinished(boolean success, @Nullable Message2 msg) {
        Logger2.info(tag, "onSaveFinished: success=" + success);
        // Busy is cleared on both outcomes, so a failed save can be retried.
        setBusy(false);

        if (success) {
            if (form != null) {
                // On success, the form's tag, if any, is shown as an info message before
                // dismissing.
                String confirmation = form.getTag();

                if (null != confirmation) {
                    showMessage(new Message2(confirmation, MessageLevel.INFO, null, 4, null));
                }
            }

            // Dismissing leads to onDismiss, so the listener sees onFormDismissed as well as
            // onFormSaved.
            dismiss();
        } else {
            showMessage(msg);
        }

        if (success) {
            // On success, the form's value-change listener gets the saved data and then the host
            // listener gets the form id.
            FormSpec.ValueChangeListener vl = (form != null) ? form.getListener() : null;
            if (null != vl) {
                vl.onChange((form != null) ? form.getData() : null);
            }

            if (listener != null && form != null) {
                listener.onFormSaved(form.getId());
            }
        }
    }

    private static void runDelayedFocus(FormDialogFragment fragment) {
        // The delay can outlast the view; a null binding means onDestroyView already ran.
        if (null == fragment.binding) {
            return;
        }
        fragment.focusFirstField();
    }

    private static void onSaveClick(FormDialogFragment fragment, View view) {
        fragment.save();
    }

    /**
     * Rebuilds the whole form UI: the title, a header and footer that are hidden when their text
     * is null, and then one view per field.
     */
    private void populate(@Nullable View view, @Nullable FormSpec form) {
        Logger2.info(tag, "populate");
        if (null == view || null == form) {
            return;
        }

        setTitleText(form.getTitle());
        getBinding().formHeader.setText(form.getHint());
        getBinding().formHeader.setVisibility((null != form.getHint()) ? View.VISIBLE : View.GONE);
        getBinding().formFooter.setText(form.getDescription());
        getBinding().formFooter.setVisibility((null != form.getDescription()) ? View.VISIBLE : View.GONE);

        // Clearing first lets a repeated call, for example from setForm on a live view, replace
        // the old field views instead of appending to them.
        getBinding().formFields.removeAllViews();

        for (FormField f : form.getData().getFields()) {
            View v = f.inflate(requireContext());

            // A field that returns no view gets no child.
            if (null != v) {
                f.populate(v, editorActionListener);
                getBinding().formFields.addView(v);
            }
        }
    }

    private void readFields(final @NonNull FormSpec form) {
        // Without a view there is nothing to read, and the fields keep their previous values.
        if (null != getView()) {
            int index = 0;
            for (FormField f : form.getData().getFields()) {
                View fieldView = getBinding().formFields.getChildAt(index++);
                f.readState(fieldView);
            }
        }
    }

    private void setBusy(boolean busy) {
        this.busy = busy;

        // View updates happen only while attached, but the flag itself is always stored.
        if (isAdded()) {
            getBinding().formProgress.setVisibility((busy) ? View.VISIBLE : View.GONE);

            if (saveButton != null) {
                saveButton.setEnabled(!busy);
            }
        }

    }
}
