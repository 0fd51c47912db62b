package app.core2;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import v5.b_2;

public class ProgressDialogFragment extends DialogFragment
{
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Activity activity = getActivity();

		b_2 builder = new b_2(activity);

		// Inflated with no parent because the dialog supplies its own container.
		View inflate = getActivity().getLayoutInflater().inflate(LayoutIds.progressDialog, null);

		TextView tvTitle = inflate.findViewById(SelectedOceRepositoryEntity.tvTitle);
		ProgressBar progressBar = inflate.findViewById(SelectedOceRepositoryEntity.progressBar);
		TextView tvMessage = inflate.findViewById(SelectedOceRepositoryEntity.tvMessage);

		tvTitle.setText(getString(CreateEditShotFragment.dialogTitle));
		tvMessage.setText(getString(CreateEditShotFragment.dialogMessage));

		// The progress bar is hidden, so the dialog shows only the title, message and one button.
		if (progressBar != null)
		{
			progressBar.setVisibility(View.GONE);
		}

		builder
			.setView(inflate)
			.l(getString(CreateEditShotFragment.dialogButton), (dialog, which) -> onDialogButtonClick(dialog, which));

		return builder.create();
	}

	/**
	 * The which argument is ignored; any click is handled the same way.
	 */
	private void onDialogButtonClick(DialogInterface dialog, int which)
	{
		y2();
	}
}
