/*
 * Binds the full-screen image viewer layout, exposing its close button, image view and progress
 * spinner as fields of a binding rooted at a ConstraintLayout. The inflate overloads build the
 * tree and pass it to bind. bind looks up the three views in order and throws with the missing
 * id's resource name when one is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cytevo.android.sauce.R;

import androidx.viewbinding.ViewBindings;

public final class FullScreenImageViewerBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ProgressBar progressSpinner;

  private FullScreenImageViewerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton closeButton, @NonNull ImageView imageView,
      @NonNull ProgressBar progressSpinner) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.imageView = imageView;
    this.progressSpinner = progressSpinner;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FullScreenImageViewerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FullScreenImageViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate returning the layout root that bind expects. When attachToParent is true
    // the root is then added by hand, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_full_screen_image_viewer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FullScreenImageViewerBinding bind(@NonNull View rootView) {
    int id;
    // The id assigned before each lookup is what the error path reports, so a missing close_button
    // is reported ahead of any later missing view.
    missingId: {
      id = R.id.close_button;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.progress_spinner;
      ProgressBar progressSpinner = ViewBindings.findChildViewById(rootView, id);
      if (progressSpinner == null) {
        break missingId;
      }

      // The root cast assumes the layout's top element is a ConstraintLayout. Any other root type
      // throws ClassCastException after all lookups have passed.
      return new FullScreenImageViewerBinding((ConstraintLayout) rootView, closeButton, imageView,
          progressSpinner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
