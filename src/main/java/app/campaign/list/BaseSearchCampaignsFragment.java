/*
 * Adds a collapsible search action to the campaign list's options menu and keeps its expanded
 * state across recreation. The menu item is inflated only when the view model shows all campaigns.
 * onPrepareOptionsMenu hides it while the query is empty and the tab has no campaigns.
 * SearchExpandListener records expand and collapse through setSearchExpanded. That flag is saved
 * in onSaveInstanceState and read back in onCreate, and restoreSearch makes the next
 * onPrepareOptionsMenu reopen the action view with the view model's query.
 */
package app.campaign.list;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.Campaign;
import com.cytevo.android.sauce.search.CustomSearchView;

import java.util.List;

import app.core2.CommonUtils;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import logging.Logger2;

public abstract class BaseSearchCampaignsFragment extends BaseCampaignListFragment {
    public static final Companion Companion = new Companion(null);
    private static final String IS_SEARCH_EXPANDED_KEY = "isSearchExpanded";
    private static final String TAG = "BaseSearchCampaignsFragment";

    private CustomSearchView searchView;
    private MenuItem searchMenuItem;
    /**
     * True while the search action view is expanded. It is set by SearchExpandListener and
     * restored from saved state.
     */
    private boolean searchExpanded;
    /**
     * One-shot flag: set only when recreating with search expanded, and consumed by the next
     * onPrepareOptionsMenu.
     */
    private boolean restoreSearch;

    /**
     * Static so that SearchExpandListener can write the private flag.
     */
    public static final void setSearchExpanded(BaseSearchCampaignsFragment fragment, boolean searchExpanded) {
        fragment.searchExpanded = searchExpanded;
    }

    @Override
    public void onCampaignCountChanged(int newCount) {
        // Skipped while search is expanded, so results that change during typing do not rebuild
        // the menu. Otherwise the menu is rebuilt so the search item's visibility follows the
        // count.
        if (isAdded() && !searchExpanded) {
            requireActivity().invalidateOptionsMenu();
        }
    }

    public void onSearchExpanded() {
    }

    public void onSearchCollapsed() {
    }

    public final int getCampaignCount() {
        // Counts the tab-filtered list and treats a list that is not loaded yet (null) as 0.
        List<Campaign> campaigns = (List) getCampaignViewModelInstance().getTabCampaigns().getValue();
        return campaigns != null ? campaigns.size() : 0;
    }

    public final void collapseSearchIfEmpty() {
        CustomSearchView sv = this.searchView;
        // True only when a search view exists and its text is empty.
        if ((sv == null || !sv.isEmpty()) ? false : true) {
            MenuItem menuItem = this.searchMenuItem;
            if (menuItem != null) {
                menuItem.collapseActionView();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger2.i(TAG, "onCreate: recreating=" + (savedInstanceState != null));
        super.onCreate(savedInstanceState);
        // Both flags are restored: restoreSearch triggers the re-expansion, and searchExpanded
        // keeps onCampaignCountChanged from rebuilding the menu until then.
        if (savedInstanceState != null) {
            boolean restoreExpanded = savedInstanceState.getBoolean(IS_SEARCH_EXPANDED_KEY, false);
            this.restoreSearch = restoreExpanded;
            this.searchExpanded = restoreExpanded;
        }
        // Required for the fragment to receive onCreateOptionsMenu and onPrepareOptionsMenu.
        setHasOptionsMenu(true);
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Intrinsics.checkNotNullParameter(menu, "menu");
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        Logger2.i(TAG, "onCreateOptionsMenu");
        super.onCreateOptionsMenu(menu, inflater);
        // Stops when the menu already holds a search item, so repeated calls do not inflate a
        // second one.
        if (menu.findItem(R.id.search) != null) {
            return;
        }
        // When not showing all campaigns, no item is added and searchMenuItem is not assigned.
        if (!getCampaignViewModelInstance().isShowingAll()) {
            return;
        }
        inflater.inflate(R.menu.search_menu, menu);
        MenuItem findItem = menu.findItem(R.id.search);
        this.searchMenuItem = findItem;
        View view = null;
        if (findItem != null) {
            view = findItem.getActionView();
        }
        // If the action view is not a CustomSearchView, searchView stays unset and no expand
        // listener is attached.
        CustomSearchView customSearchView = view instanceof CustomSearchView ? (CustomSearchView) view : null;
        if (customSearchView == null) {
            return;
        }
        this.searchView = customSearchView;
        // Lets the expanded search field take the full available width.
        customSearchView.setMaxWidth(Integer.MAX_VALUE);
        customSearchView.setIconifiedByDefault(true);
        customSearchView.setQueryHint(getResources().getString(R.string.search_for_campaigns_hint));
        MenuItem menuItem = this.searchMenuItem;
        if (menuItem != null) {
            menuItem.setOnActionExpandListener(new SearchExpandListener(customSearchView, this));
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroy() {
        Logger2.log(TAG, "onDestroy");
        super.onDestroy();
        // The search view is released in onDestroy, not in onDestroyView, so it lives as long as
        // the fragment.
        CustomSearchView customSearchView = this.searchView;
        if (customSearchView != null) {
            customSearchView.destroy();
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onPause() {
        Logger2.i(TAG, "onPause");
        super.onPause();
        // Hides the soft keyboard only when search is expanded at pause time.
        if (this.searchMenuItem != null && this.searchExpanded) {
            CommonUtils.hideKeyboard(requireActivity());
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onPrepareOptionsMenu(Menu menu) {
        boolean queryEmpty;
        Intrinsics.checkNotNullParameter(menu, "menu");
        Logger2.i(TAG, "onPrepareOptionsMenu");
        super.onPrepareOptionsMenu(menu);
        if (this.searchMenuItem == null) {
            return;
        }
        // The query comes from the view model rather than the search view, so it survives
        // recreation along with the view model.
        String query = (String) getCampaignViewModelInstance().getQuery().getValue();
        boolean canRestore = true;
        if (query != null && query.length() != 0) {
            queryEmpty = false;
        } else {
            queryEmpty = true;
        }
        // Visibility is adjusted only when the query is empty. With a query such as "abc" that
        // matches nothing, the item keeps its last state and does not vanish mid-search.
        if (queryEmpty) {
            MenuItem menuItem = this.searchMenuItem;
            if (menuItem != null) {
                menuItem.setVisible(getCampaignCount() > 0);
            }
        }
        // Runs once. If the item is hidden, for example because the tab has 0 campaigns, the
        // restore is abandoned and the expanded flag is cleared. Otherwise the query is set
        // without submitting it and the item is expanded, which fires onMenuItemActionExpand.
        if (this.restoreSearch) {
            Logger2.i(TAG, "onPrepareOptionsMenu: restoring search state");
            this.restoreSearch = false;
            MenuItem menuItem2 = this.searchMenuItem;
            if (menuItem2 == null || !menuItem2.isVisible()) {
                canRestore = false;
                this.searchExpanded = false;
            }
            if (canRestore) {
                SearchView searchView = this.searchView;
                if (searchView != null) {
                    searchView.setQuery(query, false);
                }
                MenuItem menuItem3 = this.searchMenuItem;
                if (menuItem3 != null) {
                    menuItem3.expandActionView();
                }
            }
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onSaveInstanceState(Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, "outState");
        Logger2.i(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        // Read back in onCreate on recreation.
        outState.putBoolean(IS_SEARCH_EXPANDED_KEY, this.searchExpanded);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
