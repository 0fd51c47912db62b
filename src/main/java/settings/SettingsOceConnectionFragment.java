/*
 * Lets the user view, add, edit, refresh and remove a service URL held in OceConnectionViewModel,
 * which is scoped to the host activity through the two producer classes. The fragment observes the
 * view model's connection state, error and busy LiveData. It turns each change into button labels,
 * an error message, a busy indicator or a reconnect prompt. Editing goes through a one-field
 * FormSpec handed to the host activity, which must implement FormSpec.SubmitListener. When the
 * form reports a change, the URL is reloaded from AppPreferences into the view model, and the same
 * reload runs on every resume.
 */
package settings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentViewModelLazyKt;

import com.cytevo.android.sauce.R;

import analytics2.Analytics;
import app.binding.SettingsOceConnectionBinding;
import app.form.FormData;
import app.form.FormField;
import app.form.FormSpec;
import app.form.OceConnectionFormPersister;
import app.form.TextFormField;
import app.form.UrlFieldValidator;
import app.prefs.AppPreferences;
import feedback.InfoPresenter;
import feedback.Message2;
import feedback.MessageDialog;
import kotlin.Lazy;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import logging.Logger2;
import settings.OceConnectionViewModel.ConnectionState;
import kotlin.collections.CollectionsKt;

public final class SettingsOceConnectionFragment extends Fragment {
	/**
	 * Shared Factory instance used to create the fragment with its SKIP_SUMMARY argument.
	 */
	public static final Factory factory = new Factory(null);
	/**
	 * Non-null only between onCreateView and onDestroyView; getBinding throws outside that window.
	 */
	private SettingsOceConnectionBinding binding;
	/**
	 * Stops a second reconnect dialog from opening while one is showing; it is cleared when the
	 * user presses any button in that dialog.
	 */
	private boolean reconnectPrompted;
	/**
	 * Built in the constructor but resolved on the first getViewModel call, which needs the
	 * fragment attached because the store and factory come from requireActivity.
	 */
	private final Lazy viewModel;
	private final String tag = "SettingsOCEConnectionFragment";
	/**
	 * The host activity, cast in onAttach; openConnectionForm throws if it runs before that.
	 */
	private FormSpec.SubmitListener formLauncher;
	/**
	 * Handed to the form spec; on a change it recomputes the state from preferences instead of
	 * reading the form data.
	 */
	private final FormSpec.ValueChangeListener formListener = new FormSpec.ValueChangeListener() {
		@Override
		public void onChange(FormData data) {
			Intrinsics.checkNotNullParameter(data, "data");
			Logger2.i(tag, "onFormDataSaved");
			refreshConnectionState();
		}
	};

