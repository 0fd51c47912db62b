/*
 * Hosts the waitlist fragment for one campaign inside a collapsing toolbar and reports the outcome
 * back to its caller. onCreate requires a campaign_id extra and passes it, along with the optional
 * campaign_title, to a view model kept in this activity's store. The fragment is added only on
 * first creation. Back and the home button both go through finishWithResult, which returns
 * RESULT_OK with accepted and rejected counts only when at least one waiter was approved or
 * rejected. setBusy and isBusy keep a busy flag alongside the progress bar's visibility.
 */
package com.cytevo.android.sauce.campaign.waitlist;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelLazy;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.cytevo.android.sauce.R;

import feedback.InfoPresenter;
import feedback.Message2;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import logging.Logger2;

import app.permission.BusyView;

import waitlist.WaitlistFragment;

import waitlist2.WaitlistViewModel;

public final class WaitlistActivity extends AppCompatActivity implements BusyView {

    private final String tag = "WaitlistActivity";

    /**
     * Created in the constructor but resolved only on the first getViewModel call, because the
     * store and factory providers read the activity lazily.
     */
    private final Lazy viewModel;

    private boolean busy;

    public WaitlistActivity() {
        final ComponentActivity activity = this;
        this.viewModel = (Lazy) (new ViewModelLazy(
                Reflection.getOrCreateKotlinClass(WaitlistViewModel.class),
                (Function0) (new ActivityViewModelStoreProvider(activity)),
                (Function0) (new ActivityViewModelFactoryProvider(activity))));
    }

    /**
     * When both counts are zero it finishes without setting a result. Otherwise it sends operation
     * update_campaign plus no_of_waiters_approved and no_of_waiters_rejected, for example 2 and 0,
     * so the caller can adjust its campaign.
     */
    private final void finishWithResult() {
        Logger2.info(this.tag, "commonFinish");
        if (this.getViewModel().getAcceptedCount() == 0 && this.getViewModel().getRejectedCount() == 0) {
            this.finish();
        } else {
            Intent intent;
            String updateCampaign;
            intent = new Intent();
            updateCampaign = "operation";
            intent.putExtra(updateCampaign, "update_campaign");
            updateCampaign = "no_of_waiters_approved";
            intent.putExtra(updateCampaign, this.getViewModel().getAcceptedCount());
            int rejectedCount = this.getViewModel().getRejectedCount();
            String noWaitersRejected = "no_of_waiters_rejected";
            intent.putExtra(noWaitersRejected, rejectedCount);

            // An embedded activity has to set the result on its parent for the result to reach the
            // caller.
            if (this.getParent() == null) {
                this.setResult(-1, intent);
            } else {
                this.getParent().setResult(-1, intent);
            }
            this.finish();
        }
    }

    private final WaitlistViewModel getViewModel() {
        return (WaitlistViewModel) this.viewModel.getValue();
    }

    @Override
    public void attach(Message2 message) {
        InfoPresenter.presentMessageForActivity$default(this, message, null, 4, null);
    }

    @Override
    public boolean isBusy() {
        return this.busy;
    }

    /**
     * Replaces the default back handling so that going back also returns the counts.
     */
    @Override
    public void onBackPressed() {
        Logger2.info(this.tag, "onBackPressed");
        this.finishWithResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger2.info(this.tag, "onCreate");
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_single_fragment_collapsing);
        this.setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        CollapsingToolbarLayout appBarLayout = (CollapsingToolbarLayout) this.findViewById(R.id.toolbar_layout);
        appBarLayout.setTitle(this.getTitle());
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Bundle extras = this.getIntent().getExtras();
        String campaignId;
        int found;
        if (extras != null) {
            String key = "campaign_id";
            String value = extras.getString(key);
            campaignId = value;
        } else {
            campaignId = null;
        }

        if (campaignId == null) {
            found = 0;
        } else {
            found = 1;
        }

        // A missing extras bundle or missing campaign_id fails fast with IllegalStateException,
        // before the view model or the fragment is touched.
        if (found == 0) {
            String message = "No campaign_id found in extras";
            throw new IllegalStateException(message.toString());
        } else {
            this.getViewModel().setCampaignId(campaignId);
            // The title is optional, and when present it also seeds the view model's search query.
            extras = this.getIntent().getExtras();
            String campaignTitle = null;
            if (extras != null) {
                campaignTitle = extras.getString("campaign_title");
            }
            this.getViewModel().setCampaignTitle(campaignTitle);

            if (campaignTitle != null) {
                this.getViewModel().setSearchQuery(campaignTitle);
            }

            // Runs only on a fresh start. After recreation the fragment manager restores the
            // existing fragment, and replacing it again would discard that restored instance for a
            // new one.
            if (savedInstanceState == null) {
                WaitlistFragment fragment = WaitlistFragment.Companion.newInstance();
                this.getSupportFragmentManager().beginTransaction().replace(R.id.activity_single_fragment_content, fragment).commit();
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        boolean handled;
        // The toolbar's up arrow finishes the same way as back, so navigating up still delivers
        // the result.
        if (item.getItemId() == android.R.id.home) {
            this.finishWithResult();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * The progress bar may be absent from the layout, and the flag is updated either way.
     */
    @Override
    public void setBusy(boolean busy) {
        this.busy = busy;
        ProgressBar progress = (ProgressBar) this.findViewById(R.id.activity_single_fragment_progress);
        if (progress != null) {
            progress.setVisibility(busy ? View.VISIBLE : View.GONE);
        }

    }
}
