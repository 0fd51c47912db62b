/*
 * Binds the campaign preview dialog layout: a campaign view, a view-terms button, and two
 * alternative button groups that each have accept, cancel and project-full buttons. inflate
 * creates the tree from R.layout.campaign_preview_dialog and delegates to bind. bind resolves each
 * child by ID in a fixed order, casts it and passes it to the private constructor. A missing child
 * ends bind with a NullPointerException naming the ID, and a child or root of an unexpected type
 * raises ClassCastException. All fields are final, so the binding never changes after
 * construction.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.button.MaterialButton;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.CampaignView;
import com.cytevo.android.sauce.view.ProgressButton;

import app.binding.ViewFinder;

public final class CampaignPreviewDialogBinding {

	/**
	 * Holds the same FrameLayout as root, because bind passes one reference for both parameters.
	 */
	private final FrameLayout rootLayout;
	public final CampaignView campaignView;
	public final FrameLayout root;
	public final MaterialButton viewTermsButton;
	public final ProgressButton withTermsAcceptButton;
	public final FlexboxLayout withTermsButtonsGroup;
	public final MaterialButton withTermsCancelButton;
	public final MaterialButton withTermsProjectFullButton;
	public final ProgressButton withoutTermsAcceptButton;
	public final LinearLayout withoutTermsButtonsGroup;
	public final MaterialButton withoutTermsCancelButton;
	public final MaterialButton withoutTermsProjectFullButton;

	/**
	 * Private so that instances come only from bind, which has checked every argument for null.
	 * The argument order must match the fields, since several parameters share a type and swapping
	 * two of them would still compile.
	 */
	private CampaignPreviewDialogBinding(final FrameLayout rootLayout,
		final CampaignView campaignView,
		final FrameLayout root,
		final MaterialButton viewTermsButton,
		final ProgressButton withTermsAcceptButton,
		final FlexboxLayout withTermsButtonsGroup,
		final MaterialButton withTermsCancelButton,
		final MaterialButton withTermsProjectFullButton,
		final ProgressButton withoutTermsAcceptButton,
		final LinearLayout withoutTermsButtonsGroup,
		final MaterialButton withoutTermsCancelButton,
		final MaterialButton withoutTermsProjectFullButton) {

		this.rootLayout = rootLayout;
		this.campaignView = campaignView;
		this.root = root;
		this.viewTermsButton = viewTermsButton;
		this.withTermsAcceptButton = withTermsAcceptButton;
		this.withTermsButtonsGroup = withTermsButtonsGroup;
		this.withTermsCancelButton = withTermsCancelButton;
		this.withTermsProjectFullButton = withTermsProjectFullButton;
		this.withoutTermsAcceptButton = withoutTermsAcceptButton;
		this.withoutTermsButtonsGroup = withoutTermsButtonsGroup;
		this.withoutTermsCancelButton = withoutTermsCancelButton;
		this.withoutTermsProjectFullButton = withoutTermsProjectFullButton;
	}

	public FrameLayout getRootLayout() {
		return rootLayout;
	}

	/**
	 * Passing parent with attachToRoot false lets the inflater build layout parameters for that
	 * parent without adding the view. Attaching is then done by addView, so parent may be null
	 * only when attachToParent is false.
	 */
	public static CampaignPreviewDialogBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
		final View root = inflater.inflate(R.layout.campaign_preview_dialog, parent, false);
		if (attachToParent) parent.addView(root);
		return bind(root);
	}

	public static CampaignPreviewDialogBinding bind(@NonNull final View rootView) {

		// Left unassigned here. Every break follows an assignment, which is what lets the compiler
		// accept its use after the block, so a new lookup must set it before its null check.
		@IdRes int missingId;

		// Each lookup records its ID first, so a missing view can be named in the exception.
		missingId: {
		// campaign_view is checked before the root is cast. A root that is not a FrameLayout and
		// also lacks this child therefore reports the missing ID rather than a ClassCastException.
		missingId = R.id.campaign_view;
		final CampaignView campaignView = (CampaignView) ViewFinder.find(rootView, R.id.campaign_view);
		if (campaignView == null) break missingId;

		// The cast sits inside the block, after the first lookup. If it fails, the
		// ClassCastException escapes bind directly and no missing-view message is built.
		final FrameLayout rootLayout = (FrameLayout) rootView;

		missingId = R.id.view_terms_button;
		final MaterialButton viewTermsButton = (MaterialButton) ViewFinder.find(rootView, R.id.view_terms_button);
		if (viewTermsButton == null) break missingId;

		missingId = R.id.with_terms_accept_button;
		final ProgressButton withTermsAcceptButton = (ProgressButton) ViewFinder.find(rootView, R.id.with_terms_accept_button);
		if (withTermsAcceptButton == null) break missingId;

		missingId = R.id.with_terms_buttons_group;
		final FlexboxLayout withTermsButtonsGroup = (FlexboxLayout) ViewFinder.find(rootView, R.id.with_terms_buttons_group);
		if (withTermsButtonsGroup == null) break missingId;

		missingId = R.id.with_terms_cancel_button;
		final MaterialButton withTermsCancelButton = (MaterialButton) ViewFinder.find(rootView, R.id.with_terms_cancel_button);
		if (withTermsCancelButton == null) break missingId;

		missingId = R.id.with_terms_project_full_button;
		final MaterialButton withTermsProjectFullButton = (MaterialButton) ViewFinder.find(rootView, R.id.with_terms_project_full_button);
		if (withTermsProjectFullButton == null) break missingId;

		missingId = R.id.without_terms_accept_button;
		final ProgressButton withoutTermsAcceptButton = (ProgressButton) ViewFinder.find(rootView, R.id.without_terms_accept_button);
		if (withoutTermsAcceptButton == null) break missingId;

		missingId = R.id.without_terms_buttons_group;
		final LinearLayout withoutTermsButtonsGroup = (LinearLayout) ViewFinder.find(rootView, R.id.without_terms_buttons_group);
		if (withoutTermsButtonsGroup == null) break missingId;

		missingId = R.id.without_terms_cancel_button;
		final MaterialButton withoutTermsCancelButton = (MaterialButton) ViewFinder.find(rootView, R.id.without_terms_cancel_button);
		if (withoutTermsCancelButton == null) break missingId;

		missingId = R.id.without_terms_project_full_button;
		final MaterialButton withoutTermsProjectFullButton = (MaterialButton) ViewFinder.find(rootView, R.id.without_terms_project_full_button);
		if (withoutTermsProjectFullButton == null) break missingId;

		return new CampaignPreviewDialogBinding(
			rootLayout,
			campaignView,
			rootLayout,
			viewTermsButton,
			withTermsAcceptButton,
			withTermsButtonsGroup,
			withTermsCancelButton,
			withTermsProjectFullButton,
			withoutTermsAcceptButton,
			withoutTermsButtonsGroup,
			withoutTermsCancelButton,
			withoutTermsProjectFullButton);
		}

		// Reached only by a break. For example, if view_terms_button and with_terms_cancel_button
		// are both absent, campaign_view is found and missingId stops at view_terms_button, so
		// only that name appears in the message.
		final String missingViewName = rootView.getResources().getResourceName(missingId);
		throw new NullPointerException("Missing required view with ID: ".concat(missingViewName));
	}
}
