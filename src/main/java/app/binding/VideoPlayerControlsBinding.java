/*
 * Binds the video player controls layout: a LinearLayout root holding play, pause, mute, unmute
 * and full screen buttons, an elapsed time label and a ThumblessSlider for progress. inflate
 * builds the tree and gives it to bind. bind resolves eight views by id in field order, then
 * builds the binding or throws naming the first id not found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.player.ThumblessSlider;

public final class VideoPlayerControlsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout controlsContainer;

  @NonNull
  public final TextView elapsedTime;

  @NonNull
  public final ImageButton fullScreenButton;

  @NonNull
  public final ImageButton muteButton;

  /**
   * Play and pause are separate ImageButtons with separate ids, as are mute and unmute. bind
   * requires all four to exist in the layout.
   */
  @NonNull
  public final ImageButton pauseButton;

  @NonNull
  public final ImageButton playButton;

  /**
   * Typed as the app's ThumblessSlider, so the element with id playback_progress_bar must be that
   * class or a subclass, or bind fails with ClassCastException.
   */
  @NonNull
  public final ThumblessSlider playbackProgressBar;

  @NonNull
  public final ImageButton unmuteButton;

  private VideoPlayerControlsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout controlsContainer, @NonNull TextView elapsedTime,
      @NonNull ImageButton fullScreenButton, @NonNull ImageButton muteButton,
      @NonNull ImageButton pauseButton, @NonNull ImageButton playButton,
      @NonNull ThumblessSlider playbackProgressBar, @NonNull ImageButton unmuteButton) {
    this.rootView = rootView;
    this.controlsContainer = controlsContainer;
    this.elapsedTime = elapsedTime;
    this.fullScreenButton = fullScreenButton;
    this.muteButton = muteButton;
    this.pauseButton = pauseButton;
    this.playButton = playButton;
    this.playbackProgressBar = playbackProgressBar;
    this.unmuteButton = unmuteButton;
  }

  /**
   * Inflates video_player_controls_view with attach off, so the result is the layout root, then
   * adds it to parent only when attachToParent is true. parent must be non-null in that case.
   */
  @NonNull
  public static VideoPlayerControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.video_player_controls_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoPlayerControlsBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // On the first null result, the break exits with id still set to that lookup and skips the
    // rest. A layout lacking both mute_button and unmute_button reports only mute_button.
    missingId: {
      id = R.id.controls_container;
      LinearLayout controlsContainer = (LinearLayout) ViewLookup.ViewFinder.findChildViewById(rootView, id);
      if (controlsContainer == null) {
        break missingId;
      }

      id = R.id.elapsed_time;
      TextView elapsedTime = (TextView) ViewLookup.ViewFinder.findChildViewById(rootView, id);
      if (elapsedTime == null) {
        break missingId;
      }

      id = R.id.full_screen_button;
      ImageButton fullScreenButton = (ImageButton) ViewLookup.ViewFinder.findChildViewById(rootView, id);
      if (fullScreenButton == null) {
        break missingId;
      }

      id = R.id.mute_button;
      ImageButton muteButton = (ImageButton) ViewLookup.ViewFinder.findChildViewById(rootView, id);
      if (muteButton == null) {
        break missingId;
      }

      id = R.id.pause_button;
      ImageButton pauseButton = (ImageButton) ViewLookup.ViewFinder.findChildViewById(rootView, id);
      if (pauseButton == null) {
        break missingId;
      }

      id = R.id.play_button;
      ImageButton playButton = (ImageButton) ViewLookup.ViewFinder.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.playback_progress_bar;
      ThumblessSlider playbackProgressBar = (ThumblessSlider) ViewLookup.ViewFinder.findChildViewById(rootView, id);
      if (playbackProgressBar == null) {
        break missingId;
      }

      id = R.id.unmute_button;
      ImageButton unmuteButton = (ImageButton) ViewLookup.ViewFinder.findChildViewById(rootView, id);
      if (unmuteButton == null) {
        break missingId;
      }

      // All eight children are non-null by this point. The root cast to LinearLayout is the last
      // step and throws ClassCastException for any other root type.
      return new VideoPlayerControlsBinding((LinearLayout) rootView, controlsContainer,
          elapsedTime, fullScreenButton, muteButton, pauseButton, playButton, playbackProgressBar,
          unmuteButton);
    }
    // getResourceName converts the int id into a name, for instance one ending in
    // "id/elapsed_time", which the message below appends.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
