/*
 * Shows a search fragment for one campaign under a collapsing toolbar, keeps that campaign and a
 * running change count in a view model, and returns the count to the caller on exit. On a first
 * create, onCreate reads the "campaign" extra into the view model, finishes if it is missing, and
 * adds the fragment under a fixed tag. On recreation it only looks the fragment up by that tag.
 * The fragment reports changes through onCountChanged, which adds to the count and sets the
 * silent-refresh flag. Back and the up arrow both end in finishWithResult, which sets an OK result
 * only when that flag is set.
 */
package com.cytevo.android.sauce.campaign.uploaders;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelLazy;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.Campaign;

import analytics2.Analytics;

import app.core2.CommonUtils;
import app.core2.UploadErrorActivity;

import feedback.InfoPresenter;

import kotlin.Lazy;
import kotlin.jvm.internal.Reflection;

import logging.Logger2;

import app.campaign.uploaders.CampaignUploadersViewModel;
import app.campaign.uploaders.SearchCampaignUploadersFragment;
import app.campaign.uploaders.UploadersCountListener;

public final class CampaignUploadersActivity extends UploadErrorActivity implements UploadersCountListener {
  public static final Companion Companion = new Companion();

  private static final String TAG = "CampaignUploadersActivity";
  /**
   * The same tag is used to add the fragment and to find it again after recreation, so the two
   * uses must stay in step.
   */
  private static final String SEARCH_FRAGMENT_TAG = "SearchCampaignUploadersFragment";

  // <editor-fold desc="Members">

  private SearchCampaignUploadersFragment searchFragment;
  /**
   * The view model is built on the first getValue, not here, so the store and factory providers
   * are only called once onCreate has run super.onCreate.
   */
  private final Lazy<CampaignUploadersViewModel> viewModel;
  // </editor-fold>

  public CampaignUploadersActivity() {
    DefaultFactoryProvider factoryProvider = new DefaultFactoryProvider(this);
    // Being backed by the activity's ViewModelStore, the view model, with its campaign, count and
    // flag, outlives configuration-change recreation of this activity.
    viewModel = new ViewModelLazy<CampaignUploadersViewModel>(
        Reflection.getOrCreateKotlinClass(CampaignUploadersViewModel.class),
        new ViewModelStoreProvider(this),
        factoryProvider);
  }

  private CampaignUploadersViewModel getViewModel() {
    return viewModel.getValue();
  }

  // <editor-fold desc="Lifetime">

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    Logger2.info(TAG, "onCreate: isRecreatingActivity=" + (savedInstanceState != null));

    // The orientation is requested before super.onCreate and before any content view is set.
    setRequestedOrientation(CommonUtils.INSTANCE.getScreenOrientation(this, true));

    super.onCreate(savedInstanceState);

    setupToolbar();

