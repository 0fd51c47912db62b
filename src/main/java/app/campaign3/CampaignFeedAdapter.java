/*
 * Builds the rows of a campaign feed: the first positions hold fixed header views made by a
 * ViewHolderHelper, and every later position goes to FeedAdapter. The constructor picks either one
 * header type or three from showFeedHeaders. getItemViewType reports the list entry at a header
 * position as that row's view type. onCreateViewHolder turns those types into HeaderViewHolders
 * around the helper's views, and onBindViewHolder leaves header rows unbound.
 */
package app.campaign3;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.feed.FeedAdapter;

import kotlin.collections.CollectionsKt;

import logging.Logger2;

import java.util.List;

/**
 * A campaign feed whose first rows are headers built by the ViewHolderHelper: the campaign header,
 * then, when the feed is shown (NORMAL and SELECT modes), the shots list and the movies header.
 * All other rows are handled by FeedAdapter.
 */
public final class CampaignFeedAdapter extends FeedAdapter {
   /**
    * Any view type other than these three is passed to FeedAdapter in onCreateViewHolder, so none
    * of them may equal a type that FeedAdapter returns.
    */
   private static final int VIEW_TYPE_HEADER = 3000;
   private static final int VIEW_TYPE_SHOTS = 3001;
   private static final int VIEW_TYPE_MOVIES_HEADER = 3002;

   private final CampaignFeedAdapter.ViewHolderHelper viewHolderHelper;
   /**
    * Fixed at construction. Its size is the number of header rows, and the entry at index i is the
    * view type of position i.
    */
   private final List<Integer> headerTypes;

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      Logger2.info("CampaignFeedAdapter", "onBindViewHolder: position=" + position);
      // Header positions are not bound, so a header view keeps whatever the helper produced.
      if (!this.isHeaderPosition(position)) {
         super.onBindViewHolder(holder, position);
      }
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      Logger2.info("CampaignFeedAdapter", "onCreateViewHolder: viewType=" + viewType);
      switch (viewType) {
         case VIEW_TYPE_HEADER:
            return new HeaderViewHolder(this.viewHolderHelper.createHeaderView(parent));
         case VIEW_TYPE_SHOTS:
            return new HeaderViewHolder(this.viewHolderHelper.createShotsListView(parent));
         case VIEW_TYPE_MOVIES_HEADER:
            return new HeaderViewHolder(this.viewHolderHelper.createMoviesHeaderView(parent));
         default:
            return super.onCreateViewHolder(parent, viewType);
      }
   }

   @Override
   public List<Integer> getHeaders() {
      return this.headerTypes;
   }

   @Override
   public int getItemViewType(int position) {
      // Each header row's view type is its own entry in the header list.
      if (this.isHeaderPosition(position)) {
         // A header position indexes this list directly, so header positions must lie in
         // 0..size-1. With showFeedHeaders false, that is position 0 only.
         return this.headerTypes.get(position);
      } else {
         return super.getItemViewType(position);
      }
   }

   public CampaignFeedAdapter(Fragment topFragment, FeedAdapter.GeneralListener generalListener, boolean showFeedHeaders, CampaignFeedAdapter.ViewHolderHelper viewHolderHelper) {
      super(topFragment, generalListener, "CampaignFeedAdapter");
      this.viewHolderHelper = viewHolderHelper;
      // Example: showFeedHeaders true gives [3000, 3001, 3002], so positions 0, 1 and 2 become the
      // campaign header, the shots list and the movies header.
      this.headerTypes = showFeedHeaders
              ? CollectionsKt.listOf(VIEW_TYPE_HEADER, VIEW_TYPE_SHOTS, VIEW_TYPE_MOVIES_HEADER)
              : CollectionsKt.listOf(VIEW_TYPE_HEADER);
   }

   public static final class HeaderViewHolder extends RecyclerView.ViewHolder {
      public HeaderViewHolder(View view) {
         super(view);
      }
   }

   public interface ViewHolderHelper {
      View createHeaderView(ViewGroup parent);

      View createShotsListView(ViewGroup parent);

      View createMoviesHeaderView(ViewGroup parent);
   }
}
