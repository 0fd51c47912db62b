/*
 * Runs the campaign list screen and routes everything that leaves it or comes back to it:
 * creating, opening, joining, duplicating, favouriting and deleting campaigns. The arguments set
 * by newInstance4 are read in onCreate. The pending invite code, campaign id and suggested
 * campaign are each acted on once in onResume and then cleared. Other screens are started with
 * startActivityForResult under request codes 1234, 1249 and 1256. onActivityResult reads the
 * returned operation and applies it through the tab view model's add, replace and remove methods,
 * and passes any other request code to AddToProjectResultHelper. Invite codes either go to an
 * entry dialog or are previewed through a CampaignPreviewer, whose callbacks clear the processing
 * state and then lead to a preview, a join or an error.
 */
package app.campaign.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.StatusListener;

import app.campaign.join.EnterCodeDialogFragment;
import app.campaign.join.EnterCodeListener;
import app.campaign.join.InvalidCodeDialogFragment;

import app.campaign.preview.CampaignPreviewer;
import app.campaign.preview.PreviewCampaignDialogFragment;

import app.campaign.suggested.ShowPreviewListener;

import app.campaign.ui.AddToProjectResultHelper;
import app.campaign.ui.DuplicateProjectAction;

import app.permission.Action;

import feedback.BottomSheetMessage;
import feedback.InfoPresenter;
import feedback.Message2;

import notifications.NotificationsManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.Campaign;
import com.cytevo.android.sauce.campaign.create_edit.CreateCampaignActivity;
import com.cytevo.android.sauce.campaign.single.CampaignActivity;
import com.cytevo.android.sauce.campaign.suggested.GetStartedActivity;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import logging.Logger2;

