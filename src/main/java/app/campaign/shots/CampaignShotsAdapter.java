/*
 * Backs a RecyclerView of shots that can have one leading row (a custom header view, an edit
 * button or a list button) and a trailing blank footer; an empty list shows only the supplied
 * footer view, if there is one. Every conversion between adapter positions and list indices goes
 * through getHeaderCount. A tap on a shot goes to the click listener, unless a long press has
 * started an action mode; while that mode is active, taps select one shot at a time, and the
 * menu's edit and remove items pass that shot to the ShotActionListener. Drag sorting reorders the
 * backing list in canMoveShot as rows move, and onShotMoved reports the drop to the drop listener.
 * The configuration setters call no notify method, so the list shows their changes only after its
 * next refresh.
 */
package app.campaign.shots;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.shots.Shot;
import com.cytevo.android.sauce.campaign.shots.ShotView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import logging.Logger2;

import shot.reorder.DragStartListener;
import shot.reorder.ShotMoveListener;
import shot.reorder.ShotSelectionListener;

import java.util.Collections;
import java.util.List;

public final class CampaignShotsAdapter<T extends SelectableShot> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ShotMoveListener {
   public static final Companion companion = new Companion((DefaultConstructorMarker)null);
   /**
    * Callback for the contextual action mode that a long press starts. Its edit and remove items
    * act on the selected shot and then finish the mode, and the finish leads to
    * onDestroyActionMode.
    */
   private final ActionMode.Callback actionModeCallback = (ActionMode.Callback)(new ActionMode.Callback() {
      @Override
      public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
         Intrinsics.checkNotNullParameter(mode, "mode");
         Intrinsics.checkNotNullParameter(item, "item");
         int itemId = item.getItemId();
         // Returning false for any other item id leaves that item unhandled here.
         boolean handled = true;
         if (itemId == R.id.edit_shot) {
            Logger2.i("CampaignShotsAdapter", "actionModeCallback: onActionItemClicked: edit_shot");
            CampaignShotsAdapter.invokeEditSelectedShot(CampaignShotsAdapter.this);
            // Finishing the mode runs onDestroyActionMode, which clears the selection, so the edit
            // handler must run first while the shot is still selected.
            mode.finish();
         } else if (itemId == R.id.remove_shot) {
            Logger2.i("CampaignShotsAdapter", "actionModeCallback: onActionItemClicked: remove_shot");
            CampaignShotsAdapter.invokeRemoveSelectedShot(CampaignShotsAdapter.this);
            mode.finish();
         } else {
            handled = false;
         }

         return handled;
      }

      @Override
      public boolean onCreateActionMode(ActionMode mode, Menu menu) {
         Intrinsics.checkNotNullParameter(mode, "mode");
         Intrinsics.checkNotNullParameter(menu, "menu");
         Logger2.i("CampaignShotsAdapter", "actionModeCallback: onCreateActionMode");
         MenuInflater inflater = mode.getMenuInflater();
         if (inflater != null) {
            inflater.inflate(R.menu.campaign_shots_context_menu, menu);
         }

         // Returning true lets the action mode start; false would cancel it.
         return true;
      }

      @Override
      public void onDestroyActionMode(ActionMode mode) {
         Intrinsics.checkNotNullParameter(mode, "mode");
         Logger2.i("CampaignShotsAdapter", "actionModeCallback: onDestroyActionMode");
         // Clearing the field first matters because the click handlers read it to choose between
         // selecting a shot and forwarding the tap.
         CampaignShotsAdapter.setActionMode(CampaignShotsAdapter.this, (ActionMode)null);

         for (SelectableShot item : (List<SelectableShot>)CampaignShotsAdapter.getShots(CampaignShotsAdapter.this)) {
            item.setSelected(false);
         }

         // Refreshes every row, since any row may have been drawn as selected.
         CampaignShotsAdapter.this.notifyDataSetChanged();
      }

      @Override
      public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
         Intrinsics.checkNotNullParameter(mode, "mode");
         Intrinsics.checkNotNullParameter(menu, "menu");
         Logger2.i("CampaignShotsAdapter", "actionModeCallback: onPrepareActionMode");
         // False means the menu built in onCreateActionMode is left unchanged.
         return false;
      }
   });
   private final boolean fullWidth;
   /**
    * When true, getItemCount adds one blank footer row after the shots, and getItemViewType gives
    * that row type 5.
    */
   private boolean footerShown;
   private ShotActionListener actionListener;
   /**
    * Non-null only while the contextual mode is active; the button rows ignore taps and shot taps
    * toggle selection in that state.
    */
   private ActionMode actionMode;
   private boolean actionModeEnabled;
   /**
    * Used only when the shot list is empty, as the single row of type 4.
    */
   private View footerView;
   /**
    * Takes precedence over the edit and list buttons for position 0.
    */
   private View headerView;
   private boolean editButtonShown;
   private boolean listButtonShown;
   private boolean dragSortEnabled;
   private final Context context;
   private ShotClickListener<T> shotClickListener;
   private ShotSelectionListener dropListener;
   private DragStartListener dragStartListener;
   private boolean selectionEnabled;
   /**
    * Holds the same list object the caller passed in, so reordering and selection changes made
    * here are visible to the caller.
    */
   private final List<T> shots;

   public CampaignShotsAdapter(Context context, List<? extends T> shots, boolean fullWidth) {
      super();
      Intrinsics.checkNotNullParameter(shots, "shots");
      this.context = context;
      // The cast only changes the static type; the caller's list is stored as is.
      this.shots = (List<T>)(List)shots;
      this.fullWidth = fullWidth;
   }

   // View types: 0 edit button, 1 list button, 2 shot, 3 hidden shot, 4 add-shots footer, 5 blank footer, 6 custom header.
   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      Intrinsics.checkNotNullParameter(parent, "parent");
      View v;
      if (viewType == 0) {
         v = LayoutInflater.from(parent.getContext()).inflate(R.layout.campaign_shots_button, parent, false);
         Intrinsics.checkNotNullExpressionValue(v, "v");
         return (RecyclerView.ViewHolder)(new CampaignShotsAdapter.EditShotsViewHolder(v));
      } else if (viewType == 1) {
         v = LayoutInflater.from(parent.getContext()).inflate(R.layout.campaign_shots_button, parent, false);
         Intrinsics.checkNotNullExpressionValue(v, "v");
         return (RecyclerView.ViewHolder)(new CampaignShotsAdapter.ListShotsViewHolder(v));
      } else if (viewType == 4) {
         View footer = this.footerView;
         Intrinsics.checkNotNull(footer);
         return (RecyclerView.ViewHolder)(new CampaignShotsAdapter.AddShotsViewHolder(footer));
      } else if (viewType == 5) {
         v = LayoutInflater.from(parent.getContext()).inflate(R.layout.campaign_shot_blank_footer, parent, false);
         Intrinsics.checkNotNullExpressionValue(v, "v");
         return (RecyclerView.ViewHolder)(new CampaignShotsAdapter.BlankFooterViewHolder(v));
      } else if (viewType == 3) {
         v = LayoutInflater.from(parent.getContext()).inflate(R.layout.campaign_shot_hidden, parent, false);
         Intrinsics.checkNotNullExpressionValue(v, "v");
         return (RecyclerView.ViewHolder)(new CampaignShotsAdapter.HiddenShotViewHolder(v));
      } else if (viewType == 6) {
         View header = this.headerView;
         Intrinsics.checkNotNull(header);
         return (RecyclerView.ViewHolder)(new CampaignShotsAdapter.CustomHeaderViewHolder(header));
      } else {
         // Type 2 and any unlisted value fall through to a shot row. The -1 returned for an empty
         // list with no footer never reaches here, because the item count is then zero.
         v = LayoutInflater.from(parent.getContext()).inflate(R.layout.campaign_shot, parent, false);
         Intrinsics.checkNotNullExpressionValue(v, "v");
         return (RecyclerView.ViewHolder)(new CampaignShotsAdapter.ShotViewHolder(v));
      }
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      Intrinsics.checkNotNullParameter(holder, "holder");
      // Only shot rows carry data; header, button, hidden and footer rows are fully set up when
      // they are created.
      if (holder instanceof CampaignShotsAdapter.ShotViewHolder) {
         T shot = this.getShotAt(position);
         ((CampaignShotsAdapter.ShotViewHolder)holder).getShotView().bind(shot, this.selectionEnabled);
         ((CampaignShotsAdapter.ShotViewHolder)holder).getShotView().setSelected(shot.isSelected());
         // A touch listener is installed only after setDragListeners has turned drag sorting on.
         if (this.dragSortEnabled) {
            CampaignShotsAdapter<T> adapter = this;
            ((CampaignShotsAdapter.ShotViewHolder)holder).getShotView().setDragSortEnabled((view, event) -> onDragTouch(adapter, holder, view, event));
         }
      }

   }

   /**
    * Calls the drag start listener on MotionEvent.ACTION_DOWN (0). It returns false so the touch
    * is not consumed and the row's own click and long-press handling still receive it.
    */
   private static final boolean onDragTouch(CampaignShotsAdapter adapter, RecyclerView.ViewHolder holder, View view, MotionEvent event) {
      Intrinsics.checkNotNullParameter(adapter, "this$0");
      Intrinsics.checkNotNullParameter(holder, "$holder");
      Intrinsics.checkNotNullParameter(event, "event");
      if (event.getAction() == 0) {
         DragStartListener listener = adapter.dragStartListener;
         if (listener != null) {
            listener.onDragStarted(holder);
         }
      }

      return false;
   }

   @Override
   public int getItemViewType(int position) {
      if (this.shots.isEmpty()) {
         return this.footerView != null ? 4 : -1;
      } else if (this.getHeaderCount() > 0) {
         int viewType;
         if (position == 0) {
            if (this.headerView != null) {
               viewType = 6;
            } else if (this.editButtonShown) {
               viewType = 0;
            } else {
               viewType = 1;
            }
         } else if (position == this.shots.size() + 1) {
            // This position exists only when footerShown adds it to the count; otherwise it is
            // never requested.
            viewType = 5;
         } else if (this.getShotAt(position).isHidden()) {
            viewType = 3;
         } else {
            viewType = 2;
         }

         return viewType;
      } else if (position == this.shots.size()) {
         return 5;
      } else {
         return this.getShotAt(position).isHidden() ? 3 : 2;
      }
   }

   public final void setFooterView(View footerView) {
      this.footerView = footerView;
   }

   @Override
   public int getItemCount() {
      // An empty list shows no leading row and no blank footer, only the supplied footer view if
      // one is set.
      if (this.shots.isEmpty()) {
         return this.footerView != null ? 1 : 0;
      } else {
         // For three shots with a header and the footer shown, this gives 3 + 1 + 1 = 5 rows.
         return this.shots.size() + this.getHeaderCount() + (this.footerShown ? 1 : 0);
      }
   }

   public final void setHeaderView(View headerView) {
      this.headerView = headerView;
   }

   public final void setShotClickListener(ShotClickListener<T> shotClickListener) {
      this.shotClickListener = shotClickListener;
   }

   public final void setActionListener(ShotActionListener actionListener) {
      this.actionListener = actionListener;
   }

   public final void enableSelection() {
      this.selectionEnabled = true;
   }

   /**
    * Takes a list index. With a leading row, list index 2 becomes adapter position 3.
    */
   public final void notifyShotRemoved(int position) {
      int adapterPosition = position + this.getHeaderCount();
      this.notifyItemRemoved(adapterPosition);
   }

   public final void notifyShotInserted(int position) {
      Logger2.i("CampaignShotsAdapter", "notifyShotInserted");
      int adapterPosition = position + this.getHeaderCount();
      this.notifyItemInserted(adapterPosition);
   }

   public final void notifyShotChanged(int position) {
      int adapterPosition = position + this.getHeaderCount();
      this.notifyItemChanged(adapterPosition);
   }

   /**
    * Returns the first selected shot, or null if none is selected. The tap handler clears one
    * earlier selection before selecting a new shot.
    */
   private final T findSelectedShot() {
      for (T shot : this.shots) {
         if (shot.isSelected()) {
            return shot;
         }
      }

      return null;
   }

   /**
    * The position must be a shot row. With a leading row, adapter position 1 maps to list index 0.
    */
   private final T getShotAt(int position) {
      return this.shots.get(position - this.getHeaderCount());
   }

   private final int getHeaderCount() {
      // Returns 1 or 0: whichever header options are set, only one leading row is added.
      return this.editButtonShown || this.listButtonShown || this.headerView != null ? 1 : 0;
   }

   // Keeps a drag target within the shot rows, after the header row.
   private final int clampToShotRange(int position) {
      int first = this.getHeaderCount();
      int last = this.shots.size() + first - 1;
      return Math.min(Math.max(position, first), last);
   }

   /**
    * Only a selected item that is a Shot is passed on. No selection, or a SelectableShot that is
    * not a Shot, does nothing.
    */
   private final void editSelectedShot() {
      Logger2.i("CampaignShotsAdapter", "editSelectedShot");
      T selected = this.findSelectedShot();
      Shot shot;
      if (selected instanceof Shot) {
         shot = (Shot)selected;
      } else {
         shot = null;
      }

      if (shot != null) {
         ShotActionListener listener = this.actionListener;
         if (listener != null) {
            listener.editShot(shot);
         }
      }

   }

   private final void removeSelectedShot() {
      Logger2.i("CampaignShotsAdapter", "removeSelectedShot");
      T selected = this.findSelectedShot();
      Shot shot;
      if (selected instanceof Shot) {
         shot = (Shot)selected;
      } else {
         shot = null;
      }

      if (shot != null) {
         ShotActionListener listener = this.actionListener;
         if (listener != null) {
            listener.onRemoveShotClicked(shot);
         }
      }

   }

   /**
    * Static entry point that the action mode callback uses to reach the private method.
    */
   public static final void invokeEditSelectedShot(CampaignShotsAdapter adapter) {
      adapter.editSelectedShot();
   }

   public static final void invokeRemoveSelectedShot(CampaignShotsAdapter adapter) {
      adapter.removeSelectedShot();
   }

   public final void enableActionMode() {
      this.actionModeEnabled = true;
   }

   /**
    * The edit and list buttons exclude each other; a header view, if set, still takes the leading
    * row from either.
    */
   public final void showEditButtonOnly() {
      this.editButtonShown = true;
      this.listButtonShown = false;
   }

   public final void showListButtonOnly() {
      this.editButtonShown = false;
      this.listButtonShown = true;
   }

   public final void showFooter() {
      this.footerShown = true;
   }

   /**
    * Turns drag sorting on for rows bound after this call; nothing here turns it off again.
    */
   public final void setDragListeners(DragStartListener dragStartListener, ShotSelectionListener dropListener) {
      this.dragSortEnabled = true;
      this.dragStartListener = dragStartListener;
      this.dropListener = dropListener;
   }

   @Override
   public boolean canMoveShot(int adapterFromPosition, int adapterToPosition) {
      Logger2.i("CampaignShotsAdapter", "onItemMove: " + adapterFromPosition + " to " + adapterToPosition);
      if (this.shots.isEmpty()) {
         return false;
      } else {
         int targetPosition = this.clampToShotRange(adapterToPosition);
         if (targetPosition == adapterFromPosition) {
            return false;
         } else {
            // A remove and insert, matching the move reported below. A jump of more than one row
            // shifts the shots between them by one place.
            this.shots.add(targetPosition - this.getHeaderCount(), this.shots.remove(adapterFromPosition - this.getHeaderCount()));
            this.notifyItemMoved(adapterFromPosition, targetPosition);
            return true;
         }
      }
   }

   @Override
   public void onShotMoved(int adapterFromPosition, int adapterToPosition) {
      Logger2.i("CampaignShotsAdapter", "onItemDropped: " + adapterFromPosition + " to " + adapterToPosition);
      if (this.dropListener == null) {
         return;
      }

      if (this.shots.isEmpty()) {
         return;
      }

      int targetPosition = this.clampToShotRange(adapterToPosition);
      if (targetPosition == adapterFromPosition) {
         return;
      } else {
         T shot = this.shots.get(targetPosition - this.getHeaderCount());
         int position = targetPosition - this.getHeaderCount();
         if (shot instanceof Shot) {
            ShotSelectionListener listener = this.dropListener;
            if (listener != null) {
               listener.onShotSelected((Shot)shot, position);
            }
         }

      }
   }

   /**
    * Static accessors that give the action mode callback and the view holders access to private
    * state.
    */
   public static final ActionMode getActionMode(CampaignShotsAdapter adapter) {
      return adapter.actionMode;
   }

   public static final void setActionMode(CampaignShotsAdapter adapter, ActionMode actionMode) {
      adapter.actionMode = actionMode;
   }

   public static final ActionMode.Callback getActionModeCallback(CampaignShotsAdapter adapter) {
      return adapter.actionModeCallback;
   }

   public static final List getShots(CampaignShotsAdapter adapter) {
      return adapter.shots;
   }

   public static final ShotClickListener getShotClickListener(CampaignShotsAdapter adapter) {
      return adapter.shotClickListener;
   }

   public static final Context getContext(CampaignShotsAdapter adapter) {
      return adapter.context;
   }

   public static final boolean isActionModeEnabled(CampaignShotsAdapter adapter) {
      return adapter.actionModeEnabled;
   }

   public static final ShotActionListener getActionListener(CampaignShotsAdapter adapter) {
      return adapter.actionListener;
   }

   public static final SelectableShot getShotAtFrom(CampaignShotsAdapter adapter, int position) {
      return adapter.getShotAt(position);
   }

   public static final boolean getFullWidth(CampaignShotsAdapter adapter) {
      return adapter.fullWidth;
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }

   public final class BlankFooterViewHolder extends RecyclerView.ViewHolder {
      public BlankFooterViewHolder(View v) {
         super(v);
         Intrinsics.checkNotNullParameter(v, "v");
      }
   }

   public final class HiddenShotViewHolder extends RecyclerView.ViewHolder {
      public HiddenShotViewHolder(View v) {
         super(v);
         Intrinsics.checkNotNullParameter(v, "v");
      }
   }

   public final class CustomHeaderViewHolder extends RecyclerView.ViewHolder {
      public CustomHeaderViewHolder(View v) {
         super(v);
         Intrinsics.checkNotNullParameter(v, "v");
      }
   }

   public final class ListShotsViewHolder extends RecyclerView.ViewHolder {
      /**
       * Ignored while an action mode is active, so the list screen cannot be opened during
       * selection.
       */
      private static final void onListClick(CampaignShotsAdapter adapter, View v) {
         Intrinsics.checkNotNullParameter(adapter, "this$0");
         if (CampaignShotsAdapter.getActionMode(adapter) != null) {
            return;
         } else {
            ShotActionListener listener = CampaignShotsAdapter.getActionListener(adapter);
            if (listener != null) {
               listener.listShots();
            }

         }
      }

      public ListShotsViewHolder(View v) {
         super(v);
         Intrinsics.checkNotNullParameter(v, "v");
         ((ImageView)v.findViewById(R.id.image_view)).setImageResource(R.drawable.ic_list_round);
         v.setOnClickListener(view -> onListClick(CampaignShotsAdapter.this, view));
      }
   }

   public final class EditShotsViewHolder extends RecyclerView.ViewHolder {
      /**
       * Asks for the shots editor with immediateAdd false; the add-shots footer passes true
       * instead.
       */
      private static final void onEditClick(CampaignShotsAdapter adapter, View v) {
         Intrinsics.checkNotNullParameter(adapter, "this$0");
         if (CampaignShotsAdapter.getActionMode(adapter) != null) {
            return;
         } else {
            ShotActionListener listener = CampaignShotsAdapter.getActionListener(adapter);
            if (listener != null) {
               listener.editShots(false);
            }

         }
      }

      public EditShotsViewHolder(View v) {
         super(v);
         Intrinsics.checkNotNullParameter(v, "v");
         ((ImageView)v.findViewById(R.id.image_view)).setImageResource(R.drawable.ic_action_edit);
         v.setOnClickListener(view -> onEditClick(CampaignShotsAdapter.this, view));
      }
   }

   public final class AddShotsViewHolder extends RecyclerView.ViewHolder {
      private static final void onAddClick(CampaignShotsAdapter adapter, View v) {
         Intrinsics.checkNotNullParameter(adapter, "this$0");
         if (CampaignShotsAdapter.getActionMode(adapter) != null) {
            return;
         } else {
            ShotActionListener listener = CampaignShotsAdapter.getActionListener(adapter);
            if (listener != null) {
               listener.editShots(true);
            }

         }
      }

      public AddShotsViewHolder(View v) {
         super(v);
         Intrinsics.checkNotNullParameter(v, "v");
         v.setOnClickListener(view -> onAddClick(CampaignShotsAdapter.this, view));
      }
   }

   public final class ShotViewHolder extends RecyclerView.ViewHolder {
      private ShotView shotView;

      /**
       * NO_POSITION (-1) means the holder no longer has a bound position, so the tap is dropped.
       * With no action mode, the tap goes to the click listener. In action mode, tapping an
       * unselected shot clears the first other selected shot and selects this one. Tapping the
       * selected shot clears it and finishes the mode.
       */
      private static final void onShotClick(CampaignShotsAdapter.ShotViewHolder holder, CampaignShotsAdapter adapter, View v) {
         Intrinsics.checkNotNullParameter(holder, "this$0");
         Intrinsics.checkNotNullParameter(adapter, "this$1");
         int adapterPosition = holder.getAdapterPosition();
         if (adapterPosition == -1) {
            return;
         } else {
            if (CampaignShotsAdapter.getActionMode(adapter) == null) {
               ShotClickListener listener = CampaignShotsAdapter.getShotClickListener(adapter);
               if (listener != null) {
                  listener.onShotClicked(CampaignShotsAdapter.getShotAtFrom(adapter, adapterPosition));
               }

            } else {
               Logger2.i("CampaignShotsAdapter", "onClick: actionMode: " + adapterPosition);
               SelectableShot shot = CampaignShotsAdapter.getShotAtFrom(adapter, adapterPosition);
               if (!shot.isSelected()) {
                  int index = 0;

                  // Breaks at the first selected shot, because each tap in action mode leaves at
                  // most one shot selected.
                  for(int size = CampaignShotsAdapter.getShots(adapter).size(); index < size; ++index) {
                     SelectableShot other = (SelectableShot)CampaignShotsAdapter.getShots(adapter).get(index);
                     if (other.isSelected()) {
                        other.setSelected(false);
                        // Passes a list index, which notifyShotChanged shifts past the leading
                        // row.
                        adapter.notifyShotChanged(index);
                        break;
                     }
                  }

                  shot.setSelected(true);
               } else {
                  shot.setSelected(false);
                  ActionMode actionMode = CampaignShotsAdapter.getActionMode(adapter);
                  if (actionMode != null) {
                     actionMode.finish();
                  }
               }

               adapter.notifyItemChanged(adapterPosition);
            }
         }
      }

      /**
       * Starts the action mode only when it has been enabled, none is already running, the context
       * is an AppCompatActivity and the holder has a position. Returning true consumes the long
       * press; returning false leaves it unhandled.
       */
      private static final boolean onShotLongClick(CampaignShotsAdapter.ShotViewHolder holder, CampaignShotsAdapter adapter, View v) {
         Intrinsics.checkNotNullParameter(holder, "this$0");
         Intrinsics.checkNotNullParameter(adapter, "this$1");
         int adapterPosition = holder.getAdapterPosition();
         if (CampaignShotsAdapter.isActionModeEnabled(adapter) && CampaignShotsAdapter.getActionMode(adapter) == null && CampaignShotsAdapter.getContext(adapter) != null && adapterPosition != -1) {
            Logger2.i("CampaignShotsAdapter", "onLongClick: " + adapterPosition);
            if (CampaignShotsAdapter.getContext(adapter) instanceof AppCompatActivity) {
               // The returned mode is stored so the tap handlers switch to selection; the callback
               // sets the field back to null when the mode ends.
               CampaignShotsAdapter.setActionMode(adapter, ((AppCompatActivity)CampaignShotsAdapter.getContext(adapter)).startSupportActionMode(CampaignShotsAdapter.getActionModeCallback(adapter)));
               CampaignShotsAdapter.getShotAtFrom(adapter, adapterPosition).setSelected(true);
               adapter.notifyItemChanged(adapterPosition);
               return true;
            }
         }

         return false;
      }

      public final ShotView getShotView() {
         return this.shotView;
      }

      public ShotViewHolder(View v) {
         super(v);
         Intrinsics.checkNotNullParameter(v, "v");
         View campaignShot = v.findViewById(R.id.campaign_shot);
         Intrinsics.checkNotNullExpressionValue(campaignShot, "v.findViewById(R.id.campaign_shot)");
         this.shotView = (ShotView)campaignShot;
         // Full width is applied once, when the holder is created; rebinding does not change it.
         this.shotView.setFullWidth(CampaignShotsAdapter.getFullWidth(CampaignShotsAdapter.this));
         v.setOnClickListener(view -> onShotClick(this, CampaignShotsAdapter.this, view));
         v.setOnLongClickListener(view -> onShotLongClick(this, CampaignShotsAdapter.this, view));
      }
   }
}
