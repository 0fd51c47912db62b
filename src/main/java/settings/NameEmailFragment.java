/*
 * Shows the stored first name, last name and, for email sign-ins, the email address, and lets the
 * user edit them through forms that the host activity opens. onAttach captures the host as a
 * FormSpec.SubmitListener. Each edit button builds a FormSpec pre-filled from the current label
 * text and passes it to that listener. The shared formListener reloads the labels from
 * AppPreferences when a form reports a change, and onStart does the same each time the screen
 * starts. The view binding exists only between onCreateView and onDestroyView.
 */
package settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import app.binding.SettingsNameEmailBinding;
import app.form.EmailFieldValidator;
import app.form.EmailFormPersister;
import app.form.FormData;
import app.form.FormSpec;
import app.form.NameFieldValidator;
import app.form.NameFormPersister;
import app.form.TextFormField;
import logging.Logger2;
import app.login.SignInHelper;
import app.prefs.AppPreferences;

import com.cytevo.android.sauce.R;

import java.util.Objects;

/**
 * Fragment that shows the user's name and email address information. The primary purpose is to
 * provide a list of editable form fields so that the user can change information they previously
 * entered.
 */
public final class NameEmailFragment extends Fragment {

    private final String tag;
    /**
     * Set in onCreateView from the sign-in methods and read by onResume for the title; the
     * lifecycle runs onCreateView before onResume, so it is set in time.
     */
    private boolean showEmail;

    /**
     * Non-null only between onCreateView and onDestroyView; all access goes through getBinding,
     * which throws NullPointerException outside that window.
     */
    private SettingsNameEmailBinding binding;

    /**
     * The host activity, assigned in onAttach; both editors hand their finished FormSpec to it
     * instead of opening anything themselves.
     */
    private FormSpec.SubmitListener formLauncher;
    /**
     * One listener is shared by both forms, so either edit refreshes all three labels.
     */
    private final FormSpec.ValueChangeListener formListener;

    public NameEmailFragment() {
        tag = "SettingsNameEmailFragment";
        formListener = new FormSpec.ValueChangeListener() {
            @Override
            public void onChange(FormData data) {
                Logger2.i(tag, "onFormDataSaved");
                updateFields();
            }
        };
    }


    /**
     * Pre-fills from what the labels show now, which are the values last loaded by updateFields,
     * not a fresh read of preferences. The fields get distinct ids 1 and 2, and the email field
     * uses 3.
     */
    private void showNameEditor() {
        Logger2.i(tag, "editNameSettings");
        String firstNameLabelStr = getString(R.string.first_name);
        String firstNameValueStr = getBinding().firstnameLabel.getText().toString();
        TextFormField firstNameField = new TextFormField(1, firstNameLabelStr, firstNameValueStr, new NameFieldValidator(requireContext()),
                null, 0, false, null);

        String lastNameLabelStr = getString(R.string.last_name);
        String lastNameValueStr = getBinding().lastnameLabel.getText().toString();
        TextFormField lastNameField = new TextFormField(2, lastNameLabelStr, lastNameValueStr, new NameFieldValidator(requireContext()),
                null, 0, false, null);

        FormData formData = new FormData();
        formData.addField(firstNameField);
        formData.addField(lastNameField);

        String titleStr = getString(R.string.change_name_title);
        String helperStr = getString(R.string.change_name_footer);
        String saveMsgStr = getString(R.string.name_changed);
        // The spec bundles the title, fields, footer text, save message, a NameFormPersister and
        // formListener, so when a change is reported the labels are reloaded through updateFields.
        FormSpec formSpec = new FormSpec(titleStr, formData, 0, helperStr, null,
                saveMsgStr, null, new NameFormPersister(requireContext()), formListener, 84,
                null);
        formLauncher.onSubmit(formSpec);
    }

    private SettingsNameEmailBinding getBinding() {
        return Objects.requireNonNull(binding);
    }

    /**
     * The email label is filled even when its group is hidden for non-email sign-ins.
     */
    private void updateFields() {
        Logger2.i(tag, "updateFields");
        // Returning early when the fragment is not added keeps requireContext below from throwing
        // IllegalStateException.
        if (!isAdded()) return;

        AppPreferences prefs = new AppPreferences(requireContext());
        getBinding().firstnameLabel.setText(prefs.getFirstName());
        getBinding().lastnameLabel.setText(prefs.getLastName());
        getBinding().emailLabel.setText(prefs.getCurrentEmail());
    }

    /**
     * Same flow as the name editor, with one field checked by EmailFieldValidator and an
     * EmailFormPersister. Unlike the name form, no save message is passed.
     */
    private void showEmailEditor() {
        Logger2.i(tag, "editEmailSettings");
        String labelStr = getString(R.string.email_address);
        String valueStr = getBinding().emailLabel.getText().toString();
        TextFormField emailField = new TextFormField(3, labelStr, valueStr, new EmailFieldValidator(requireContext()),
                null, 32, false, null);

        FormData formData = new FormData();
        formData.addField(emailField);

        String titleStr = getString(R.string.change_email_title);
        String helperStr = getString(R.string.change_email_footer);
        FormSpec formSpec = new FormSpec(titleStr, formData, 0, helperStr, null,
                null, null, new EmailFormPersister(requireContext()), formListener, 116,
                null);

        formLauncher.onSubmit(formSpec);
    }

    /** --------------------------------------------------------------------------------------------
     * Lifecycle
     */

    @Override
	public void onAttach(final Context activity) {
        Logger2.i(tag, "onAttach");
        super.onAttach(activity);
		// The host activity launches the edit forms.
		try {
			// A host that does not implement FormSpec.SubmitListener fails here with
			// ClassCastException at attach time, not later on the first button tap.
			formLauncher = (FormSpec.SubmitListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity + " must implement SettingsFragment.FormSelectedListener");
		}
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.i(tag, "onCreateView");
        binding = SettingsNameEmailBinding.inflate(inflater, container, false);
        NestedScrollView view = getBinding().getRoot();
        // Whether the user has an email login decides the header text and the email row here, and
        // the title in onResume.
        showEmail = SignInHelper.INSTANCE.hasEmailLogin(requireContext());

        getBinding().headerText.setText(showEmail ? R.string.name_and_email_description : R.string.name_description);
        // 0 and 8 are View.VISIBLE and View.GONE, so for non-email sign-ins the email group takes
        // no space.
        getBinding().emailGroup.setVisibility(showEmail ? 0 : 8);

        // The click handlers only build the form and hand it off; nothing is saved in this
        // fragment.
        getBinding().editNameButton.setOnClickListener(v->{
            Logger2.i(tag, "editNameButton onClickListener");
            showNameEditor();
        });

        getBinding().editEmailButton.setOnClickListener(v->{
            Logger2.i(tag, "editEmailButton onClickListener");
            showEmailEditor();
        });

        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Don't hold onto the binding or else we'll leak views!
        binding = null;
    }


    @Override
    public void onResume() {
        Logger2.i(tag, "onResume");
        super.onResume();

        // Uses the same two strings that SettingsFragment gives this screen's entry, so the title
        // matches the item the user tapped.
        requireActivity().setTitle(showEmail ? R.string.edit_profile_name_email : R.string.edit_profile_name);
    }

    @Override
    public void onStart() {
        Logger2.i(tag, "onStart");
        super.onStart();
        // Reloading on every start makes the labels show the stored values whenever the user comes
        // back to this screen.
        this.updateFields();
    }

}
