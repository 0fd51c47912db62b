/*
 * Holds typed references to the views of the campaign invite dialog layout, rooted in a
 * NestedScrollView. inflate builds the view tree and passes its root to bind. bind looks up ten
 * views by id in a fixed order, and either constructs the binding with all of them or throws on
 * the first one not found. Callers then read the public fields directly and reach the root through
 * getRoot.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.cytevo.android.sauce.R;

public final class DialogCampaignInviteBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final MaterialButton copyButton;

  @NonNull
  public final FrameLayout directsContainer;

  @NonNull
  public final TextView inviteCode;

  @NonNull
  public final LinearLayout inviteCopyContainer;

  @NonNull
  public final TextView inviteMessage;

  @NonNull
  public final TabLayout inviteModeTabs;

  @NonNull
  public final TextView inviteTitle;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final MaterialButton sendButton;

  @NonNull
  public final TextView yourCodeGroupTitle;

  private DialogCampaignInviteBinding(@NonNull NestedScrollView rootView,
      @NonNull MaterialButton copyButton, @NonNull FrameLayout directsContainer,
      @NonNull TextView inviteCode, @NonNull LinearLayout inviteCopyContainer,
      @NonNull TextView inviteMessage, @NonNull TabLayout inviteModeTabs,
      @NonNull TextView inviteTitle, @NonNull ProgressBar progressBar,
      @NonNull MaterialButton sendButton, @NonNull TextView yourCodeGroupTitle) {
    this.rootView = rootView;
    this.copyButton = copyButton;
    this.directsContainer = directsContainer;
    this.inviteCode = inviteCode;
    this.inviteCopyContainer = inviteCopyContainer;
    this.inviteMessage = inviteMessage;
    this.inviteModeTabs = inviteModeTabs;
    this.inviteTitle = inviteTitle;
    this.progressBar = progressBar;
    this.sendButton = sendButton;
    this.yourCodeGroupTitle = yourCodeGroupTitle;
  }

  /**
   * Returns the root view that bind received, cast to NestedScrollView.
   */
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with attachment forced off and adds the root by hand afterwards, so bind always gets
   * the inflated layout root rather than the parent that LayoutInflater returns when it attaches.
   * parent is still passed so the root gets layout params from it. Passing attachToParent true
   * with a null parent ends in a NullPointerException at addView.
   */
  @NonNull
  public static DialogCampaignInviteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_campaign_invite, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException if any of the ten ids has no view, and ClassCastException if the
   * root or a found view is not of its field's type.
   */
  @NonNull
  public static DialogCampaignInviteBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // A break from this labeled block skips the constructor call and lands on the error code
    // below, with id still holding the id that failed. Lookups after it never run, so if
    // copy_button and send_button are both absent, only copy_button is reported.
    missingId: {
      id = R.id.copy_button;
      MaterialButton copyButton = (MaterialButton) ViewLookup.ViewFinder.findChildViewById(rootView, id);
      if (copyButton == null) {
        break missingId;
      }

      id = R.id.directs_container;
      FrameLayout directsContainer = (FrameLayout) ViewLookup.ViewFinder.findChildViewById(rootView, id);
      if (directsContainer == null) {
        break missingId;
      }

      id = R.id.invite_code;
      TextView inviteCode = (TextView) ViewLookup.ViewFinder.findChildViewById(rootView, id);
      if (inviteCode == null) {
        break missingId;
      }

      id = R.id.invite_copy_container;
      LinearLayout inviteCopyContainer = (LinearLayout) ViewLookup.ViewFinder.findChildViewById(rootView, id);
      if (inviteCopyContainer == null) {
        break missingId;
      }

      id = R.id.invite_message;
      TextView inviteMessage = (TextView) ViewLookup.ViewFinder.findChildViewById(rootView, id);
      if (inviteMessage == null) {
        break missingId;
      }

      id = R.id.invite_mode_tabs;
      TabLayout inviteModeTabs = (TabLayout) ViewLookup.ViewFinder.findChildViewById(rootView, id);
      if (inviteModeTabs == null) {
        break missingId;
      }

      id = R.id.invite_title;
      TextView inviteTitle = (TextView) ViewLookup.ViewFinder.findChildViewById(rootView, id);
      if (inviteTitle == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = (ProgressBar) ViewLookup.ViewFinder.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.send_button;
      MaterialButton sendButton = (MaterialButton) ViewLookup.ViewFinder.findChildViewById(rootView, id);
      if (sendButton == null) {
        break missingId;
      }

      id = R.id.your_code_group_title;
      TextView yourCodeGroupTitle = (TextView) ViewLookup.ViewFinder.findChildViewById(rootView, id);
      if (yourCodeGroupTitle == null) {
        break missingId;
      }

      return new DialogCampaignInviteBinding((NestedScrollView) rootView, copyButton,
          directsContainer, inviteCode, inviteCopyContainer, inviteMessage, inviteModeTabs,
          inviteTitle, progressBar, sendButton, yourCodeGroupTitle);
    }
    // getResourceName turns the numeric id into its "package:type/entry" name, so the message ends
    // in something like ":id/invite_code" rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
