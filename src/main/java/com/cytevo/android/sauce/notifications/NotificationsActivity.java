/*
 * Hosts the notifications list screen. It fixes the screen orientation, sets up a collapsing
 * toolbar with an up button, and adds a NotificationsFragment on first creation only. It also logs
 * a page-view analytics event each time it starts.
 */
package com.cytevo.android.sauce.notifications;

import notifications.NotificationsFragment;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.cytevo.android.sauce.R;

import analytics2.Analytics;
import app.core2.CommonUtils;
import app.core2.UploadErrorActivity;

import org.jetbrains.annotations.NotNull;

import logging.Logger2;

public final class NotificationsActivity extends UploadErrorActivity {

    private final String tag = "NotificationsActivity";

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {

        Logger2.info(tag, "onCreate: isRecreatingActivity=" + (savedInstanceState != null));

        // Requested before super.onCreate and before the content view is inflated.
        setRequestedOrientation(CommonUtils.INSTANCE.getScreenOrientation(this, true));

        super.onCreate(savedInstanceState);

        setupToolbar();

        // After recreation the fragment manager restores the existing fragment, so it is not
        // replaced again; restoreState only logs.
        if (savedInstanceState == null) {
            addFragment();
        } else {
            restoreState(savedInstanceState);
        }
    }

    private void setupToolbar() {
        Logger2.info(tag, "commonCreate");
        setContentView(R.layout.activity_single_fragment_collapsing);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        CollapsingToolbarLayout ctl = findViewById(R.id.toolbar_layout);
        // The activity title becomes the collapsing toolbar's title, and the up button is enabled
        // only when an action bar exists.
        ctl.setTitle(getTitle());
        ActionBar ab = getSupportActionBar();
        if (ab != null) ab.setDisplayHomeAsUpEnabled(true);
    }

    private void addFragment() {
        Logger2.info(tag, "firstCreate");

        Fragment fragment = new NotificationsFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.activity_single_fragment_content, fragment)
                .commit();
    }

    private void restoreState(@NotNull final Bundle savedInstanceState) {
        Logger2.info(tag, "reCreate");
    }


    @Override
    public void onStart() {
        Logger2.info(tag, "onStart");
        super.onStart();

        Analytics a = Analytics.Companion.getInstance(this);
        String category = this.getString(R.string.ga_page_nav_notifications);
        // Fires on every start, including returns from other screens, with the notifications page
        // string as the category.
        a.logEmpty(null, category);
    }
}