	public SettingsOceConnectionFragment() {
		super();
		this.viewModel = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(OceConnectionViewModel.class), new ActivityViewModelStoreProducer(this), new ActivityViewModelFactoryProducer(this));
	}

	private final OceConnectionViewModel getViewModel() {
		return (OceConnectionViewModel) this.viewModel.getValue();
	}

	private final SettingsOceConnectionBinding getBinding() {
		SettingsOceConnectionBinding currentBinding = this.binding;
		Intrinsics.checkNotNull(currentBinding);
		return currentBinding;
	}

	private void handleStateChange(final OceConnectionViewModel.ConnectionState state) {
		// Throws if the LiveData delivers a null state, so handleOceState always receives a value.
		Intrinsics.checkNotNullExpressionValue(state, "state");
		this.handleOceState(state);
	}

	private final void handleError(final Message2 error) {
		// A null value means there is no error to show, so it is skipped.
		if (error != null) {
			this.showError(error);
		}
	}

	private final void handleBusy(final Boolean busy) {
		Intrinsics.checkNotNullExpressionValue(busy, "busy");
		this.showBusy(busy);
	}

	private final void onAddEditClick(View view) {
		Logger2.i(this.tag, "addEditButton onClickListener");
		this.openConnectionForm();
	}

	private final void onDisconnectClick(View view) {
		Logger2.i(this.tag, "disconnectButton onClickListener");
		this.disconnect();
	}

	private final void onRefreshClick() {
		this.refresh();
	}

	private final void openConnectionForm() {
		Logger2.i(this.tag, "editConnectionSettings");
		String urlLabel = this.getString(R.string.oce_service_url_label);
		Intrinsics.checkNotNullExpressionValue(urlLabel, "getString(R.string.oce_service_url_label)");
		Uri serviceUrl = (Uri) this.getViewModel().getServiceUrl().getValue();
		String url = serviceUrl != null ? serviceUrl.toString() : null;
		// A missing URL becomes an empty string, so the field starts blank.
		String url2 = url == null ? "" : url;
		Context context = this.requireContext();
		Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
		UrlFieldValidator urlValidator = new UrlFieldValidator(context, false, 2, null);
		TextFormField urlField = new TextFormField(9, urlLabel, url2, urlValidator, null, 0, false, null);
		FormData formData = new FormData();
		formData.addAll(CollectionsKt.arrayListOf(new FormField[]{urlField}));
		String title = this.getString(R.string.oce_connection);
		String helperText = this.getString(R.string.add_oce_service_url_helper);
		String successMessage = this.getString(R.string.oce_connection_success);
		Context formContext = this.requireContext();
		Intrinsics.checkNotNullExpressionValue(formContext, "requireContext()");
		FragmentManager parentFragmentManager = this.getParentFragmentManager();
		Intrinsics.checkNotNullExpressionValue(parentFragmentManager, "parentFragmentManager");
		OceConnectionFormPersister formPersister = new OceConnectionFormPersister(formContext, parentFragmentManager);
		// Passing formListener lets the form call back into this fragment after a change, which
		// then refreshes the connection state.
		FormSpec.ValueChangeListener listener = this.formListener;
		Intrinsics.checkNotNullExpressionValue(title, "getString(R.string.oce_connection)");
		FormSpec formSpec = new FormSpec(title, formData, 1, helperText, null, successMessage, null, formPersister, listener, 80, null);
		FormSpec.SubmitListener launcher = this.formLauncher;
		if(launcher == null) {
			Intrinsics.throwUninitializedPropertyAccessException("formLauncher");
			launcher = null;
		}

		// The host activity decides how to show the form; this fragment only builds its spec.
		launcher.onSubmit(formSpec);
	}

	private final void disconnect() {
		Logger2.i(this.tag, "onDisconnect");
		Analytics analytics = Analytics.Companion.getInstance(this.getContext());
		String category = this.getString(R.string.ga_category_player);
		Intrinsics.checkNotNullExpressionValue(category, "getString(R.string.ga_category_player)");
		String action = this.getString(R.string.ga_activity_oce_connection_removed);
		Intrinsics.checkNotNullExpressionValue(action, "getString(R.string.ga_ac…y_oce_connection_removed)");
		// The analytics event is recorded with a null label before the view model is asked to
		// disconnect.
		analytics.trackWithLabel(category, action, null);
		this.getViewModel().disconnect();
	}

	private final void showBusy(boolean busy) {
		Logger2.i(this.tag, "onModelBusy: busy = " + busy);
		this.getBinding().disconnectButton.setBusy(busy);
		// The pull-to-refresh indicator stops only when busy turns false, so a refresh started by
		// a swipe keeps showing until the work ends.
		if(!busy) {
			this.getBinding().swipeRefreshLayout.setRefreshing(false);
		}

	}

	private final void showError(Message2 error) {
		Logger2.i(this.tag, "onModelError: error = " + error);
		this.showErrorDialog(error);
		// Clearing the error after showing it keeps a fragment that observes again, for example
		// after recreation, from receiving the same error as the LiveData's last value.
		this.getViewModel().clearError();
	}

	private final void updateFields(View view) {
		Logger2.i(this.tag, "updateFields");
		// These checks let state callbacks that arrive while no view exists, or while the fragment
		// is detached, do nothing instead of failing in getBinding.
		if (view != null) {
			if (this.isAdded()) {
				Uri url = (Uri) this.getViewModel().getServiceUrl().getValue();
				Button addEditButton = this.getBinding().addEditButton;
				ConnectionState state = (ConnectionState) this.getViewModel().getConnectionState().getValue();
				if (state == null) {
					addEditButton.setText(this.getString(R.string.blank));
				} else {
					// Example: CONNECTED labels the button with the edit string, TOKEN_EXPIRED
					// with reconnect and NOT_CONFIGURED with add; a null or any other state leaves
					// it blank.
					switch (state) {
						case CONNECTED:
							addEditButton.setText(this.getString(R.string.edit));
							break;
						case TOKEN_EXPIRED:
							addEditButton.setText(this.getString(R.string.reconnect));
							break;
						case NOT_CONFIGURED:
							addEditButton.setText(this.getString(R.string.add));
							break;
						default:
							addEditButton.setText(this.getString(R.string.blank));
					}
				}

				if (url != null) {
					this.getBinding().serviceUrlLabel.setText(url.toString());
					this.getBinding().disconnectButton.setVisibility(View.VISIBLE);
				} else {
					this.getBinding().serviceUrlLabel.setText(this.getString(R.string.your_service_url));
					this.getBinding().disconnectButton.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	private final void handleOceState(ConnectionState state) {
		Logger2.i(this.tag, "onOceStateChanged: state = " + state);
		this.updateFields(this.getView());
		// The flag is set before show, so another TOKEN_EXPIRED update while the dialog is open
		// does not stack a second one.
		if (state == ConnectionState.TOKEN_EXPIRED && !this.reconnectPrompted) {
			Context context = this.requireContext();
			Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
			int titleRes = R.string.oce_connection_expired_title;
			int messageRes = R.string.oce_connection_expired_message;
			Integer reconnectLabel = R.string.reconnect;
			Integer cancelLabel = R.string.cancel;
			MessageDialog dialog = new MessageDialog(context, titleRes, messageRes, null, reconnectLabel, cancelLabel, false, 72, null);
			this.reconnectPrompted = true;
			// Any button clears the flag; positive opens the form to reconnect, and negative
			// finishes the host activity, leaving this screen.
			dialog.show(btn -> {
				reconnectPrompted = false;
				if (btn == DialogInterface.BUTTON_POSITIVE) {
					openConnectionForm();
				}

				if (btn == DialogInterface.BUTTON_NEGATIVE) {
					Activity activity = getActivity();
					if (activity != null) {
						activity.finish();
					}
				}
			});
		}

	}

	private final void showErrorDialog(Message2 error) {
		if (this.isAdded()) {
			// Presents only while the fragment is added to its activity.
			InfoPresenter.presentMessageForFragment$default(this, error, null, 4, null);
		}

	}

	private final void refresh() {
		Logger2.i(this.tag, "onRefresh");
		this.getViewModel().fetchConnection();
	}

	private final void refreshConnectionState() {
		Context context = this.requireContext();
		Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
		AppPreferences prefs = new AppPreferences(context);
		// The state comes from the stored URL alone: no URL gives NOT_CONFIGURED and any URL gives
		// CONNECTED, so this path never yields TOKEN_EXPIRED.
		ConnectionState state = prefs.getOceServiceUrl() == null ? ConnectionState.NOT_CONFIGURED : ConnectionState.CONNECTED;
		this.getViewModel().setOceServiceUrl(prefs.getOceServiceUrl(), state);
	}

	@Override
	public void onAttach(Context context) {
		Intrinsics.checkNotNullParameter(context, "context");
		Logger2.i(this.tag, "onAttach");
		super.onAttach(context);

		try {
			// The host must implement FormSpec.SubmitListener; a failed cast is rethrown as
			// ClassCastException with a message naming the context.
			this.formLauncher = (FormSpec.SubmitListener)context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context + " must implement SettingsFragment.FormSelectedListener");
		}

		// Saves the activity's current title in the view model; onResume writes it back as the
		// title whenever it is non-null.
		this.getViewModel().setErrorMessage(this.requireActivity().getTitle());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = this.getArguments();
		// Arguments are applied only on first creation; after a restore, the pending flag already
		// held in the activity-scoped view model is left as it was.
		if (args != null && savedInstanceState == null) {
			this.getViewModel().setTokenRefreshPending(args.getBoolean("SKIP_SUMMARY"));
		}

		Logger2.i(this.tag, "onCreate: skipSummary = " + this.getViewModel().getTokenRefreshPending());
		// The observers use the fragment rather than its view as lifecycle owner, so they stay
		// registered across view recreation and can fire while no view exists, a case updateFields
		// checks for.
		this.getViewModel().getConnectionState().observe(this, state -> handleStateChange(state));
		this.getViewModel().getError().observe(this, error -> handleError(error));
		this.getViewModel().getBusy().observe(this, busy -> handleBusy(busy));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Intrinsics.checkNotNullParameter(inflater, "inflater");
		Logger2.i(this.tag, "onCreateView");
		this.binding = SettingsOceConnectionBinding.inflate(inflater, container, false);
		View root = (View)this.getBinding().getRoot();
		Intrinsics.checkNotNullExpressionValue(root, "binding.root");
		this.getBinding().addEditButton.setOnClickListener(view -> onAddEditClick(view));
		this.getBinding().disconnectButton.setOnClickListener(view -> onDisconnectClick(view));
		this.getBinding().swipeRefreshLayout.setOnRefreshListener(() -> onRefreshClick());
		// Fills the labels from the current view model values right away, since the observers may
		// have fired before the view existed.
		this.updateFields(root);
		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// After this, getBinding throws until the next onCreateView.
		this.binding = null;
	}

	@Override
	public void onResume() {
		Logger2.i(this.tag, "onResume");
		super.onResume();
		if (getViewModel().getErrorMessage() != null) {
			this.requireActivity().setTitle(this.getViewModel().getErrorMessage());
		}

		// The connection state is recomputed from preferences on every resume.
		this.refreshConnectionState();
		if (this.getViewModel().getTokenRefreshPending()) {
			this.openConnectionForm();
			// Cleared after the form opens, so it opens only once and not on every later resume.
			this.getViewModel().setTokenRefreshPending(false);
		}

	}

	public static final class Factory {
		private Factory() {
		}

		/**
		 * skipSummary is stored under SKIP_SUMMARY and becomes the view model's
		 * token-refresh-pending flag in onCreate; true makes the first onResume open the
		 * connection form.
		 */
		public final SettingsOceConnectionFragment newInstance(boolean skipSummary) {
			SettingsOceConnectionFragment fragment = new SettingsOceConnectionFragment();
			Bundle args = new Bundle();
			args.putBoolean("SKIP_SUMMARY", skipSummary);
			fragment.setArguments(args);
			return fragment;
		}

		public Factory(DefaultConstructorMarker constructorMarker) {
			this();
		}
	}
}
