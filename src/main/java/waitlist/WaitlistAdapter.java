/*
 * Shows waitlist entries in a RecyclerView and turns row taps, long presses and accept-button taps
 * into listener calls that carry the matching item. setWaiters hands each new list to ListAdapter,
 * which diffs it with WaitlistDiffCallback and serves rows from getCurrentList. Each view holder
 * resolves a click to its current adapter position and passes it through the static dispatch
 * methods to the private handlers. Those handlers look the item up and call WaitlistListener.
 * selectedWaiter is a highlight shared by setSelectedWaiter, which refreshes the affected rows,
 * and onBindViewHolder, which draws it as the pressed state.
 */
package waitlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.cytevo.android.sauce.profile.AvatarImageView;
import com.cytevo.android.sauce.view.ProgressButton;

import app.binding.WaitlistItemBinding;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import logging.Logger2;

import app.permission.Busyable;

public final class WaitlistAdapter extends ListAdapter<WaitlistItem, WaitlistAdapter.WaitlistViewHolder> {
    /**
     * May be null; clicks are then only logged.
     */
    private final WaitlistListener listener;
    /**
     * Compared with equals, so a row is highlighted only when its id and both names match this
     * item.
     */
    private WaitlistItem selectedWaiter;
    private final String tag;

    public final WaitlistItem getSelectedWaiter() {
        return this.selectedWaiter;
    }

    /**
     * Counts the list ListAdapter last applied, which can lag behind a just-submitted list until
     * its diff finishes.
     */
    @Override
    public int getItemCount() {
        return getCurrentList().size();
    }

    public WaitlistAdapter(WaitlistListener waitlistListener) {
        super(new WaitlistDiffCallback());
        this.listener = waitlistListener;
        this.tag = "WaitlistRecyclerViewAdapter";
    }

