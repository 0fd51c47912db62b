/*
 * Shows a bottom sheet listing the actions for one feed card. The shared FACTORY creates the
 * fragment and stores the info text and eleven visibility flags in its argument Bundle. onCreate
 * reads them back into fields, and onCreateView inflates the layout, attaches a click handler to
 * each button and hides every button whose flag is false. Each handler calls the matching
 * ActionsListener method, if a listener has been set, and then dismisses the sheet. The listener
 * is kept in a plain field rather than in the arguments, so callers must call setListener on each
 * instance they show.
 */
package app.feed2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.binding.FeedCardOverflowBottomSheetBinding;

import logging.Logger2;

/**
 * Overflow dialog with the actions available for a feed card
 */
public final class FeedCardActionsDialogFragment extends BottomSheetDialogFragment {
    /**
     * Used only for the log line written in onCreate.
     */
    private final String logTag = "FeedCardActionsOverflowDialogFragment";
    
    /**
     * Shared factory instance. It goes through the marker constructor because the no-argument
     * constructor is private; the marker value is ignored.
     */
    public static final FragmentFactory FACTORY = new FragmentFactory(null);

    /**
     * Non-null only between onCreateView and onDestroyView; handlers and visibility setup depend
     * on it being set.
     */
    private FeedCardOverflowBottomSheetBinding binding;
    
    // Receives the action picked in the dialog
    public interface ActionsListener {
        /**
         * Each method matches exactly one button in the sheet, and the sheet is dismissed right
         * after the call returns.
         */
        void onEdit();
        void onFlagContent();
        void onReEdit();
        void onDownload();
        void onRemove();
        void onAddToCampaign();
        void onPin();
        void onUnpin();
        void onViewLikes();
        void onGoToCampaign();
        void onDelete();
    }
    
    /**
     * Not saved in the arguments, so a fragment the framework recreates has a null listener until
     * setListener is called again; taps then only dismiss.
     */
    private ActionsListener listener;
    /**
     * These fields keep their defaults (null and false) when no arguments were supplied, which
     * hides the info text and every button.
     */
    private String infoText;
    private boolean showReEdit;
    private boolean showDownload;
    private boolean showAddToCampaign;
    private boolean showViewLikes;
    private boolean showGoToCampaign;
    private boolean showEdit;
    private boolean showPin;
    private boolean showUnpin;
    private boolean showFlagContent;
    private boolean showRemove;
    private boolean showDelete;
    
    /**
     * The framework re-creates fragments through this no-argument constructor, so all
     * configuration has to travel in the arguments Bundle set by the factory.
     */
    public FeedCardActionsDialogFragment() {
        // Required default constructor for DialogFragment
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger2.info(logTag, "onCreate");
        super.onCreate(savedInstanceState);
        
        // Get arguments from Bundle
        Bundle args = getArguments();
        if (args != null) {
            // These keys must match the ones written in FragmentFactory.newInstance exactly; a
            // mismatched or missing key makes getBoolean return false, which silently hides that
            // button.
            infoText = args.getString("info_text");
            showReEdit = args.getBoolean("show_re_edit");
            showDownload = args.getBoolean("show_download");
            showAddToCampaign = args.getBoolean("show_add_to_campaign");
            showViewLikes = args.getBoolean("show_view_likes");
            showGoToCampaign = args.getBoolean("show_go_to_campaign");
            showEdit = args.getBoolean("show_edit");
            showPin = args.getBoolean("show_pin");
            showUnpin = args.getBoolean("show_unpin");
            showFlagContent = args.getBoolean("show_flag_content");
            showRemove = args.getBoolean("show_remove");
            showDelete = args.getBoolean("show_delete");
        }
    }
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the dialog attaches the returned root view itself.
        binding = FeedCardOverflowBottomSheetBinding.inflate(inflater, container, false);
        View view = binding.getRoot();
        
        // Set info text
        binding.movieInfo.setText(infoText);

        binding.reEditButton.setOnClickListener(this::handleReEdit);
        binding.downloadButton.setOnClickListener(this::handleDownload);
        binding.addToCampaignButton.setOnClickListener(this::handleAddToCampaign);
        binding.viewLikesButton.setOnClickListener(this::handleViewLikes);
        binding.goToCampaignButton.setOnClickListener(this::handleGoToCampaign);
        binding.editButton.setOnClickListener(this::handleEdit);
        binding.pinMovieButton.setOnClickListener(this::handlePin);
        binding.unpinMovieButton.setOnClickListener(this::handleUnpin);
        binding.flagContentButton.setOnClickListener(this::handleFlagContent);
        binding.removeButton.setOnClickListener(this::handleRemove);
        binding.deleteButton.setOnClickListener(this::handleDelete);

