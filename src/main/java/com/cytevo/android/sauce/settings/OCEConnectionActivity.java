/*
 * Hosts one of two connection-settings fragments in a collapsing-toolbar layout. onCreate sets up
 * the toolbar with Up enabled and picks the read-only fragment when SignInHelper.isOceOnly is
 * true, otherwise the editable one. The choice is added only on first creation. onSubmit shows
 * forms as a dialog tagged "Form", and Up goes to closeActivity, which pops the back stack or
 * finishes.
 */
package com.cytevo.android.sauce.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.login.SignInHelper;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.cytevo.android.sauce.R;

import kotlin.jvm.internal.Intrinsics;

import app.core2.UploadErrorActivity;

import app.form.FormDialogFragment;
import app.form.FormSpec;

import settings.SettingsOceConnectionFragment;
import settings.SettingsOceConnectionReadOnlyFragment;

import logging.Logger2;

public final class OCEConnectionActivity extends UploadErrorActivity implements FormSpec.SubmitListener {
    private final String tag = "OCEConnectionActivity";

    /**
     * When getSupportFragmentManager().getBackStackEntryCount() is 0 the activity finishes; otherwise getSupportFragmentManager().popBackStack() runs and the activity stays
     * open.
     */
    private final void closeActivity() {
        Logger2.info(tag, "close");
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onSubmit(FormSpec form) {
        Intrinsics.checkNotNullParameter(form, "form");
        Logger2.info(tag, "showForm: " + form);

        // The dialog is shown under the "Form" tag with no listener attached here.
        FormDialogFragment frag =
                FormDialogFragment.factory.newInstance(form);
        frag.show(getSupportFragmentManager(), "Form");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass runs first and only the request code is logged; result code and data are
        // not inspected.
        super.onActivityResult(requestCode, resultCode, data);
        Logger2.info(tag, "onActivityResult: " + requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_single_fragment_collapsing);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        CollapsingToolbarLayout collapsingToolbar =
                findViewById(R.id.toolbar_layout);
        collapsingToolbar.setTitle(getTitle());

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Example: isOceOnly true gives the read-only fragment; false gives the editable one,
        // created with false.
        Fragment fragment = (SignInHelper.INSTANCE.isOceOnly(this)
                ? SettingsOceConnectionReadOnlyFragment.factory.newInstance()
                : SettingsOceConnectionFragment.factory.newInstance(false));

        // Runs only on first creation; after recreation the restored fragment is kept.
        if (savedInstanceState == null) {
            // commit, unlike commitNow, queues the transaction, so the fragment is attached after
            // onCreate returns.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_single_fragment_content, fragment)
                    .commit();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // Up (home) goes through closeActivity; other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            closeActivity();
            return (true);
        }
        return (super.onOptionsItemSelected(item));
    }
}
