/*
 * Wraps the profile header layout, rooted at a ConstraintLayout. inflate builds the tree, and bind
 * finds six required descendants and returns them with the root as public fields. Construction
 * only happens when all six are present. The first missing one makes bind throw a
 * NullPointerException naming its resource, and a root of another type fails the cast.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.cytevo.android.sauce.R;

public final class SettingsProfileBinding {
  private final ConstraintLayout rootView;

  public final FrameLayout avatarGroup;

  public final ImageView profileHeaderAvatar;

  public final MaterialButton profileHeaderEdit;

  public final TextView profileHeaderEmail;

  public final TextView profileHeaderName;

  public final CircularProgressIndicator profileHeaderSpinner;

  private SettingsProfileBinding(ConstraintLayout rootView, FrameLayout avatarGroup,
      ImageView profileHeaderAvatar, MaterialButton profileHeaderEdit,
      TextView profileHeaderEmail, TextView profileHeaderName,
      CircularProgressIndicator profileHeaderSpinner) {
    this.rootView = rootView;
    this.avatarGroup = avatarGroup;
    this.profileHeaderAvatar = profileHeaderAvatar;
    this.profileHeaderEdit = profileHeaderEdit;
    this.profileHeaderEmail = profileHeaderEmail;
    this.profileHeaderName = profileHeaderName;
    this.profileHeaderSpinner = profileHeaderSpinner;
  }

  public @NonNull ConstraintLayout getRoot() {
    return rootView;
  }

  public static @NonNull SettingsProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the root itself instead of the parent, while
    // still applying the parent's layout parameters. The manual addView for attachToParent assumes
    // parent is non-null.
    View root = inflater.inflate(R.layout.fragment_settings_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static @NonNull SettingsProfileBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the id of the first missing one is reported.
    int id;
    // Each lookup assigns id before searching, so a break out of this block leaves id naming the
    // view that was not found.
    missingId: {
      id = R.id.avatar_group;
      FrameLayout avatarGroup = ViewBindings.findChildViewById(rootView, id);
      if (avatarGroup == null) {
        break missingId;
      }

      id = R.id.profile_header_avatar;
      ImageView profileHeaderAvatar = ViewBindings.findChildViewById(rootView, id);
      if (profileHeaderAvatar == null) {
        break missingId;
      }

      id = R.id.profile_header_edit;
      MaterialButton profileHeaderEdit = ViewBindings.findChildViewById(rootView, id);
      if (profileHeaderEdit == null) {
        break missingId;
      }

      id = R.id.profile_header_email;
      TextView profileHeaderEmail = ViewBindings.findChildViewById(rootView, id);
      if (profileHeaderEmail == null) {
        break missingId;
      }

      id = R.id.profile_header_name;
      TextView profileHeaderName = ViewBindings.findChildViewById(rootView, id);
      if (profileHeaderName == null) {
        break missingId;
      }

      // Last of the six lookups. If only the spinner is absent, the five above succeed and the
      // message names profile_header_spinner.
      id = R.id.profile_header_spinner;
      CircularProgressIndicator profileHeaderSpinner = ViewBindings.findChildViewById(rootView, id);
      if (profileHeaderSpinner == null) {
        break missingId;
      }

      // Reached only when all six views were found; the root is cast to ConstraintLayout here, not
      // looked up.
      return new SettingsProfileBinding((ConstraintLayout) rootView, avatarGroup, profileHeaderAvatar,
          profileHeaderEdit, profileHeaderEmail, profileHeaderName, profileHeaderSpinner);
    }
    // Resolves the numeric id to its resource name so the exception text identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
