/*
 * Binds R.layout.profile_nav_fragment, a LinearLayout root with a ViewPager2, a TabLayout and an
 * ImageView. inflate creates the tree and hands it to bind. bind looks up the three children by
 * ID, casts them and builds the immutable binding, or throws a NullPointerException naming the
 * first ID not found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.cytevo.android.sauce.R;

import app.binding.ViewFinder;

public final class ProfileNavBinding {

	private final LinearLayout rootLayout;
	public final ViewPager2 profileNavPager;
	public final TabLayout profileNavTabs;
	public final ImageView tribalStripe;

	private ProfileNavBinding(final LinearLayout rootLayout,
		final ViewPager2 profileNavPager,
		final TabLayout profileNavTabs,
		final ImageView tribalStripe) {

		this.rootLayout = rootLayout;
		this.profileNavPager = profileNavPager;
		this.profileNavTabs = profileNavTabs;
		this.tribalStripe = tribalStripe;
	}

	public LinearLayout getRootLayout() {
		return rootLayout;
	}

	/**
	 * Inflates without attaching and then calls parent.addView when asked, so attachToParent true
	 * requires a non-null parent.
	 */
	public static ProfileNavBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
		final View root = inflater.inflate(R.layout.profile_nav_fragment, parent, false);
		if (attachToParent) parent.addView(root);
		return bind(root);
	}

	/**
	 * Children are checked in the order pager, tabs, stripe, and that order decides which ID an
	 * error names when several are absent.
	 */
	public static ProfileNavBinding bind(@NonNull final View rootView) {

		@IdRes int missingId;

		// Each lookup records its ID first, so a missing view can be named in the exception.
		missingId: {
		missingId = R.id.profile_nav_pager;
		final ViewPager2 profileNavPager = (ViewPager2) ViewFinder.find(rootView, R.id.profile_nav_pager);
		if (profileNavPager == null) break missingId;

		missingId = R.id.profile_nav_tabs;
		final TabLayout profileNavTabs = (TabLayout) ViewFinder.find(rootView, R.id.profile_nav_tabs);
		if (profileNavTabs == null) break missingId;

		missingId = R.id.tribal_stripe;
		final ImageView tribalStripe = (ImageView) ViewFinder.find(rootView, R.id.tribal_stripe);
		if (tribalStripe == null) break missingId;

		return new ProfileNavBinding(
			(LinearLayout) rootView,
			profileNavPager,
			profileNavTabs,
			tribalStripe);
		}

		// Reached only by a break. If profile_nav_tabs is missing, the pager was found, missingId
		// is the tabs ID, and tribal_stripe is never looked up.
		final String missingViewName = rootView.getResources().getResourceName(missingId);
		throw new NullPointerException("Missing required view with ID: ".concat(missingViewName));
	}
}
