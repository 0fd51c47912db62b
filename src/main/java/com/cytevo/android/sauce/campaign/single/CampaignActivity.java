/*
 * Shows one campaign in a toolbar screen by hosting a tagged CampaignFabFragment, and reports
 * changes to the caller on exit. onCreate first resolves a campaign ID from the intent and builds
 * the selected-videos view model; without an ID the activity finishes. On first creation it seeds
 * CampaignActivityViewModel from the extras. Observers on the campaign, the fetching flag and the
 * error then show the fragment, toggle the progress bar and present messages. The fragment calls
 * back with an updated campaign or added campaigns, which collect in the view model, and
 * finishWithResult turns that state into an "update_campaign" or "add_campaigns" result.
 */
package com.cytevo.android.sauce.campaign.single;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelLazy;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.Campaign;
import com.cytevo.android.sauce.campaign.permissions.PermissionType;

import analytics2.Analytics;

import app.campaign.permissions.PermissionDefaults;

import app.campaign3.CampaignActivityViewModel;
import app.campaign3.CampaignFabFragment;
import app.campaign3.CampaignListener;
import app.campaign3.CampaignUpdateListener;

import app.core2.CommonUtils;
import app.core2.UploadErrorActivity;

import app.selectedvideos.SelectedVideosHelper;
import app.selectedvideos.SelectedVideosViewModel2;

import feedback.InfoPresenter;
import feedback.Message2;

import java.util.ArrayList;
import java.util.List;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import logging.Logger2;

public final class CampaignActivity extends UploadErrorActivity implements CampaignUpdateListener, CampaignListener {
	private static final String TAG = "CampaignActivity";
	public static final CampaignActivity.Companion Companion = new CampaignActivity.Companion((DefaultConstructorMarker)null);
	/**
	 * Mirrors the view model's fetching flag and is written through setBusy.
	 */
	private boolean busy;

	/**
	 * Set in the constructor. The view model is fetched from this activity's ViewModelStore on
	 * first access, so it outlives configuration recreation.
	 */
	private final Lazy campaignViewModel$delegate;
	/**
	 * Assigned only in createViewModels once a campaign ID is known. firstCreate relies on it
	 * being set.
	 */
	private SelectedVideosViewModel2 selectedVideosViewModel;

	private final CampaignActivityViewModel getCampaignViewModel() {
		return (CampaignActivityViewModel)this.campaignViewModel$delegate.getValue();
	}

	@Override
	public void onCampaignUpdated(Campaign campaign) {
		Intrinsics.checkNotNullParameter(campaign, "campaign");
		Logger2.debug(TAG, "onCampaignUpdated");
		// Setting the feed-empty flag makes finishWithResult return this single campaign as
		// "update_campaign" rather than any added list.
		this.getCampaignViewModel().setFeedEmpty(true);
		this.getCampaignViewModel().setCampaign(campaign);
	}

	@Override
	public void onCampaignsUpdated(List<? extends Campaign> campaigns) {
		Intrinsics.checkNotNullParameter(campaigns, "campaigns");
		Logger2.debug(TAG, "onCampaignsAdded: size=" + campaigns.size());
		// New campaigns are appended to the view model's collection. finishWithResult sends the
		// whole collection only when the feed-empty flag is not set.
		this.getCampaignViewModel().getCampaigns().addAll(campaigns);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger2.debug(TAG, "onActivityResult: " + requestCode);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		Logger2.info(TAG, "onBackPressed");
		// Back always goes through finishWithResult, so pending changes reach the caller.
		this.finishWithResult();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger2.info(TAG, "onCreate: isRecreatingActivity=" + (savedInstanceState != null));
		this.setRequestedOrientation(CommonUtils.INSTANCE.getScreenOrientation(this, true));
		// The campaign ID is resolved before anything else. A false result means no usable ID was
		// found, and the error has already been shown.
		boolean viewModelsCreated = this.createViewModels();
		if (!viewModelsCreated) {
			// The framework requires super.onCreate even when the activity finishes right away
			super.onCreate(savedInstanceState);
			this.finish();
		} else {
			super.onCreate(savedInstanceState);
			this.commonCreate();
			// First creation seeds the view model from the intent. On recreation the view model
			// already holds that state, so onRecreate only logs.
			if (savedInstanceState == null) {
				this.firstCreate();
			} else {
				this.onRecreate(savedInstanceState);
			}

			CampaignActivity activity = this;
			// The observers are tied to this activity's lifecycle. A new observer receives the
			// value LiveData already holds, so after recreation the stored campaign runs
			// onCampaignChanged again.
			this.getCampaignViewModel().getCampaignLiveData().observe(this, campaign -> observeCampaign(activity, campaign));
			this.getCampaignViewModel().isFetching().observe(this, busy -> observeBusy(activity, busy));
			this.getCampaignViewModel().getErrorLiveData().observe(this, error -> observeError(activity, error));
		}

	}

