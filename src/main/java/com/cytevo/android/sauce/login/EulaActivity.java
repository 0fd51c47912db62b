/*
 * Hosts the EULA fragment in a single-fragment layout and reacts to its listener callbacks.
 * Accepting records acceptance through EulaManager and closes the screen. Declining or a load
 * failure shows a dialog whose button closes the screen, and setLoading toggles the layout's
 * progress bar. Up navigation also just finishes, without recording acceptance.
 */
package com.cytevo.android.sauce.login;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import app.login.EulaFragment;
import app.login.EulaManager;

import com.cytevo.android.sauce.R;

import feedback.MessageDialog;

import kotlin.jvm.internal.Intrinsics;

import logging.Logger2;

public final class EulaActivity extends androidx.appcompat.app.AppCompatActivity implements EulaFragment.Listener
{

    private final String logTag = "EulaActivity";

    @Override
    public void onLoadFailed()
    {
        Logger2.info(this.logTag, "onError");

        // Only an OK label is supplied, and pressing it finishes the activity, so a failed load
        // never leaves the user on an empty screen.
        new MessageDialog(this
                , R.string.errorLoadingEULATitle
                , R.string.errorLoadingEULATitleMessage
                , null
                , R.string.ok
                , null
                , false
                , 104
                , null
        ).show(which -> EulaActivity.finishAfterError(EulaActivity.this, which));
    }

    /**
     * Static target of the dialog lambda; the button index is ignored, so any button finishes.
     */
    private static final void finishAfterError(EulaActivity this$0, int which)
    {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.finish();
    }

    @Override
    public void setLoading(boolean isLoading)
    {
        // The progress bar is looked up on every call, so this relies on the layout set in
        // onCreate already being in place.
        final ProgressBar pb = (ProgressBar) EulaActivity.this.findViewById(R.id.activity_single_fragment_progress);
        if (isLoading) 
        {
            pb.setVisibility(View.VISIBLE);
        } 
        else
        {
            pb.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAccept()
    {
        Logger2.info(this.logTag, "onAccept");

        // Acceptance is persisted before finishing, because LoginActivity's onActivityResult
        // checks EulaManager rather than the result code.
        new EulaManager(this).setAccepted(true);
        finish();
    }

    @Override
    public void onDecline()
    {
        Logger2.info(this.logTag, "onDecline");

        // Declining records nothing; the user sees the notice and the screen closes when the
        // dialog button is pressed.
        new MessageDialog(this
                , R.string.sauceEULADeclinedTitle
                , R.string.sauceEULADeclinedMessage
                , null
                , R.string.ok
                , null
                , false
                , 104
                , null
        ).show(which -> EulaActivity.finishAfterDecline(EulaActivity.this, which));
    }

    private static final void finishAfterDecline(EulaActivity this$0, int which)
    {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Logger2.info(this.logTag, "onCreate");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment_collapsed);
        this.setSupportActionBar((Toolbar)this.findViewById(R.id.toolbar));

        androidx.appcompat.app.ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null)
        {
            // Sets the title to its current value; the visible change made here is the up arrow
            // enabled next.
            actionBar.setTitle(actionBar.getTitle());
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        final EulaFragment eulaFragment = new EulaFragment();
        androidx.fragment.app.FragmentManager manager = this.getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
        final int replace = R.id.activity_single_fragment_content;
        // A new fragment is committed on every onCreate, including recreation, and it replaces
        // whatever the container held before.
        transaction.replace(replace, eulaFragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Intrinsics.checkNotNullParameter(item, "item");
        switch (item.getItemId()) 
        {
            // Leaving by Up records no acceptance, so LoginActivity's re-check finds the EULA
            // unaccepted and opens nothing.
            case android.R.id.home -> {
                this.finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
