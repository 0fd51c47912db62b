/*
 * Binds the campaign tabs layout, whose LinearLayout root holds a TabLayout and a ViewPager2.
 * inflate creates the tree from R.layout.campaign_tabs_fragment and passes the root to bind. bind
 * looks up both children by ID, casts them and builds the immutable binding, or throws a
 * NullPointerException naming the first missing ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.cytevo.android.sauce.R;

import app.binding.ViewFinder;

public final class CampaignTabsBinding {

	private final LinearLayout rootLayout;
	public final TabLayout campaignTabLayout;
	public final ViewPager2 viewPager;

	private CampaignTabsBinding(final LinearLayout rootLayout,
		final TabLayout campaignTabLayout,
		final ViewPager2 viewPager) {

		this.rootLayout = rootLayout;
		this.campaignTabLayout = campaignTabLayout;
		this.viewPager = viewPager;
	}

	public LinearLayout getRootLayout() {
		return rootLayout;
	}

	/**
	 * Attaching is done by addView after a detached inflate, so parent must be non-null when
	 * attachToParent is true.
	 */
	public static CampaignTabsBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
		final View root = inflater.inflate(R.layout.campaign_tabs_fragment, parent, false);
		if (attachToParent) parent.addView(root);
		return bind(root);
	}

	public static CampaignTabsBinding bind(@NonNull final View rootView) {

		@IdRes int missingId;

		// Each lookup records its ID first, so a missing view can be named in the exception.
		missingId: {
		missingId = R.id.campaign_tab_layout;
		final TabLayout campaignTabLayout = (TabLayout) ViewFinder.find(rootView, R.id.campaign_tab_layout);
		if (campaignTabLayout == null) break missingId;

		missingId = R.id.view_pager;
		final ViewPager2 viewPager = (ViewPager2) ViewFinder.find(rootView, R.id.view_pager);
		if (viewPager == null) break missingId;

		return new CampaignTabsBinding(
			(LinearLayout) rootView,
			campaignTabLayout,
			viewPager);
		}

		// missingId holds campaign_tab_layout if the tab layout is absent, otherwise view_pager.
		// getResourceName turns that ID into its full resource name for the message.
		final String missingViewName = rootView.getResources().getResourceName(missingId);
		throw new NullPointerException("Missing required view with ID: ".concat(missingViewName));
	}
}
