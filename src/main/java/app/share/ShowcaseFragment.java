/*
 * Screen for setting up a share link for a set of media: its title, description, password, expiry
 * date and download permission, all held in an activity-scoped ShowcaseViewModel. Data runs one
 * way out of the view model: each LiveData is observed in onViewCreated, and its observer
 * refreshes the matching view. Taps on a row open a one-field editor through the host's
 * FormSpec.SubmitListener, or open the expiry dialog, and the results are written back into the
 * LiveData. The share button belongs to the host activity; a tap asks the view model to share, and
 * when a share URI appears it is sent out through a send intent.
 */
package app.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentViewModelLazyKt;

import app.binding.ShowcaseBinding;
import app.form.FormData;
import app.form.FormField;
import app.form.FormSpec;
import app.form.LengthFieldValidator;
import app.form.TextFormField;
import logging.Logger2;

import com.google.android.material.button.MaterialButton;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.util.MediaIdentifier;

import java.util.Calendar;
import java.util.List;

import kotlin.Lazy;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public final class ShowcaseFragment extends Fragment implements ExpiryDateDialogFragment.ExpiryDateListener {

    public static final Companion Companion = new Companion(null);
    private final String TAG = "ShowcaseFragment";

    /**
     * The ViewModelStore and factory both come from the activity, so every fragment of that
     * activity gets the same instance, and it outlives this fragment's recreation. It is created
     * on the first getViewModel call.
     */
    private final Lazy viewModel = FragmentViewModelLazyKt.createViewModelLazy(
            this,
            Reflection.getOrCreateKotlinClass(ShowcaseViewModel.class),
            new ActivityStoreProvider(this),
            new ActivityFactoryProvider(this)
    );

    /**
     * Non-null only between onCreateView and onDestroyView; getBinding fails outside that window.
     */
    private ShowcaseBinding binding;
    /**
     * The host context, cast in onAttach; the edit methods throw
     * UninitializedPropertyAccessException if they run before that.
     */
    private FormSpec.SubmitListener formLauncher;
    /**
     * The button lives in the activity's layout, not this fragment's, so it stays null when the
     * activity has no view with that id; onResume and onPause then skip it.
     */
    private MaterialButton shareButton;

    /**
     * Runs from onAttach. The activity's own button gets its label changed to "share" and its
     * click routed to this fragment's submitShare.
     */
    private final void setupShareButton() {
        Activity activity = getActivity();
        MaterialButton materialButton = null;
        if (activity != null) {
            materialButton = (MaterialButton) activity.findViewById(R.id.activity_positive_action_button);
        }
        shareButton = materialButton;
        if (materialButton != null) {
            materialButton.setText(R.string.share);
            materialButton.setOnClickListener(view -> handleShareClick(this, view));
        }
    }


    private static final void handleShareClick(ShowcaseFragment this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.submitShare();
    }

    /**
     * Throws if called while no view exists, for example from a callback arriving after
     * onDestroyView.
     */
    private final ShowcaseBinding getBinding() {
        ShowcaseBinding current = binding;
        Intrinsics.checkNotNull(current);
        return current;
    }

    private final ShowcaseViewModel getViewModel() {
        return (ShowcaseViewModel)viewModel.getValue();
    }

    /**
     * Copies the LiveData value into the switch, treating null as false. The inequality check
     * stops a feedback loop. Suppose the LiveData is true and the switch is off: setChecked(true)
     * fires the change listener, onAllowDownloadTapped writes true back, and the observer runs
     * again. This time both are true, so nothing more happens.
     */
    private final void updateAllowDownload() {
        Logger2.info(TAG, "onAllowDownloadChanged");
        boolean isChecked = getBinding().allowDownloadSwitch.isChecked();
        boolean isEnabled = Intrinsics.areEqual (getViewModel().getAllowDownloadData().getValue(), Boolean.TRUE);
        if (isChecked != isEnabled) {
            getBinding().allowDownloadSwitch.setChecked(isEnabled);
        }
    }

    /**
     * Also runs when updateAllowDownload calls setChecked, because OnCheckedChangeListener fires
     * for programmatic changes as well as taps.
     */
    private final void onAllowDownloadTapped() {
        Logger2.info(TAG, "onAllowDownloadTapped");
        getViewModel().getAllowDownloadData().setValue(getBinding().allowDownloadSwitch.isChecked());
    }

    /**
     * Tapping the title row and tapping its button both lead to the same editor; the description
     * handlers below follow the same pattern.
     */
    private static final void handleTitleRowClick(ShowcaseFragment this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.editTitle();
    }

    private static final void handleTitleButtonClick(ShowcaseFragment this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.editTitle();
    }

    private static final void handleDescriptionRowClick(ShowcaseFragment this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.editDescription();
    }

    private static final void handleDescriptionButtonClick(ShowcaseFragment this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.editDescription();
    }

    private static final void handlePasswordRowClick(ShowcaseFragment this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.editPassword();
    }

    private static final void handleExpiryRowClick(ShowcaseFragment this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.showExpiryDialog();
    }

    /**
     * The checked flag is ignored; onAllowDownloadTapped reads the switch state itself.
     */
    private static final void handleAllowDownloadToggle(ShowcaseFragment this$0, CompoundButton compoundButton, boolean z10) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.onAllowDownloadTapped();
    }

    /**
     * The button reads "add" when the description is null or empty and "edit" otherwise, so an
     * empty string "" still shows "add".
     */
    private final void updateDescription() {
        Logger2.info(TAG, "onDescriptionChanged");
        getBinding().descriptionText.setText((CharSequence) getViewModel().getDescriptionData().getValue());
        CharSequence description = (CharSequence) getViewModel().getDescriptionData().getValue();
        getBinding().descriptionButton.setText((description == null || description.length() == 0)
                ? getString(R.string.add)
                : getString(R.string.edit)
        );
    }

    /**
     * Builds a one-field form pre-filled with the current description (null becomes "") and hands
     * it to the host. The edited value comes back through onDescriptionEdited, not through a
     * return value.
     */
    private final void editDescription() {
        Logger2.info(TAG, "onDescriptionGroupTapped");
        Context requireContext = requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
        String description = (String) getViewModel().getDescriptionData().getValue();
        // Id 12 is the key onDescriptionEdited uses to find this field again, so both places must
        // change together. The 400 passed to the validator and the 400 given as the last argument
        // describe the same length limit.
        TextFormField descriptionField = new TextFormField(
                12,
                getString(R.string.description),
                description == null ? "" : description,
                new LengthFieldValidator(requireContext, null, 400),
                null,
                0,
                true,
                400);

        FormData formData = new FormData();
        formData.addField(descriptionField);
        formData.setSelectedField(descriptionField);

        String string = getString(R.string.share_description);

        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.share_description)");
        FormSpec formSpec = new FormSpec(
                string,
                formData,
                2,
                null, null, null, null,
                (formData1, persistCallback) -> onDescriptionEdited(this, formData1, persistCallback),
                null, 376, null);

        // formLauncher is only set in onAttach, so reaching here before attach throws instead of
        // submitting.
        FormSpec.SubmitListener submitListener = formLauncher;
        if (submitListener == null) {
            Intrinsics.throwUninitializedPropertyAccessException("formLauncher");
            throw null;
        }

        submitListener.onSubmit(formSpec);

    }

    /**
     * Reads field 12 back from the submitted form. If that field is absent or not a TextFormField,
     * null is stored as the description. The view model then notifies the observer, which redraws
     * the text and the button.
     */
    private static final void onDescriptionEdited(
            ShowcaseFragment this$0,
            FormData formData,
            FormSpec.FormPersister.PersistCallback persistCallback
    ) {
        String string;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(formData, "fields");

        FormField formField = formData.findFieldById(12);
        TextFormField textFormField = formField instanceof TextFormField ? (TextFormField) formField : null;
        if (textFormField != null) {
            string = textFormField.getValue();
        } else {
            string = null;
        }
        Logger2.info(this$0.TAG, "onDescriptionGroupTapped: newValue=" + string);
        this$0.getViewModel().getDescriptionData().setValue(string);
        // Reports success to the form whenever a callback is given; no validation happens at this
        // point.
        if (persistCallback != null) {
            persistCallback.onComplete(true, null);
        }
    }

    /**
     * The shown text comes from the view model's formatted getExpirationText, not straight from
     * the Calendar.
     */
    private final void updateExpiryDate() {
        Logger2.info(TAG, "onExpiryDateChanged");
        getBinding().expiryText.setText(getViewModel().getExpirationText());
    }

    /**
     * The dialog starts from the current expiry, which may be null. Because this fragment is its
     * listener, the choice arrives in onDateSaved or onDateRemoved.
     */
    private final void showExpiryDialog() {
        Logger2.info(TAG, "onExpiryGroupTapped");
        ExpiryDateDialogFragment newInstance = ExpiryDateDialogFragment.Companion.newInstance(
                (Calendar) getViewModel().getExpirationData().getValue()
        );
        newInstance.setOnSelectListener(this);
        newInstance.show(getParentFragmentManager(), "ExpiryDateDialogFragment");
    }

    /**
     * Only the view model's mask is displayed, never the stored password.
     */
    private final void updatePassword() {
        Logger2.info(TAG, "onPasswordChanged");
        getBinding().passwordText.setText(getViewModel().getPasswordMask());
    }

    /**
     * Same form flow as the description editor, but keyed by field id 13 and with no length
     * validator.
     */
    private final void editPassword() {
        Logger2.info(TAG, "onPasswordGroupTapped");
        String password = (String) getViewModel().getPasswordData().getValue();
        TextFormField passwordField = new TextFormField(
                13,
                getString(R.string.password_title),
                password == null ? "" : password,
                null,
                null,
                128,
                false,
                null);

        FormData formData = new FormData();
        formData.addField(passwordField);
        formData.setSelectedField(passwordField);

        String string = getString(R.string.share_password);

        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.share_password)");
        FormSpec formSpec = new FormSpec(
                string,
                formData,
                2,
                null, null, null, null,
                (formData1, persistCallback) -> onPasswordEdited(this, formData1, persistCallback),
                null, 376, null);

        FormSpec.SubmitListener submitListener = formLauncher;
        if (submitListener == null) {
            Intrinsics.throwUninitializedPropertyAccessException("formLauncher");
            throw null;
        }

        submitListener.onSubmit(formSpec);

    }

    /**
     * Reads field 13 back; a missing or non-text field stores null as the password.
     */
    private static final void onPasswordEdited(
            ShowcaseFragment this$0,
            FormData formData,
            FormSpec.FormPersister.PersistCallback persistCallback
    ) {
        String string;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(formData, "fields");

        FormField formField = formData.findFieldById(13);
        TextFormField textFormField = formField instanceof TextFormField ? (TextFormField) formField : null;
        if (textFormField != null) {
            string = textFormField.getValue();
        } else {
            string = null;
        }
        // The password itself is kept out of the log.
        Logger2.info(this$0.TAG, "onPasswordGroupTapped: newValue=" + (string == null ? "null" : "***"));
        this$0.getViewModel().getPasswordData().setValue(string);
        if (persistCallback != null) {
            persistCallback.onComplete(true, null);
        }
    }

    /**
     * Does nothing while the share URI is null. Otherwise it logs the URI, consumes it, and sends
     * its text to another app.
     */
    private final void sharePresentationUrl() {
        Logger2.info(TAG, "onPresentationUrlChanged: " + String.valueOf(getViewModel().getShareUri().getValue()));
        Uri uri = (Uri) getViewModel().getShareUri().getValue();
        if (uri == null) {
            return;
        }

        // The URI is consumed before the intent starts, so only the null check above governs what
        // happens when the observer runs again later.
        getViewModel().clearShareUri();

        // A plain ACTION_SEND with the link as EXTRA_TEXT and a text/plain type, started directly
        // with no chooser wrapper.
        Intent data = new Intent();
        data.setAction(Intent.ACTION_SEND);
        data.putExtra(Intent.EXTRA_TEXT, uri.toString());
        data.setType("text/plain");
        startActivityForResult(data, 1265);
    }

    /**
     * No result is returned here. Any link the view model produces reaches sharePresentationUrl
     * through the getShareUri observer.
     */
    private final void submitShare() {
        Logger2.info(TAG, "onShareButtonTapped");
        getViewModel().shareShowcase();
    }

    /**
     * Same labelling rule as updateDescription: "add" for a null or empty title, "edit" otherwise.
     */
    private final void updateTitle() {
        Logger2.info(TAG, "onTitleChanged");
        getBinding().titleText.setText((CharSequence) getViewModel().getTitleData().getValue());
        CharSequence title = (CharSequence) getViewModel().getTitleData().getValue();
        getBinding().titleButton.setText((title == null || title.length() == 0)
                ? getString(R.string.add)
                : getString(R.string.edit)
        );
    }

    /**
     * One-field title editor keyed by id 11 and limited to 40 characters in both the validator and
     * the field's last argument. The result comes back through onTitleEdited.
     */
    private final void editTitle() {
        Logger2.info(TAG, "onTitleGroupTapped");
        Context requireContext = requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
        String title = (String) getViewModel().getTitleData().getValue();
        TextFormField titleField = new TextFormField(
                11,
                getString(R.string.title),
                title == null ? "" : title,
                new LengthFieldValidator(requireContext, null, 40),
                null,
                0,
                false,
                40);

        FormData formData = new FormData();
        formData.addField(titleField);
        formData.setSelectedField(titleField);

        String string = getString(R.string.share_title);

        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.share_title)");
        FormSpec formSpec = new FormSpec(
                string,
                formData,
                2,
                null, null, null, null,
                (formData1, persistCallback) -> onTitleEdited(this, formData1, persistCallback),
                null, 376, null);

        FormSpec.SubmitListener submitListener = formLauncher;
        if (submitListener == null) {
            Intrinsics.throwUninitializedPropertyAccessException("formLauncher");
            throw null;
        }

        submitListener.onSubmit(formSpec);

    }

    /**
     * Reads field 11 back and stores it as the title, or null if the field is absent. The result
     * is reported as a success.
     */
    private static final void onTitleEdited(
            ShowcaseFragment this$0,
            FormData formData,
            FormSpec.FormPersister.PersistCallback persistCallback
    ) {
        String string;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(formData, "fields");

        FormField formField = formData.findFieldById(11);
        TextFormField textFormField = formField instanceof TextFormField ? (TextFormField) formField : null;
        if (textFormField != null) {
            string = textFormField.getValue();
        } else {
            string = null;
        }
        Logger2.info(this$0.TAG, "onTitleGroupTapped: newValue=" + string);
        this$0.getViewModel().getTitleData().setValue(string);
        if (persistCallback != null) {
            persistCallback.onComplete(true, null);
        }
    }

    /**
     * These observer bridges ignore the delivered value and let the update methods read the
     * LiveData again, so views always show the latest value.
     */
    private static final void onExpiryDateSelected(ShowcaseFragment this$0, Calendar calendar) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.updateExpiryDate();
    }

    private static final void onAllowDownloadUpdated(ShowcaseFragment this$0, Boolean bool) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.updateAllowDownload();
    }

    private static final void onPresentationUrlUpdated(ShowcaseFragment this$0, Uri uri) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.sharePresentationUrl();
    }

    private static final void onTitleUpdated(ShowcaseFragment this$0, String str) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.updateTitle();
    }

    private static final void onDescriptionUpdated(ShowcaseFragment this$0, String str) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.updateDescription();
    }

    private static final void onPasswordUpdated(ShowcaseFragment this$0, String str) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.updatePassword();
    }

    /**
     * Called by ExpiryDateDialogFragment when a date is chosen; the expiry observer then refreshes
     * the text.
     */
    @Override
    public void onDateSaved(Calendar calendar) {
        Intrinsics.checkNotNullParameter(calendar, "date");
        Logger2.info(TAG, "onDateSelected: date=" + calendar);
        getViewModel().getExpirationData().setValue(calendar);
    }

    public ShowcaseFragment() {
    }

    /**
     * The host context has to implement FormSpec.SubmitListener; otherwise attach fails with a
     * ClassCastException. The share button is wired here, on every attach.
     */
    @Override
    public void onAttach(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Logger2.info(TAG, "onAttach");
        super.onAttach(context);

        try {
            formLauncher = (FormSpec.SubmitListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement SettingsFragment.FormSelectedListener");
        }
        setupShareButton();
    }

    /**
     * The view model is created here, before super.onCreate, which works because requireActivity
     * is already valid after attach.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        List<MediaIdentifier> mediaIds = getViewModel().getMediaIds();
        Logger2.info(TAG, "onCreate: #mediaIds=" + ((mediaIds != null) ? Integer.valueOf(mediaIds.size()) : null));
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        Logger2.info(TAG, "onCreateView");
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = ShowcaseBinding.inflate(layoutInflater, viewGroup, false);
        FrameLayout root = getBinding().getRoot();
        Intrinsics.checkNotNullExpressionValue(root, "binding.root");

        // Listeners are set again on each new binding, because every onCreateView call creates
        // fresh views.
        getBinding().titleGroup.setOnClickListener(view -> handleTitleRowClick(this, view));
        getBinding().titleButton.setOnClickListener(view -> handleTitleButtonClick(this, view));
        getBinding().descriptionGroup.setOnClickListener(view -> handleDescriptionRowClick(this, view));
        getBinding().descriptionButton.setOnClickListener(view -> handleDescriptionButtonClick(this, view));
        getBinding().passwordGroup.setOnClickListener(view -> handlePasswordRowClick(this, view));
        getBinding().expiryGroup.setOnClickListener(view -> handleExpiryRowClick(this, view));
        getBinding().allowDownloadSwitch.setOnCheckedChangeListener((button, checked) -> handleAllowDownloadToggle(this, button, checked));
        return root;
    }

    /**
     * Dropping the binding keeps the fragment from holding views after they are gone; later
     * getBinding calls will throw.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    /**
     * The button belongs to the activity, so it is hidden while this screen is not in front.
     */
    @Override
    public void onPause() {
        Logger2.info(TAG, "onPause");
        super.onPause();
        Button shareButton = this.shareButton;
        if (shareButton != null) {
            shareButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the activity's share button again and sets the activity's title each time the screen
     * returns.
     */
    @Override
    public void onResume() {
        Logger2.info(TAG, "onResume");
        super.onResume();
        Button shareButton = this.shareButton;
        if (shareButton != null) {
            shareButton.setVisibility(View.VISIBLE);
        }

        Activity activity = getActivity();
        if (activity != null) {
            activity.setTitle(getString(R.string.create_share_link));
        }
    }

    /**
     * The observers are tied to the view lifecycle, so they stop with the binding. LiveData hands
     * each current value to a new active observer, which fills in every view when the screen first
     * appears.
     */
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        Logger2.info(TAG, "onViewCreated");
        super.onViewCreated(view, bundle);
        getViewModel().getTitleData().observe(getViewLifecycleOwner(), title -> onTitleUpdated(this, title));
        getViewModel().getDescriptionData().observe(getViewLifecycleOwner(), description -> onDescriptionUpdated(this, description));
        getViewModel().getPasswordData().observe(getViewLifecycleOwner(), description -> onPasswordUpdated(this, description));
        getViewModel().getExpirationData().observe(getViewLifecycleOwner(), calendar -> onExpiryDateSelected(this, calendar));
        getViewModel().getAllowDownloadData().observe(getViewLifecycleOwner(), allowDownload -> onAllowDownloadUpdated(this, allowDownload));
        getViewModel().getShareUri().observe(getViewLifecycleOwner(), url -> onPresentationUrlUpdated(this, url));

    }

    /**
     * Clearing the expiry stores null; the observer then redraws the text from getExpirationText.
     */
    @Override
    public void onDateRemoved() {
        Logger2.info(TAG, "onDateRemoved");
        getViewModel().getExpirationData().setValue(null);
    }

    /**
     * create returns a fragment with no arguments; all of its state comes from the activity-scoped
     * view model.
     */
    public static final class Companion {
        private Companion() {
        }

        public final ShowcaseFragment create() {
            return new ShowcaseFragment();
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
