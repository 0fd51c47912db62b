/*
 * Wraps the inflated custom video layout, whose root is a frame layout holding a player view.
 * inflate creates the view tree and hands it to bind. bind finds the player by id and builds the
 * binding, or throws naming the missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ui.PlayerView;
import com.cytevo.android.sauce.R;

public final class CustomVideoViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Same object as rootView, cast to FrameLayout. bind does this cast before any lookup, so a root
   * of another type fails with ClassCastException before the player view is searched for.
   */
  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final PlayerView videoView;

  private CustomVideoViewBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout frameLayout,
      @NonNull PlayerView videoView) {
    this.rootView = rootView;
    this.frameLayout = frameLayout;
    this.videoView = videoView;
  }

  @NonNull
  public static CustomVideoViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.custom_video_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomVideoViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    missingId: {
      FrameLayout frameLayout = (FrameLayout) rootView;

      id = R.id.video_view;
      PlayerView videoView = (PlayerView) ViewLookup.ViewFinder.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      return new CustomVideoViewBinding((FrameLayout) rootView, frameLayout, videoView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
