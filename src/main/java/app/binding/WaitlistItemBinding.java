/*
 * Binds one waitlist row layout: a LinearLayout root holding an AvatarImageView, a TextView for
 * the combined name and a ProgressButton. inflate takes an explicit parent and attach flag. bind
 * resolves the three ids in order and constructs the binding only if every one is found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.profile.AvatarImageView;
import com.cytevo.android.sauce.view.ProgressButton;

import androidx.viewbinding.ViewBindings;

public final class WaitlistItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressButton acceptButton;

  @NonNull
  public final AvatarImageView avatarImageView;

  @NonNull
  public final TextView combinedName;

  private WaitlistItemBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressButton acceptButton, @NonNull AvatarImageView avatarImageView,
      @NonNull TextView combinedName) {
    this.rootView = rootView;
    this.acceptButton = acceptButton;
    this.avatarImageView = avatarImageView;
    this.combinedName = combinedName;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WaitlistItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the root take layout params from parent while
    // inflate still returns the row's own root. attachToParent true adds it at once and needs
    // parent non-null.
    View root = inflater.inflate(R.layout.fragment_waitlist_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WaitlistItemBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run accept_button, avatar_image_view, combined_name. The first null breaks out with
    // id still set to that view's id.
    missingId: {
      id = R.id.accept_button;
      ProgressButton acceptButton = ViewBindings.findChildViewById(rootView, id);
      if (acceptButton == null) {
        break missingId;
      }

      id = R.id.avatar_image_view;
      AvatarImageView avatarImageView = ViewBindings.findChildViewById(rootView, id);
      if (avatarImageView == null) {
        break missingId;
      }

      id = R.id.combined_name;
      TextView combinedName = ViewBindings.findChildViewById(rootView, id);
      if (combinedName == null) {
        break missingId;
      }

      return new WaitlistItemBinding((LinearLayout) rootView, acceptButton, avatarImageView,
          combinedName);
    }
    // For example, a row layout without combined_name passes the first two lookups, then throws
    // here naming combined_name's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
