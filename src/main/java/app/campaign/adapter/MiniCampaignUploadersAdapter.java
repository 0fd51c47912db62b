/*
 * Feeds a RecyclerView with uploader entries and caps the list at six slots. setUploaders decides
 * whether to collapse: more than six uploaders become the first five plus an OverflowCount item,
 * and submitList hands the result to ListAdapter, which diffs it with DiffCallback.
 * getItemViewType marks the sixth slot as a counter only while collapsed. onCreateViewHolder picks
 * the matching holder and onBindViewHolder fills it from the current list. Both holder kinds
 * forward clicks to the one listener stored on the adapter.
 */
package app.campaign.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.uploaders.Uploader;
import com.cytevo.android.sauce.campaign.uploaders.UserInfo;
import com.cytevo.android.sauce.campaign.uploaders.mini.MiniUploaderView;

import java.util.ArrayList;
import java.util.List;

import logging.Logger2;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MiniCampaignUploadersAdapter extends ListAdapter<Object, RecyclerView.ViewHolder> {
    public static final Companion companion = new Companion((DefaultConstructorMarker) null);
    /**
     * True when the last setUploaders call got more than six uploaders; it decides whether
     * position 5 is laid out as the counter.
     */
    private boolean collapsed;
    /**
     * Shared by every holder and read at click time, so a listener set after the holders exist
     * still receives clicks; null means clicks are ignored.
     */
    private View.OnClickListener clickListener;

    public final class UploaderViewHolder extends RecyclerView.ViewHolder {
        private MiniUploaderView uploaderView;

        public UploaderViewHolder(MiniUploaderView uploaderView) {
            super(uploaderView);
            this.uploaderView = uploaderView;
            uploaderView.setOnClickListener((view) -> dispatchClick(MiniCampaignUploadersAdapter.this, view));
        }

        /**
         * Does nothing while no listener has been set.
         */
        private static final void dispatchClick(MiniCampaignUploadersAdapter adapter, View it) {
            View.OnClickListener onClickListener = adapter.clickListener;
            if (onClickListener != null) {
                onClickListener.onClick(it);
            }

        }

        public final MiniUploaderView getUploaderView() {
            return this.uploaderView;
        }
    }

    public MiniCampaignUploadersAdapter() {
        super(new DiffCallback());
    }

    public static final View.OnClickListener getClickListener(MiniCampaignUploadersAdapter adapter) {
        return adapter.clickListener;
    }

    /**
     * Reads ListAdapter's current list; a position outside it throws IndexOutOfBoundsException
     * from List.get.
     */
    private final Object getItemAt(int position) {
        Object item = this.getCurrentList().get(position);
        return item;
    }

    // When collapsed, the sixth slot shows how many uploaders are hidden.
    @Override
    public int getItemViewType(int position) {
        // Type 0 is the counter and type 1 an uploader. For example, with nine uploaders positions
        // 0 to 4 are type 1 and position 5 is type 0. When the list is not collapsed, position 5
        // is a sixth uploader.
        return position == 5 && this.collapsed ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 inflates the counter layout; any other value builds an uploader view.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.campaign_uploader_mini_total_number, parent, false);
            return new TotalViewHolder(view);
        } else {
            MiniUploaderView uploaderView = MiniUploaderView.Companion.inflate(parent);
            return new UploaderViewHolder(uploaderView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TotalViewHolder) {
            Object item = this.getItemAt(position);
            // An item in this slot that is not an OverflowCount binds as zero and is shown as
            // "+0".
            OverflowCount overflowCount = item instanceof OverflowCount ? (OverflowCount) item : null;
            // Counts of 99 or more show as "99+", for example 145 hidden uploaders; a count of 3
            // shows "+3".
            int number = overflowCount != null ? overflowCount.getCount() : 0;
            ((TotalViewHolder) holder).getTextView().setText(number >= 99 ? "99+" : "+" + number);
        } else if (holder instanceof UploaderViewHolder) {
            Object item = this.getItemAt(position);
            Uploader uploader = item instanceof Uploader ? (Uploader) item : null;
            // An item that is not an Uploader leaves the recycled view showing whatever it showed
            // before.
            if (uploader != null) {
                ((UploaderViewHolder) holder).getUploaderView().setUploader(uploader);
            }
        } else {
            Logger2.i("MiniCampaignUploadersAdapter", "Unknown ViewHolder type");
        }

    }

    public final void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return this.getCurrentList().size();
    }

    public final void setUploaders(List<Uploader> newValues, int totalUploaders) {
        Logger2.i("MiniCampaignUploadersAdapter", "setUploaders: newValues.size=" + newValues.size() + "; totalUploaders=" + totalUploaders);
        // Exactly six uploaders fit without collapsing, so the counter only appears from seven
        // uploaders on.
        this.collapsed = newValues.size() > 6;
        List items;
        if (this.collapsed) {
            // Show the first five uploaders followed by a counter of the rest.
            int overflow = newValues.size() - 5;
            List displayedValues = new ArrayList();
            displayedValues.addAll(newValues.subList(0, 5));
            displayedValues.add(new OverflowCount(overflow));
            items = displayedValues;
        } else {
            // When not collapsed, the caller's list is submitted without copying, so up to six
            // uploaders show in the given order.
            items = newValues;
        }

        // ListAdapter diffs the new items against the current ones and applies only the changes to
        // the RecyclerView.
        this.submitList(items);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    /**
     * Holds the counter's text view, found by R.id.text_view in the inflated layout; its clicks go
     * to the same adapter listener as uploader clicks.
     */
    public final class TotalViewHolder extends RecyclerView.ViewHolder {
        private final TextView textView;

        public TotalViewHolder(View v) {
            super(v);
            TextView textView = (TextView) v.findViewById(R.id.text_view);
            this.textView = textView;
            v.setOnClickListener((view) -> TotalViewHolder.dispatchClick(MiniCampaignUploadersAdapter.this, view));
        }

        private static final void dispatchClick(MiniCampaignUploadersAdapter adapter, View it) {
            View.OnClickListener onClickListener = adapter.clickListener;
            if (onClickListener != null) {
                onClickListener.onClick(it);
            }

        }

        public final TextView getTextView() {
            return this.textView;
        }
    }

    /**
     * Lets ListAdapter match old and new items. Uploaders count as the same item when their user
     * IDs match, and as unchanged when they are equal by a null-safe equals.
     */
    private static final class DiffCallback extends DiffUtil.ItemCallback<Object> {
        public DiffCallback() {
        }

        @Override
        public boolean areContentsTheSame(Object oldItem, Object newItem) {
            boolean result;
            if (oldItem instanceof Uploader && newItem instanceof Uploader) {
                result = Intrinsics.areEqual(oldItem, newItem);
            } else if (oldItem instanceof OverflowCount && newItem instanceof OverflowCount) {
                result = Intrinsics.areEqual(oldItem, newItem);
            } else {
                result = false;
            }

            return result;
        }

        @Override
        public boolean areItemsTheSame(Object oldItem, Object newItem) {
            if (oldItem instanceof Uploader && newItem instanceof Uploader) {
                // A missing UserInfo gives a null ID, and two null IDs compare equal, so two
                // uploaders without user info are treated as the same item.
                UserInfo oldInfo = ((Uploader) oldItem).getUserInfo();
                String oldUserId = oldInfo != null ? oldInfo.getUsersId() : null;
                UserInfo newInfo = ((Uploader) newItem).getUserInfo();
                String newUserId = newInfo != null ? newInfo.getUsersId() : null;
                return Intrinsics.areEqual(oldUserId, newUserId);
            } else if (oldItem instanceof Integer && newItem instanceof Integer) {
                return Intrinsics.areEqual(oldItem, newItem);
            } else {
                return false;
            }
        }
    }
}