        // Conditionally show buttons
        binding.movieInfo.setVisibility(infoText == null || infoText.length() == 0 ? View.GONE : View.VISIBLE);
        // Click listeners are attached to all buttons above; hidden buttons keep theirs but cannot
        // be tapped while GONE.
        binding.reEditButton.setVisibility(showReEdit ? View.VISIBLE : View.GONE);
        binding.downloadButton.setVisibility(showDownload ? View.VISIBLE : View.GONE);
        binding.addToCampaignButton.setVisibility(showAddToCampaign ? View.VISIBLE : View.GONE);
        binding.viewLikesButton.setVisibility(showViewLikes ? View.VISIBLE : View.GONE);
        binding.goToCampaignButton.setVisibility(showGoToCampaign ? View.VISIBLE : View.GONE);
        binding.editButton.setVisibility(showEdit ? View.VISIBLE : View.GONE);
        binding.pinMovieButton.setVisibility(showPin ? View.VISIBLE : View.GONE);
        binding.unpinMovieButton.setVisibility(showUnpin ? View.VISIBLE : View.GONE);
        binding.flagContentButton.setVisibility(showFlagContent ? View.VISIBLE : View.GONE);
        binding.removeButton.setVisibility(showRemove ? View.VISIBLE : View.GONE);
        binding.deleteButton.setVisibility(showDelete ? View.VISIBLE : View.GONE);
        
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references, because the fragment instance can outlive its view.
        binding = null;
    }
    
    /**
     * The handlers read this field when a button is tapped, so it may be set before or after the
     * sheet is shown.
     */
    public void setListener(ActionsListener listener) {
        this.listener = listener;
    }
    
    // Callback handlers
    private void handleEdit(View view) {
        // With no listener set, a tap only closes the sheet.
        if (listener != null) {
            listener.onEdit();
        }
        // Dismissal happens after the callback, so the listener runs while the sheet is still
        // attached.
        dismiss();
    }
    
    private void handleFlagContent(View view) {
        if (listener != null) {
            listener.onFlagContent();
        }
        dismiss();
    }
    
    private void handleReEdit(View view) {
        if (listener != null) {
            listener.onReEdit();
        }
        dismiss();
    }
    
    private void handleDownload(View view) {
        if (listener != null) {
            listener.onDownload();
        }
        dismiss();
    }
    
    private void handleRemove(View view) {
        if (listener != null) {
            listener.onRemove();
        }
        dismiss();
    }
    
    private void handleDelete(View view) {
        if (listener != null) {
            listener.onDelete();
        }
        dismiss();
    }
    
    private void handleAddToCampaign(View view) {
        if (listener != null) {
            listener.onAddToCampaign();
        }
        dismiss();
    }
    
    private void handleViewLikes(View view) {
        if (listener != null) {
            listener.onViewLikes();
        }
        dismiss();
    }
    
    private void handleGoToCampaign(View view) {
        if (listener != null) {
            listener.onGoToCampaign();
        }
        dismiss();
    }
    
    private void handlePin(View view) {
        if (listener != null) {
            listener.onPin();
        }
        dismiss();
    }
    
    private void handleUnpin(View view) {
        if (listener != null) {
            listener.onUnpin();
        }
        dismiss();
    }
    
    // Factory method to create a new instance
    public static final class FragmentFactory {
        private FragmentFactory() {
        }
        
        /**
         * Arguments are positional booleans, so callers must pass them in this exact order; for
         * example, the fourth value controls the view-likes button.
         */
        public final FeedCardActionsDialogFragment newInstance(
            String infoText,
            boolean showReEdit,
            boolean showDownload,
            boolean showAddToCampaign,
            boolean showViewLikes,
            boolean showGoToCampaign,
            boolean showEdit,
            boolean showPin,
            boolean showUnpin,
            boolean showFlagContent,
            boolean showRemove,
            boolean showDelete
        ) {
            FeedCardActionsDialogFragment fragment = new FeedCardActionsDialogFragment();
            Bundle args = new Bundle();
            args.putString("info_text", infoText);
            args.putBoolean("show_re_edit", showReEdit);
            args.putBoolean("show_download", showDownload);
            args.putBoolean("show_add_to_campaign", showAddToCampaign);
            args.putBoolean("show_view_likes", showViewLikes);
            args.putBoolean("show_go_to_campaign", showGoToCampaign);
            args.putBoolean("show_edit", showEdit);
            args.putBoolean("show_pin", showPin);
            args.putBoolean("show_unpin", showUnpin);
            args.putBoolean("show_flag_content", showFlagContent);
            args.putBoolean("show_remove", showRemove);
            args.putBoolean("show_delete", showDelete);
            // Arguments must be set before the fragment is added to a FragmentManager.
            fragment.setArguments(args);
            return fragment;
        }

        // Synthetic constructor used to create the shared factory instance
        public FragmentFactory(DefaultConstructorMarker marker) {
            this();
        }
    }
}
