/*
 * Adds toolbar search to a feed fragment. Subclasses supply the adapter, service, origin, feed
 * name and header views, and report the search view's state through setSearchExpanded. While the
 * fragment is resumed, searchReceiver listens for CustomSearchView.SEARCH_CHANGED broadcasts. When
 * the search is expanded, it passes the SEARCH_TEXT extra to processSearch, which either starts a
 * search on the FeedViewModel or cancels the one in progress.
 */
package app.feed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.search.CustomSearchView;

import logging.Logger2;

/**
 * A feed fragment whose list can be searched from a CustomSearchView in the toolbar. While the
 * subclass reports the search as expanded, the view's debounced query broadcasts drive the feed
 * view model's search; collapsing cancels it and brings the stored feed back.
 */
public abstract class SearchableFeedFragment extends AbstractFeedFragment {
    private static final String TAG = "SearchableFeedFragment";

    /**
     * Changed only through setSearchExpanded. The receiver reads it on the main thread, where
     * LocalBroadcastManager delivers broadcasts.
     */
    private boolean searchExpanded;

    // Registered only while resumed, so only the visible feed follows the search view.
    private final BroadcastReceiver searchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger2.i(TAG, "searchReceiver: searchExpanded=" + searchExpanded);
            if (searchExpanded) {
                // A broadcast without a SEARCH_TEXT extra gives null here, which cancels the
                // search the same way an empty query does.
                processSearch(intent.getStringExtra(CustomSearchView.SEARCH_TEXT));
            }
        }
    };

    public abstract FeedAdapter createFeedAdapter();

    public abstract FeedService createFeedService();

    public abstract FeedListOrigin getFeedListOrigin();

    /**
     * Name of the feed the cards are fetched for, such as the campaign id.
     */
    public abstract String getFeedName();

    public abstract View createMoviesHeaderView(ViewGroup parent);

    public abstract View createShotsListView(ViewGroup parent);

    public abstract View createHeaderView(ViewGroup parent);

    @Override
    public FeedAdapter createAdapter() {
        return createFeedAdapter();
    }

    /**
     * Protected wrappers that give subclasses the inherited view model and list under fixed names.
     */
    protected final FeedViewModel getFeedModel() {
        return getViewModel();
    }

    protected final RecyclerView getListView() {
        return getFeedList();
    }

    /**
     * Starts or stops the pull-to-refresh spinner. Does nothing before the view exists.
     */
    public final void setRefreshing(boolean refreshing) {
        View view = getView();
        // Only a view that contains R.id.ptr_layout can show the spinner; otherwise the call does
        // nothing.
        SwipeRefreshLayout layout = view != null ? view.findViewById(R.id.ptr_layout) : null;
        if (layout != null) {
            layout.setRefreshing(refreshing);
        }
    }

    /**
     * Collapsing also cancels a running search, since the search view's empty-query broadcast
     * arrives after the search is no longer expanded.
     */
    public final void setSearchExpanded(boolean expanded) {
        Logger2.i(TAG, "setSearchExpanded: " + expanded);
        searchExpanded = expanded;
        if (!expanded) {
            // Example: collapsing during a search for "cat" calls processSearch(null). isSearching
            // is true, so cancelSearch runs. A second collapse finds nothing searching and does
            // nothing.
            processSearch(null);
        }
    }

    /**
     * Null and "" both cancel the search.
     */
    private void processSearch(String text) {
        Logger2.i(TAG, "processSearch: " + text);
        FeedViewModel model = getFeedModel();
        if (text == null || text.isEmpty()) {
            // Guarded so that an empty query never calls cancelSearch when no search is running.
            if (model.isSearching()) {
                model.cancelSearch();
            }
        } else {
            model.search(text);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(searchReceiver, new IntentFilter(CustomSearchView.SEARCH_CHANGED));
    }

    @Override
    public void onPause() {
        // Unregistered before super.onPause, so no broadcast reaches the fragment once it stops
        // being resumed.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(searchReceiver);
        super.onPause();
    }
}
