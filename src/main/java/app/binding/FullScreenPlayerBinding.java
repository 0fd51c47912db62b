/*
 * Binds the full-screen player layout, giving typed access to its close button and its PlayerView
 * under a ConstraintLayout root. inflate passes the new tree to bind, which checks both ids in
 * turn and throws naming the first one not found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.exoplayer2.ui.PlayerView;
import com.cytevo.android.sauce.R;

import androidx.viewbinding.ViewBindings;

public final class FullScreenPlayerBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final PlayerView playerView;

  private FullScreenPlayerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton closeButton, @NonNull PlayerView playerView) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.playerView = playerView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FullScreenPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FullScreenPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the layout root. attachToParent true adds it to parent
    // afterwards and needs parent to be non-null.
    View root = inflater.inflate(R.layout.activity_full_screen_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FullScreenPlayerBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup so that, after a break, it still holds the id that was not
    // found, for the error message below.
    missingId: {
      id = R.id.close_button;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.player_view;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      return new FullScreenPlayerBinding((ConstraintLayout) rootView, closeButton, playerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
