/*
 * Screen that hosts a single ProfileNavFragment inside a generic one-fragment layout, with
 * upload-error handling inherited from UploadErrorActivity. onCreate requests an orientation, sets
 * the layout, and adds the fragment only on a first launch. The home button closes the screen, and
 * each start sends an analytics screen event.
 */
package com.cytevo.android.sauce.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.cytevo.android.sauce.R;

import analytics2.Analytics;

import app.core2.CommonUtils;
import app.core2.UploadErrorActivity;
import app.profile.ProfileNavFragment;

import logging.Logger2;

public final class ProfileNavActivity
extends UploadErrorActivity {
    public static final Companion Companion = new Companion();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger2.debug("ProfileNavActivity", "# onActivityResult: " + requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger2.info("ProfileNavActivity", "onCreate: isRecreatingActivity=" + (savedInstanceState != null));
        // The orientation is requested before super.onCreate and before the layout is set.
        this.setRequestedOrientation(CommonUtils.INSTANCE.getScreenOrientation(this, true));
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_single_fragment);
        Logger2.info("ProfileNavActivity", "onCreate");
        // On recreation the FragmentManager restores the fragment it held before. Replacing it
        // again would build a second instance and throw away the restored state.
        if (savedInstanceState != null) {
            return;
        }
        ProfileNavFragment fragment = ProfileNavFragment.companion.newInstance();
        this.getSupportFragmentManager().beginTransaction().replace(R.id.activity_single_fragment_content, fragment).commit();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home button simply finishes this activity.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return from the background, not only after onCreate.
        Analytics.Companion.getInstance(this).logEmpty(null, this.getString(R.string.ga_activity_profile_nav));
    }

    public static final class Companion {
        private Companion() {
        }
    }

}
