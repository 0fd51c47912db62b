/*
 * Hosts the project-settings fragment in a collapsing-toolbar layout and reports changes back to
 * the caller when closed. The view model comes from a ViewModelLazy built from the two provider
 * classes, so it lives in this activity's store and survives recreation. onCreate gives it the
 * user id from AppPreferences and the "campaign" extra, and for ACCOUNT scope observes its busy
 * flag to drive a progress bar. On Up, closeActivity pops the fragment back stack or, when that is
 * empty, sets a result from the view model's state and finishes.
 */
package com.cytevo.android.sauce.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelLazy;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.Campaign;

import kotlin.Lazy;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import java.util.ArrayList;

import app.core2.UploadErrorActivity;

import app.form.FormDialogFragment;
import app.form.FormSpec;

import logging.Logger2;

import app.permission.BusyView;

import app.prefs.AppPreferences;

import feedback.InfoPresenter;
import feedback.Message2;

import settings.ProjectSettingsFragment;
import settings.ProjectSettingsViewModel;

public final class ProjectSettingsActivity extends UploadErrorActivity implements FormSpec.SubmitListener, BusyView {
    /**
     * Holds the last value given to setBusy; isBusy reads it and the progress bar shows it.
     */
    private boolean busy;
    private final String tag = "ProjectSettingsActivity";
    /**
     * Created on the first getValue, in the store from the store provider with the activity's
     * default factory, so a recreated activity gets the same instance.
     */
    private final Lazy viewModel = new ViewModelLazy(Reflection.getOrCreateKotlinClass(ProjectSettingsViewModel.class), new ProjectSettingsActivity$ViewModelStoreProvider(this), new ProjectSettingsActivity$ViewModelFactoryProvider(this));

    private static final void onBusyChanged(ProjectSettingsActivity this$0, Boolean busy) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // Throws if the busy LiveData emits null, since the value is unboxed.
        Intrinsics.checkNotNullExpressionValue(busy, "busy");
        this$0.setBusy(busy.booleanValue());
    }

    private final void closeActivity() {
        Logger2.info(tag, "close");
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            // The first matching case wins: added campaigns, then a dirty campaign, then nonzero
            // label ids. Example: no campaigns, not dirty, primary 0 and secondary 3 gives
            // "update_campaign" with extras 0 and 3. If none match, no result is set and the
            // caller keeps the default canceled result.
            Intent intent = null;
            if (!getViewModel().getCampaigns().isEmpty()) {
                intent = new Intent();
                intent.putExtra("operation", "add_campaigns");

                // Copied into a new ArrayList because putParcelableArrayListExtra takes an
                // ArrayList.
                intent.putParcelableArrayListExtra("campaign_list", new ArrayList<>(getViewModel().getCampaigns()));
            } else if ((getViewModel().isDirty())) {
                intent = new Intent();
                intent.putExtra("operation", "update_campaign");

                intent.putExtra("campaign", getViewModel().getCampaign());
            } else if (getViewModel().getPrimaryLabelResId() != 0 || getViewModel().getSecondaryLabelResId() != 0) {
                intent = new Intent();
                intent.putExtra("operation", "update_campaign");

                intent.putExtra("no_of_waiters_approved", getViewModel().getPrimaryLabelResId());
                intent.putExtra("no_of_waiters_rejected", getViewModel().getSecondaryLabelResId());
            }
            if (intent != null) {
                // A nested activity reports through its parent; -1 is Activity.RESULT_OK.
                if (getParent() == null) {
                    setResult(-1, intent);
                } else {
                    getParent().setResult(-1, intent);
                }
            }
            finish();
            return;
        }
        getSupportFragmentManager().popBackStack();
    }


    private final ProjectSettingsViewModel getViewModel() {
        return (ProjectSettingsViewModel) this.viewModel.getValue();
    }

    @Override
    public void setBusy(boolean busy) {
        this.busy = busy;
        // Looked up on each call and null-checked, so without the bar only the flag changes; 0 is
        // VISIBLE and 8 is GONE.
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.activity_single_fragment_progress);
        if (progressBar != null) {
            progressBar.setVisibility(busy ? 0 : 8);
        }
    }

    @Override
    public boolean isBusy() {
        return this.busy;
    }

    @Override
    public void onSubmit(FormSpec form) {
        Intrinsics.checkNotNullParameter(form, "form");
        Logger2.info(tag, "showForm: " + form);
        FormDialogFragment frag =
                FormDialogFragment.factory.newInstance(form);
        frag.show(getSupportFragmentManager(), "Form");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_single_fragment_collapsing);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        AppPreferences prefs = new AppPreferences(this);
        // The user id and campaign are given to the view model before getScopeValue and
        // getTitleResId are read.
        getViewModel().setAccountUserId(prefs.getUsersId());

        ProjectSettingsViewModel viewModel = getViewModel();
        Bundle extras = getIntent().getExtras();
        viewModel.setCampaign(extras != null ? (Campaign) extras.getParcelable("campaign") : null);

        // The busy observer, and with it the progress bar, is wired only for ACCOUNT scope; it is
        // bound to this activity's lifecycle.
        if (getViewModel().getScopeValue() == ProjectSettingsViewModel.SettingsScope.ACCOUNT) {
            getViewModel().getBusy().observe(this, busy -> onBusyChanged(this, busy));
        }

        ProjectSettingsFragment fragment = ProjectSettingsFragment.Companion.newInstance();
        // After recreation the fragment manager restores the existing fragment; commitNow attaches
        // a new one before the title is set below.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_single_fragment_content, fragment)
                    .commitNow();
        }

        CollapsingToolbarLayout collapsingToolbar =
                findViewById(R.id.toolbar_layout);
        collapsingToolbar.setTitle(getString(getViewModel().getTitleResId()));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        if (item.getItemId() == android.R.id.home) {
            closeActivity();
            return (true);
        }
        return (super.onOptionsItemSelected(item));
    }

    @Override
    public void attach(Message2 msg) {
        InfoPresenter.presentMessageForActivity$default(this, msg, null, 4, null);
    }
}
