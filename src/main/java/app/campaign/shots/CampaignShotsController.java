/*
 * Abstract base that turns shot list events into navigation. It opens a create and edit fragment
 * for adding or editing a shot, applies that fragment's result to the shot list and then pops it.
 * It confirms removal through a dialog and launches the shots and tags screens through abstract
 * launch methods that subclasses implement. The activity is held weakly; the methods that show
 * fragments or dialogs, and popBackStack, return early once it is gone. It also passes
 * RecyclerView drag state to an optional scroll listener.
 */
package app.campaign.shots;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.permissions.Permission;
import com.cytevo.android.sauce.campaign.shots.CampaignShotsActivity;
import com.cytevo.android.sauce.campaign.shots.Shot;
import com.cytevo.android.sauce.campaign.tags.TagsActivity;

import app.campaign.shot.RemoveShotDialogFragment;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import logging.Logger2;

public abstract class CampaignShotsController extends CampaignShotsUi implements CreateEditShotFragment.ShotCreateEditListener {
   /**
    * Held weakly, so the controller does not keep the activity reachable; get() returns null once
    * the activity has been collected.
    */
   private final WeakReference<AppCompatActivity> activityRef;
   public static final Companion companion = new Companion((DefaultConstructorMarker)null);
   private ScrollStateListener scrollListener;
   /**
    * Passed to the tags screen as "selection_mode".
    */
   private final boolean selectionMode;

   protected CampaignShotsController(AppCompatActivity activity, String campaignId, List<Permission> permissions, boolean dragSortEnabled, boolean canRemove, boolean fullWidth, boolean immediateAdd, View headerView, boolean enabled, View footerView, int headerSpace, boolean selectionMode) {
      super(activity, campaignId, permissions, dragSortEnabled, canRemove, fullWidth, immediateAdd, headerView, enabled, footerView, headerSpace);
      Intrinsics.checkNotNullParameter(activity, "activity");
      Intrinsics.checkNotNullParameter(campaignId, "campaignId");
      this.selectionMode = selectionMode;
      this.activityRef = new WeakReference<>(activity);
   }

