/*
 * Holds typed references to the views of the campaign list layout, so callers reach them without
 * repeated lookups. inflate builds the view tree from R.layout.campaign_list_fragment and hands
 * its root to bind. bind looks up each required child by ID, casts it to its expected type and
 * passes all of them to the private constructor. If a child is absent, bind throws a
 * NullPointerException naming that ID, and a view of the wrong type raises ClassCastException.
 * Every field is final and set once, so a binding never changes after construction.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cytevo.android.sauce.R;

import app.binding.ViewFinder;

public final class CampaignListBinding {
	
	/**
	 * Same object as root: both are the bound top view cast to ConstraintLayout, so
	 * getRootLayout() and the root field are interchangeable.
	 */
	private final ConstraintLayout rootLayout;
	public final ConstraintLayout root;

	public final LinearLayout emptyPlaceholder;
	public final ImageView emptyPlaceholderImage;
	public final TextView emptyPlaceholderTextBody;
	public final TextView emptyPlaceholderTextTitle;
	@SuppressWarnings("unused")
	public final Guideline placeholderCenterline;
	public final ProgressBar progressBar;
	public final RecyclerView recyclerView;
	public final SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * Private so that instances come only from bind, which has already checked every argument for
	 * null.
	 */
	private CampaignListBinding(final ConstraintLayout rootLayout, 
        	final ConstraintLayout root, 
        	final LinearLayout emptyPlaceholder,
        	final ImageView emptyPlaceholderImage,
        	final TextView emptyPlaceholderTextBody,
        	final TextView emptyPlaceholderTextTitle,
        	final Guideline placeholderCenterline,
        	final ProgressBar progressBar,
        	final RecyclerView recyclerView,
        	final SwipeRefreshLayout swipeRefreshLayout) {

		this.rootLayout = rootLayout;
		this.root = root;
		this.emptyPlaceholder = emptyPlaceholder;
		this.emptyPlaceholderImage = emptyPlaceholderImage;
		this.emptyPlaceholderTextBody = emptyPlaceholderTextBody;
		this.emptyPlaceholderTextTitle = emptyPlaceholderTextTitle;
		this.placeholderCenterline = placeholderCenterline;
		this.progressBar = progressBar;
		this.recyclerView = recyclerView;
		this.swipeRefreshLayout = swipeRefreshLayout;
	}

	public ConstraintLayout getRootLayout() {
		return rootLayout;
	}

	/**
	 * The layout is inflated with attachToRoot false even when attaching, so parent only supplies
	 * layout parameters and the root is then added by hand. parent must therefore be non-null
	 * whenever attachToParent is true, because addView is called on it.
	 */
	public static CampaignListBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
		final View root = inflater.inflate(R.layout.campaign_list_fragment, parent, false);
		if (attachToParent) parent.addView(root);
		return bind(root);
	}

	public static CampaignListBinding bind(@NonNull final View rootView) {

		// Declared without a value. The compiler accepts the read after the block only because
		// every break comes after an assignment, so a lookup added later must set it first.
		@IdRes int missingId;

		// This cast runs before any lookup, so a root of another type fails with
		// ClassCastException rather than a missing-view error.
		final ConstraintLayout rootLayout = (ConstraintLayout) rootView;

		// Each lookup records its ID first, so a missing view can be named in the exception.
		missingId: {
		missingId = R.id.empty_placeholder;
		final LinearLayout emptyPlaceholder = (LinearLayout) ViewFinder.find(rootView, R.id.empty_placeholder);
		if (emptyPlaceholder == null) break missingId;

		missingId = R.id.empty_placeholder_image;
		final ImageView emptyPlaceholderImage = (ImageView) ViewFinder.find(rootView, R.id.empty_placeholder_image);
		if (emptyPlaceholderImage == null) break missingId;

		missingId = R.id.empty_placeholder_text_body;
		final TextView emptyPlaceholderTextBody = (TextView) ViewFinder.find(rootView, R.id.empty_placeholder_text_body);
		if (emptyPlaceholderTextBody == null) break missingId;

		missingId = R.id.empty_placeholder_text_title;
		final TextView emptyPlaceholderTextTitle = (TextView) ViewFinder.find(rootView, R.id.empty_placeholder_text_title);
		if (emptyPlaceholderTextTitle == null) break missingId;

		missingId = R.id.placeholder_centerline;
		final Guideline placeholderCenterline = (Guideline) ViewFinder.find(rootView, R.id.placeholder_centerline);
		if (placeholderCenterline == null) break missingId;

		missingId = R.id.progress_bar;
		final ProgressBar progressBar = (ProgressBar) ViewFinder.find(rootView, R.id.progress_bar);
		if (progressBar == null) break missingId;

		missingId = R.id.recycler_view;
		final RecyclerView recyclerView = (RecyclerView) ViewFinder.find(rootView, R.id.recycler_view);
		if (recyclerView == null) break missingId;

		missingId = R.id.swipe_refresh_layout;
		final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) ViewFinder.find(rootView, R.id.swipe_refresh_layout);
		if (swipeRefreshLayout == null) break missingId;

		return new CampaignListBinding(rootLayout, 
			(ConstraintLayout) rootView, 
			emptyPlaceholder,
			emptyPlaceholderImage,
			emptyPlaceholderTextBody,
			emptyPlaceholderTextTitle,
			placeholderCenterline,
			progressBar,
			recyclerView,
			swipeRefreshLayout);
		}	

		// Reached only through a break, so missingId holds the first absent ID in lookup order.
		// For example, if recycler_view is missing, the six earlier views were found and the
		// message ends with the full resource name of recycler_view. This holds even when
		// swipe_refresh_layout is also absent.
		final String missingViewName = rootView.getResources().getResourceName(missingId);
		throw new NullPointerException("Missing required view with ID: ".concat(missingViewName));
	}
}
