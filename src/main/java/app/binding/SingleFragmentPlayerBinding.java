/*
 * Binds the single-fragment player layout: a LinearLayout root containing a RelativeLayout
 * container, a FrameLayout content area and a ProgressBar. The inflate overloads create the tree
 * and pass it to bind, which resolves the three ids in order and throws with the name of the first
 * one missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytevo.android.sauce.R;

import androidx.viewbinding.ViewBindings;

public final class SingleFragmentPlayerBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each field maps to an id with the activity_single_fragment_player_ prefix removed. For
   * example, activity_single_fragment_player_container becomes playerContainer.
   */
  @NonNull
  public final RelativeLayout playerContainer;

  @NonNull
  public final FrameLayout playerContent;

  @NonNull
  public final ProgressBar playerProgress;

  private SingleFragmentPlayerBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout playerContainer, @NonNull FrameLayout playerContent,
      @NonNull ProgressBar playerProgress) {
    this.rootView = rootView;
    this.playerContainer = playerContainer;
    this.playerContent = playerContent;
    this.playerProgress = playerProgress;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SingleFragmentPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SingleFragmentPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false means the return value is the inflated LinearLayout, not parent. The manual addView
    // when attachToParent is true needs parent to be non-null.
    View root = inflater.inflate(R.layout.activity_single_fragment_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SingleFragmentPlayerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.activity_single_fragment_player_container;
      RelativeLayout playerContainer = ViewBindings.findChildViewById(rootView, id);
      if (playerContainer == null) {
        break missingId;
      }

      id = R.id.activity_single_fragment_player_content;
      FrameLayout playerContent = ViewBindings.findChildViewById(rootView, id);
      if (playerContent == null) {
        break missingId;
      }

      id = R.id.activity_single_fragment_player_progress;
      ProgressBar playerProgress = ViewBindings.findChildViewById(rootView, id);
      if (playerProgress == null) {
        break missingId;
      }

      // The root cast requires a LinearLayout top element. Otherwise ClassCastException is thrown
      // here, after all three lookups have succeeded.
      return new SingleFragmentPlayerBinding((LinearLayout) rootView, playerContainer, playerContent,
          playerProgress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
