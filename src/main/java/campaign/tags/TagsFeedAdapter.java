/*
 * Extends the shared feed adapter with one header row at position 0, whose view comes from a
 * ViewHolderHelper supplied by the caller. getItemViewType tags position 0 with type 3000, and
 * onCreateViewHolder builds the header holder for that type. onBindViewHolder skips header
 * positions, so the base class binds only feed rows. getHeaders reports 3000 as the one full-span
 * type.
 */
package campaign.tags;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.feed.FeedAdapter;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import logging.Logger2;

import java.util.List;

public final class TagsFeedAdapter extends FeedAdapter {
   public static final TagsFeedAdapter.Companion Companion = new TagsFeedAdapter.Companion((DefaultConstructorMarker)null);
   /**
    * Creates the header view; the adapter holds no header layout of its own.
    */
   private final TagsFeedAdapter.ViewHolderHelper viewHolderHelper;
   private final List<Integer> fullSpanTypes;

   private final TagsFeedAdapter.HeaderViewHolder createHeaderViewHolder(ViewGroup parent) {
      View view = this.viewHolderHelper.createHeaderView(parent);
      return new TagsFeedAdapter.HeaderViewHolder(view);
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      Logger2.info("TagsFeedAdapter", "onBindViewHolder: position=" + position);
      // Header rows carry no feed data to bind; which positions count as headers is decided by the
      // inherited isHeaderPosition.
      if (!this.isHeaderPosition(position)) {
         super.onBindViewHolder(holder, position);
      }

   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      Logger2.info("TagsFeedAdapter", "onCreateViewHolder: viewType=" + viewType);
      RecyclerView.ViewHolder holder;
      // 3000 is the type getItemViewType returns for position 0.
      if (viewType == 3000) {
         holder = this.createHeaderViewHolder(parent);
      } else {
         holder = super.onCreateViewHolder(parent, viewType);
      }

      return holder;
   }

   @Override
   public List<Integer> getHeaders() {
      return this.fullSpanTypes;
   }

   @Override
   public int getItemViewType(int position) {
      // Position 0 is always the header; every other position keeps the base class's type.
      if (position == 0) {
         return 3000;
      } else {
         return super.getItemViewType(position);
      }
   }

   public TagsFeedAdapter(Fragment topFragment, FeedAdapter.GeneralListener generalListener, TagsFeedAdapter.ViewHolderHelper viewHolderHelper) {
      super(topFragment, generalListener, "TagsFeedAdapter");
      this.viewHolderHelper = viewHolderHelper;
      // Only the header type is listed.
      this.fullSpanTypes = CollectionsKt.listOf(3000);
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker $constructor_marker) {
         this();
      }
   }

   public final class HeaderViewHolder extends RecyclerView.ViewHolder {
      public HeaderViewHolder(View view) {
         super(view);
      }
   }

   /**
    * Lets the host decide how the header looks.
    */
   public interface ViewHolderHelper {
      View createHeaderView(ViewGroup parent);
   }
}
