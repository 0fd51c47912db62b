/*
 * Shows a bottom sheet of up to six campaign actions, each button shown or hidden by a flag.
 * Factory.newInstance stores the six flags in the fragment arguments, onCreate copies them into
 * fields, and onCreateView inflates the binding, wires each button to a static handler and applies
 * the visibility. Every handler forwards to the optional OverflowActionListener and then dismisses
 * the sheet, so a tap closes it even with no listener set.
 */
package app.campaign.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Objects;

import app.binding.CampaignActionsBinding;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import logging.Logger2;

public final class CampaignActionsOverflowDialog extends BottomSheetDialogFragment {

    /**
     * Creation entry point; it is what puts the six flags into the arguments Bundle under the keys
     * onCreate reads.
     */
    public static final Factory FACTORY = new Factory();

    private final String tag = "CampaignActionsOverflowDialogFragment";
    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private CampaignActionsBinding binding;

    /**
     * Not kept in the arguments, so an instance re-created by the fragment manager has no listener
     * until setListener is called again.
     */
    private OverflowActionListener listener;
    private boolean showEditProject;
    private boolean showDuplicateProject;
    private boolean showAddFavorite;
    private boolean showRemoveFavorite;
    private boolean showRemoveProject;
    private boolean showDeleteProject;


    /**
     * Throws NullPointerException outside the view's lifetime, for example after onDestroyView.
     */
    private final CampaignActionsBinding requireBinding() {
        CampaignActionsBinding current = this.binding;
        Objects.requireNonNull(current);
        return current;
    }

    /**
     * The listener is read from the dialog at tap time and called before the sheet is dismissed.
     */
    private static final void onEditClick(CampaignActionsOverflowDialog dialog,
                                          View it) {
        CampaignActionsOverflowDialog.OverflowActionListener listener = dialog.listener;
        if (listener != null) {
            listener.onEdit();
        }

        dialog.dismiss();
    }

    private static final void onDuplicateClick(CampaignActionsOverflowDialog dialog,
                                               View it) {
        CampaignActionsOverflowDialog.OverflowActionListener listener = dialog.listener;
        if (listener != null) {
            listener.onDuplicate();
        }

        dialog.dismiss();
    }

    private static final void onAddFavoriteClick(CampaignActionsOverflowDialog dialog,
                                                 View it) {
        CampaignActionsOverflowDialog.OverflowActionListener listener = dialog.listener;
        if (listener != null) {
            listener.onAddFavorite();
        }

        dialog.dismiss();
    }

    private static final void onRemoveFavoriteClick(CampaignActionsOverflowDialog dialog,
                                                    View it) {
        CampaignActionsOverflowDialog.OverflowActionListener listener = dialog.listener;
        if (listener != null) {
            listener.onRemoveFavorite();
        }

        dialog.dismiss();
    }

    /**
     * Bound to the leave button.
     */
    private static final void onRemoveProjectClick(CampaignActionsOverflowDialog dialog,
                                                   View v) {
        CampaignActionsOverflowDialog.OverflowActionListener listener = dialog.listener;
        if (listener != null) {
            listener.onRemoveProject();
        }

        dialog.dismiss();
    }

    private static final void onDeleteClick(CampaignActionsOverflowDialog dialog,
                                            View it) {
        CampaignActionsOverflowDialog.OverflowActionListener listener = dialog.listener;
        if (listener != null) {
            listener.onDelete();
        }

        dialog.dismiss();
    }

