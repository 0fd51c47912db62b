/*
 * Pages the feed as the list scrolls: loading more is allowed only while the fragment's view model
 * reports more cards, and each request passes the offset and the item count minus the adapter's
 * header rows. For example, itemCount 21 with one header fetches (offset, 20).
 */
package app.feed;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.permission.EndlessScrollListener;

import kotlin.jvm.internal.Intrinsics;

import logging.Logger2;

public final class FeedEndlessScrollListener extends EndlessScrollListener {
    /**
     * Used to reach both the view model and the adapter; the adapter may be null.
     */
    final AbstractFeedFragment fragment;

    FeedEndlessScrollListener(LinearLayoutManager linearLayoutManager, AbstractFeedFragment abstractFeedFragment) {
        super(linearLayoutManager);
        this.fragment = abstractFeedFragment;
    }

    @Override
    public boolean shouldHandleScroll(RecyclerView view) {
        Intrinsics.checkNotNullParameter(view, "view");
        return this.fragment.getViewModel().getHasMore();
    }

    @Override
    public void onLoadMore2(int offset, int itemCount, RecyclerView view) {
        Intrinsics.checkNotNullParameter(view, "view");
        Logger2.i("FeedFragment", "onLoadMore: " + offset);
        int n = itemCount;
        // A count of 0 skips the subtraction, so it cannot go negative.
        if (n > 0) {
            n -= this.fragment.getAdapter() != null ? this.fragment.getAdapter().getHeaderCount() : 0;
        }
        this.fragment.getViewModel().fetchFeedList(offset, n);
    }
}