	private final void commonCreate() {
		Logger2.info(TAG, "commonCreate");
		this.setContentView(R.layout.activity_single_fragment_toolbar);
		View view = this.findViewById(R.id.toolbar);
		Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.toolbar)");
		Toolbar toolbar = (Toolbar)view;
		this.setSupportActionBar(toolbar);
		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

	}

	private final void showError(Message2 error) {
		Logger2.info(TAG, "onErrorChanged: error = " + error);
		InfoPresenter.presentMessageForActivity(this, error, null);
		// Clearing the error after presenting it keeps the error observer from showing the same
		// message again.
		this.getCampaignViewModel().clearError();
	}

	private final void onRecreate(Bundle savedInstanceState) {
		Logger2.info(TAG, "reCreate");
	}


	private final void onCampaignChanged(Campaign campaign) {
		Logger2.info(TAG, "onCampaignChanged");
		// The refreshing flag, seeded from the "new_campaign" extra, becomes the fragment's
		// isLocallyCreated argument.
		this.showCampaignFragment(this.getCampaignViewModel().isRefreshing());
		// Validation runs on every campaign change, not only the first.
		this.validateCampaignOrFinish(campaign);
	}

	private final void showCampaignFragment(boolean isLocallyCreated) {
		Logger2.info(TAG, "showCampaignFragment: " + isLocallyCreated);
		// No fragment transaction is attempted after the activity is destroyed.
		if (this.isDestroyed()) {
			return;
		}
		CampaignFabFragment campaignFABFragment = null;
		FragmentManager fm = this.getSupportFragmentManager();
		// Looking up by tag reuses a fragment restored after recreation instead of adding a second
		// one.
		Fragment existing = fm.findFragmentByTag("CampaignFABFragment");
		if (existing instanceof CampaignFabFragment) {
			campaignFABFragment = (CampaignFabFragment)existing;
		}
		if (campaignFABFragment == null) {
			Logger2.info(TAG, "showCampaignFragment: creating new campaignFABFragment");
			CampaignFabFragment fragment = CampaignFabFragment.Companion.newInstance(
					this.getCampaignViewModel().getCampaignLiveData().getValue(),
					isLocallyCreated,
					this.getCampaignViewModel().isLoading(),
					this.getCampaignViewModel().getCampaignId()
			);
			FragmentTransaction tran = this.getSupportFragmentManager().beginTransaction();
			tran.replace(R.id.activity_single_fragment_content, fragment, "CampaignFABFragment").commit();
			campaignFABFragment = fragment;
		} else {
			Logger2.info(TAG, "showCampaignFragment: campaignFABFragment already exists");
		}

		CampaignFabFragment fragment = campaignFABFragment;
		// Listeners are set in both branches, so a restored fragment reports to this activity
		// instance.
		fragment.setCampaignUpdateListener(this);
		fragment.setCampaignsListener(this);
	}

	private final boolean validateCampaignOrFinish(Campaign campaign) {
		Logger2.info(TAG, "validateCampaignOrFinish");
		boolean isLoading = this.getCampaignViewModel().isLoading();
		boolean result;
		// Outside loading mode (the "selection_mode" extra was false), no permission is checked
		// and the result is true. Example: with selection_mode true and a campaign without
		// DOWNLOAD_HIGHLIGHTS, a message is shown and false is returned.
		if (!isLoading) {
			result = true;
		}
		 else {
			boolean granted = PermissionDefaults.INSTANCE.isGranted(campaign.getPermissions(), PermissionType.DOWNLOAD_HIGHLIGHTS);
			if (!granted) {
				Logger2.info(TAG, "validateCampaignOrFinish: Download permission denied");
				CampaignActivity activity = this;
				// finish runs from the message's callback rather than right away, so the user sees
				// the reason first.
				InfoPresenter.presentMessageForActivity(this, new Message2(this, R.string.download_permission_required, Message2.MessageLevel.ACKNOWLEDGE, null, 8, null),
						() -> finishOnPermissionDenied(activity));
			}

			result = granted;
		}

		return result;
	}

	private final void setBusy(boolean busy) {
		this.busy = busy;
		Logger2.info(TAG, "isBusy: " + busy);
		// Skips late fetching updates after destruction. The bar lookup is null-checked in case
		// the layout has no such view.
		if (!this.isDestroyed()) {
			ProgressBar bar = (ProgressBar)this.findViewById(R.id.activity_single_fragment_progress);
			if (bar != null) {
				bar.setVisibility(busy ? View.VISIBLE : View.GONE);
			}
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intrinsics.checkNotNullParameter(item, "item");
		boolean consumed = true;
		if (item.getItemId() == android.R.id.home) {
			// The up arrow takes the same path as back.
			this.finishWithResult();
		} else {
			consumed = false;
		}

		if (!consumed) {
			consumed = super.onOptionsItemSelected(item);
		}

		return consumed;
	}

	private final void finishWithResult() {
		Intent data;
		// Once onCampaignUpdated has set the feed-empty flag, the single campaign wins over any
		// added list. Example: one update followed by two onCampaignsUpdated calls still yields
		// "update_campaign". With neither, no result is set here, so the caller gets the default
		// cancelled result.
		if (this.getCampaignViewModel().isFeedEmpty()) {
			data = new Intent();
			data.putExtra("operation", "update_campaign");
			data.putExtra("campaign", (Parcelable)this.getCampaignViewModel().getCampaignLiveData().getValue());
		} else if (!this.getCampaignViewModel().getCampaigns().isEmpty()) {
			data = new Intent();
			data.putExtra("operation", "add_campaigns");
			// The collection is copied into an ArrayList because this extra type requires one.
			data.putParcelableArrayListExtra("campaign_list", new ArrayList<>(this.getCampaignViewModel().getCampaigns()));
		} else {
			data = null;
		}

		if (data != null) {
			// An embedded activity hands its result to the parent. -1 equals Activity.RESULT_OK.
			if (this.getParent() == null) {
				this.setResult(-1, data);
			} else {
				this.getParent().setResult(-1, data);
			}
		}

		this.finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Analytics.Companion.getInstance(this).logEmpty(null, this.getString(R.string.ga_activity_campaign));
	}

	@Override
	protected void onDestroy() {
		Logger2.info(TAG, "onDestroy: isFinishing = " + this.isFinishing());
		super.onDestroy();
	}

	/**
	 * Resolves the campaign ID in priority order: the view model's campaign, then the "campaign"
	 * parcelable, then the "campaign_id" string. Example: a parcelled campaign with a null ID plus
	 * campaign_id "c1" gives "c1".
	 */
	private final boolean createViewModels() {
		boolean selectionMode = false;
		Logger2.info(TAG, "createViewModels");
		Intent intent = this.getIntent();
		Bundle arguments = intent.getExtras();
		String campaignId;
		if (arguments != null) {
			selectionMode = arguments.getBoolean("selection_mode", false);
			// The view model's value comes first, so a recreated activity keeps the campaign it
			// had already loaded.
			Campaign existing = this.getCampaignViewModel().getCampaignLiveData().getValue();
			Campaign newCampaign = existing == null ? (Campaign)arguments.getParcelable("campaign") : existing;
			campaignId = newCampaign == null ? null : newCampaign.getCampaignId();
			if (campaignId == null) {
				campaignId = arguments.getString("campaign_id");
			}
		} else {
			campaignId = null;
		}

		boolean created;
		if (campaignId == null) {
			Logger2.info(TAG, "onCreate: Invalid extras");
			InfoPresenter.presentForActivity$default(this, "Invalid extras", null, null, null, 28, null);
			created = false;
		} else {
			// Built from the resolved ID and the selection_mode flag. firstCreate reads it later.
			this.selectedVideosViewModel = SelectedVideosHelper.Companion.createViewModel(this, campaignId, selectionMode);
			created = true;
		}

		return created;
	}

	private final void firstCreate() {
		Logger2.info(TAG, "firstCreate");
		Intent intent = this.getIntent();
		Bundle arguments = intent.getExtras();
		String campaignId = null;
		if (arguments != null) {
			CampaignActivityViewModel viewModel = this.getCampaignViewModel();
			boolean selectionMode = arguments.getBoolean("selection_mode", false);
			// selection_mode becomes the loading flag. That flag later decides both the permission
			// check and whether the selection is cleared.
			viewModel.setLoading(selectionMode);
			// The view model's campaign ID comes from the "editor_item_id" extra, not
			// "campaign_id", and is what the fragment receives.
			viewModel.setCampaignId(arguments.getString("editor_item_id"));
			viewModel.setRefreshing(arguments.getBoolean("new_campaign", false));
			Campaign campaign = (Campaign)arguments.getParcelable("campaign");
			campaignId = arguments.getString("campaign_id");
			// A parcelled campaign is used directly, and its own ID replaces "campaign_id". With
			// only an ID, the view model is asked to fetch the campaign.
			if (campaign != null) {
				campaignId = campaign.getCampaignId();
				viewModel.setCampaign(campaign);
			} else if (campaignId != null) {
				Logger2.info(TAG, "firstCreate: resolving Campaign ID");
				viewModel.getCampaignById(campaignId);
			} else {
				Logger2.warning(TAG, "firstCreate: No campaign");
				campaignId = null;
			}
		}

		// In selection mode any earlier selection is cleared before the user starts choosing.
		if (this.getCampaignViewModel().isLoading()) {
			SelectedVideosViewModel2 selectedVideos = this.selectedVideosViewModel;
			if (selectedVideos == null) {
				// Throws if createViewModels did not assign the field. onCreate reaches
				// firstCreate only after createViewModels succeeds.
				Intrinsics.throwUninitializedPropertyAccessException("selectedVideosViewModel");
			}

			selectedVideos.clearSelection();
		}

		// Only a non-empty ID is recorded as recent. Null and "" are skipped.
		if ((campaignId == null || campaignId.length() == 0 ? 1 : 0) == 0) {
			CampaignActivityViewModel viewModel = this.getCampaignViewModel();
			Intrinsics.checkNotNull(campaignId);
			viewModel.addRecentCampaign(campaignId);
		}

	}

	/**
	 * These static observer targets receive the activity explicitly. A null campaign throws here
	 * instead of reaching onCampaignChanged.
	 */
	private static final void observeCampaign(CampaignActivity this$0, Campaign campaign) {
		Intrinsics.checkNotNullParameter(this$0, "this$0");
		Intrinsics.checkNotNullExpressionValue(campaign, "campaign");
		this$0.onCampaignChanged(campaign);
	}

	private static final void observeBusy(CampaignActivity this$0, Boolean busy) {
		Intrinsics.checkNotNullParameter(this$0, "this$0");
		// A null Boolean throws before it is unboxed for setBusy.
		Intrinsics.checkNotNullExpressionValue(busy, "busy");
		this$0.setBusy(busy);
	}

	private static final void observeError(CampaignActivity this$0, Message2 error) {
		Intrinsics.checkNotNullParameter(this$0, "this$0");
		this$0.showError(error);
	}

	/**
	 * Runs from the permission message's callback.
	 */
	private static final void finishOnPermissionDenied(CampaignActivity this$0) {
		Intrinsics.checkNotNullParameter(this$0, "this$0");
		this$0.finish();
	}

	public static final class Companion {
		private Companion() {
		}

		public Companion(DefaultConstructorMarker $constructor_marker) {
			this();
		}
	}

	/**
	 * Wires the lazy view model to this activity's own store and default factory through the two
	 * provider classes. Nothing is created until getCampaignViewModel is first called.
	 */
	public CampaignActivity() {
		Function0 storeProducer = new ViewModelStoreProvider(this);
		Function0 factoryProducer = new ViewModelFactoryProvider(this);
		this.campaignViewModel$delegate = new ViewModelLazy(Reflection.getOrCreateKotlinClass(CampaignActivityViewModel.class), storeProducer, factoryProducer);
	}
}