   @Override
   public View inflateView(LayoutInflater inflater, ViewGroup parent) {
      Intrinsics.checkNotNullParameter(inflater, "inflater");
      Intrinsics.checkNotNullParameter(parent, "parent");
      View v = super.inflateView(inflater, parent);
      RecyclerView shotsList = this.getRecyclerView();
      Intrinsics.checkNotNull(shotsList);
      shotsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
         @Override
         public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
            if (CampaignShotsController.getScrollListener(CampaignShotsController.this) != null) {
               ScrollStateListener listener = CampaignShotsController.getScrollListener(CampaignShotsController.this);
               Intrinsics.checkNotNull(listener);
               // RecyclerView.SCROLL_STATE_DRAGGING is 1, so the listener hears true only while
               // the user is dragging the list, and false once it is settling or idle.
               listener.setDragging(newState == 1);
            }

         }
      });
      View shotsFrame = this.getContentFrame();
      Intrinsics.checkNotNull(shotsFrame);
      this.onShotsFrameCreated(shotsFrame);
      return v;
   }

   /**
    * Hook that subclasses can override; the default does nothing.
    */
   public void onShotsFrameCreated(View shotsFrame) {
      Intrinsics.checkNotNullParameter(shotsFrame, "shotsFrame");
   }

   public void addShot() {
      Logger2.i("CampaignShotsUi", "addShot");
      if (this.getActivity() == null) {
         return;
      } else {
         // The fragment gets the current shots and reports back through onShotCreateEditComplete
         // or onCreateEditCancelled, because this controller is set as its listener.
         CreateEditShotFragment fragment = CreateEditShotFragment.newInstance(this.getCampaignId(), this.getShots());
         fragment.setListener((CreateEditShotFragment.ShotCreateEditListener)this);
         Intrinsics.checkNotNullExpressionValue(fragment, "f");
         this.showFragment((Fragment)fragment);
      }
   }

   @Override
   public void editShot(Shot shot) {
      Intrinsics.checkNotNullParameter(shot, "shot");
      Logger2.i("CampaignShotsUi", "editShot: " + shot);
      if (this.getActivity() == null) {
         return;
      } else {
         CreateEditShotFragment fragment = CreateEditShotFragment.newEditInstance(this.getCampaignId(), shot, this.getShots());
         fragment.setListener((CreateEditShotFragment.ShotCreateEditListener)this);
         Intrinsics.checkNotNullExpressionValue(fragment, "f");
         this.showFragment((Fragment)fragment);
      }
   }

   @Override
   public void onShotCreateEditComplete(Shot shot) {
      Intrinsics.checkNotNullParameter(shot, "shot");
      Logger2.i("CampaignShotsUi", "onShotCreateEditComplete: " + shot);
      List<Shot> shots = this.getShots();
      int index = 0;

      // Shots are matched by id. An existing shot is replaced, otherwise the shot is added.
      // Either way the editor is popped.
      for(int size = shots.size(); index < size; ++index) {
         // Intrinsics.areEqual also treats two null ids as equal.
         if (Intrinsics.areEqual(shots.get(index).getShotId(), shot.getShotId())) {
            this.replaceShot(index, shot);
            this.popBackStack();
            return;
         }
      }

      this.addShot(shot);
      this.popBackStack();
   }

   @Override
   public void onCreateEditCancelled() {
      this.popBackStack();
   }

   @Override
   public void listShots() {
      Logger2.i("CampaignShotsUi", "listShots");
      // Opens the shots screen read-only; the permissions are copied into an ArrayList because
      // putParcelableArrayListExtra requires one.
      Intent intent = new Intent(this.getContext(), CampaignShotsActivity.class);
      intent.putExtra("campaign_id", this.getCampaignId());
      intent.putExtra("editable", false);
      if (this.getPermissions() != null) {
         intent.putParcelableArrayListExtra("campaignPermissions", new ArrayList<>(this.getPermissions()));
      }

      this.launchShotsActivity(intent);
   }

   @Override
   public void editShots(boolean immediateAdd) {
      Logger2.i("CampaignShotsUi", "editShots");
      Intent intent = new Intent(this.getContext(), CampaignShotsActivity.class);
      intent.putExtra("campaign_id", this.getCampaignId());
      intent.putExtra("editable", true);
      // Forwarded so the shots screen can start adding at once when the add footer was tapped.
      intent.putExtra("immediateAdd", immediateAdd);
      if (this.getPermissions() != null) {
         intent.putParcelableArrayListExtra("campaignPermissions", new ArrayList<>(this.getPermissions()));
      }

      this.launchShotsActivity(intent);
   }

   @Override
   public void onShotClicked(Shot shot) {
      Intrinsics.checkNotNullParameter(shot, "shot");
      Logger2.i("CampaignShotsUi", "onShotClicked: " + shot);
      if (this.getActivity() == null) {
         return;
      } else {
         Intent intent = new Intent(this.getActivity(), TagsActivity.class);
         intent.putExtra("campaign_id", this.getCampaignId());
         if (this.getPermissions() != null) {
            intent.putParcelableArrayListExtra("campaignPermissions", new ArrayList<>(this.getPermissions()));
         }

         intent.putExtra("tags", shot.getShotId());
         intent.putExtra("tagDescription", shot.getDescription());
         intent.putExtra("selection_mode", this.selectionMode);
         // CLEAR_TOP removes any activities above an existing tags screen in the task;
         // MULTIPLE_TASK is combined with it.
         intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
         this.launchTagsActivity(intent);
      }
   }

   @Override
   public void onRemoveShotClicked(Shot shot) {
      Intrinsics.checkNotNullParameter(shot, "shot");
      Logger2.i("CampaignShotsUi", "onViewCuratedClicked: " + shot);
      if (this.getActivity() == null) {
         return;
      } else {
         RemoveShotDialogFragment dialog = RemoveShotDialogFragment.newInstance(shot.getShotId(), this.getCampaignId());
         CampaignShotsController controller = this;
         // The shot is removed only when the dialog calls this listener, not when the dialog is
         // shown.
         dialog.setListener(() -> onShotRemoved(controller, shot));
         FragmentActivity activity = this.getActivity();
         Intrinsics.checkNotNull(activity);
         dialog.show(activity.getSupportFragmentManager(), "confirm_remove_shot_dialog_tag");
      }
   }

   private static final void onShotRemoved(CampaignShotsController controller, Shot shot) {
      Intrinsics.checkNotNullParameter(controller, "this$0");
      Intrinsics.checkNotNullParameter(shot, "$shot");
      Logger2.i("CampaignShotsUi", "onShotRemoved");
      controller.removeShot(shot);
   }

   public abstract void launchTagsActivity(Intent intent);

   public abstract void launchShotsActivity(Intent intent);

   /**
    * Pops only when the back stack has an entry, so it does nothing when the editor was never
    * added to it.
    */
   private final void popBackStack() {
      if (this.getActivity() == null) {
         return;
      } else {
         FragmentActivity activity = this.getActivity();
         Intrinsics.checkNotNull(activity);
         FragmentManager manager = activity.getSupportFragmentManager();
         Intrinsics.checkNotNullExpressionValue(manager, "activity!!.supportFragmentManager");
         if (manager.getBackStackEntryCount() >= 1) {
            manager.popBackStack();
         }

      }
   }

   /**
    * Replaces the content container and adds the change to the back stack, which is what lets
    * popBackStack close the editor.
    */
   private final void showFragment(Fragment f) {
      if (this.getActivity() == null) {
         return;
      } else {
         FragmentActivity activity = this.getActivity();
         Intrinsics.checkNotNull(activity);
         FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
         Intrinsics.checkNotNullExpressionValue(transaction, "activity!!.supportFragme…anager.beginTransaction()");
         transaction.replace(R.id.activity_single_fragment_content, f);
         transaction.addToBackStack("CreateEditShotFragment");
         transaction.commit();
      }
   }

   private final AppCompatActivity getActivity() {
      return this.activityRef.get();
   }

   public final void setScrollListener(ScrollStateListener scrollListener) {
      this.scrollListener = scrollListener;
   }

   /**
    * Static accessor used by the anonymous scroll listener in inflateView.
    */
   public static final ScrollStateListener getScrollListener(CampaignShotsController controller) {
      return controller.scrollListener;
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
