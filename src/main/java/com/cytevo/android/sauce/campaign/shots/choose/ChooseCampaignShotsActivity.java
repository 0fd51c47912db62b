/*
 * Hosts one campaign-shots fragment in a collapsing-toolbar screen and returns a title to the
 * caller. onCreate needs a "campaign_id" extra. If it is missing, the user sees an error and the
 * activity closes. The fragment reports back through the listener callbacks. Both onTagsChanged
 * and onFinished end by setting an OK result with an "editTitle" extra and finishing.
 */
package com.cytevo.android.sauce.campaign.shots.choose;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.cytevo.android.sauce.R;

import app.campaign2.CampaignShotsFragment;
import app.campaign2.ChooseCampaignShotsListener;

import analytics2.Analytics;

import app.core2.UploadErrorActivity;

import feedback.InfoPresenter;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import logging.Logger2;

public final class ChooseCampaignShotsActivity extends UploadErrorActivity implements ChooseCampaignShotsListener {
	private static final String TAG = "ChooseCampaignShotsActivity";
	public static final ChooseCampaignShotsActivity.Companion Companion = new ChooseCampaignShotsActivity.Companion((DefaultConstructorMarker)null);

	@Override
	public void onTagsChanged(String title) {
		// Throws if title is null, so callers must pass a string, though it may be empty.
		Intrinsics.checkNotNullParameter(title, "title");
		Intent data = new Intent();
		data.putExtra("editTitle", title);
		// An embedded activity hands its result to the parent. -1 equals Activity.RESULT_OK.
		if (this.getParent() == null) {
			this.setResult(-1, data);
		} else {
			this.getParent().setResult(-1, data);
		}

		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_single_fragment_collapsing);

		Logger2.info(TAG, "onCreate");
		this.setSupportActionBar((Toolbar)this.findViewById(R.id.toolbar));
		CollapsingToolbarLayout mToolbarLayout = (CollapsingToolbarLayout)this.findViewById(R.id.toolbar_layout);
		CharSequence title = this.getTitle();
		// The collapsing layout draws the title itself, so the activity title is copied into it.
		mToolbarLayout.setTitle(title);
		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		Intent intent = this.getIntent();
		Bundle arguments = intent.getExtras();
		// A missing extras bundle and a missing key end the same way: campaignId stays null.
		String campaignId = arguments != null ? arguments.getString("campaign_id") : null;
		if (campaignId == null) {
			Logger2.info(TAG, "onCreate: Invalid extras");
			InfoPresenter.presentForActivity$default(this, "Invalid extras", null, null, null, 28, null);
			// Because the branches are exclusive, no fragment is added when the ID is missing.
			this.finish();
		} else if (savedInstanceState == null) {
			FragmentManager mgr = this.getSupportFragmentManager();
			FragmentTransaction transaction = mgr.beginTransaction();
			Intrinsics.checkNotNullExpressionValue(transaction, "supportFragmentManager.beginTransaction()");
			// replace keeps a single fragment in the container; on recreation the restored
			// fragment is kept instead.
			transaction.replace(R.id.activity_single_fragment_content, CampaignShotsFragment.companion.newInstance(campaignId));
			transaction.commit();
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intrinsics.checkNotNullParameter(item, "item");
		int itemId = item.getItemId();
		boolean consumed = true;
		// The toolbar up arrow acts like back. Leaving this way sets no result in this class.
		if (itemId == android.R.id.home) {
			this.onBackPressed();
		} else {
			consumed = false;
		}

		if (!consumed) {
			// Items not handled here fall through to the base class.
			consumed = super.onOptionsItemSelected(item);
		}

		return consumed;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Beyond the superclass handling, results are only logged here.
		Logger2.debug(TAG, ("onActivityResult: " + requestCode));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A screen view is logged on every start, so returning to this screen counts again.
		Analytics.Companion.getInstance(this).logEmpty(null, this.getString(R.string.ga_activity_choose_campaign_shots));
	}

	@Override
	public void onFinished() {
		// Finishing without a new title still returns an OK result, with an empty "editTitle".
		this.onTagsChanged("");
	}

	/**
	 * Has no members. The marker constructor only delegates to the private one.
	 */
	public static final class Companion {
		private Companion() {
		}

		public Companion(DefaultConstructorMarker $constructor_marker) {
			this();
		}
	}
}
