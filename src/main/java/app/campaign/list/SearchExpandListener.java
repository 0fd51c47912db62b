/*
 * Keeps the fragment's search state in step with the search menu item. On expand, it notifies the
 * search view, marks the fragment expanded and calls onSearchExpanded. On collapse, it also hides
 * the keyboard, clears the flag, calls onSearchCollapsed and rebuilds the options menu. Both
 * callbacks return true, so the expand or collapse goes ahead.
 */
package app.campaign.list;

import android.app.Activity;
import android.view.MenuItem;

import com.cytevo.android.sauce.search.CustomSearchView;

import app.core2.CommonUtils;
import kotlin.jvm.internal.Intrinsics;
import logging.Logger2;

public final class SearchExpandListener implements MenuItem.OnActionExpandListener {
    final CustomSearchView view;
    final BaseSearchCampaignsFragment fragment;

    SearchExpandListener(CustomSearchView view, BaseSearchCampaignsFragment fragment) {
        this.view = view;
        this.fragment = fragment;
    }

    @Override // android.view.MenuItem.OnActionExpandListener
    public boolean onMenuItemActionCollapse(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        Logger2.i("BaseSearchCampaignsFragment", "onMenuItemActionCollapse");
        this.view.onCollapsed();
        CommonUtils.hideKeyboard(this.fragment.getActivity());
        BaseSearchCampaignsFragment.setSearchExpanded(this.fragment, false);
        this.fragment.onSearchCollapsed();
        Activity activity = this.fragment.getActivity();
        // The menu is not rebuilt when the fragment is detached.
        if (activity == null) {
            return true;
        }
        // Needed because onCampaignCountChanged skipped rebuilding the menu while search was
        // expanded. onPrepareOptionsMenu now reapplies the item's visibility from the campaign
        // count.
        activity.invalidateOptionsMenu();
        return true;
    }

    @Override // android.view.MenuItem.OnActionExpandListener
    public boolean onMenuItemActionExpand(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        Logger2.i("BaseSearchCampaignsFragment", "onMenuItemActionExpand");
        this.view.onExpanded();
        BaseSearchCampaignsFragment.setSearchExpanded(this.fragment, true);
        this.fragment.onSearchExpanded();
        return true;
    }
}
