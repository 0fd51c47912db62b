/*
 * Shows a one-button information dialog. The title, message and button text are string resource
 * ids passed to newInstance, stored in the fragment arguments, and read back in onCreate before
 * onCreateDialog builds the view.
 */
package app.campaign.api;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.cytevo.android.sauce.R;

public class InfoDialogFragment extends DialogFragment {

  /**
   * These ids stay 0 unless the arguments bundle supplied them, so instances should come from
   * newInstance.
   */
  private int titleRes;
  private int messageRes;
  private int confirmRes;

  public InfoDialogFragment() {
  }

  private void onConfirmClick(DialogInterface dialog, int which) {
    dismiss();
  }

  // ========================================================================
  // Lifecycle
  // ========================================================================

  public static InfoDialogFragment newInstance(int titleRes, int messageRes, int confirmRes) {
    InfoDialogFragment fragment = new InfoDialogFragment();

    // The ids go in the arguments rather than straight into fields so the framework can hand them
    // back when it recreates the fragment.
    Bundle args = new Bundle();
    args.putInt("title", titleRes);
    args.putInt("message", messageRes);
    args.putInt("confirm", confirmRes);
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());

    // The layout is inflated with no parent because the builder attaches it through setView.
    View dialogLayout = getActivity()
        .getLayoutInflater()
        .inflate(R.layout.info_dialog, null);
    TextView titleView = dialogLayout.findViewById(R.id.info_dialog_title);
    TextView messageView = dialogLayout.findViewById(R.id.info_dialog_message);
    titleView.setText(titleRes);
    messageView.setText(messageRes);

    // Hide the progress spinner
    dialogLayout.findViewById(R.id.info_dialog_progress).setVisibility(View.GONE);

    builder
        .setView(dialogLayout);

    // The confirm button only dismisses the dialog; no result is passed back.
    builder
        .setPositiveButton(confirmRes, (dialog, which) -> onConfirmClick(dialog, which));

    return builder.create();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle args = getArguments();
    if (args != null) {
      titleRes = args.getInt("title");
      messageRes = args.getInt("message");
      confirmRes = args.getInt("confirm");
    }
  }

}
