/*
 * Adds a collapsible search action to the campaign uploaders list. The search item's visibility
 * follows the latest uploader count: onUploadersCountUpdated stores the count and invalidates the
 * menu, and onPrepareOptionsMenu hides the item when there are no uploaders and no query is
 * active. Expanding or collapsing the item notifies the search view and the base fragment.
 * Collapsing also hides the keyboard and cancels the search in the view model. The expanded flag
 * keeps count updates from rebuilding the menu while a search is open.
 */
package app.campaign.uploaders;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.search.CustomSearchView;

import app.core2.CommonUtils;

import logging.Logger2;

public final class SearchCampaignUploadersFragment extends app.campaign.uploaders.CampaignUploadersFragment {
    /**
     * Last count from onUploadersCountUpdated; it decides whether the search item is shown.
     */
    private int uploaderCount;
    private boolean expanded;
    private com.cytevo.android.sauce.search.CustomSearchView searchView;
    private android.view.MenuItem searchItem;
    public static final app.campaign.uploaders.SearchCampaignUploadersFragment.Companion Companion = new Companion();

    @java.lang.Override
    public void onUploadersCountUpdated(int count) {
        Logger2.info("SearchCampaignUploadersFragment", "onUploadersCountUpdated: " + count);
        super.onUploadersCountUpdated(count);
        uploaderCount = count;
        // Skipped while search is expanded, so count changes during a search do not rebuild the
        // menu.
        if (getActivity() != null && !expanded) {
            Activity activity = getActivity();
            activity.invalidateOptionsMenu();
        }
        // The empty state follows only the unfiltered list: zero uploaders with no filter shows
        // it, and a filtered count of zero leaves it unchanged.
        if (getViewModel().isUnfiltered()) {
            setEmptyStateVisible(count == 0);
        }
    }

    /**
     * Collapses the search only when its query text is empty, so a typed query stays open.
     */
    public final void collapseSearchIfEmpty() {
        if (searchItem != null) {
            if (searchView != null) {
                if (searchView.isEmpty()) {
                    searchItem.collapseActionView();
                }
            }
        }
    }

    @java.lang.Override
    public void onCreate(
    android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @java.lang.Override
    public void onCreateOptionsMenu(
    android.view.Menu menu,
    android.view.MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Returns early if a search item already exists, so the menu does not get a duplicate.
        if (menu.findItem(R.id.search) != null) {
            return;
        }
        inflater.inflate(R.menu.search_menu, menu);
        MenuItem item = menu.findItem(R.id.search);
        searchItem = item;
        View actionView = item != null ? item.getActionView() : null;
        searchView = actionView instanceof CustomSearchView ? (CustomSearchView) actionView : null;
        if (searchView != null) {
            // Lets the expanded search view span the full toolbar width.
            searchView.setMaxWidth(Integer.MAX_VALUE);
        }
        if (searchView != null) {
            searchView.setQueryHint(getResources().getString(R.string.search_for_creators_hint));
        }
        if (searchItem != null) {
            searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                    searchView.onCollapsed();
                    CommonUtils.hideKeyboard(getActivity());
                    expanded = false;
                    onSearchCollapsed();
                    getViewModel().cancelSearch();
                    return true;
                }

                @Override
                public boolean onMenuItemActionExpand(MenuItem menuItem) {
                    Logger2.info("SearchCampaignUploadersFragment", "onMenuItemActionExpand");
                    searchView.onExpanded();
                    expanded = true;
                    onSearchExpanded();
                    return true;
                }
            });
        }
    }

    @java.lang.Override
    public void onDestroy() {
        super.onDestroy();
        if (searchView != null) {
            searchView.destroy();
        }
    }

    @java.lang.Override
    public void onPrepareOptionsMenu(
    android.view.Menu menu) {
        Logger2.info("SearchCampaignUploadersFragment", "onPrepareOptionsMenu");
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.search);
        // While a query is active the visibility is left alone, so search stays reachable when
        // results drop to zero; otherwise the item shows only for a positive count.
        if (item != null && !getViewModel().hasSearchQuery()) {
            item.setVisible(uploaderCount > 0);
        }
    }

    public SearchCampaignUploadersFragment() {
        super();
    }

    public static final class Companion {

        private Companion() {
            super();
        }

        public final app.campaign.uploaders.SearchCampaignUploadersFragment newInstance() {
            return new SearchCampaignUploadersFragment();
        }
    }
}
