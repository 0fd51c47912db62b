/*
 * Extends the feed adapter with one header row at position 0, built by a caller-supplied
 * ViewHolderCreator and tagged with view type 4000. getItemViewType marks position 0 with that
 * type, and onCreateViewHolder builds the header for it. onBindViewHolder skips header positions
 * and passes every other row to FeedAdapter.
 */
package app.ralbelor;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.feed.FeedAdapter;
import logging.Logger2;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class RalbeLorAdapter extends FeedAdapter {
    public static final Companion companion = new Companion();
    private final ViewHolderCreator viewHolderHelper;
    private final List<Integer> headerViewTypes2;
    /**
     * Supplies the header view. TimelinePersonFragment implements it and keeps the inflated header
     * for later visibility changes.
     */
    public interface ViewHolderCreator {
        public View createHeaderView(ViewGroup parent);
    }

    public RalbeLorAdapter(Fragment topFragment,
                               FeedAdapter.GeneralListener generalListener,
                               ViewHolderCreator viewHolderHelper) {
        super(topFragment, generalListener, "RalbeLorAdapter");
        this.viewHolderHelper = viewHolderHelper;
        // getHeaders returns the single header type 4000. It must match the value used in
        // getItemViewType and onCreateViewHolder, or the header row would be created as a normal
        // feed row.
        headerViewTypes2 = CollectionsKt.listOf(4000);
    }

    private final HeaderViewHolder createHeaderViewHolder(ViewGroup parent) {
        View headerView = viewHolderHelper.createHeaderView(parent);
        return new HeaderViewHolder(headerView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Logger2.i("RalbeLorAdapter", "onBindViewHolder: position=" + position);
        // Header positions are left as created; only feed rows are bound by the base class.
        if (!this.isHeaderPosition(position)) {
            super.onBindViewHolder(holder, position);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Logger2.i("RalbeLorAdapter", "onCreateViewHolder: viewType=" + viewType);
        RecyclerView.ViewHolder viewHolder;
        if (viewType == 4000) {
            viewHolder = this.createHeaderViewHolder(parent);
        } else {
            viewHolder = super.onCreateViewHolder(parent, viewType);
        }
        return viewHolder;
    }

    @Override
    public List<Integer> getHeaders() {
        return headerViewTypes2;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header, so the base type is asked only for positions 1 and up.
        return position == 0 ? 4000 : super.getItemViewType(position);
    }

    public final class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View view) {
            super(view);
        }
    }
    public static final class Companion {

        private Companion() {
        }

    }
}
