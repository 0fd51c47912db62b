/*
 * Shows a preference dialog that collects a free-text description and sends a crash report with
 * it. onBindDialogView wires the layout's own cancel and accept buttons. Pressing accept puts the
 * accept button into its busy state and starts a CrashReportTask, with this dialog as its
 * listener. When the task reports back through onCrashReportResult, showCompletion clears the busy
 * state, presents a success or failure message on the fragment and dismisses the dialog. The stock
 * positive and negative buttons are removed, so only the layout's buttons act.
 */
package settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.cytevo.android.api.crash.CrashReportListener;
import com.cytevo.android.api.crash.CrashReportTask;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.view.ProgressButton;

import feedback.InfoPresenter;
import feedback.Message2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import logging.Logger2;

public final class SendCrashLogPreferenceDialog extends PreferenceDialogFragmentCompat implements CrashReportListener {
	/**
	 * Shared Factory instance, the entry point for creating the dialog bound to a preference key.
	 */
	public static final SendCrashLogPreferenceDialog.Factory factory = new SendCrashLogPreferenceDialog.Factory((DefaultConstructorMarker)null);
	private final String tag = "SendCrashLogPreferenceDialogFragment";
	/**
	 * Both views are set in onBindDialogView; reading either one earlier throws through the
	 * uninitialized-property check.
	 */
	private TextInputLayout textInputLayout;
	private ProgressButton acceptButton;

	@Override
	protected void onBindDialogView(View view) {
		Intrinsics.checkNotNullParameter(view, "view");
		Logger2.i(this.tag, "onBindDialogView");
		View textInputView = view.findViewById(R.id.text_input_layout);
		Intrinsics.checkNotNullExpressionValue(textInputView, "view.findViewById(R.id.text_input_layout)");
		this.textInputLayout = (TextInputLayout)textInputView;
		View cancelView = view.findViewById(R.id.cancel_button);
		Intrinsics.checkNotNullExpressionValue(cancelView, "view.findViewById(R.id.cancel_button)");
		((MaterialButton)cancelView).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View it) {
				// Cancel only dismisses the dialog; no report task is started.
				SendCrashLogPreferenceDialog.this.dismiss();
			}
		});
		View acceptView = view.findViewById(R.id.accept_button);
		Intrinsics.checkNotNullExpressionValue(acceptView, "view.findViewById(R.id.accept_button)");
		this.acceptButton = (ProgressButton)acceptView;
		ProgressButton button = this.acceptButton;
		if(button == null) {
			Intrinsics.throwUninitializedPropertyAccessException("acceptButton");
			button = null;
		}

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View it) {
				Logger2.i(SendCrashLogPreferenceDialog.this.tag, "acceptButton: onClick");
				ProgressButton busyButton = SendCrashLogPreferenceDialog.this.acceptButton;
				if(busyButton == null) {
					Intrinsics.throwUninitializedPropertyAccessException("acceptButton");
					busyButton = null;
				}

				// Busy is set before the task starts and cleared only in showCompletion, so the
				// button stays busy until the task reports its result.
				busyButton.setBusy(true);
				Context context = SendCrashLogPreferenceDialog.this.requireContext();
				TextInputLayout layout = SendCrashLogPreferenceDialog.this.textInputLayout;
				if(layout == null) {
					Intrinsics.throwUninitializedPropertyAccessException("textInputLayout");
					layout = null;
				}

				EditText editText = layout.getEditText();
				// String.valueOf turns a missing EditText into the text "null" instead of
				// throwing; an empty field gives an empty string.
				String description = String.valueOf(editText != null ? editText.getText() : null);
				(new CrashReportTask(context, description, SendCrashLogPreferenceDialog.this)).execute(new Void[0]);
			}
		});
		TextInputLayout layout = this.textInputLayout;
		if(layout == null) {
			Intrinsics.throwUninitializedPropertyAccessException("textInputLayout");
			layout = null;
		}

		// Focus moves to the description field before the base class binds the view.
		layout.requestFocus();
		super.onBindDialogView(view);
	}

	@Override
	public void onDialogClosed(boolean positiveResult) {
		// Only logs; the report is sent from the accept button, not from the dialog result, so
		// positiveResult plays no part.
		Logger2.i(this.tag, "onDialogClosed");
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		Intrinsics.checkNotNullParameter(builder, "builder");
		Logger2.i(this.tag, "onPrepareDialogBuilder");
		// Clearing both stock buttons leaves the layout's own cancel and accept buttons as the
		// only actions.
		builder.setPositiveButton(null, null);
		builder.setNegativeButton(null, null);
		super.onPrepareDialogBuilder(builder);
	}

	@Override
	public void onCrashReportResult(Boolean success) {
		// The boxed result is unboxed for showCompletion, so it must be non-null.
		this.showCompletion(success);
	}

	public void showCompletion(boolean success) {
		Logger2.i(this.tag, "onCompletion: success=" + success);
		ProgressButton button = this.acceptButton;
		if(button == null) {
			Intrinsics.throwUninitializedPropertyAccessException("acceptButton");
			button = null;
		}

		button.setBusy(false);
		if(success) {
			// Both messages are presented on this fragment before it is dismissed: success uses
			// the prominent info level, and failure uses the acknowledge level.
			InfoPresenter.presentForFragmentById$default(this, R.string.application_crash_report_sent, Message2.MessageLevel.INFO_PROMINENT, null, null, 24, null);
		} else {
			InfoPresenter.presentForFragmentById$default(this, R.string.failed_to_sent_application_crash_report, Message2.MessageLevel.ACKNOWLEDGE, null, null, 24, null);
		}

		// Dismisses in both cases, so after a failed send the user must reopen the dialog to try
		// again.
		this.dismiss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Intrinsics.checkNotNullParameter(inflater, "inflater");
		Logger2.i(this.tag, "onCreateView");
		// Inflates the preference's own dialog layout, which must contain text_input_layout,
		// cancel_button and accept_button for onBindDialogView to find them.
		return inflater.inflate(this.getPreference().getDialogLayoutResource(), container, false);
	}

	public static final class Factory {
		private Factory() {
		}

		public final SendCrashLogPreferenceDialog newInstance(String key) {
			Intrinsics.checkNotNullParameter(key, "key");
			Bundle fragmentArgs = new Bundle(1);
			// The argument name "key" is the one PreferenceDialogFragmentCompat reads to find its
			// preference, which getPreference in onCreateView depends on.
			fragmentArgs.putString("key", key);
			SendCrashLogPreferenceDialog fragment = new SendCrashLogPreferenceDialog();
			fragment.setArguments(fragmentArgs);
			return fragment;
		}

		public Factory(DefaultConstructorMarker constructorMarker) {
			this();
		}
	}
}
