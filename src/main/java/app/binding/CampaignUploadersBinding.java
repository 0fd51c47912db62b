/*
 * Binds the campaign uploaders layout: a list with pull-to-refresh, a progress bar, and an
 * empty-state placeholder with a title. inflate creates the tree from
 * R.layout.campaign_uploaders_fragment and hands it to bind. bind resolves six children by ID in a
 * fixed order, casts each one, and passes them with the ConstraintLayout root to the private
 * constructor. A missing child stops bind with a NullPointerException naming its ID. The root is
 * reachable only through getRootLayout(), since there is no public root field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public final class CampaignUploadersBinding {

	private final ConstraintLayout rootLayout;
	public final LinearLayout emptyPlaceholder;
	public final TextView emptyPlaceholderTextTitle;
	@SuppressWarnings("unused")
	public final Guideline placeholderCenterline;
	public final ProgressBar progressBar;
	public final RecyclerView recyclerView;
	public final SwipeRefreshLayout swipeRefreshLayout;

	private CampaignUploadersBinding(@NonNull final ConstraintLayout rootLayout,
		final LinearLayout emptyPlaceholder,
		final TextView emptyPlaceholderTextTitle,
		final Guideline placeholderCenterline,
		final ProgressBar progressBar,
		final RecyclerView recyclerView,
		final SwipeRefreshLayout swipeRefreshLayout) {

		this.rootLayout = rootLayout;
		this.emptyPlaceholder = emptyPlaceholder;
		this.emptyPlaceholderTextTitle = emptyPlaceholderTextTitle;
		this.placeholderCenterline = placeholderCenterline;
		this.progressBar = progressBar;
		this.recyclerView = recyclerView;
		this.swipeRefreshLayout = swipeRefreshLayout;
	}

	public ConstraintLayout getRootLayout() {
		return rootLayout;
	}

	public static CampaignUploadersBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
		final View root = inflater.inflate(R.layout.campaign_uploaders_fragment, parent, false);
		if (attachToParent) parent.addView(root);
		return bind(root);
	}

	public static CampaignUploadersBinding bind(@NonNull final View rootView) {

		// Has no initial value. Every break follows an assignment, which the compiler requires
		// before the read after the block.
		@IdRes int missingId;

		// Each lookup records its ID first, so a missing view can be named in the exception.
		missingId: {
		missingId = R.id.empty_placeholder;
		final LinearLayout emptyPlaceholder = (LinearLayout) ViewFinder.find(rootView, R.id.empty_placeholder);
		if (emptyPlaceholder == null) break missingId;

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

		// The root is cast only here, after every lookup, so a missing child is reported even when
		// the root has the wrong type. If all children are present, a root that is not a
		// ConstraintLayout throws ClassCastException at this point.
		return new CampaignUploadersBinding(
			(ConstraintLayout) rootView,
			emptyPlaceholder,
			emptyPlaceholderTextTitle,
			placeholderCenterline,
			progressBar,
			recyclerView,
			swipeRefreshLayout);
		}

		// Reached only through a break. For example, with empty_placeholder present but
		// empty_placeholder_text_title absent, missingId is the title ID and the later lookups
		// never run.
		final String missingViewName = rootView.getResources().getResourceName(missingId);
		throw new NullPointerException("Missing required view with ID: ".concat(missingViewName));
	}
}
