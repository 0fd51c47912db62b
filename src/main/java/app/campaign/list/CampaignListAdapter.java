/*
 * Displays Campaign items in a RecyclerView through ListAdapter, which compares each submitted
 * list with the previous one, first by campaign id and then by full equality. setCampaigns passes
 * a new list to submitList. onCreateViewHolder inflates the single item layout, and each
 * CampaignViewHolder sets up its CampaignView's actions and a click listener when it is created.
 * onBindViewHolder binds the campaign at a position. A click maps the holder's current adapter
 * position back to a campaign and hands it to the selection listener, if one is set.
 */
package app.campaign.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.Campaign;
import com.cytevo.android.sauce.campaign.CampaignView;

import app.campaign.ui.CampaignActionListener;
import app.campaign.ui.CampaignNavigator;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import logging.Logger2;

public final class CampaignListAdapter extends
    ListAdapter<Campaign, CampaignListAdapter.CampaignViewHolder> {
  public static final Companion Companion = new Companion(null);
  /**
   * Fixed at construction; each holder reads it once, when it is created, to decide the third
   * argument to setActions.
   */
  private final CampaignListType listType;
  /**
   * Read by each holder's constructor, so it must be set before the RecyclerView creates holders;
   * holders created earlier keep the value they saw.
   */
  private CampaignNavigator actionHandler;
  /**
   * May be null, in which case clicks are logged and then ignored.
   */
  private CampaignSelectionListener selectionListener;
  private CampaignActionListener eventListener;

  public CampaignListAdapter(CampaignListType listType) {
    // The diff callback lets ListAdapter work out moves, inserts and changes between successive
    // lists, instead of rebinding every row.
    super(new CampaignListAdapter.CampaignDiffCallback());
    Intrinsics.checkNotNullParameter(listType, "campaignListType");
    this.listType = listType;
  }

  @Override
  public int getItemCount() {
    // Always the size of the list last applied by submitList, so it matches what campaignAt can
    // index.
    return getCurrentList().size();
  }

  public CampaignListAdapter.CampaignViewHolder onCreateViewHolder(
          ViewGroup parent,
          int viewType) {
    Intrinsics.checkNotNullParameter(parent, "parent");
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    View v;

    switch (viewType) {
      // 1 is the only type getItemViewType returns, so this is the only branch reached in
      // practice.
      case 1:
        v = inflater.inflate(R.layout.campaign_item, parent, false);
        Intrinsics.checkNotNullExpressionValue(v, "v");
        return new CampaignListAdapter.CampaignViewHolder(v);

      default:
        String msg = "there is no type that matches the type " + viewType + ". " +
            "Make sure you're using types correctly";
        // Fails fast if a new view type is added to getItemViewType without a matching layout
        // here.
        throw new RuntimeException(msg);
    }
  }

  public void onBindViewHolder(
          CampaignListAdapter.CampaignViewHolder holder,
          int position) {
    Intrinsics.checkNotNullParameter(holder, "holder");
    final var campaign = campaignAt(position);
    // The position is passed on together with the campaign so the view can use it.
    holder.getCampaignView().bind(campaign, position);
  }

  public int getItemViewType(int position) {
    return 1;
  }

  public final void setActionHandler(CampaignNavigator actionHandler) {
    this.actionHandler = actionHandler;
  }

  public final void setSelectionListener(CampaignSelectionListener selectionListener) {
    this.selectionListener = selectionListener;
  }

  /**
   * Throws IndexOutOfBoundsException for a position outside the current list; callers pass bind or
   * adapter positions.
   */
  private Campaign campaignAt(int position) {
    Object item = getCurrentList().get(position);
    Intrinsics.checkNotNullExpressionValue(item, "currentList[position]");
    return (Campaign)item;
  }

  public final void setCampaigns(List<? extends Campaign> newValues) {
    Intrinsics.checkNotNullParameter(newValues, "newValues");
    Logger2.i("CampaignListAdapter", "setCampaigns: size=" + newValues.size());

    // The list is diffed off the main thread and applied later, so getCurrentList can still return
    // the old list right after this call.
    submitList((List<Campaign>) newValues);
  }


  public final void setEventListener(CampaignActionListener listener) {
    this.eventListener = listener;
  }

  private static final class CampaignDiffCallback extends DiffUtil.ItemCallback<Campaign> {
    @Override
    public boolean areContentsTheSame(Campaign oldItem, Campaign newItem) {
      Intrinsics.checkNotNullParameter(oldItem, "oldItem");
      Intrinsics.checkNotNullParameter(newItem, "newItem");
      // Relies on Campaign.equals; when it returns false for the same id, the row is rebound
      // rather than moved.
      return Intrinsics.areEqual(oldItem, newItem);
    }

    @Override
    public boolean areItemsTheSame(Campaign oldItem, Campaign newItem) {
      Intrinsics.checkNotNullParameter(oldItem, "oldItem");
      Intrinsics.checkNotNullParameter(newItem, "newItem");
      // Identity is the campaign id, so an edited campaign with the same id updates its row in
      // place.
      return Intrinsics.areEqual(oldItem.getCampaignId(), newItem.getCampaignId());
    }
  }

  static public final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }

  /**
   * An inner, non-static class, so it can read the adapter's listType and actionHandler while it
   * is being built.
   */
  public final class CampaignViewHolder extends RecyclerView.ViewHolder {
    private CampaignView campaignView;

    public CampaignViewHolder(View v) {
      super(v);
      Intrinsics.checkNotNullParameter(v, "v");
      View view = v.findViewById(R.id.campaign_item);
      Intrinsics.checkNotNullExpressionValue(view, "v.findViewById(R.id.campaign_item)");
      this.campaignView = (CampaignView)view;

      // For example, a PROJECT_LIST adapter passes false here, while a SELECT_PROJECT_FOR_UPLOAD
      // adapter passes true.
      var showDeleteOption = listType == CampaignListType.SELECT_PROJECT_FOR_UPLOAD;
      this.campaignView.setActions(true, actionHandler, showDeleteOption);

      // The listener is attached to the whole item view, so a tap anywhere on the row counts as a
      // selection.
      v.setOnClickListener(clicked -> {
        CampaignViewHolder.handleClick(CampaignViewHolder.this, CampaignListAdapter.this, clicked);
      });
    }

    public final CampaignView getCampaignView() {
      return this.campaignView;
    }

    private static final void handleClick(CampaignListAdapter.CampaignViewHolder holder,
                                          CampaignListAdapter adapter,
                                          View view) {
      Intrinsics.checkNotNullParameter(holder, "this$0");
      Intrinsics.checkNotNullParameter(adapter, "this$1");
      final var s = String.format("onClick: ");
      Logger2.i("CampaignListAdapter", s + holder.getBindingAdapterPosition());

      // RecyclerView.NO_POSITION
      if (holder.getBindingAdapterPosition() == -1) {
        return;
      }

      // The binding position is read again at click time, so the campaign comes from the current
      // list even after earlier inserts or removals.
      final var campaign = adapter.campaignAt(holder.getBindingAdapterPosition());
      CampaignSelectionListener listener = adapter.selectionListener;
      if (listener != null) {
        listener.onCampaignSelected(campaign);
      }
    }
  }
}
