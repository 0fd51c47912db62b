/*
 * Shows the likes for a playable by placing a LikesFragment in a collapsing-toolbar layout, and
 * keeps shared state in a LikesViewModel. The view model comes lazily from the activity's own
 * store and default factory. It gets the playable from the playable extra before the fragment is
 * added, and its busy value drives the progress bar. The up button only finishes, without setting
 * a result.
 */
package com.cytevo.android.sauce.social;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelLazy;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.player.Playable;

import kotlin.jvm.internal.Reflection;

import analytics2.Analytics;

import app.core2.UploadErrorActivity;

import app.comments.LikesFragment;
import app.comments.LikesViewModel;

import feedback.InfoPresenter;

import logging.Logger2;

import kotlin.Lazy;

public final class LikesActivity extends UploadErrorActivity {

    private final String TAG = "LikesActivity";
    private boolean busy = false;

    //viewmodel
    private final Lazy viewModel;
    private LikesViewModel getViewModel() {
        return (LikesViewModel) this.viewModel.getValue();
    }

    public LikesActivity() {
        this.viewModel = new ViewModelLazy(Reflection.getOrCreateKotlinClass(LikesViewModel.class),
                new LikesViewModelStoreProvider(this),
                new LikesViewModelFactoryProvider(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment_collapsing);
        Logger2.info(TAG, "* onCreate");

        Bundle extras = getIntent().getExtras();
        Playable playable = null;
        if (extras != null) {
            playable = extras.getParcelable("playable");
        }
        // A missing extras bundle and a missing playable extra are handled the same way: the user
        // is told, and the activity finishes before the view model is touched.
        if (playable == null) {
            Logger2.info(TAG, "# Invalid extras");
            InfoPresenter.presentForActivity$default(this, "Invalid extras", null, null, null, 28, null);
            finish();
            return;
        }

        // Set before the fragment is added below, so the view model already holds the playable by
        // then.
        getViewModel().setPlayable(playable);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        CollapsingToolbarLayout appBarLayout = findViewById(R.id.toolbar_layout);
        appBarLayout.setTitle(getTitle());
        ActionBar t = getSupportActionBar();
        if (t != null) {
            t.setDisplayHomeAsUpEnabled(true);
        }

        LikesFragment fragment = LikesFragment.Companion.createFragment();
        getSupportFragmentManager().beginTransaction()
                        .replace(R.id.activity_single_fragment_content, fragment).commit();

        // The observer is bound to this activity's lifecycle, so it only receives updates while
        // the activity is active. Each value shows or hides the bar through setBusy.
        getViewModel().getBusy().observe(this, busy -> {
            LikesActivity.this.setBusy(busy);
        });
    }

    @Override
    protected void onStart() {
        Logger2.info(TAG, "* onStart");
        super.onStart();
        Analytics analytics2 = Analytics.Companion.getInstance(this);
        analytics2.logEmpty(null, getString(R.string.ga_activity_likes));
    }

    /**
     * The bar is looked up on every call and skipped when the layout has none. GONE makes it take
     * no space while idle.
     */
    public void setBusy(boolean busy) {
        this.busy = busy;
        ProgressBar bar = findViewById(R.id.activity_single_fragment_progress);
        if (bar != null) {
            bar.setVisibility(busy ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        // The collapsing toolbar shows its own title, so the new title is copied there too.
        // Otherwise the toolbar would keep the title set in onCreate.
        super.setTitle(title);
        View view = findViewById(R.id.toolbar_layout);
        CollapsingToolbarLayout appBarLayout = (CollapsingToolbarLayout) view;
        appBarLayout.setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger2.debug(TAG, "# onActivityResult: " + requestCode);
    }

}
