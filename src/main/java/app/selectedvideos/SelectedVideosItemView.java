/*
 * Renders one selected video as a row with a thumbnail, a text label and an optional add/remove
 * toggle. The constructor inflates the row layout into this LinearLayout before looking up the
 * child views. bindItem fills the thumbnail and the label from a VideoItem. setAddRemoveListener
 * shows or hides the toggle, and setAddRemoveState sets which face it shows. A tap on the toggle
 * flips it and reports, through the listener, the state the item should move to.
 */
package app.selectedvideos;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import logging.Logger2;
import app.permission.AppUtils;

import com.cytevo.android.sauce.App;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.selecteditems.AddRemoveButton;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Custom view for Selected Video item
 */
public final class SelectedVideosItemView extends LinearLayout {
    private final String logTag;

    private final ImageView thumbnail;
    private final TextView description;
    private final AddRemoveButton addRemoveButton;
    private AddRemoveListener addRemoveListener;

    /**
     * Constructor with defaults: bit 2 of the mask drops attrs, bit 4 drops defStyleAttr.
     */
    public SelectedVideosItemView(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public SelectedVideosItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Intrinsics.checkNotNullParameter(context, "context");
        logTag = "SelectedVideosItemView";
        // This must run before the findViewById calls below, because the child views only exist
        // once the layout is inflated into this view.
        init(context);

        // Thumbnail
        thumbnail = findViewById(R.id.selected_video_thumbnail);

        // Description
        description = findViewById(R.id.selected_video_description);

        /*
         Add/Remove button
        */
        addRemoveButton = findViewById(R.id.selected_video_add_remove_btn);
        // The toggle starts hidden and becomes visible only when a non-null listener is set.
        addRemoveButton.setVisibility(View.GONE);
        addRemoveButton.setOnClickListener(view -> onAddRemoveClicked(this, view));
    }

    /**
     * Entry point for this component's initialization
     */

    private void init(Context context) {
        Logger2.log(logTag, "init");
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.selected_videos_item_view, this);
    }

    private static final void onAddRemoveClicked(SelectedVideosItemView this$0, View view) {
        // The mode is flipped first, and the new mode decides the request: a row that showed
        // remove now shows add, so REMOVED is reported, and the reverse gives ADDED. The button
        // flips even when no listener is set.
        this$0.addRemoveButton.toggleMode();

        AddRemoveListener.AddRemoveState newState = null;
        switch (this$0.addRemoveButton.getMode()) {
            case SHOWING_ADD:
                newState = AddRemoveListener.AddRemoveState.REMOVED;
                break;
            case SHOWING_REMOVE:
                newState = AddRemoveListener.AddRemoveState.ADDED;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        AddRemoveListener listener = this$0.addRemoveListener;
        if (listener != null) {
            listener.onAddRemoveRequested(newState);
        }
    }

    public final void bindItem(VideoItem item, Integer position) {
        Intrinsics.checkNotNullParameter(item, "item");

        Logger2.log(logTag, "setItem");

        // Thumbnail
        Uri thumbUri = item.toUri(getContext());

        // Picasso shows the grey placeholder while loading and the error drawable if the image at
        // thumbUri fails to load.
        App.Companion.getPicasso()
                .load(thumbUri)
                .placeholder(R.color.tb_ultra_light_grey)
                .error(R.drawable.ic_basic_error_white_on_red)
                .into(thumbnail);

        // Description
        SelectedVideosHelper h = new SelectedVideosHelper(getContext(), null);
        description.setText(h.formatItemLabel(item));

        // Accessibility
        if (position != null) {
            String descriptor = getContext().getString(
                    R.string.content_description_item_number,
                    AppUtils.increment(position.intValue()));
            Intrinsics.checkNotNullExpressionValue(descriptor, "context.getString(\n     …x(position)\n            )");
            thumbnail.setContentDescription(descriptor);
        }

        // The new label text may change the row's size, so the view is both redrawn and laid out
        // again.
        invalidate();
        requestLayout();
    }

    public final TextView getDescription() {
        return description;
    }

    /**
     * Adds/Removes add-remove button click listener
     */
    public final void setAddRemoveListener(AddRemoveListener listener) {
        Logger2.log(logTag, "setAddRemoveListener");
        addRemoveListener = listener;
        // The toggle is visible exactly when a listener exists, so a shown button always has a
        // receiver for its taps.
        addRemoveButton.setVisibility(listener == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Sets button state to show add or remove button
     */
    public final void setAddRemoveState(AddRemoveListener.AddRemoveState state) {
        Intrinsics.checkNotNullParameter(state, "state");
        Logger2.log(logTag, "setAddRemoveState: state=" + state);
        // ADDED maps to SHOWING_REMOVE and REMOVED maps to SHOWING_ADD, the inverse of the mapping
        // used when the button is tapped.
        addRemoveButton.setMode(
                (state == AddRemoveListener.AddRemoveState.ADDED)
                        ? AddRemoveButton.AddRemoveMode.SHOWING_REMOVE
                        : AddRemoveButton.AddRemoveMode.SHOWING_ADD);
    }

    @Override
    public String toString() {
        return super.toString() + ": " + description.getText();
    }

    /**
     * Callback for button events
     */
    public interface AddRemoveListener {
        /**
         * Requests to change the element's state from the current to the new one
         */
        void onAddRemoveRequested(AddRemoveState newState);

        /**
         * Values of button states
         */
        enum AddRemoveState {
            ADDED, REMOVED
        }
    }
}
