/*
 * Loads further pages of comments as the list is scrolled, asking the fragment for the next page
 * from the first comment not yet held and showing the activity progress bar meanwhile.
 */
package app.comments;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.permission.EndlessScrollListener;

import logging.Logger2;

public final class CommentsScrollListener extends EndlessScrollListener {
    final CommentsFragment fragment;

    CommentsScrollListener(LinearLayoutManager lm, CommentsFragment fragment) {
        super(lm);
        this.fragment = fragment;
    }

    @Override
    public void onLoadMore2(int currentPage, int totalItemsCount, RecyclerView view) {
        Logger2.info("CommentsFragment",  "onLoadMore: " + currentPage);
        // Header rows are subtracted so the offset counts only comments, e.g. 21 items with one
        // header ask for index 20; with no items the request starts at 0.
        int startIndex = totalItemsCount;
        if (totalItemsCount > 0) {
            CommentsAdapter adapter = CommentsFragment.access$getAdapter$p(fragment);
            startIndex = totalItemsCount - adapter.getHeaderCount();
        }

        ProgressBar progressBarLoadMore = CommentsFragment.access$getProgressBar$p(fragment);
        if (progressBarLoadMore != null) {
            progressBarLoadMore.setVisibility(View.VISIBLE);
        }

        CommentsFragment.access$fetchCommentsFrom(fragment, EndlessScrollListener.Companion.getPageSize(), startIndex);
    }
}
