/*
 * Binds R.layout.oce_container_selector_fragment, whose SwipeRefreshLayout root contains a
 * FrameLayout container, a description TextView, an empty-placeholder TextView and a RecyclerView.
 * inflate builds the tree and passes it to bind. bind finds the four children in that order, casts
 * them and constructs the immutable binding. If a child is absent, bind throws a
 * NullPointerException naming the first missing ID. The one root object is stored in both
 * rootLayout and root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cytevo.android.sauce.R;

import app.binding.ViewFinder;

public final class OceContainerSelectorBinding {

	private final SwipeRefreshLayout rootLayout;
	public final FrameLayout oceItemsContainer;
	public final TextView oceItemsDescription;
	public final TextView oceItemsEmptyPlaceholder;
	public final RecyclerView oceItemsRecyclerview;
	public final SwipeRefreshLayout root;

	private OceContainerSelectorBinding(final SwipeRefreshLayout rootLayout,
		final FrameLayout oceItemsContainer,
		final TextView oceItemsDescription,
		final TextView oceItemsEmptyPlaceholder,
		final RecyclerView oceItemsRecyclerview,
		final SwipeRefreshLayout root) {

		this.rootLayout = rootLayout;
		this.oceItemsContainer = oceItemsContainer;
		this.oceItemsDescription = oceItemsDescription;
		this.oceItemsEmptyPlaceholder = oceItemsEmptyPlaceholder;
		this.oceItemsRecyclerview = oceItemsRecyclerview;
		this.root = root;
	}

	public SwipeRefreshLayout getRootLayout() {
		return rootLayout;
	}

	/**
	 * parent is given to the inflater only for layout parameters, and attaching is done by
	 * addView. That call needs a non-null parent when attachToParent is true.
	 */
	public static OceContainerSelectorBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
		final View root = inflater.inflate(R.layout.oce_container_selector_fragment, parent, false);
		if (attachToParent) parent.addView(root);
		return bind(root);
	}

	public static OceContainerSelectorBinding bind(@NonNull final View rootView) {

		@IdRes int missingId;

		// Each lookup records its ID first, so a missing view can be named in the exception.
		missingId: {
		missingId = R.id.oce_items_container;
		final FrameLayout oceItemsContainer = (FrameLayout) ViewFinder.find(rootView, R.id.oce_items_container);
		if (oceItemsContainer == null) break missingId;

		missingId = R.id.oce_items_description;
		final TextView oceItemsDescription = (TextView) ViewFinder.find(rootView, R.id.oce_items_description);
		if (oceItemsDescription == null) break missingId;

		missingId = R.id.oce_items_empty_placeholder;
		final TextView oceItemsEmptyPlaceholder = (TextView) ViewFinder.find(rootView, R.id.oce_items_empty_placeholder);
		if (oceItemsEmptyPlaceholder == null) break missingId;

		missingId = R.id.oce_items_recyclerview;
		final RecyclerView oceItemsRecyclerview = (RecyclerView) ViewFinder.find(rootView, R.id.oce_items_recyclerview);
		if (oceItemsRecyclerview == null) break missingId;

		// Both root arguments are the same cast of rootView. The cast runs after all four lookups,
		// so a missing child is reported before a wrong root type.
		return new OceContainerSelectorBinding(
			(SwipeRefreshLayout) rootView,
			oceItemsContainer,
			oceItemsDescription,
			oceItemsEmptyPlaceholder,
			oceItemsRecyclerview,
			(SwipeRefreshLayout) rootView);
		}

		// For example, if oce_items_description is absent, the container was found and missingId
		// holds the description ID, so the message ends with its full resource name.
		final String missingViewName = rootView.getResources().getResourceName(missingId);
		throw new NullPointerException("Missing required view with ID: ".concat(missingViewName));
	}
}
