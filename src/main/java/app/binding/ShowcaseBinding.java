/*
 * Binds the showcase layout under a FrameLayout root, exposing a download switch, title and
 * description buttons, four LinearLayout groups and five TextViews. bind walks twelve ids in a
 * fixed order, storing each in id before its lookup so a missing one can be named. It builds the
 * binding only after every lookup succeeds. Constructor parameters follow the lookup order, and
 * several share a type, so an argument swap would compile and bind the wrong view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.cytevo.android.sauce.R;

import androidx.viewbinding.ViewBindings;

public final class ShowcaseBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Bound to showcase_allow_download. Each field name drops the showcase_ prefix that all twelve
   * ids in this layout carry.
   */
  @NonNull
  public final SwitchMaterial allowDownloadSwitch;

  @NonNull
  public final MaterialButton descriptionButton;

  @NonNull
  public final LinearLayout descriptionGroup;

  /**
   * The description, expiry, password and title groups and their texts are separate views. Each
   * group and its text are looked up by their own ids, not derived from one another.
   */
  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final LinearLayout expiryGroup;

  @NonNull
  public final TextView expiryText;

  @NonNull
  public final TextView headerText;

  @NonNull
  public final LinearLayout passwordGroup;

  @NonNull
  public final TextView passwordText;

  @NonNull
  public final MaterialButton titleButton;

  @NonNull
  public final LinearLayout titleGroup;

  @NonNull
  public final TextView titleText;

  private ShowcaseBinding(@NonNull FrameLayout rootView,
      @NonNull SwitchMaterial allowDownloadSwitch, @NonNull MaterialButton descriptionButton,
      @NonNull LinearLayout descriptionGroup, @NonNull TextView descriptionText,
      @NonNull LinearLayout expiryGroup, @NonNull TextView expiryText,
      @NonNull TextView headerText, @NonNull LinearLayout passwordGroup,
      @NonNull TextView passwordText, @NonNull MaterialButton titleButton,
      @NonNull LinearLayout titleGroup, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.allowDownloadSwitch = allowDownloadSwitch;
    this.descriptionButton = descriptionButton;
    this.descriptionGroup = descriptionGroup;
    this.descriptionText = descriptionText;
    this.expiryGroup = expiryGroup;
    this.expiryText = expiryText;
    this.headerText = headerText;
    this.passwordGroup = passwordGroup;
    this.passwordText = passwordText;
    this.titleButton = titleButton;
    this.titleGroup = titleGroup;
    this.titleText = titleText;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShowcaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so inflate returns the FrameLayout root itself.
    // attachToParent true then adds it to parent, which must be non-null.
    View root = inflater.inflate(R.layout.fragment_showcase, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShowcaseBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // A SwitchMaterial is expected here. A view with this id of another type throws
      // ClassCastException rather than taking the null path.
      id = R.id.showcase_allow_download;
      SwitchMaterial allowDownloadSwitch = ViewBindings.findChildViewById(rootView, id);
      if (allowDownloadSwitch == null) {
        break missingId;
      }

      id = R.id.showcase_description_button;
      MaterialButton descriptionButton = ViewBindings.findChildViewById(rootView, id);
      if (descriptionButton == null) {
        break missingId;
      }

      id = R.id.showcase_description_group;
      LinearLayout descriptionGroup = ViewBindings.findChildViewById(rootView, id);
      if (descriptionGroup == null) {
        break missingId;
      }

      id = R.id.showcase_description_text;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.showcase_expiry_group;
      LinearLayout expiryGroup = ViewBindings.findChildViewById(rootView, id);
      if (expiryGroup == null) {
        break missingId;
      }

      id = R.id.showcase_expiry_text;
      TextView expiryText = ViewBindings.findChildViewById(rootView, id);
      if (expiryText == null) {
        break missingId;
      }

      // headerText is checked after the expiry pair and before the password pair, so the error
      // path names whichever absent id comes first in this sequence.
      id = R.id.showcase_header_text;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = R.id.showcase_password_group;
      LinearLayout passwordGroup = ViewBindings.findChildViewById(rootView, id);
      if (passwordGroup == null) {
        break missingId;
      }

      id = R.id.showcase_password_text;
      TextView passwordText = ViewBindings.findChildViewById(rootView, id);
      if (passwordText == null) {
        break missingId;
      }

      id = R.id.showcase_title_button;
      MaterialButton titleButton = ViewBindings.findChildViewById(rootView, id);
      if (titleButton == null) {
        break missingId;
      }

      id = R.id.showcase_title_group;
      LinearLayout titleGroup = ViewBindings.findChildViewById(rootView, id);
      if (titleGroup == null) {
        break missingId;
      }

      id = R.id.showcase_title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Arguments mirror the constructor's parameter order. descriptionButton and titleButton
      // share a type, as do the five TextViews, so a reordering would still compile.
      return new ShowcaseBinding((FrameLayout) rootView, allowDownloadSwitch, descriptionButton,
          descriptionGroup, descriptionText, expiryGroup, expiryText, headerText, passwordGroup,
          passwordText, titleButton, titleGroup, titleText);
    }
    // Only reached by a break, where id holds the first missing showcase_ id, and its full
    // resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

}
