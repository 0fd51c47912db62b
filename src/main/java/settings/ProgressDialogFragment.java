package settings;

import android.annotation.SuppressLint;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.cytevo.android.sauce.R;

/**
 * A dialog to indicate non-specific progress. For example, used when logging out and deleting
 * account.
 */
public class ProgressDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The dialog holds only the dialog_progress layout; no title or buttons are set here.
		// getActivity is used unchecked, so this assumes the fragment is attached.
		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity());
		// Get the layout inflater
		@SuppressLint("InflateParams") // The dialog supplies the parent for its content view
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_progress, null);
		builder.setView(view);
		return builder.create();
	}
}
