/*
 * Shows a dialog saying how much storage is needed, with a button that opens storage settings. The
 * Factory puts the required-space text into the fragment's arguments, onCreate reads it back and
 * records an analytics event, and onCreateDialog formats it into the message.
 */
package app.player.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import analytics2.Analytics;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public final class SpaceRequiredDialogFragment extends DialogFragment {

    public static final Factory FACTORY = new Factory();
    /**
     * Starts empty and is reset from the arguments in onCreate, which never leaves it null.
     */
    private String spaceRequired = "";

    /**
     * Tries the manage-storage screen on API 25 and up, then internal storage settings, then
     * general settings, keeping the first intent that resolves to an activity; the last fallback
     * is started without a check. NewApi is suppressed because the version check guards the newer
     * constant.
     */
    @SuppressLint("NewApi")
    private void launchStorageSettings() {
        PackageManager pm = requireActivity().getPackageManager();
        Intent i = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            i = new Intent(StorageManager.ACTION_MANAGE_STORAGE);
        }
        if (null == i || i.resolveActivity(pm) == null) {
            i = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
        }
        if (i.resolveActivity(pm) == null) {
            i = new Intent(Settings.ACTION_SETTINGS);
        }
        startActivityForResult(i, 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity());

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        @SuppressLint("InflateParams") View view = requireActivity()
                .getLayoutInflater()
                .inflate(LayoutIds.info_dialog, null);

        TextView title = view.findViewById(EditorIds.info_dialog_title);
        ProgressBar progress = view.findViewById(EditorIds.info_dialog_progress);
        TextView message = view.findViewById(EditorIds.info_dialog_message);

        title.setText(getString(EditorStrings.space_required_title));
        message.setText(getString(EditorStrings.space_required_message, spaceRequired));
        progress.setVisibility(View.GONE);

        builder.setView(view)
                .setNegativeButton(getString(EditorStrings.open_storage_settings)
                        , (dialog, which) -> {
                            launchStorageSettings();
                            dismiss();
                        })
                .setPositiveButton(getString(EditorStrings.dialog_ok)
                        , (dialog, which) -> dismiss());

        AlertDialog ad = builder.create();

        return ad;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // A missing bundle gives an empty string; a bundle without the key yields null, which the
        // next line also turns into an empty string.
        spaceRequired = null != args ? args.getString("space_required") : "";
        if (null == spaceRequired) spaceRequired = "";
        // Logged on every onCreate, including when the fragment is recreated, with a null label.
        Analytics
                .Companion
                .getInstance(getContext())
                .trackWithLabel(
                        getString(EditorStrings.ga_category_editing),
                        getString(EditorStrings.ga_action_space_required_dialog),
                        null
                );
    }

    /**
     * The private constructor leaves FACTORY as the only instance.
     */
    public static final class Factory {

        private Factory() {
        }

        public SpaceRequiredDialogFragment newInstance(String msg) {
            SpaceRequiredDialogFragment fragment = new SpaceRequiredDialogFragment();
            Bundle args = new Bundle();
            // Stored under the key onCreate reads, so the value comes back from the arguments when
            // the fragment is recreated.
            args.putString("space_required", msg);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
