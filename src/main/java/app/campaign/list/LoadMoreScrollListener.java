/*
 * Connects the grid's endless scrolling to paging in the fragment's CampaignListViewModel. The two
 * EndlessScrollListener hooks overridden here gate loading on the view model's getHasMore and
 * request the given page.
 */
package app.campaign.list;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.permission.EndlessScrollListener;
import kotlin.jvm.internal.Intrinsics;
import logging.Logger2;

public final class LoadMoreScrollListener extends EndlessScrollListener {
    final BaseCampaignListFragment fragment;

    LoadMoreScrollListener(GridLayoutManager layoutManager, BaseCampaignListFragment fragment) {
        super(layoutManager);
        this.fragment = fragment;
    }

    @Override // app.permission.EndlessScrollListener
    public boolean shouldHandleScroll(RecyclerView view) {
        Intrinsics.checkNotNullParameter(view, "view");
        // Returning false stops further page requests once the view model reports that no more
        // campaigns exist.
        return this.fragment.getCampaignViewModelInstance().getHasMore();
    }

    @Override // app.permission.EndlessScrollListener
    public void onLoadMore2(int page, int totalItemsCount, RecyclerView view) {
        Intrinsics.checkNotNullParameter(view, "view");
        Logger2.i("BaseCampaignListFragment", "onLoadMore: " + page);
        // The page number is passed through unchanged, with the same false flag that the
        // fragment's onRefresh uses for page 0.
        this.fragment.getCampaignViewModelInstance().loadTypedCampaigns(page, false);
    }
}