public final class CampaignListFragment extends
    BaseSearchCampaignsFragment
    implements EnterCodeListener, Action, ShowPreviewListener {
  public static final Companion Companion = new Companion(null);
  /**
   * The host context, cast in onAttach; it is told when the fragment loads and when search expands
   * or collapses.
   */
  private StatusListener campaignListener;
  /**
   * True while a preview request is running. It blocks a second notification-driven preview, and
   * it is cleared by every preview callback path.
   */
  private boolean processing;
  private boolean resultPending;
  /**
   * One-shot inputs from the arguments. Each is cleared after onResume acts on it, so returning to
   * the fragment does not repeat the action.
   */
  private String inviteCode;
  private String campaignId;
  private String suggestedCampaign;
  private String notificationId;
  /**
   * Defaults to ALL, and onCreate replaces it with the tab passed in the arguments when one is
   * present.
   */
  private CampaignTab tabType;
  /**
   * Replaced with a new previewer for each notification-driven invite code.
   */
  private CampaignPreviewer joinCodeController;
  /**
   * Always PROJECT_LIST for this fragment; getTabType returns this value, not tabType.
   */
  private final CampaignListType listType;

  private final View.OnClickListener fabClickListener;

  /**
   * Built in the constructor so each callback can reach the fragment instance; every path first
   * checks isAdded because a response can arrive after the fragment has been detached.
   */
  private final CampaignPreviewer.PreviewListener joinCallback;

  public CampaignListFragment() {
    this.tabType = CampaignTab.ALL;
    this.listType = CampaignListType.PROJECT_LIST;
    this.fabClickListener = (view) -> {
      CampaignListFragment.onFabClick(CampaignListFragment.this, view);
    };

    this.joinCallback = new CampaignPreviewer.PreviewListener() {
      public void onCampaignLoaded(String code,
                                   Campaign campaign,
                                   boolean isJoined,
                                   boolean isPublic, String notificationId) {
        Intrinsics.checkNotNullParameter(code, "code");
        Intrinsics.checkNotNullParameter(campaign, "campaign");
        Logger2.i("CampaignListFragment", "onPreviewObtained: " + code);
        if (!CampaignListFragment.this.isAdded()) {
          return;
        }
        // Processing is cleared before the preview is shown, so a later invite code is not
        // rejected as busy.
        CampaignListFragment.setProcessingState(CampaignListFragment.this, false);
        CampaignListFragment.this.onPreview(code, campaign, isJoined, isPublic, notificationId);
      }

      public void onPreviewError() {
        Logger2.i("CampaignListFragment", "onError");
        if (!CampaignListFragment.this.isAdded()) {
          return;
        }
        CampaignListFragment.setProcessingState(CampaignListFragment.this, false);
        String text = CampaignListFragment.this.getString(R.string.problem_joining_campaign);
        Intrinsics.checkNotNullExpressionValue(text, "getString(R.string.problem_joining_campaign)");
        Message2 message = new Message2(text, Message2.MessageLevel.ACKNOWLEDGE, null, 4, null);
        InfoPresenter.presentMessageForFragment$default(CampaignListFragment.this, message, null, 4, null);
      }

      public void onInvalidCode() {
        // Invalid codes go through onDismiss, which both clears processing and shows the
        // invalid-code dialog.
        CampaignListFragment.this.onDismiss();
      }
    };
  }

  /**
   * The FAB belongs to the host activity and is shared. If it is already visible it is left alone;
   * otherwise this fragment takes it over with its own listener, description and icon before
   * showing it.
   */
  private final void setupFab() {
    Activity activity = this.getActivity();
    FloatingActionButton fab;
    if (activity != null) {
      fab = (FloatingActionButton)activity.findViewById(R.id.activity_fab);
    } else {
      fab = null;
    }

    boolean visible;
    if (fab != null && fab.getVisibility() == View.VISIBLE) {
      visible = true;
    } else {
      visible = false;
    }

    if (visible) {
      return;
    }

    if (fab != null) {
      fab.setOnClickListener(this.fabClickListener);
      fab.setContentDescription(this.getString(R.string.add_project));
      fab.setImageResource(R.drawable.ic_action_add);
      // The button is set to INVISIBLE before show() is called, so it is shown through the
      // FloatingActionButton call rather than appearing by a direct visibility change.
      fab.setVisibility(View.INVISIBLE);
      fab.show();
    }
  }

  /**
   * Replaces the matching campaign in the tab view model's lists; used after edits and favourite
   * changes.
   */
  private final void updateCampaign(Campaign campaign) {
    String s = String.format("onCampaignUpdated: ");
    Logger2.i("CampaignListFragment", s + campaign.getTitle());
    this.getTabViewModel().replaceCampaign(campaign);
  }

  /**
   * addToAll returns the index of the new campaign in the All list. That index only means
   * something on the All tab, so the scroll happens only there. With openNow the campaign is
   * opened instead, which also records it in Recents.
   */
  private final void addCampaign(Campaign campaign, boolean openNow) {
    String s = String.format("onCampaignAdded: ");
    Logger2.i("CampaignListFragment", s + campaign.getTitle());
    final var index = this.getTabViewModel().addToAll(campaign);
    if (openNow) {
      this.onCampaignSelected(campaign);
    } else if (this.getCampaignViewModelInstance().isAllTab()) {
      this.scrollToPosition(index);
    }
  }

  /**
   * A null list is only logged, as "count = null". Each campaign is added without opening it, so
   * on the All tab the list scrolls to each one in turn and ends on the last.
   */
  private final void addCampaigns(List<? extends Campaign> list) {
    final var s = String.format("onCampaignsAdded: ");
    Logger2.i("CampaignListFragment", s + "count = " + (list != null ? list.size() : null));
    if (list != null) {
      // The loop body is empty because each addCampaign call sits in the update clause, after
      // hasNext.
      for (Iterator iterator = list.iterator(); iterator.hasNext(); this.addCampaign((Campaign)iterator.next(), false)) {
      }
    }
  }

  private final void removeCampaign(Campaign campaign) {
    Logger2.i("CampaignListFragment", "onCampaignDeleted");
    getTabViewModel().removeCampaign(campaign);
    // After a removal, the Recents tab asks its view model to load its campaigns again rather than
    // only dropping the row.
    if (this.getCampaignViewModelInstance().isRecentsTab()) {
      this.getCampaignViewModelInstance().loadTypedCampaigns(0, false);
    }
  }

  /**
   * Only the id is sent, and the campaign screen is expected to load the rest. Using request code
   * 1249 routes its result to the same branch as a normal open.
   */
  private final void openCampaignById(String campaignId) {
    String prefix = String.format("onCampaignClick: ");
    Logger2.i("CampaignListFragment", prefix + campaignId);
    Intent intent = new Intent(this.getContext(), CampaignActivity.class);
    intent.putExtra("campaign_id", campaignId);
    this.startActivityForResult(intent, 1249);
  }

  private final void openCreateCampaign() {
    Logger2.i("CampaignListFragment", "onCreateCampaignChosen");
    Intent intent = new Intent(this.getContext(), CreateCampaignActivity.class);
    // The created campaign comes back under request code 1234 and is then opened through
    // openCreatedCampaign.
    this.startActivityForResult(intent, 1234);
  }

  /**
   * The new campaign is added to All first so the list shows it, then opened with the new_campaign
   * flag, then recorded in Recents.
   */
  private final void openCreatedCampaign(Campaign campaign) {
    String s = String.format("onCampaignCreated: ");
    Logger2.i("CampaignListFragment", s + campaign.getCampaignId());
    int positionCreated = this.getTabViewModel().addToAll(campaign);
    if (this.getCampaignViewModelInstance().isAllTab()) {
      this.scrollToPosition(positionCreated);
    }

    Intent intent = new Intent(this.getContext(), CampaignActivity.class);
    intent.putExtra("campaign", campaign);
    intent.putExtra("new_campaign", true);
    this.startActivityForResult(intent, 1249);
    this.getTabViewModel().addToRecents(campaign);
  }

  private final void markNotificationComplete(String notificationId) {
    Logger2.i("CampaignListFragment", "markJoinNotificationComplete");
    // Joins that do not come from a notification pass null, so there is nothing to hide.
    if (notificationId == null) {
      return;
    }
    NotificationsManager.INSTANCE.markNotificationHidden(notificationId);
  }

  /**
   * Without an activity or its progress view, only the flag changes.
   */
  private final void setProcessing(boolean value) {
    String prefix = String.format("setProcessing: ");
    Logger2.i("CampaignListFragment", prefix + this.inviteCode);
    this.processing = value;
    Activity activity = this.getActivity();
    View progress = null;
    if (activity != null) {
      progress = activity.findViewById(R.id.activity_progress);
    }

    if (progress != null) {
      progress.setVisibility(value ? View.VISIBLE : View.GONE);
    }

  }

  /**
   * A null id is allowed; the FAB path always passes null.
   */
  public final void showGetStartedActivity(String suggestedCampaign) {
    String prefix = String.format("showGetStartedActivity: ");
    Logger2.i("CampaignListFragment", prefix + suggestedCampaign);
    Intent intent = new Intent(this.getContext(), GetStartedActivity.class);
    intent.putExtra("campaign_id", suggestedCampaign);
    this.startActivityForResult(intent, 1256);
  }

  /**
   * When bit 0 of mask is set, the argument is replaced with null. The FAB passes mask 1, so its
   * argument is always ignored.
   */
  public static void showGetStartedActivity$default(CampaignListFragment fragment, String suggestedCampaign, int mask, Object marker) {
    if ((mask & 1) != 0) {
      suggestedCampaign = null;
    }

    fragment.showGetStartedActivity(suggestedCampaign);
  }

  /**
   * With no notification id (null or empty), the code goes to an entry dialog for the user. With
   * an id, the code is previewed at once. For example, a code with a null id opens
   * EnterCodeDialogFragment, while the same code with a non-empty id starts a CampaignPreviewer
   * request.
   */
  private final void showInviteCodeInput(String code, String notificationId) {
    String prefix = String.format("showInviteCodeInput: ");
    Logger2.i("CampaignListFragment", prefix + code);
    boolean noNotification;
    if (notificationId != null && notificationId.length() != 0) {
      noNotification = false;
    } else {
      noNotification = true;
    }

    if (noNotification) {
      EnterCodeDialogFragment dialog = EnterCodeDialogFragment.FACTORY.newInstance(code, notificationId);
      dialog.setCallback(this);
      dialog.show(this.getParentFragmentManager(), "EnterCodeDialogFragment");
    } else {
      // This busy check only guards the preview path; the dialog path can open while a preview is
      // running.
      if (this.processing) {
        Logger2.i("CampaignListFragment", "showInviteCodeInput: busy");
        return;
      }

      Context context = this.requireContext();
      Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
      this.joinCodeController = new CampaignPreviewer(context);
      // The listener is set before previewCampaign starts, so a fast response still reaches
      // joinCallback.
      this.joinCodeController.setListener(this.joinCallback);
      // Turning processing on shows the progress view until one of the callbacks turns it off.
      this.setProcessing(true);
      CampaignPreviewer previewer = this.joinCodeController;
      if (previewer != null) {
        previewer.previewCampaign(code, notificationId);
      }
    }

  }

  private final void showWaitlistAlert() {
    Logger2.i("CampaignListFragment", "showWaitlistAlert");
    Context context = this.requireContext();
    Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
    Integer message = R.string.pending_acceptance_msg;
    BottomSheetMessage.show$default(new BottomSheetMessage(context, R.string.pending_acceptance_title, null, message, R.string.done, 4, null), null, 1, null);
  }

  public CampaignListType getTabType() {
    return this.listType;
  }

  /**
   * The host activity must implement StatusListener. A failed cast is rethrown with the context in
   * the message, so the fragment cannot attach to the wrong host.
   */
  public void onAttach(Context context) {
    Intrinsics.checkNotNullParameter(context, "context");
    super.onAttach(context);
    final var s = String.format("onAttach");
    Logger2.i("CampaignListFragment", s);

    try {
      this.campaignListener = (StatusListener) context;
      Intrinsics.checkNotNull(this.campaignListener);
      this.campaignListener.onLoaded(this);
    } catch (ClassCastException e) {
      throw new ClassCastException(context + " must implement CampaignListListener");
    }
  }

  /**
   * The arguments are read before configure because configure needs tabType. A missing tab, or a
   * value that is not a CampaignTab, falls back to ALL.
   */
  public void onCreate(Bundle savedInstanceState) {
    boolean recreating = savedInstanceState != null;
    String prefix = String.format("onCreate: recreating=");
    Logger2.i("CampaignListFragment", prefix + recreating);
    super.onCreate(savedInstanceState);
    Bundle args = this.getArguments();
    if (args != null) {
      this.inviteCode = args.getString("code");
      this.campaignId = args.getString("campaign_id");
      this.suggestedCampaign = args.getString("suggested_campaign");
      this.notificationId = args.getString("notification_id");
      Serializable serializable = args.getSerializable("campaign_tab_type");
      CampaignTab tabType = null;

      if (serializable instanceof CampaignTab) {
        tabType = (CampaignTab)serializable;
      }

      this.tabType = tabType != null ? tabType : CampaignTab.ALL;
    }

    // Configuration runs once: on first creation, or when the fragment is restored with a new
    // view model after the process was killed.
    if (!recreating || !this.getCampaignViewModelInstance().isConfigured()) {
      // The tab view model is passed in so the campaign view model can work with the same lists
      // this fragment changes.
      this.getCampaignViewModelInstance().configure(this.tabType, this.getTabViewModel());
    }

  }

  /**
   * Pending actions run in a fixed order: invite code, then campaign id, then suggested campaign;
   * the FAB is set up after them.
   */
  public void onResume() {
    super.onResume();
    if (!TextUtils.isEmpty(this.inviteCode)) {
      this.showInviteCodeInput(this.inviteCode, this.notificationId);
      this.inviteCode = null;
      // The notification id only belongs with this invite code, so it is cleared together with it.
      this.notificationId = null;
    }

    if (!TextUtils.isEmpty(this.campaignId)) {
      this.openCampaignById(this.campaignId);
      this.campaignId = null;
    }

    // Unlike the two checks above, this is a plain null check, so an empty string still starts
    // GetStartedActivity.
    if (this.suggestedCampaign != null) {
      this.showGetStartedActivity(this.suggestedCampaign);
      this.suggestedCampaign = null;
    }

    this.setupFab();
  }

  /**
   * A static bridge so that joinCallback can change processing through a single entry point.
   */
  private static final void setProcessingState(CampaignListFragment $this, boolean value) {
    $this.setProcessing(value);
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    final var prefix = String.format("onActivityResult: ");
    Logger2.i("CampaignListFragment", prefix + requestCode);
    // The request codes match the ones passed to startActivityForResult in this class; a
    // resultCode of -1 is Activity.RESULT_OK.
    switch (requestCode) {
      case 1234:
        if (resultCode == -1) {
          // A successful create result without data throws here.
          Intrinsics.checkNotNull(data);
          Campaign campaign = (Campaign)data.getParcelableExtra("campaign");
          if (campaign != null) {
            this.openCreatedCampaign(campaign);
          }
        }
        break;
      case 1249:
        if (resultCode == -1) {
          if (data == null) {
            return;
          }

          if (!data.hasExtra("operation")) {
            return;
          }

          final var operation = data.getStringExtra("operation");
          final var campaign = (Campaign)data.getParcelableExtra("campaign");
          if (operation != null) {
            // Each case checks the string again with equals, so a different operation whose hash
            // happens to match falls through without acting.
            switch (operation.hashCode()) {
              case -1271145180:
                if (operation.equals("delete_campaign") && campaign != null) {
                  this.removeCampaign(campaign);
                }
                break;

              case -847852602:
                if (operation.equals("update_campaign") && campaign != null) {
                  this.updateCampaign(campaign);
                }
                break;

              case 790101829:
                if (operation.equals("add_campaigns")) {
                  // The list may be null; addCampaigns only logs in that case.
                  List<Campaign> campaigns = data.getParcelableArrayListExtra("campaign_list");
                  this.addCampaigns(campaigns);
                }
                break;

              case 2103697134:
                if (operation.equals("add_campaign") && campaign != null) {
                  // A single added campaign is opened right away, unlike the bulk add_campaigns
                  // path.
                  this.addCampaign(campaign, true);
                }
                break;
            }
          }
        }
        break;

      case 1256:
        if (resultCode == -1) {
          if (data == null || !data.hasExtra("operation")) {
            return;
          }
          String operation = data.getStringExtra("operation");
          // This null check is needed because a string switch on null throws NullPointerException.
          if (operation != null) {
            switch (operation) {
              case "result_joined":
                Campaign joined = (Campaign)data.getParcelableExtra("campaign");
                boolean alreadyJoined = data.getBooleanExtra("already_joined", false);
                if (joined != null) {
                  // Passes a null notification id, because this join did not come from a
                  // notification.
                  this.onJoined(joined, alreadyJoined, null);
                }
                break;

              case "result_created":
                Campaign created = (Campaign)data.getParcelableExtra("campaign");
                if (created != null) {
                  this.openCreatedCampaign(created);
                }
                break;
              case "result_create":
                this.openCreateCampaign();
                break;

              case "result_waitlisted":
                this.showWaitlistAlert();
                break;
            }
          }
        }

        // Reached for any result code, except when an OK result has no data or no operation extra,
        // in which case the method returns first.
        this.resultPending = false;
        break;

      default:
        // Any other request code belongs to an add-to-project flow for the campaign currently held
        // by getCampaignActions. The helper's space and URI flags are copied back onto it.
        Campaign current = this.getCampaignActions().getCampaign();
        if (current == null) {
          Logger2.i("CampaignListFragment", "No campaign set");
        } else {
          AddToProjectResultHelper helper = new AddToProjectResultHelper(this, current);
          helper.onActivityResult(requestCode, resultCode, data);
          this.getCampaignActions().setSpaceRequired(helper.getSpaceRequired());
          this.getCampaignActions().setNoUris(helper.getNoUris());
        }
    }
  }

  public void onSearchExpanded() {
    StatusListener listener = this.campaignListener;
    if (listener != null) {
      // Expanding search reports false to the host, and collapsing it reports true.
      listener.onStateChanged(false);
    }

  }

  public void onSearchCollapsed() {
    StatusListener listener = this.campaignListener;
    if (listener != null) {
      listener.onStateChanged(true);
    }

  }

  /**
   * Every open of an existing campaign goes through here, including addCampaign with openNow and
   * onJoined, so each one is also recorded in Recents.
   */
  public void onCampaignSelected(Campaign campaign) {
    Intrinsics.checkNotNullParameter(campaign, "campaign");
    Logger2.i("CampaignListFragment", "onCampaignClick: " + campaign);
    Intent intent = new Intent(this.getContext(), CampaignActivity.class);
    intent.putExtra("campaign", campaign);
    this.startActivityForResult(intent, 1249);
    this.getTabViewModel().addToRecents(campaign);
  }

  public void onPreview(String code,
                        Campaign campaign,
                        boolean isJoined,
                        boolean isPublic,
                        String notificationId) {
    Intrinsics.checkNotNullParameter(code, "code");
    Intrinsics.checkNotNullParameter(campaign, "campaign");
    Logger2.i("CampaignListFragment", "showPreview: " + campaign);
    if (!this.isAdded()) {
      return;
    }

    // An already joined campaign skips the preview dialog and goes to onJoined with isJoined true,
    // so it is not added to All a second time.
    if (isJoined) {
      this.onJoined(campaign, true, notificationId);
    } else {
      final var dialog = PreviewCampaignDialogFragment.Companion.newInstance(code, campaign, isPublic, notificationId);
      // The dialog reports join, waitlist and invalid-code results back to this fragment.
      dialog.setListener(CampaignListFragment.this);
      dialog.show(this.getParentFragmentManager(), "PreviewCampaignDialogFragment");
    }
  }

  /**
   * Shown on the child fragment manager, while the other dialogs here use the parent manager.
   */
  public void onDismiss() {
    Logger2.i("CampaignListFragment", "onInvalidCode");
    if (!this.isAdded()) {
      return;
    }

    this.setProcessing(false);
    DialogFragment dialog = InvalidCodeDialogFragment.newInstance();
    Intrinsics.checkNotNullExpressionValue(dialog, "newInstance()");
    dialog.show(this.getChildFragmentManager(), "InvalidCodeDialogFragment");
  }

  public void perform() {
    // The Action callback only collapses search, and only when the search query is empty.
    this.collapseSearchIfEmpty();
  }

  /**
   * isJoined true means the campaign is already listed, so only the notification is hidden and the
   * campaign opened; false first adds it to All and scrolls there on the All tab.
   */
  public void onJoined(Campaign campaign, boolean isJoined, String notificationId) {
    Intrinsics.checkNotNullParameter(campaign, "campaign");
    String prefix = String.format("onCampaignJoined: ");
    Logger2.i("CampaignListFragment", prefix + campaign.getCampaignId());
    if (!this.isAdded()) {
      return;
    }

    if (!isJoined) {
      int position = this.getTabViewModel().addToAll(campaign);
      if (this.getCampaignViewModelInstance().isAllTab()) {
        this.scrollToPosition(position);
      }
    }

    this.markNotificationComplete(notificationId);
    this.onCampaignSelected(campaign);
  }

  public void onEdit(Campaign campaign) {
    Intrinsics.checkNotNullParameter(campaign, "campaign");
    String prefix = String.format("onEditProjectActionComplete: ");
    Logger2.i("CampaignListFragment", prefix + campaign.getTitle());
    this.updateCampaign(campaign);
  }

  public void onAddFavorite(Campaign campaign) {
    Intrinsics.checkNotNullParameter(campaign, "campaign");
    String prefix = String.format("onAddFavoriteActionComplete: ");
    Logger2.i("CampaignListFragment", prefix + campaign.getTitle());
    // The favourite flag is set before updateCampaign, so the replaced copy in every list carries
    // it; only then is the Favorites list changed.
    campaign.setFavourite(true);
    this.updateCampaign(campaign);
    this.getTabViewModel().addToFavorites(campaign);
  }

  public void onRemoveFavorite(Campaign campaign) {
    Intrinsics.checkNotNullParameter(campaign, "campaign");
    var prefix = String.format("onRemoveFavoriteActionComplete: ");
    Logger2.i("CampaignListFragment", prefix + campaign.getTitle());
    campaign.setFavourite(false);
    this.updateCampaign(campaign);
    this.getTabViewModel().removeFromFavorites(campaign);
  }

  public void onDuplicate(Campaign campaign) {
    Intrinsics.checkNotNullParameter(campaign, "campaign");
    String prefix = String.format("onDuplicateProjectActionComplete: ");
    Logger2.i("CampaignListFragment", prefix + campaign.getTitle());
    Context context = this.requireContext();
    Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
    DuplicateProjectAction action = new DuplicateProjectAction(context);
    // The duplicate options report whether to open the copy now, and that choice goes to
    // addCampaign as openNow.
    action.showDuplicatedOptions(campaign, openNow -> forwardAddCampaign(this, campaign, openNow));
  }

  private static final void onFabClick(CampaignListFragment $this, View it) {
    Intrinsics.checkNotNullParameter($this, "this$0");
    showGetStartedActivity$default($this, null, 1, null);
  }

  private static final void forwardAddCampaign(CampaignListFragment this$0, Campaign campaign, boolean notify) {
    Intrinsics.checkNotNullParameter(this$0, "this$0");
    Intrinsics.checkNotNullParameter(campaign, "$campaign");
    this$0.addCampaign(campaign, notify);
  }

  public void onDelete(Campaign campaign) {
    Intrinsics.checkNotNullParameter(campaign, "campaign");
    String prefix = String.format("onDeleteProjectActionComplete: ");
    Logger2.i("CampaignListFragment", prefix + campaign.getTitle());
    this.removeCampaign(campaign);
  }

  public void onLeave(Campaign campaign) {
    Intrinsics.checkNotNullParameter(campaign, "campaign");
    String prefix = String.format("onLeaveProjectActionComplete: ");
    Logger2.i("CampaignListFragment", prefix + campaign.getTitle());
    this.removeCampaign(campaign);
  }

  /**
   * Handles a campaign that put the user on a waitlist: it hides the notification, then shows the
   * pending-acceptance sheet.
   */
  public void onError(String notificationId) {
    Logger2.i("CampaignListFragment", "onCampaignAddedtoWaitlist");
    this.markNotificationComplete(notificationId);
    this.showWaitlistAlert();
  }

  /**
   * Does nothing when the RecyclerView is absent or its layout manager is not a
   * LinearLayoutManager. An offset of 0 puts the item at the top edge.
   */
  private final void scrollToPosition(int position) {
    final var recyclerView = this.getRecyclerViewOrNull();
    LinearLayoutManager layoutManager = null;
    RecyclerView.LayoutManager currentManager = recyclerView != null ? recyclerView.getLayoutManager() : null;
    if (currentManager instanceof LinearLayoutManager) {
      layoutManager = (LinearLayoutManager)currentManager;
    }

    if (layoutManager != null) {
      layoutManager.scrollToPositionWithOffset(position, 0);
    }
  }

  static public final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    /**
     * Only tabType must be non-null; each string may be null and is stored under the key onCreate
     * reads back.
     */
    public final CampaignListFragment newInstance4(
            String inviteCode,
            String campaignId,
            String suggestedCampaign,
            String notificationId,
            CampaignTab tabType) {
      Intrinsics.checkNotNullParameter(tabType, "tabType");
      CampaignListFragment fragment = new CampaignListFragment();
      Bundle args = new Bundle();
      args.putString("code", inviteCode);
      args.putString("campaign_id", campaignId);
      args.putString("suggested_campaign", suggestedCampaign);
      args.putString("notification_id", notificationId);
      args.putSerializable("campaign_tab_type", tabType);
      fragment.setArguments(args);
      return fragment;
    }
  }
}
