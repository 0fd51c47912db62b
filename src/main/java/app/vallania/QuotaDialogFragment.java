/*
 * Shows a dialog telling the user that uploads to a campaign are disabled. The wording differs for
 * the campaign's creator, for another member, and for when no campaign is known.
 * Companion.newInstance sets the campaign as a parcelable argument, onCreate reads it, and
 * onAttach reads the user id from preferences. onCreateDialog combines both into an HTML message.
 * An optional dismiss listener is forwarded from onDismiss.
 */
package app.vallania;

import android.app.Dialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import logging.Logger2;
import app.prefs.AppPreferences;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.Campaign;
import com.cytevo.android.sauce.campaign.MiniUser;

import java.util.Objects;

public final class QuotaDialogFragment extends DialogFragment {

    private View progressView;
    /**
     * Starts empty until onAttach replaces it with the stored user id.
     */
    private String userId = "";
    /**
     * A plain field, not an argument, so a recreated fragment starts without it and it must be set
     * again.
     */
    private DialogInterface.OnDismissListener dismissListener;
    private Campaign campaign;

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        Logger2.i(QuotaDialogFragment.class.getSimpleName(), "onCreateDialog");
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireContext());

        // Inflated with a null parent because the dialog builder, not a container, hosts the view.
        View rootView = requireActivity().getLayoutInflater().inflate(R.layout.info_dialog, null);
        progressView = rootView.findViewById(R.id.info_dialog_progress);
        TextView titleTextView = rootView.findViewById(R.id.info_dialog_title);
        TextView messageTextView = rootView.findViewById(R.id.info_dialog_message);

        titleTextView.setText(R.string.project_uploads_disabled_title);
        messageTextView.setText(buildMessage(campaign));

        // The progress indicator is hidden but keeps its layout space, since this dialog loads
        // nothing.
        if (progressView != null) {
            progressView.setVisibility(View.INVISIBLE);
        }
        builder.setView(rootView);
        // A null listener means the OK button only closes the dialog.
        builder.setPositiveButton(R.string.ok, null);

        return builder.create();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        Logger2.i(QuotaDialogFragment.class.getSimpleName(), "onAttach");
        userId = new AppPreferences(context).getUsersId();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.i(QuotaDialogFragment.class.getSimpleName(), "onCreate");

        Bundle args = getArguments();
        if (args != null) {
            // Stays null when no arguments were set, which makes buildMessage choose the generic
            // text.
            campaign = args.getParcelable("campaign");
        }
    }

    @Override public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    private boolean isOwner(Campaign campaign) {
        // A missing campaign or creator gives a null id, and Objects.equals then matches only if
        // userId is also null.
        MiniUser creator = campaign != null ? campaign.getCreator() : null;
        String creatorId = creator != null ? creator.getUserId() : null;
        return Objects.equals(creatorId, userId);
    }

    private Spanned buildMessage(Campaign campaign) {
        String htmlMessage;
        if (campaign == null) {
            htmlMessage = getString(R.string.project_uploads_disabled_generic);
        }
        else if (isOwner(campaign)) {
            // The owner and member texts both take the campaign title as their format argument.
            htmlMessage = getString(R.string.project_uploads_disabled_owner, campaign.getTitle());
        }
        else {
            htmlMessage = getString(R.string.project_uploads_disabled_member, campaign.getTitle());
        }
        // The string resources hold HTML, which is parsed in compact mode into styled text.
        return Html.fromHtml(htmlMessage, Html.FROM_HTML_MODE_COMPACT);
    }

    public static final class Companion {
        private Companion() {}

        public QuotaDialogFragment newInstance(Campaign campaign) {
            QuotaDialogFragment fragment = new QuotaDialogFragment();

            Bundle args = new Bundle();
            args.putParcelable("campaign", campaign);
            fragment.setArguments(args);

            return fragment;
        }
    }

    public static final Companion factory = new Companion();
}