    @Override
    public void onBindViewHolder(WaitlistViewHolder holder, int i) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        Logger2.info(this.tag, "onBindViewHolder: position=" + i);
        WaitlistItem waitlistItem = (WaitlistItem) getCurrentList().get(i);
        holder.getAvatarImageView().setUserId(waitlistItem.getUsersId());
        // The names are joined with one space and trimmed; for example first name "Ann" and last
        // name "" show as "Ann" rather than "Ann ".
        holder.getCombinedName().setText(StringsKt.trim((CharSequence) (waitlistItem.getFirstName() + " " + waitlistItem.getLastName())).toString());
        holder.itemView.setPressed(false);
        boolean areEqual = Intrinsics.areEqual(waitlistItem, this.selectedWaiter);
        // The pressed state serves as the selection highlight and is set on every bind, so a
        // reused holder never keeps an earlier row's highlight.
        holder.itemView.setPressed(areEqual);
    }

    @Override
    public WaitlistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        Logger2.info(this.tag, "onCreateViewHolder");
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        WaitlistItemBinding inflateWithParent = WaitlistItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        Intrinsics.checkNotNullExpressionValue(inflateWithParent, "inflate(\n               \u2026      false\n            )");
        return new WaitlistViewHolder(inflateWithParent);
    }

    // Entry points used by the view holder's click listeners.
    public static final void dispatchAcceptClick(WaitlistAdapter adapter, int i, Busyable busyable) {
        adapter.onAcceptClicked(i, busyable);
    }

    public static final void dispatchClick(WaitlistAdapter adapter, int i) {
        adapter.onItemClicked(i);
    }

    public static final void dispatchLongClick(WaitlistAdapter adapter, int i) {
        adapter.onItemLongClicked(i);
    }

    /**
     * The old row is refreshed before the field changes and the new row after, so each rebind sees
     * the current selection. Passing null only clears the highlight, and refreshItem skips items
     * not in the current list.
     */
    public final void setSelectedWaiter(WaitlistItem waitlistItem) {
        Logger2.info(this.tag, "setSelectedWaiter");
        WaitlistItem waitlistItem2 = this.selectedWaiter;
        if (waitlistItem2 != null) {
            Intrinsics.checkNotNull(waitlistItem2);
            refreshItem(waitlistItem2);
        }
        this.selectedWaiter = waitlistItem;
        if (waitlistItem != null) {
            Intrinsics.checkNotNull(waitlistItem);
            refreshItem(waitlistItem);
        }
    }

    public final void setWaiters(List<WaitlistItem> newValues) {
        Intrinsics.checkNotNullParameter(newValues, "newValues");
        Logger2.info(this.tag, "setWaiters: size=" + newValues.size());
        // ListAdapter diffs off the main thread and applies the result later, so getCurrentList
        // may still return the old list right after this call; submitting the same List instance
        // again is ignored by ListAdapter.
        submitList(newValues);
    }

    /**
     * A negative position throws IllegalArgumentException. When the given Busyable reports busy,
     * the tap is dropped before reaching the listener; a null Busyable never blocks the tap.
     */
    private final void onAcceptClicked(int i, Busyable busyable) {
        if (i >= 0 && i <= getCurrentList().size()) {
            Logger2.info(this.tag, "onAcceptClicked: Selecting item " + i);
            boolean z = true;
            if (busyable == null || !busyable.isBusy()) {
                z = false;
            }
            if (z) {
                Logger2.info(this.tag, "onAcceptClicked: Already processing. Ignoring");
                return;
            }
            WaitlistListener waitlistListener = this.listener;
            if (waitlistListener != null) {
                Object obj = getCurrentList().get(i);
                Intrinsics.checkNotNullExpressionValue(obj, "currentList[position]");
                waitlistListener.onWaiterAccepted((WaitlistItem) obj, busyable);
                return;
            }
            return;
        }
        throw new IllegalArgumentException(("Position out of range (no item " + i + ")").toString());
    }

    /**
     * Uses the same position check as onAcceptClicked but has no busy check; with a null listener
     * the tap only logs.
     */
    private final void onItemClicked(int i) {
        if (i >= 0 && i <= getCurrentList().size()) {
            Logger2.info(this.tag, "onClick: Selecting item " + i);
            WaitlistListener waitlistListener = this.listener;
            if (waitlistListener != null) {
                Object obj = getCurrentList().get(i);
                Intrinsics.checkNotNullExpressionValue(obj, "currentList[position]");
                waitlistListener.onWaiterClicked((WaitlistItem) obj);
                return;
            }
            return;
        }
        throw new IllegalArgumentException(("Position out of range (no item " + i + ")").toString());
    }

    /**
     * Mirrors onItemClicked but calls onWaiterLongClicked.
     */
    private final void onItemLongClicked(int i) {
        if (i >= 0 && i <= getCurrentList().size()) {
            Logger2.info(this.tag, "onLongClick: Selecting item " + i);
            WaitlistListener waitlistListener = this.listener;
            if (waitlistListener != null) {
                Object obj = getCurrentList().get(i);
                Intrinsics.checkNotNullExpressionValue(obj, "currentList[position]");
                waitlistListener.onWaiterLongClicked((WaitlistItem) obj);
                return;
            }
            return;
        }
        throw new IllegalArgumentException(("Position out of range (no item " + i + ")").toString());
    }

    private final void refreshItem(WaitlistItem waitlistItem) {
        // indexOf uses WaitlistItem.equals, so an item whose names differ from the stored copy is
        // not found and no row is redrawn.
        int indexOf = getCurrentList().indexOf(waitlistItem);
        if (indexOf != -1) {
            notifyItemChanged(indexOf);
        }
    }

    public interface WaitlistListener {
        void onWaiterAccepted(WaitlistItem waitlistItem, Busyable busyable);

        void onWaiterClicked(WaitlistItem waitlistItem);

        void onWaiterLongClicked(WaitlistItem waitlistItem);
    }

    /**
     * Rows are matched by users id and then compared on all fields, so a name change for the same
     * id becomes an in-place update instead of a removal and an insertion.
     */
    private static final class WaitlistDiffCallback extends DiffUtil.ItemCallback<WaitlistItem> {
        @Override
        public boolean areContentsTheSame(WaitlistItem oldItem, WaitlistItem newItem) {
            Intrinsics.checkNotNullParameter(oldItem, "oldItem");
            Intrinsics.checkNotNullParameter(newItem, "newItem");
            return Intrinsics.areEqual(oldItem, newItem);
        }

        @Override
        public boolean areItemsTheSame(WaitlistItem oldItem, WaitlistItem newItem) {
            Intrinsics.checkNotNullParameter(oldItem, "oldItem");
            Intrinsics.checkNotNullParameter(newItem, "newItem");
            return Intrinsics.areEqual(oldItem.getUsersId(), newItem.getUsersId());
        }
    }

    /**
     * Listeners are attached once here, not on each bind, and read the position at click time so
     * they stay correct after the holder is reused or moved.
     */
    public final class WaitlistViewHolder extends RecyclerView.ViewHolder {
        private final AvatarImageView avatarImageView;
        private final TextView combinedName;
        private final ProgressButton acceptButton;

        public WaitlistViewHolder(WaitlistItemBinding binding) {
            super(binding.getRoot());
            Intrinsics.checkNotNullParameter(binding, "binding");
            AvatarImageView avatarImageView = binding.avatarImageView;
            Intrinsics.checkNotNullExpressionValue(avatarImageView, "binding.avatarImageView");
            this.avatarImageView = avatarImageView;
            TextView textView = binding.combinedName;
            Intrinsics.checkNotNullExpressionValue(textView, "binding.combinedName");
            this.combinedName = textView;
            ProgressButton progressButton = binding.acceptButton;
            Intrinsics.checkNotNullExpressionValue(progressButton, "binding.acceptButton");
            this.acceptButton = progressButton;
            // The accept button itself is passed on as the Busyable that onAcceptClicked checks.
            this.acceptButton.setOnClickListener(view -> onAcceptButtonClicked(WaitlistAdapter.this, this, view));
            binding.getRoot().setOnClickListener(view -> onItemViewClicked(WaitlistAdapter.this, this, view));
            binding.getRoot().setOnLongClickListener(view -> onItemViewLongClicked(WaitlistAdapter.this, this, view));
        }

        private static final void onAcceptButtonClicked(WaitlistAdapter adapter, WaitlistViewHolder holder, View view) {
            Intrinsics.checkNotNullParameter(adapter, "this$0");
            Intrinsics.checkNotNullParameter(holder, "this$1");
            int position = holder.getBindingAdapterPosition();
            // NO_POSITION means the holder is no longer tied to an item, for example after its row
            // was removed, so the tap is ignored.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            WaitlistAdapter.dispatchAcceptClick(adapter, position, holder.acceptButton);
        }

        private static final void onItemViewClicked(WaitlistAdapter adapter, WaitlistViewHolder holder, View view) {
            Intrinsics.checkNotNullParameter(adapter, "this$0");
            Intrinsics.checkNotNullParameter(holder, "this$1");
            int position = holder.getBindingAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            WaitlistAdapter.dispatchClick(adapter, position);
        }

        private static final boolean onItemViewLongClicked(WaitlistAdapter adapter, WaitlistViewHolder holder, View view) {
            Intrinsics.checkNotNullParameter(adapter, "this$0");
            Intrinsics.checkNotNullParameter(holder, "this$1");
            int position = holder.getBindingAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                // Returning true consumes the long press, so the row's normal click listener does
                // not also fire.
                return true;
            }
            WaitlistAdapter.dispatchLongClick(adapter, position);
            return true;
        }

        public final AvatarImageView getAvatarImageView() {
            return this.avatarImageView;
        }

        public final TextView getCombinedName() {
            return this.combinedName;
        }

        @Override
        public String toString() {
            // Appends the shown name to the default text, which makes individual holders
            // identifiable in logs.
            return super.toString() + " '" + ((Object) this.combinedName.getText()) + "'";
        }
    }
}