    // A null bundle means a fresh launch. Otherwise the fragment manager has already restored the
    // fragment, so it is only looked up.
    if (null == savedInstanceState) {
      handleFirstCreate();
    } else {
      restoreFragment(savedInstanceState);
    }
  }


  @Override
  protected void onStart() {
    super.onStart();

    // Runs on every start, so returning to this screen logs the screen view again.
    Analytics.Companion.getInstance(this).logEmpty(null, getString(R.string.ga_activity_campaign_uploaders));
  }
  // </editor-fold>

  // <editor-fold desc="Lifetime helpers">

  /** Sets the content view and sets up the toolbar.  */
  private void setupToolbar() {
    Logger2.info(TAG, "commonCreate");

    setContentView(R.layout.activity_single_fragment_collapsing);

    setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

    CollapsingToolbarLayout toolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
    // The title goes on the collapsing layout, which draws it while expanded and collapsed, and it
    // uses the activity's own title.
    toolbarLayout.setTitle(getTitle());

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      // The up arrow's clicks arrive in onOptionsItemSelected as android.R.id.home.
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
  }


  private void handleFirstCreate() {
    Logger2.info(TAG, "firstCreate");

    // extract extras
    Bundle extras = getIntent().getExtras();
    // A missing bundle or a missing "campaign" entry both leave the view model's campaign null,
    // which the check below catches.
    getViewModel().setCampaign(extras != null ? (Campaign) extras.getParcelable("campaign") : null);

    // sanity check
    if (null == getViewModel().getCampaign()) {
      Logger2.info(TAG, "firstCreate: Invalid extras");

      InfoPresenter.presentForActivity$default(this, "Invalid extras", null, null, null, 28, null);
      // Finishing here, before any fragment is added, leaves searchFragment null, and the return
      // skips the fragment setup.
      finish();
      return;
    }

    // show the search fragment
    SearchCampaignUploadersFragment fragment = SearchCampaignUploadersFragment.Companion.newInstance();
    getSupportFragmentManager().beginTransaction()
        .replace(R.id.activity_single_fragment_content, fragment, SEARCH_FRAGMENT_TAG)
        .commit();

    // Held so onBackPressed can reach the fragment without looking it up again.
    searchFragment = fragment;
  }


  private void restoreFragment(Bundle savedInstanceState) {
    Logger2.info(TAG, "reCreate");

    Fragment fragment = getSupportFragmentManager().findFragmentByTag(SEARCH_FRAGMENT_TAG);
    if (null == fragment) {
      Logger2.info(TAG, "reCreate: could not find SearchCampaignUploadersFragment");
    }

    // Null when no fragment has the tag or it has another type, in which case onBackPressed skips
    // the search call.
    searchFragment = fragment instanceof SearchCampaignUploadersFragment
        ? (SearchCampaignUploadersFragment) fragment
        : null;
  }
  // </editor-fold>

  // <editor-fold desc="UploadersCountListener">

  @Override
  public void onCountChanged(int delta) {
    Logger2.log(TAG, "onUploaderCountChanged: delta=" + delta);

    // accumulate the change in the number of uploaders
    CampaignUploadersViewModel model = getViewModel();
    // Deltas add up in the page index, which finishWithResult later sends as
    // "no_of_uploaders_changed". For example, starting from 0, deltas +1, +1 and -1 leave 1.
    model.setPageIndex(model.getPageIndex() + delta);

    // refresh silently
    getViewModel().setSilentRefresh(true);
  }
  // </editor-fold>

  // <editor-fold desc="Back nav">

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only logs, and nothing here reads the returned data.
    super.onActivityResult(requestCode, resultCode, data);

    Logger2.info(TAG, "onActivityResult: " + requestCode);
  }


  @Override
  public void onBackPressed() {
    Logger2.info(TAG, "onBackPressed");

    // if searching, collapse search
    SearchCampaignUploadersFragment fragment = searchFragment;
    if (fragment != null) {
      // The fragment's call runs first, but the activity still finishes straight after, since
      // super.onBackPressed is not called.
      fragment.collapseSearchIfEmpty();
    }

    // finish w result
    finishWithResult();
  }


  private void finishWithResult() {
    // Only onCountChanged sets this flag here, so it is set once any change was reported, even if
    // the deltas summed to zero.
    if (!getViewModel().isSilentRefresh()) {
      // no uploader changes to report, just finish
      finish();
      return;
    }

    // create result intent
    Intent resultIntent = new Intent();
    resultIntent.putExtra("operation", "update_campaign");
    // The value is the accumulated page index, for example 2 after two +1 deltas from 0.
    resultIntent.putExtra("no_of_uploaders_changed", getViewModel().getPageIndex());

    // When this activity is embedded in a parent activity, the parent must carry the result for it
    // to reach the original caller.
    if (getParent() == null) {
      setResult(RESULT_OK, resultIntent);
    } else {
      getParent().setResult(RESULT_OK, resultIntent);
    }
    finish();
  }


  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Up reports the same result as back, but does not call the fragment's search method first.
    if (item.getItemId() == android.R.id.home) {
      finishWithResult();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }
  // </editor-fold>

  public static final class Companion {
    private Companion() {
    }
  }
}
