/*
 * Binds R.layout.oce_tag_selector_fragment, a LinearLayout root with a description TextView, an
 * empty-placeholder TextView and a RecyclerView. inflate creates the tree and delegates to bind.
 * bind looks up the three children by ID in that order, casts each one and builds the immutable
 * binding. If a child is absent, it throws a NullPointerException naming the first missing ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.cytevo.android.sauce.R;

import app.binding.ViewFinder;

public final class OceTagSelectorBinding {

	private final LinearLayout rootLayout;
	public final TextView oceTagsDescription;
	public final TextView oceTagsEmptyPlaceholder;
	public final RecyclerView oceTagsRecyclerview;

	private OceTagSelectorBinding(final LinearLayout rootLayout,
		final TextView oceTagsDescription,
		final TextView oceTagsEmptyPlaceholder,
		final RecyclerView oceTagsRecyclerview) {

		this.rootLayout = rootLayout;
		this.oceTagsDescription = oceTagsDescription;
		this.oceTagsEmptyPlaceholder = oceTagsEmptyPlaceholder;
		this.oceTagsRecyclerview = oceTagsRecyclerview;
	}

	public LinearLayout getRootLayout() {
		return rootLayout;
	}

	/**
	 * parent must be non-null when attachToParent is true, since the root is added with
	 * parent.addView after a detached inflate.
	 */
	public static OceTagSelectorBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
		final View root = inflater.inflate(R.layout.oce_tag_selector_fragment, parent, false);
		if (attachToParent) parent.addView(root);
		return bind(root);
	}

	public static OceTagSelectorBinding bind(@NonNull final View rootView) {

		// Each lookup assigns it before its break, so after the block it holds the ID of the view
		// that was not found.
		@IdRes int missingId;

		// Each lookup records its ID first, so a missing view can be named in the exception.
		missingId: {
		missingId = R.id.oce_tags_description;
		final TextView oceTagsDescription = (TextView) ViewFinder.find(rootView, R.id.oce_tags_description);
		if (oceTagsDescription == null) break missingId;

		missingId = R.id.oce_tags_empty_placeholder;
		final TextView oceTagsEmptyPlaceholder = (TextView) ViewFinder.find(rootView, R.id.oce_tags_empty_placeholder);
		if (oceTagsEmptyPlaceholder == null) break missingId;

		missingId = R.id.oce_tags_recyclerview;
		final RecyclerView oceTagsRecyclerview = (RecyclerView) ViewFinder.find(rootView, R.id.oce_tags_recyclerview);
		if (oceTagsRecyclerview == null) break missingId;

		// Casting rootView here, after all lookups, means a root that is not a LinearLayout fails
		// with ClassCastException only when every child exists.
		return new OceTagSelectorBinding(
			(LinearLayout) rootView,
			oceTagsDescription,
			oceTagsEmptyPlaceholder,
			oceTagsRecyclerview);
		}

		final String missingViewName = rootView.getResources().getResourceName(missingId);
		throw new NullPointerException("Missing required view with ID: ".concat(missingViewName));
	}
}
