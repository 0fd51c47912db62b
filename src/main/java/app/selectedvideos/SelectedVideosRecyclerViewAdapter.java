/*
 * Backs a RecyclerView of selected videos, creating a SelectedVideosItemView per row and binding
 * each to the item at its position. Taps and long presses from a ViewHolder go through clickItem
 * and longClickItem. These check the position, forward the video to the optional
 * SelectedVideoListener and manage a single pressed row. pressedPosition holds that row, or -1; a
 * long press sets it, and after that ordinary taps move it too. replaceItems swaps the whole list
 * and drops the pressed row.
 */
package app.selectedvideos;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import logging.Logger2;

import com.cytevo.android.sauce.selecteditems.SelectedVideo;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * RecyclerView.Adapter implementation to bind a RecyclerView with selected videos data
 */
public final class SelectedVideosRecyclerViewAdapter extends RecyclerView.Adapter<SelectedVideosRecyclerViewAdapter.ViewHolder> {
    private final String logTag;

    private List<SelectedVideo> items;
    private final SelectedVideoListener listener;
    /**
     * Index of the row drawn in the pressed state, or -1 when there is none; onBindViewHolder
     * reads it to set each row's pressed flag.
     */
    private int pressedPosition;

    public SelectedVideosRecyclerViewAdapter(List<SelectedVideo> values, SelectedVideoListener listener) {
        super();
        Intrinsics.checkNotNullParameter(values, "values");
        this.items = values;
        this.listener = listener;
        logTag = "SelectedVideosRecyclerViewAdapter";
        pressedPosition = -1;
    }

    private final boolean hasPressedItem() {
        return pressedPosition != -1;
    }

    /**
     * Callback for ViewHolder instance to propagate a click event
     */
    private static final void clickItem(SelectedVideosRecyclerViewAdapter this$0, int position) {
        // NO_POSITION arrives when the holder no longer has a valid position, so the tap is
        // dropped; any other index outside the list throws.
        if (position == RecyclerView.NO_POSITION)
            return;
        if ((0 <= position && position < this$0.items.size())) {
            Logger2.log(this$0.logTag, "onClick: Selecting item " + position);
            // A plain tap moves the pressed mark only once a long press has created one; with no
            // pressed row, for example after replaceItems, the tap only reports the video.
            if (this$0.hasPressedItem())
                this$0.selectItem(position);
            SelectedVideoListener listener = this$0.listener;
            if (listener != null) {
                listener.onVideoSelected(this$0.items.get(position));
            }
            return;
        }

        String message = "Position out of range (no item " + position + ")";
        throw new IllegalArgumentException(message.toString());
    }

    /**
     * Handles a long click event
     */
    private static final void longClickItem(SelectedVideosRecyclerViewAdapter this$0, int position) {
        if (position == RecyclerView.NO_POSITION)
            return;
        if ((0 <= position && position < this$0.items.size())) {
            Logger2.log(this$0.logTag, "onLongClick: Selecting item " + position);
            // A long press always marks the row, which lets later plain taps move the mark.
            this$0.selectItem(position);
            SelectedVideoListener listener = this$0.listener;
            if (listener != null) {
                listener.onVideoLongSelected(this$0.items.get(position));
            }
            return;
        }

        String message2 = "Position out of range (no item " + position + ")";
        throw new IllegalArgumentException(message2.toString());
    }

    /**
     * Marks selected component and deselects current selected component
     */
    private final void selectItem(int newPressedPosition) {
        Logger2.log(logTag, "selectItem: position = " + newPressedPosition);
        // Clearing first schedules a redraw of the old row, so at most one row is shown pressed.
        clearPressedState();
        pressedPosition = newPressedPosition;
        notifyItemChanged(newPressedPosition);
    }

    /**
     * Removes press state from selected item
     */
    public final void clearPressedState() {
        Logger2.log(logTag, "clearPressedState");
        if (pressedPosition != -1) {
            int prevPressedPosition = pressedPosition;
            // The old row is notified before pressedPosition is reset, because its index is still
            // needed here. RecyclerView rebinds on a later layout pass, when the field already
            // holds -1, so that row comes back unpressed.
            notifyItemChanged(prevPressedPosition);
            pressedPosition = -1;
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        Logger2.log(logTag, "onBindViewHolder");

        holder.bind(items.get(position), position);
        Logger2.log(logTag, "onBindViewHolder: position=" + position
                + "; pressedPosition=" + pressedPosition);

        // A recycled view keeps its old pressed flag, so the flag is reset and then set only for
        // the row equal to pressedPosition.
        holder.itemView.setPressed(false); // reset state
        holder.itemView.setPressed(position == pressedPosition);
    }

    /**
     * Creates a new ViewHolder object
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        Logger2.log(logTag, "onCreateViewHolder");
        Context context = parent.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "parent.context");

        // Mask 6 sets bits 2 and 4, so the view is built with null attrs and a defStyleAttr of 0.
        SelectedVideosItemView view1 = new SelectedVideosItemView(context, null, 0, 6, null);
        view1.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(view1);
    }

    /**
     * Set values to host view
     */
    public final void replaceItems(List<SelectedVideo> newValues) {
        Intrinsics.checkNotNullParameter(newValues, "newValues");
        Logger2.log(logTag, "setListData");
        // The adapter keeps the given list object itself, so later changes to that list show only
        // after another notify call.
        items = newValues;
        // Old indices mean nothing for the new list, so the pressed mark is dropped before the
        // full refresh.
        pressedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");

            view.setOnClickListener(view1 -> onItemClicked(SelectedVideosRecyclerViewAdapter.this, this, view1));
            view.setOnLongClickListener(view1 -> onItemLongClicked(SelectedVideosRecyclerViewAdapter.this, this, view1));
        }

        private SelectedVideosItemView getItemView() {
            return (SelectedVideosItemView) itemView;
        }

        public final void bind(SelectedVideo item, int position) {
            Intrinsics.checkNotNullParameter(item, "item");

            getItemView().bindItem(item, position);
        }

        @Override
        public String toString() {
            return super.toString() + ": " + getItemView().getDescription().getText();
        }

        private static final void onItemClicked(SelectedVideosRecyclerViewAdapter this$0, ViewHolder this$1, View it) {
            SelectedVideosRecyclerViewAdapter.clickItem(this$0, this$1.getBindingAdapterPosition());
        }

        private static final boolean onItemLongClicked(SelectedVideosRecyclerViewAdapter this$0, ViewHolder this$1, View it) {
            SelectedVideosRecyclerViewAdapter.longClickItem(this$0, this$1.getBindingAdapterPosition());
            // Returning true consumes the long press, so no plain click follows it.
            return true;
        }
    }

    public interface SelectedVideoListener {

        /**
         * Callback executed on regular click events
         */
        void onVideoSelected(SelectedVideo video);

        /**
         * Callback executed on long press click events
         */
        void onVideoLongSelected(SelectedVideo video);
    }

}
