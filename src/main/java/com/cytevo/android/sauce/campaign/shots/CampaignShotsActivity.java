/*
 * Reads the campaign id, permissions and the immediate-add and editable flags from the intent
 * extras. On first creation it places the shot editor, the editable list or the read-only list in
 * the single content container. After recreation it keeps the restored fragment and only
 * reattaches the editor listener. When the editor reports a finished shot, the content is swapped
 * for the editable list. Back and the toolbar home button both finish with RESULT_OK.
 */
package com.cytevo.android.sauce.campaign.shots;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.campaign.shots.CreateEditShotFragment;
import app.campaign.shots.EditableCampaignShotsFragment;
import app.campaign.shots.ReadOnlyCampaignShotsFragment;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.permissions.Permission;

import java.util.List;

import app.core2.UploadErrorActivity;

import feedback.InfoPresenter;

import analytics2.Analytics;

import logging.Logger2;

/**
 * Displays the {@link Shot}s of a campaign in an editable or a read-only list, or opens the shot
 * creation screen directly when asked to.
 */
public final class CampaignShotsActivity extends UploadErrorActivity {

  /**
   * Set only from the extras; if it is still null, onCreate shows an error and finishes.
   */
  private String campaignId;
  private List<Permission> campaignPermissions;

  /**
   * Called by the editor listener once a shot is created or edited; it replaces whatever is shown
   * with the editable list.
   */
  public static void onShotCaptured(CampaignShotsActivity _this) {
    _this.showFragment();
  }

  @Override public void setTitle(CharSequence title) {
    super.setTitle(title);
    ((CollapsingToolbarLayout) findViewById(R.id.toolbar_layout)).setTitle(title);
  }

  /**
   * When the activity is embedded in a parent activity, the result goes to the parent instead of
   * to this activity.
   */
  private void finishWithResult() {
    if (getParent() == null) {
      setResult(RESULT_OK);
    } else {
      getParent().setResult(RESULT_OK);
    }
    finish();
  }

  /**
   * The replace is not added to the back stack, so back leaves the activity rather than returning
   * to the editor.
   */
  private void showFragment() {
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.replace(R.id.activity_single_fragment_content,
                        EditableCampaignShotsFragment.Factory.create(campaignId,
                                                                          campaignPermissions));
    transaction.commit();
  }

  /**
   * Only logs the request code; results are otherwise handled by the superclass.
   */
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Logger2.debug("CampaignShotsActivity", "onActivityResult: " + requestCode);
  }

  /**
   * Resolves the resource so the CharSequence overload also updates the collapsing toolbar.
   */
  @Override public void setTitle(int titleId) {
    setTitle(getString(titleId));
  }

  /**
   * Finishes with RESULT_OK no matter which fragment is shown, without popping the back stack.
   */
  @Override public void onBackPressed() {
    finishWithResult();
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_single_fragment_collapsing);

    Logger2.info("CampaignShotsActivity", "onCreate");

    setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    // Pushes the activity title into the collapsing toolbar, which the framework title call alone
    // does not update.
    setTitle(getTitle());

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }

    boolean immediateAddShot = false;
    boolean isEditable = false;
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      campaignId = extras.getString("campaign_id");
      campaignPermissions = extras.getParcelableArrayList("campaignPermissions");
      immediateAddShot = extras.getBoolean("immediateAdd", false);
      isEditable = extras.getBoolean("editable", false);
    }

    // Covers both missing extras and extras without an id.
    if (campaignId == null) {
      Logger2.info("CampaignShotsActivity", "onCreate: Invalid extras");
      InfoPresenter.presentForActivity(this, "Invalid extras");
      finish();
      return;
    }

    // The listener is not saved with the fragment's state, so it is rebuilt on every creation and
    // handed to the editor both here and after restore.
    CreateEditShotFragment.ShotCreateEditListener createListener =
        new CreateEditShotFragment.ShotCreateEditListener() {
          @Override public void onShotCreateEditComplete(Shot shot) {
            onShotCaptured(CampaignShotsActivity.this);
          }

          // When the editor was placed directly by onCreate, nothing is on the back stack and
          // cancelling leaves it shown.
          @Override public void onCreateEditCancelled() {
            // A restored editor that the list opened sits on the back stack: back to the list.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
              getSupportFragmentManager().popBackStack();
            }
          }
        };

    // Returning here keeps the fragment manager's restored fragment; replacing it again would
    // discard the user's screen.
    if (savedInstanceState != null) {
      Fragment restored = getSupportFragmentManager()
          .findFragmentById(R.id.activity_single_fragment_content);
      if (restored instanceof CreateEditShotFragment) {
        ((CreateEditShotFragment) restored).setListener(createListener);
      }
      return;
    }

    Fragment fragment;

    // On immediate add show the create fragment, otherwise the editable or read-only list
    // depending on the "editable" extra.

    if (immediateAddShot) {
      CreateEditShotFragment createFragment = CreateEditShotFragment.newInstance(campaignId, null);
      createFragment.setListener(createListener);
      fragment = createFragment;
    } else {
      if (isEditable) {
        fragment = EditableCampaignShotsFragment.Factory.create(campaignId, campaignPermissions);
      } else {
        fragment = ReadOnlyCampaignShotsFragment.Factory.create(campaignId, campaignPermissions);
      }
    }

    // This runs only on first creation; after recreation the restored fragment is kept.
    getSupportFragmentManager().beginTransaction()
                               .replace(R.id.activity_single_fragment_content, fragment)
                               .commit();
  }

  /**
   * The toolbar's up arrow behaves like back.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finishWithResult();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override protected void onStart() {
    super.onStart();
    // Logs a screen event under the name from the string resource on every start, including
    // returns from other screens.
    Analytics.Companion.getInstance(this)
                       .logEmpty(null, getString(R.string.ga_activity_campaign_shots));
  }
}
