/*
 * Binds the notifications layout, whose SwipeRefreshLayout root contains a RecyclerView and a
 * placeholder block with title and body text. inflate creates the tree from
 * R.layout.notifications_fragment and passes it to bind. bind resolves five children by ID in
 * order, casts them and constructs the binding. A missing child makes bind throw a
 * NullPointerException naming the first absent ID. The root is exposed both as the root field and
 * through getRootLayout(), and both refer to one object.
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
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cytevo.android.sauce.R;

import app.binding.ViewFinder;

public final class NotificationsBinding {

	private final SwipeRefreshLayout rootLayout;
	public final TextView emptyPlaceholderTextBody;
	public final TextView emptyPlaceholderTextTitle;
	public final LinearLayout notificationsPlaceholder;
	public final RecyclerView notificationsRecycler;
	/**
	 * Required by bind like every other field, so a layout without placeholder_centerline cannot
	 * be bound.
	 */
	public final Guideline placeholderCenterline;
	public final SwipeRefreshLayout root;

	private NotificationsBinding(final SwipeRefreshLayout rootLayout,
		final TextView emptyPlaceholderTextBody,
		final TextView emptyPlaceholderTextTitle,
		final LinearLayout notificationsPlaceholder,
		final RecyclerView notificationsRecycler,
		final Guideline placeholderCenterline,
		final SwipeRefreshLayout root) {

		this.rootLayout = rootLayout;
		this.emptyPlaceholderTextBody = emptyPlaceholderTextBody;
		this.emptyPlaceholderTextTitle = emptyPlaceholderTextTitle;
		this.notificationsPlaceholder = notificationsPlaceholder;
		this.notificationsRecycler = notificationsRecycler;
		this.placeholderCenterline = placeholderCenterline;
		this.root = root;
	}

	public SwipeRefreshLayout getRootLayout() {
		return rootLayout;
	}

	/**
	 * Inflates detached, then calls parent.addView itself when attachToParent is true, so parent
	 * must then be non-null.
	 */
	public static NotificationsBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
		final View root = inflater.inflate(R.layout.notifications_fragment, parent, false);
		if (attachToParent) parent.addView(root);
		return bind(root);
	}

	public static NotificationsBinding bind(@NonNull final View rootView) {

		// Must be assigned before each break. That pattern is what lets the compiler treat it as
		// set where the exception is built.
		@IdRes int missingId;

		// Each lookup records its ID first, so a missing view can be named in the exception.
		missingId: {
		missingId = R.id.empty_placeholder_text_body;
		final TextView emptyPlaceholderTextBody = (TextView) ViewFinder.find(rootView, R.id.empty_placeholder_text_body);
		if (emptyPlaceholderTextBody == null) break missingId;

		missingId = R.id.empty_placeholder_text_title;
		final TextView emptyPlaceholderTextTitle = (TextView) ViewFinder.find(rootView, R.id.empty_placeholder_text_title);
		if (emptyPlaceholderTextTitle == null) break missingId;

		missingId = R.id.notifications_placeholder;
		final LinearLayout notificationsPlaceholder = (LinearLayout) ViewFinder.find(rootView, R.id.notifications_placeholder);
		if (notificationsPlaceholder == null) break missingId;

		missingId = R.id.notifications_recycler;
		final RecyclerView notificationsRecycler = (RecyclerView) ViewFinder.find(rootView, R.id.notifications_recycler);
		if (notificationsRecycler == null) break missingId;

		missingId = R.id.placeholder_centerline;
		final Guideline placeholderCenterline = (Guideline) ViewFinder.find(rootView, R.id.placeholder_centerline);
		if (placeholderCenterline == null) break missingId;

		// rootView is cast twice to the same type for the two root parameters. A root that is not
		// a SwipeRefreshLayout throws ClassCastException here, after every child lookup has
		// passed.
		return new NotificationsBinding(
			(SwipeRefreshLayout) rootView,
			emptyPlaceholderTextBody,
			emptyPlaceholderTextTitle,
			notificationsPlaceholder,
			notificationsRecycler,
			placeholderCenterline,
			(SwipeRefreshLayout) rootView);
		}

		// Reached only via a break. For example, when notifications_recycler is absent, the two
		// text views and the placeholder were found, missingId was set to notifications_recycler,
		// and placeholder_centerline is never checked.
		final String missingViewName = rootView.getResources().getResourceName(missingId);
		throw new NullPointerException("Missing required view with ID: ".concat(missingViewName));
	}
}
