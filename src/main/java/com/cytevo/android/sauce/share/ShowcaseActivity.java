/*
 * Sets up a collapsing toolbar with an up button and copies the launch extras into the
 * activity-scoped ShowcaseViewModel on every create, but adds ShowcaseFragment only on a first
 * create. Forms submitted from the fragment reach onSubmit, which shows each as a
 * FormDialogFragment. Up finishes the activity and does not navigate to a parent.
 */
package com.cytevo.android.sauce.share;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.util.MediaIdentifier;

import java.util.List;

import app.core2.UploadErrorActivity;
import app.form.FormDialogFragment;
import app.form.FormSpec;
import app.share.ShowcaseFragment;
import app.share.ShowcaseViewModel;
import logging.Logger2;

/**
 * Hosts ShowcaseFragment for the media ids ("MEDIA_IDS") and campaign ("campaign_id") in the
 * launch extras. The fragment shares this activity's ShowcaseViewModel and opens its edit forms
 * through onSubmit.
 */
public final class ShowcaseActivity extends UploadErrorActivity implements FormSpec.SubmitListener {

    private final String tag = "ShowcaseActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger2.info(tag, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment_collapsing);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        CollapsingToolbarLayout toolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        toolbarLayout.setTitle(getTitle());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // ViewModelProvider(this) scopes the model to this activity, so it outlives rotation; the
        // extras are written into it again on each create, with the same values from the same
        // intent.
        ShowcaseViewModel viewModel = new ViewModelProvider(this).get(ShowcaseViewModel.class);
        // This is null when the extra is missing, and it is passed to setMediaIds unchanged.
        List<MediaIdentifier> mediaIds = getIntent().getParcelableArrayListExtra("MEDIA_IDS");
        viewModel.setMediaIds(mediaIds);
        viewModel.setCampaignId(getIntent().getStringExtra("campaign_id"));

        // After recreation the fragment manager restores the existing fragment.
        if (savedInstanceState == null) {
            ShowcaseFragment fragment = ShowcaseFragment.Companion.create();
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_single_fragment_content, fragment).commit();
        }
    }

    @Override
    public void onSubmit(FormSpec formSpec) {
        Logger2.info(tag, "showForm: " + formSpec);
        // Each call adds a new dialog fragment under the tag "Form" to this activity's fragment
        // manager.
        FormDialogFragment.factory.newInstance(formSpec).show(getSupportFragmentManager(), "Form");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up ends this screen directly and returns to whatever started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
