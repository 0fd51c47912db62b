/*
 * Hosts the editing screen for an EditorItem taken from the launch extras, and returns the user's
 * outcome to the caller as a result Intent. onCreate reads the item, from saved state on
 * recreation. It registers a local broadcast receiver that swaps in new playable lists and, on
 * first creation, adds an EditorFullFragment. The interface callbacks act as editor actions:
 * stopPlayback returns an editing_complete result, pausePlayback a delete_movie result, seekTo
 * sets the filter and playItem opens ChooseMusicActivity. Back, the home button and skipNext all
 * go through commonFinish, which ends in a cancelled result when nothing else consumes it.
 */
package com.cytevo.android.editor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.core2.UploadErrorActivity;
import app.editor.StorageUtils;
import app.player.ui.EditorFullFragment;
import app.player.ui.EditorIds;
import app.player.ui.EditorStrings;
import app.player.ui.LayoutIds;
import app.player.ui.MusicController;
import app.player.ui.MusicItemListener;
import app.player.ui.MusicPlaybackListener;

import analytics2.Analytics;

import com.cytevo.android.music.ChooseMusicActivity;
import com.cytevo.android.music.MusicItem;

import feedback.InfoPresenter;

import java.util.ArrayList;
import java.util.Iterator;

import logging.Logger2;

import display.ImmersiveModeHelper;