    public final void setListener(OverflowActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger2.info(this.tag, "onCreate");
        super.onCreate(savedInstanceState);
        Bundle arguments = this.getArguments();
        // When arguments are missing, the flags stay false and every button is hidden; a missing
        // key likewise reads as false.
        if (arguments != null) {
            this.showEditProject = arguments.getBoolean("show_edit_project");
            this.showDuplicateProject = arguments.getBoolean("show_duplicate_project");
            this.showAddFavorite = arguments.getBoolean("show_add_favorite");
            this.showRemoveFavorite = arguments.getBoolean("show_remove_favorite");
            this.showRemoveProject = arguments.getBoolean("show_remove_project");
            this.showDeleteProject = arguments.getBoolean("show_delete_project");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.info(this.tag, "onCreateView");
        // attachToParent is false because the fragment's container adds the returned root itself.
        this.binding = CampaignActionsBinding.inflate(inflater, container, false);
        LinearLayout root = this.requireBinding().getRoot();
        // Captured by the anonymous listeners so each forwards to its static handler with this
        // dialog.
        CampaignActionsOverflowDialog dialog = this;
        this.requireBinding().editButton.setOnClickListener((android.view.View.OnClickListener)(new android.view.View.OnClickListener() {
            public final void onClick(View it) {
                CampaignActionsOverflowDialog.onEditClick(dialog, it);
            }
        }));
        this.requireBinding().duplicateButton.setOnClickListener((android.view.View.OnClickListener)(new android.view.View.OnClickListener() {
            public final void onClick(View it) {
                CampaignActionsOverflowDialog.onDuplicateClick(dialog, it);
            }
        }));
        this.requireBinding().addFavoriteButton.setOnClickListener((android.view.View.OnClickListener)(new android.view.View.OnClickListener() {
            public final void onClick(View it) {
                CampaignActionsOverflowDialog.onAddFavoriteClick(dialog, it);
            }
        }));
        this.requireBinding().removeFavoriteButton.setOnClickListener((android.view.View.OnClickListener)(new android.view.View.OnClickListener() {
            public final void onClick(View it) {
                CampaignActionsOverflowDialog.onRemoveFavoriteClick(dialog, it);
            }
        }));
        this.requireBinding().leaveButton.setOnClickListener((android.view.View.OnClickListener)(new android.view.View.OnClickListener() {
            public final void onClick(View it) {
                CampaignActionsOverflowDialog.onRemoveProjectClick(dialog, it);
            }
        }));
        this.requireBinding().deleteButton.setOnClickListener((android.view.View.OnClickListener)(new android.view.View.OnClickListener() {
            public final void onClick(View it) {
                CampaignActionsOverflowDialog.onDeleteClick(dialog, it);
            }
        }));
        // 0 and 8 are View.VISIBLE and View.GONE, so hidden buttons take no space.
        this.requireBinding().editButton.setVisibility((int)(this.showEditProject ? 0 : 8));
        this.requireBinding().duplicateButton.setVisibility((int)(this.showDuplicateProject ? 0 : 8));
        this.requireBinding().addFavoriteButton.setVisibility((int)(this.showAddFavorite ? 0 : 8));
        this.requireBinding().removeFavoriteButton.setVisibility((int)(this.showRemoveFavorite ? 0 : 8));
        this.requireBinding().leaveButton.setVisibility((int)(this.showRemoveProject ? 0 : 8));
        this.requireBinding().deleteButton.setVisibility((int)(this.showDeleteProject ? 0 : 8));
        return (View)root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references once the views are gone; requireBinding fails until the next
        // onCreateView.
        this.binding = null;
    }

    public static final class Factory {

        /**
         * Each argument controls one button: edit, duplicate, add favorite, remove favorite, leave
         * (remove project) and delete.
         */
        public final CampaignActionsOverflowDialog newInstance(boolean showEditProject,
                                                               boolean showDuplicateProject,
                                                               boolean showAddFavorite,
                                                               boolean showRemoveFavorite,
                                                               boolean showRemoveProject,
                                                               boolean showDeleteProject) {
            CampaignActionsOverflowDialog dialog = new CampaignActionsOverflowDialog();
            Bundle
                    args = new Bundle();
            args.putBoolean("show_edit_project", showEditProject);
            args.putBoolean("show_duplicate_project", showDuplicateProject);
            args.putBoolean("show_add_favorite", showAddFavorite);
            args.putBoolean("show_remove_favorite", showRemoveFavorite);
            args.putBoolean("show_remove_project", showRemoveProject);
            args.putBoolean("show_delete_project", showDeleteProject);
            // Set before the fragment is attached; onCreate reads them back under the same keys.
            dialog.setArguments(args);
            return dialog;
        }

        /**
         * Private so FACTORY is the only instance.
         */
        private Factory() {
        }
    }

    /**
     * One callback per button; onRemoveProject is fired by the leave button.
     */
    public interface OverflowActionListener {

        void onEdit();

        void onDuplicate();

        void onAddFavorite();

        void onRemoveFavorite();

        void onRemoveProject();

        void onDelete();
    }
}
