/*
 * Shows a Material alert dialog built from the progress dialog layout, used here as a fixed error
 * notice. The title and message say that video editing failed because of low memory, and the
 * progress bar is hidden. The OK button dismisses the fragment.
 */
package app.core2;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.cytevo.android.sauce.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import core.LayoutIds;

public class ProgressDialogFragment extends DialogFragment
{
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Activity activity = getActivity();

		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);

		View inflate = getActivity().getLayoutInflater().inflate(LayoutIds.progress_dialog, null);

		TextView tvTitle = inflate.findViewById(R.id.progress_title);
		ProgressBar progressBar = inflate.findViewById(R.id.progress_indicator);
		TextView tvMessage = inflate.findViewById(R.id.progress_message);

		tvTitle.setText(getString(R.string.video_editing_failed));
		tvMessage.setText(getString(R.string.video_editing_failed_low_memory));

		// The hide step is skipped when the inflated layout has no view with the progress
		// indicator id.
		if (progressBar != null)
		{
			progressBar.setVisibility(View.GONE);
		}

		builder
			.setView(inflate)
			.setPositiveButton(getString(R.string.ok), (dialog, which) -> onDialogButtonClick(dialog, which));

		return builder.create();
	}

	private void onDialogButtonClick(DialogInterface dialog, int which)
	{
		// Dismissing through the fragment rather than the dialog removes the fragment together
		// with its dialog.
		dismiss();
	}
}