public final class EditorActivity extends UploadErrorActivity
    implements MusicController, MusicItemListener {
  public static final EditorActivity.Companion Companion = new EditorActivity.Companion();
  private EditorItem<EditorPlayable> editorItem;
  /**
   * Replaced wholesale rather than edited. It can be the editorItem object itself (an EditorItem
   * is a list) or the last broadcast list. It is what the editing_complete result and saved state
   * carry.
   */
  private ArrayList<EditorPlayable> playables = new ArrayList<>();
  private MusicItem musicItem;
  private MusicPlaybackListener listener;
  private ImmersiveModeHelper systemUi;
  /**
   * Each broadcast replaces playables with its "playableList" extra. A broadcast without that
   * extra leaves playables null, and the loop below is then skipped.
   */
  private final BroadcastReceiver playableReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      Logger2.debug("EditorActivity", "* playableListChangedReceiver - onReceive");
      EditorActivity.this.playables = intent.getParcelableArrayListExtra("playableList");
      Iterable<EditorPlayable> playableList = EditorActivity.this.playables;
      if (playableList != null) {
        Iterator<EditorPlayable> iterator = playableList.iterator();

        while(iterator.hasNext()) {
          EditorPlayable item = iterator.next();
          Logger2.debug("EditorActivity", "* playableListChangedReceiver: adjustedTimes: id=" + item.getId() + ", startMs=" + item.getAdjustedStartMs() + ", endMs=" + item.getAdjustedEndMs());
        }
      }

    }
  };


  /**
   * Runs in order: a listener with shuffle enabled consumes the call, then a non-empty back stack
   * is popped, and only then does the activity finish.
   */
  private final void commonFinish() {
    Logger2.debug("EditorActivity", "* commonFinish");
    if (this.listener != null) {
      MusicPlaybackListener playbackListener = this.listener;
      // In this case the call only notifies the listener that playback stopped. The back stack and
      // the activity are left as they are.
      if (playbackListener.isShuffleEnabled()) {
        Logger2.debug("EditorActivity", "* commonFinish: closeMenu");
        playbackListener = this.listener;
        playbackListener.onPlaybackStopped();
        return;
      }
    }

    FragmentManager fm = this.getSupportFragmentManager();
    int backStackEntryCount = fm.getBackStackEntryCount();
    Logger2.debug("EditorActivity", "* commonFinish: backStackEntryCount: " + backStackEntryCount);
    if (backStackEntryCount != 0) {
      fm.popBackStack();
      // The action bar is shown even in landscape, where configureSystemUI hides it, until
      // configureSystemUI runs again.
      ActionBar actionBar = this.getSupportActionBar();
      if (actionBar != null) {
        actionBar.show();
      }

      this.invalidateOptionsMenu();
    } else {
      // When embedded in a parent activity, the result goes to the parent. The value 0 is
      // RESULT_CANCELED, and no data is attached.
      if (this.getParent() == null) {
        this.setResult(0, null);
      } else {
        this.getParent().setResult(0, null);
      }

      this.finish();
    }
  }

  private final void configureSystemUI(Configuration config) {
    String tag = "EditorActivity";
    int orientation = config.orientation;
    boolean isLandscape;
    // The value 2 is Configuration.ORIENTATION_LANDSCAPE. Any other orientation value is treated
    // as portrait.
    if (orientation == 2) {
      isLandscape = true;
    } else {
      isLandscape = false;
    }

    Logger2.info(tag, "configureSystemUI: isLandscape=" + isLandscape);
    ActionBar actionBar = this.getSupportActionBar();
    if (isLandscape) {
      // systemUi is assigned in onCreate before its first call here, so this guard only matters if
      // the method ran earlier.
      if (this.systemUi != null) {
        ImmersiveModeHelper helper = this.systemUi;
        helper.enterImmersive();
      }

      if (actionBar != null) {
        actionBar.hide();
      }
    } else {
      if (this.systemUi != null) {
        ImmersiveModeHelper helper = this.systemUi;
        helper.exitImmersive();
      }

      if (actionBar != null) {
        actionBar.show();
      }
    }

  }

  @Override
  public void stopPlayback() {
    Logger2.debug("EditorActivity", "onUserEditingComplete");
    // While editorItem is null, this only logs.
    if (this.editorItem == null) {
      Logger2.debug("EditorActivity", "onUserEditingComplete: editorItem==null");
    } else {
      // Logs the completion event, then returns the current playables, chosen music and the item's
      // filter and audio levels with RESULT_OK through onResult, which finishes the activity.
      // musicItem is null unless music was chosen or updated.
      Analytics.Companion companion = Analytics.Companion;
      Context context = this;
      Analytics analytics = companion.getInstance(context);
      String category = this.getString(EditorStrings.ga_category_editing);
      String action = this.getString(EditorStrings.ga_action_user_editing_complete);
      Analytics.trackWithLabel$default(analytics, category, action, null, 4, null);
      Intent intent = new Intent();
      intent.putExtra("operation", "editing_complete");
      intent.putParcelableArrayListExtra("playableList", this.playables);
      intent.putExtra("musicItem", this.musicItem);
      EditorItem<EditorPlayable> item = this.editorItem;
      intent.putExtra("filter", item.getFilter());
      item = this.editorItem;
      intent.putExtra("musicLevel", item.getMusicLevel());
      item = this.editorItem;
      intent.putExtra("videoLevel", item.getVideoLevel());
      this.onResult(intent);
    }
  }

  @Override
  public void onMusicItemUpdated(MusicItem musicItem) {
    Logger2.info("EditorActivity", "onMusicChanged");
    this.musicItem = musicItem;
  }

  @Override
  public void seekTo(int progress) {
    // The progress value is stored as the item's filter id. It is dropped while editorItem is
    // null.
    Logger2.info("EditorActivity", "onFilterChanged: " + progress);
    EditorItem<EditorPlayable> item = this.editorItem;
    if (item != null) {
      item.setFilter(progress);
    }
  }

  @Override
  public void playItem(MusicItem musicItem) {
    Logger2.debug("EditorActivity", "* onMusicClick: " + musicItem);
    Intent intent = new Intent(this, ChooseMusicActivity.class);
    intent.putExtra("musicItem", musicItem);
    // The request code 1243 is what onActivityResult matches to pick up the chosen music.
    this.startActivityForResult(intent, 1243);
  }

  @Override
  public void pausePlayback() {
    Logger2.debug("EditorActivity", "* onLocalDeleteAll");
    if (this.editorItem == null) {
      Logger2.debug("EditorActivity", "* onLocalDeleteAll: mUploadInfoList==null");
    } else {
      Intent intent = new Intent();
      intent.putExtra("operation", "delete_movie");
      EditorItem<EditorPlayable> item = this.editorItem;
      intent.putExtra("identifier", item.getIdentifier());
      this.onResult(intent);
    }
  }

  @Override
  public void setListener(MusicPlaybackListener listener) {
    this.listener = listener;
  }

  /**
   * Every successful result path ends here. It sets RESULT_OK (-1) on this activity, or on its
   * parent when embedded, then finishes.
   */
  public final void onResult(Intent data) {
    Logger2.debug("EditorActivity", "* onResult: RESULT_OK: " + data);
    EditorActivity activity = this;
    if (activity.getParent() == null) {
      activity.setResult(-1, data);
    } else {
      activity.getParent().setResult(-1, data);
    }

    this.finish();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    Logger2.debug("EditorActivity", "# onActivityResult: " + requestCode);
    super.onActivityResult(requestCode, resultCode, data);
    // Only an OK reply to the music request is used. The returned item replaces musicItem and is
    // forwarded to the listener when one is set.
    if (requestCode == 1243 && resultCode == -1) {
      this.musicItem = (MusicItem)data.getParcelableExtra("musicItem");
      Logger2.debug("EditorActivity", "# onActivityResult: musicItem: " + this.musicItem);
      MusicPlaybackListener playbackListener = this.listener;
      if (playbackListener != null) {
        playbackListener.onTrackChanged(this.musicItem);
      }
    }

  }

  @Override
  public void onBackPressed() {
    Logger2.debug("EditorActivity", "* onBackPressed");
    this.commonFinish();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    Logger2.info("EditorActivity", "onConfigurationChanged");
    super.onConfigurationChanged(newConfig);
    // Reapplies immersive mode and action bar visibility for the new orientation.
    this.configureSystemUI(newConfig);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    Logger2.info("EditorActivity", "onCreate");
    super.onCreate(savedInstanceState);
    // Keeps the screen on, and turns it on, while this window is visible.
    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    // The helper is created and set to non-immersive before configureSystemUI runs, so that call
    // can switch to immersive mode in landscape.
    ImmersiveModeHelper helper = new ImmersiveModeHelper(this, 3, 2);
    this.systemUi = helper;
    helper.exitImmersive();
    Configuration configuration = this.getResources().getConfiguration();
    // At this point setSupportActionBar has not run yet, so the action bar seen here may not be
    // the toolbar. onResume calls configureSystemUI again once the toolbar is set.
    this.configureSystemUI(configuration);
    this.setContentView(LayoutIds.activity_editor);
    Logger2.debug("EditorActivity", "* onCreate");
    this.setSupportActionBar((Toolbar)this.findViewById(EditorIds.toolbar));
    Bundle extras = this.getIntent().getExtras();
    // Without an "editorItem" extra, the activity shows an error and finishes at once. That
    // includes recreation, since saved state is only read inside this branch.
    if (extras != null && extras.containsKey("editorItem")) {
      // On recreation editorItem and playables come from the saved state, or from extras when
      // absent there, and the receiver is registered again; no fragment is added.
      if (savedInstanceState != null) {
        Logger2.info("EditorActivity", "# savedInstanceState NOT null");
        EditorItem<EditorPlayable> savedItem = (EditorItem)savedInstanceState.getParcelable("editorItem");
        if (savedItem == null) {
          savedItem = (EditorItem)extras.getParcelable("editorItem");
        }
        this.editorItem = savedItem;
        ArrayList<EditorPlayable> savedPlayables = savedInstanceState.getParcelableArrayList("playableList");
        // Saved playables take priority. If none were saved, the item itself serves as the list.
        // The item may come from extras when it is missing from saved state.
        this.playables = savedPlayables != null ? savedPlayables : savedItem;
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(this.playableReceiver, new IntentFilter("EditorPlayerConstants-cardListChanged"));
      } else {
        EditorItem<EditorPlayable> item = (EditorItem)extras.getParcelable("editorItem");
        this.editorItem = item;
        // On first creation, playables and editorItem are the same object, so changes through
        // either one show in both until a broadcast replaces playables.
        this.playables = item;
        Logger2.info("EditorActivity", "onCreate: " + this.editorItem);
        boolean showEnquire = extras.getBoolean("showEnquire", false);
        // When absent, showEnquire defaults to false and showDelete defaults to true.
        boolean showDelete = extras.getBoolean("showDelete", true);
        ArrayList addMoreHandler = extras.getParcelableArrayList("addMoreHandler");
        Logger2.info("EditorActivity", "onCreate: finalEditMode: " + showEnquire);
        // Registered here on first create, and again on recreation.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(this.playableReceiver, new IntentFilter("EditorPlayerConstants-cardListChanged"));
        // The fragment is only added when the extra held a non-null item. Otherwise the screen
        // stays without an editor fragment.
        if (this.editorItem != null) {
          EditorItem<EditorPlayable> currentItem = this.editorItem;
          EditorFullFragment fragment = EditorFullFragment.Companion.newInstance(currentItem, showEnquire, showDelete, addMoreHandler);
          FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
          transaction.replace(EditorIds.container, fragment).commit();
        }
      }
    } else {
      Logger2.info("EditorActivity", "# Invalid extras");
      InfoPresenter.presentForActivity$default(this, "Invalid extras", null, null, null, 28, null);
      this.finish();
    }

  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // These values are read back in onCreate only when the launch intent still carries
    // "editorItem".
    outState.putParcelable("editorItem", this.editorItem);
    outState.putParcelableArrayList("playableList", this.playables);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Runs on every destroy, including the invalid-extras path where the receiver was never
    // registered.
    StorageUtils.unregisterQuietly(this, this.playableReceiver);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The toolbar's up button takes the same path as the back button.
    if (item.getItemId() == android.R.id.home) {
      Logger2.info("EditorActivity", "* onOptionsItemSelected: android.R.id.home");
      this.commonFinish();
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    Logger2.debug("EditorActivity", "* onResume");
    Configuration configuration = this.getResources().getConfiguration();
    // Runs on every resume, so the toolbar set in onCreate is hidden or shown for the current
    // orientation.
    this.configureSystemUI(configuration);
  }

  @Override
  protected void onStart() {
    Logger2.debug("EditorActivity", "* onStart");
    super.onStart();
    Analytics.Companion companion = Analytics.Companion;
    Context context = this;
    Analytics analytics = companion.getInstance(context);
    // Logs the editor screen view on every start, including returns from ChooseMusicActivity.
    analytics.logEmpty(null, this.getString(EditorStrings.ga_screen_editor));
  }

  @Override
  public void skipNext() {
    Logger2.debug("EditorActivity", "onLocalClear");
    // Behaves exactly like back.
    this.commonFinish();
  }

  public static final class Companion {
    private Companion() {
    }
  }
}
