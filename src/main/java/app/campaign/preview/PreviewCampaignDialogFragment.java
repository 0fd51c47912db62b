/*
 * Shows a dialog that previews a campaign and lets the user accept, cancel, open the terms or see
 * the uploader quota dialog. Companion.newInstance packs the code, campaign, join flag and
 * notification id into arguments, and onCreate reads them back. onCreateView then picks one of two
 * button groups, depending on whether the campaign has a terms link, and wires the chosen buttons.
 * Accepting hands the code and campaign to a CampaignJoiner. Its results return through the
 * JoinResultListener methods here, some of which forward to the EnterCodeListener and dismiss.
 * setLoading keeps isSubmitting and the accept button's busy state together.
 */
package app.campaign.preview;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.button.MaterialButton;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.Campaign;
import com.cytevo.android.sauce.campaign.CampaignView;
import com.cytevo.android.sauce.campaign.Terms;
import com.cytevo.android.sauce.campaign.quota.QuotaType;
import com.cytevo.android.sauce.terms.TermsActivity;
import com.cytevo.android.sauce.view.ProgressButton;

import app.binding.CampaignPreviewDialogBinding;
import app.campaign.join.CampaignJoiner;
import app.campaign.join.EnterCodeListener;
import app.campaign.join.InvalidCodeDialogFragment;
import logging.Logger2;
import app.quota.ui.QuotaDialogFragment;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PreviewCampaignDialogFragment extends DialogFragment implements CampaignJoiner.JoinResultListener {
  private final String TAG = "PreviewCampaignDialogFragment";
  public static final Companion Companion = new Companion(null);

  /**
   * Set only through setLoading; while true, further accept taps are ignored so one join request
   * runs at a time.
   */
  private boolean isSubmitting;
  /**
   * Picks the accept button (true) or the project-full button (false); starts true, is read from
   * the arguments, and turns false on onProjectFull.
   */
  private boolean userCanJoin = true;

  private Campaign campaign;
  private String code;
  private String notificationId;

  /**
   * These three point into whichever button group onCreateView chose; they are null before the
   * view exists, which is why the helpers check them.
   */
  private ProgressButton progressButton;
  private MaterialButton cancelButton;
  private MaterialButton quotaButton;

  private EnterCodeListener listener;
  private CampaignJoiner presenter;

  /**
   * Valid only from onCreateView to onDestroyView; getBinding throws outside that window.
   */
  private CampaignPreviewDialogBinding binding;

  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    /**
     * The argument keys here must match the ones onCreate reads; a null campaign lets the fragment
     * be created but makes onCreateView fail.
     */
    public final PreviewCampaignDialogFragment newInstance(String code, Campaign campaign, boolean userCanJoin, String nid) {
      PreviewCampaignDialogFragment fragment = new PreviewCampaignDialogFragment();
      Bundle args = new Bundle();
      args.putString("code", code);
      args.putString("notification_id", nid);
      args.putBoolean("UserCanJoin", userCanJoin);
      args.putParcelable("campaign", campaign);
      fragment.setArguments(args);
      return fragment;
    }

  }

  // Shows the accept button when the user can join, otherwise the project-full button.
  private final void updateButtonVisibility(boolean canJoin) {
    if (progressButton != null) {
      progressButton.setVisibility(canJoin ? View.VISIBLE : View.GONE);
    }
    if (quotaButton != null) {
      quotaButton.setVisibility(canJoin ? View.GONE : View.VISIBLE);
    }
  }

  private final CampaignPreviewDialogBinding getBinding() {
    CampaignPreviewDialogBinding binding = this.binding;
    Intrinsics.checkNotNull(binding);
    return binding;
  }

  /**
   * True only when the campaign, its terms and a non-empty link all exist; an empty link gives
   * false and selects the layout without a terms button.
   */
  private final boolean hasTerms() {
    Terms terms;
    CharSequence link;
    if (campaign != null && (terms = campaign.getTerms()) != null) {
      link = terms.getLink();
    } else {
      link = null;
    }
    return !(link == null || link.length() == 0);
  }

  /**
   * Set on the root view, so a tap that no child consumes closes the dialog.
   */
  private static final void onDismissClick(PreviewCampaignDialogFragment this$0, View v) {
    Intrinsics.checkNotNullParameter(this$0, "this$0");
    this$0.dismiss();
  }

  /**
   * Marks the dialog busy before calling the joiner, so a second tap returns early;
   * onAlreadyJoined, onJoinError and onAddedToWaitlist clear the busy state. The presenter, code
   * and campaign must all be non-null or this throws.
   */
  private static final void onAcceptClick(PreviewCampaignDialogFragment this$0, View v) {
    Intrinsics.checkNotNullParameter(this$0, "this$0");
    Logger2.info(this$0.TAG, "onClick: Accept");
    if (this$0.isSubmitting) {
      return;
    }
    this$0.setLoading(true);
    CampaignJoiner campaignJoiner = this$0.presenter;
    Intrinsics.checkNotNull(campaignJoiner);
    final String str = this$0.code;
    Intrinsics.checkNotNull(str);
    Campaign campaign = this$0.campaign;
    Intrinsics.checkNotNull(campaign);

    campaignJoiner.joinCampaign(str, campaign);
  }

  private static final void onCancelClick(PreviewCampaignDialogFragment this$0, View v) {
    Intrinsics.checkNotNullParameter(this$0, "this$0");
    Logger2.info(this$0.TAG, "onClick: Cancel");
    this$0.dismiss();
  }

  private static final void onProjectFullClick(PreviewCampaignDialogFragment this$0, View v) {
    Intrinsics.checkNotNullParameter(this$0, "this$0");
    Logger2.info(this$0.TAG, "onClick: Project Full");
    this$0.showMaxUploadersDialog();
  }

  private final void setLoading(boolean loading) {
    isSubmitting = loading;
    ProgressButton button = progressButton;
    if (button != null) {
      button.setBusy(loading);
    }
  }

  /**
   * Uses the child fragment manager, so the quota dialog is attached to this dialog fragment
   * rather than to the hosting activity.
   */
  private final void showMaxUploadersDialog() {
    Logger2.info(TAG, "showMaxUploadersReached");

    DialogFragment fragment = QuotaDialogFragment.Companion.newInstance(QuotaType.UPLOADER, campaign);
    String tag = "QuotaDialogFragment";
    FragmentManager fm = getChildFragmentManager();
    Intrinsics.checkNotNullExpressionValue(fm, "childFragmentManager");
    fragment.show(fm, tag);
  }

  /**
   * Attached only to the terms button, which exists in the layout with terms.
   */
  private final View.OnClickListener termsClickListener = (v) -> {
    onTermsClick(PreviewCampaignDialogFragment.this, v);
  };

  private static final void onTermsClick(PreviewCampaignDialogFragment this$0, View v) {
    Intrinsics.checkNotNullParameter(this$0, "this$0");
    Logger2.info(this$0.TAG, "onTermsClick");
    // Checked again here, so the activity opens only when a non-empty link exists; JavaScript is
    // turned off for the terms page.
    if (this$0.hasTerms()) {
      Campaign campaign = this$0.campaign;
      Intrinsics.checkNotNull(campaign);
      Terms terms = campaign.getTerms();
      String url = terms != null ? terms.getLink() : null;
      Intent termsIntent = new Intent(this$0.getContext(), TermsActivity.class);
      termsIntent.putExtra("TermsUrl", url);
      termsIntent.putExtra("TermsTitle", this$0.getString(R.string.terms_title));
      termsIntent.putExtra("AllowJavascript", false);
      this$0.startActivity(termsIntent);
    }
  }

  /**
   * Passes on the joiner's userCanJoin together with the notification id from the arguments, then
   * closes the dialog.
   */
  @Override
  public void onAlreadyJoined(Campaign campaign, boolean userCanJoin) {
    Intrinsics.checkNotNullParameter(campaign, "campaign");
    setLoading(false);
    if (listener != null) {
      listener.onJoined(campaign, userCanJoin, notificationId);
    }
    dismiss();
  }

  @Override
  public void onProjectFull(Campaign campaign) {
    Intrinsics.checkNotNullParameter(campaign, "campaign");
    // Stored as well as applied, so if the view is created again on this instance it still shows
    // the project-full button.
    userCanJoin = false;
    updateButtonVisibility(false);
    DialogFragment fragment = QuotaDialogFragment.Companion.newInstance(QuotaType.UPLOADER, campaign);
    String tag = "QuotaDialogFragment";
    fragment.show(getChildFragmentManager(), tag);
  }

  public final void setListener(EnterCodeListener listener) {
    this.listener = listener;
  }

  @Override
  public void onJoinError() {
    setLoading(false);
  }

  @Override
  public void onInvalidCode() {
    DialogFragment fragment = InvalidCodeDialogFragment.newInstance();
    Intrinsics.checkNotNullExpressionValue(fragment, "newInstance()");
    String tag = "InvalidCodeDialogFragment";
    FragmentManager fm = getChildFragmentManager();
    fragment.show(fm, tag);
  }

  /**
   * Missing arguments leave code, notification id and campaign null and userCanJoin true.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    Logger2.info(TAG, "onCreate");

    super.onCreate(savedInstanceState);

    Bundle args = getArguments();
    if (args != null) {
      code = args.getString("code");
      notificationId = args.getString("notification_id");
      campaign = (Campaign) args.getParcelable("campaign");
      userCanJoin = args.getBoolean("UserCanJoin", true);
    }
    // The joiner is built with this fragment and also told to report back to it, so the
    // JoinResultListener methods here receive its results.
    presenter = new CampaignJoiner(this);
    CampaignJoiner campaignJoiner = presenter;
    Intrinsics.checkNotNull(campaignJoiner);
    campaignJoiner.setListener(this);
    // Style 2 is DialogFragment.STYLE_NO_FRAME.
    setStyle(2, R.style.AppDialogThemeOverlay);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Intrinsics.checkNotNullParameter(inflater, "inflater");
    Logger2.info(TAG, "onCreateView");

    binding = CampaignPreviewDialogBinding.inflate(inflater, container, false);
    FrameLayout rootLayout = getBinding().getRootLayout();
    Intrinsics.checkNotNullExpressionValue(rootLayout, "binding.root");

    // Exactly one of the two button groups is shown, and its accept, cancel and project-full
    // buttons become the fields every later handler uses.
    if (hasTerms()) {
      this.getBinding().withTermsButtonsGroup.setVisibility(View.VISIBLE);
      this.getBinding().withoutTermsButtonsGroup.setVisibility(View.GONE);
      progressButton = this.getBinding().withTermsAcceptButton;
      cancelButton = this.getBinding().withTermsCancelButton;
      quotaButton = this.getBinding().withTermsProjectFullButton;
      this.getBinding().viewTermsButton.setOnClickListener(termsClickListener);
    } else {
      this.getBinding().withTermsButtonsGroup.setVisibility(View.GONE);
      this.getBinding().withoutTermsButtonsGroup.setVisibility(View.VISIBLE);
      progressButton = this.getBinding().withoutTermsAcceptButton;
      cancelButton = this.getBinding().withoutTermsCancelButton;
      quotaButton = this.getBinding().withoutTermsProjectFullButton;
    }

    final PreviewCampaignDialogFragment fragment = PreviewCampaignDialogFragment.this;
    getBinding().root.setOnClickListener((v) -> onDismissClick(fragment, v));
    ProgressButton submitButton;
    if ((submitButton = progressButton) != null) {
      submitButton.setOnClickListener((v) -> onAcceptClick(fragment, v));
    }
    Button cancelButton;
    if ((cancelButton = this.cancelButton) != null) {
      cancelButton.setOnClickListener((v) -> onCancelClick(fragment, v));
    }
    Button quotaButton;
    if ((quotaButton = this.quotaButton) != null) {
      quotaButton.setOnClickListener((v) -> onProjectFullClick(fragment, v));
    }
    CampaignView campaignView = getBinding().campaignView;
    Campaign campaign = this.campaign;
    // Throws if no campaign was passed in the arguments.
    Intrinsics.checkNotNull(campaign);
    campaignView.bind(campaign, null);
    Dialog dialog = getDialog();
    if (dialog != null) {
      Window window = dialog.getWindow();
      if (window != null) {
        // Color 0 is fully transparent, so only the layout's own background shows around the
        // content.
        window.setBackgroundDrawable(new ColorDrawable(0));
      }
    }
    // Runs after the button fields are assigned; before that there would be nothing to update.
    updateButtonVisibility(userCanJoin);
    return rootLayout;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Dropping the binding lets the old views be collected; getBinding throws until onCreateView
    // runs again.
    binding = null;
  }

  @Override
  public void onStart() {
    super.onStart();
    Dialog dialog = getDialog();
    if (dialog != null) {
      Window window = dialog.getWindow();
      if (window != null) {
        Window window2 = window;
        // -1 is MATCH_PARENT for both width and height. FLAG_DIM_BEHIND is what the
        // dimAmount below depends on.
        window2.setLayout(-1, -1);
        window2.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = window2.getAttributes();
        params.dimAmount = 0.33f;
        window2.setAttributes(params);
      }
    }
  }

  /**
   * This result goes to the listener through onError with the notification id before the dialog
   * closes.
   */
  @Override
  public void onAddedToWaitlist() {
    setLoading(false);
    EnterCodeListener enterCodeListener;
    if ((enterCodeListener = listener) != null) {
      enterCodeListener.onError(notificationId);
    }
    dismiss();
  }
}
