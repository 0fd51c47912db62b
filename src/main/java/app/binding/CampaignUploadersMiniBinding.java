/*
 * Binds the compact uploaders layout, a LinearLayout holding an invite button and a RecyclerView
 * of uploaders. inflate creates the tree from R.layout.campaign_uploaders_fragment_mini and
 * delegates to bind. bind finds both children by ID, casts them and builds the immutable binding,
 * or throws a NullPointerException naming the first missing ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.cytevo.android.sauce.R;

import app.binding.ViewFinder;

public final class CampaignUploadersMiniBinding {

	private final LinearLayout rootLayout;
	public final ImageButton buttonInvite;
	public final RecyclerView uploadersRecyclerView;

	private CampaignUploadersMiniBinding(final LinearLayout rootLayout,
		final ImageButton buttonInvite,
		final RecyclerView uploadersRecyclerView) {

		this.rootLayout = rootLayout;
		this.buttonInvite = buttonInvite;
		this.uploadersRecyclerView = uploadersRecyclerView;
	}

	public LinearLayout getRootLayout() {
		return rootLayout;
	}

	/**
	 * The view is added to parent by addView rather than by the inflater, so parent must not be
	 * null when attachToParent is true.
	 */
	public static CampaignUploadersMiniBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
		final View root = inflater.inflate(R.layout.campaign_uploaders_fragment_mini, parent, false);
		if (attachToParent) parent.addView(root);
		return bind(root);
	}

	public static CampaignUploadersMiniBinding bind(@NonNull final View rootView) {

		@IdRes int missingId;

		// Each lookup records its ID first, so a missing view can be named in the exception.
		missingId: {
		missingId = R.id.button_invite;
		final ImageButton buttonInvite = (ImageButton) ViewFinder.find(rootView, R.id.button_invite);
		if (buttonInvite == null) break missingId;

		missingId = R.id.uploaders_recycler_view;
		final RecyclerView uploadersRecyclerView = (RecyclerView) ViewFinder.find(rootView, R.id.uploaders_recycler_view);
		if (uploadersRecyclerView == null) break missingId;

		// The root cast comes last, so a wrong root type is detected only after both children are
		// found.
		return new CampaignUploadersMiniBinding(
			(LinearLayout) rootView,
			buttonInvite,
			uploadersRecyclerView);
		}

		final String missingViewName = rootView.getResources().getResourceName(missingId);
		throw new NullPointerException("Missing required view with ID: ".concat(missingViewName));
	}
}
