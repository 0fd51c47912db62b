/*
 * Shows the comments on the item passed in the editItem extra by hosting a CommentsFragment for
 * that item's playable. It then tells the caller whether any comments were added. The fragment
 * reports each new comment to onCommentItem, which raises the item's count and marks the screen as
 * changed. commonFinish, reached from the up button and from back, returns the updated item as the
 * activity result.
 */
package com.cytevo.android.sauce.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.player.Playable;
import com.cytevo.android.sauce.timeline.EditItem;

import analytics2.Analytics;

import app.core2.UploadErrorActivity;

import app.comments.CommentsFragment;
import app.comments.CommentItemListener;

import feedback.InfoPresenter;

import logging.Logger2;

public final class CommentsActivity extends UploadErrorActivity implements CommentItemListener {

    public static final CommentsActivityCompanion COMPANION = new CommentsActivityCompanion();

    /**
     * Stays false until the first new comment arrives, and decides whether commonFinish sets an OK
     * result carrying editItem or a cancelled one.
     */
    private boolean commentsUpdated = false;
    /**
     * Read from the launching Intent, changed in place by onCommentItem, and sent back in the
     * result data.
     */
    private EditItem editItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.player_comments_activity);

        Logger2.info("CommentsActivity", "onCreate");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        CollapsingToolbarLayout appBarLayout = findViewById(R.id.toolbar_layout);
        appBarLayout.setTitle(getTitle());
        ActionBar t = getSupportActionBar();
        if (t != null) {
            t.setDisplayHomeAsUpEnabled(true);
        }

        Bundle extras = getIntent().getExtras();
        // Without the item there is nothing to show, so the user is told, and the activity closes
        // before any fragment is added.
        if (!extras.containsKey("editItem")) {
            Logger2.info("CommentsActivity", "Invalid extras");
            InfoPresenter.presentForActivity$default(this, "Invalid extras", null, null, null, 28, null);
            finish();
            return;
        }

        editItem = extras.getParcelable("editItem");
        Playable playable = editItem.getTrickPlayable(this);
        // When there is no playable the activity stays open, but no fragment is added, so the
        // content area stays empty.
        if (playable == null) {
            return;
        }
        // Defaults to true, so callers that leave this extra out pass true to newInstance.
        boolean openKeyboard = extras.getBoolean("CommentsActivity-openKeyboard", true);
        // After recreation the restored fragment, with its comments and typed text, is kept.
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.activity_single_fragment_content);
        if (savedInstanceState != null && restored instanceof CommentsFragment) {
            ((CommentsFragment) restored).setCallbacks(this);
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        CommentsFragment commentsFragment = CommentsFragment.factory.newInstance(playable, openKeyboard);
        // The listener is set both here and on the restored path, so onCommentItem reaches the
        // current activity instance either way.
        commentsFragment.setCallbacks(this);
        transaction.replace(R.id.activity_single_fragment_content, commentsFragment);
        transaction.commit();
    }

    @Override
    protected void onStart() {
        Logger2.info("CommentsActivity", "onStart");
        super.onStart();
        Analytics analytics2 = Analytics.Companion.getInstance(this);
        analytics2.logEmpty(null, getString(R.string.ga_activity_comments));
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        View view = findViewById(R.id.toolbar_layout);
        CollapsingToolbarLayout appBarLayout = (CollapsingToolbarLayout) view;
        appBarLayout.setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Logger2.info("CommentsActivity", "onOptionsItemSelected: android.R.id.home");
            commonFinish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        commonFinish();
    }

    private void commonFinish() {

        Logger2.info("CommentsActivity", "commonFinish: commentsUpdated: " + commentsUpdated);
        // getParent is null unless this activity is embedded in another one. The result is set on
        // whichever activity will deliver it.
        Activity parent = getParent();
        if (parent == null) {
            parent = this;
        }

        // For example, after two comments the caller gets RESULT_OK, with operation item_changed
        // and an editItem whose count is two higher. With no comments it gets RESULT_CANCELED and
        // no data.
        if (commentsUpdated) {
            Intent data = new Intent();
            data.putExtra("operation", "item_changed");
            data.putExtra("editItem", editItem);
            parent.setResult(Activity.RESULT_OK, data);
        } else {
            parent.setResult(Activity.RESULT_CANCELED, null);
        }
        finish();
    }

    // CommentItemListener
    @Override
    public void onCommentItem(CommentItem commentItem) {
        Logger2.info("CommentsActivity", "onNewComment");
        commentsUpdated = true;
        // Adds one per reported comment; the count is not read again from anywhere here.
        editItem.setNoOfComments(editItem.getNoOfComments() + 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger2.info("CommentsActivity", "onActivityResult: " + requestCode);
    }

    public static final class CommentsActivityCompanion {
        private CommentsActivityCompanion() {
        }
    }
}
