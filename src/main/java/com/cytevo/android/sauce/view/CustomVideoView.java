/*
 * Frame layout wrapping an ExoPlayer instance that exists only while the view is attached to a
 * window. Attaching builds a looping player and loads the current path. Detaching saves the
 * position, window index and play-when-ready flag and then releases the player, so a later attach
 * resumes where playback stopped. The player-based PlayerController methods forward to the player
 * when one exists and otherwise do nothing or return zero or false. One Player.Listener turns
 * player callbacks into calls on the optional PlaybackListener, and attachPlayerView and
 * detachPlayerView move views into and out of the inner frame.
 */
package com.cytevo.android.sauce.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.ui.PlayerView;

import kotlin.jvm.internal.Intrinsics;

import logging.Logger2;

import app.binding.CustomVideoViewBinding;

import com.google.android.exoplayer2.BasePlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.MediaItem;

import player.PlayerController;

public final class CustomVideoView extends FrameLayout implements PlayerController {
   private final String tag;
   private final CustomVideoViewBinding binding;
   private PlaybackListener listener;
   private SimpleExoPlayer player;
   /**
    * playWhenReady, playbackPosition and windowIndex carry state across a release and the next
    * initializePlayer; playWhenReady starts true, so the first attach plays once prepared.
    */
   private boolean playWhenReady;
   /**
    * Empty means no video has been chosen yet; initializePlayer and start both test for this.
    */
   private String videoPath;
   private long playbackPosition;
   private int windowIndex;

   /**
    * Created once in the constructor, then added to each new player and removed before release, so
    * callbacks stop once a player is gone.
    */
   private final Player.Listener playerListener;

   private final void initializePlayer() {
      Logger2.i(this.tag, "initializePlayer");
      // SeekParameters take tolerances before and after the target in microseconds, letting a seek
      // land on a nearby position within them instead of the exact one.
      SimpleExoPlayer createdPlayer = (new SimpleExoPlayer.Builder(this.getContext()))
          .setSeekParameters(new SeekParameters(100000L, 100000L))
          .build();
      // Repeat mode 1 is ExoPlayer's single-item repeat, so the one video loops.
      createdPlayer.setRepeatMode(1);
      SimpleExoPlayer newPlayer = createdPlayer;
      this.binding.videoView.setPlayer(newPlayer);
      // The built-in controls start off; setUseController can turn them on later.
      this.binding.videoView.setUseController(false);
      newPlayer.addListener(this.playerListener);
      String path = this.videoPath;
      boolean hasPath = false;
      if (path.length() > 0) {
         hasPath = true;
      }
      // With no path yet, the player is built but left unprepared; setVideoPath supplies the item
      // and prepares it later.
      if (hasPath) {
         MediaItem mediaItem = MediaItem.fromUri(this.videoPath);
         Intrinsics.checkNotNullExpressionValue(mediaItem, "fromUri(videoPath)");
         newPlayer.setMediaItem(mediaItem);
         // Restores the saved position so a reattach continues the clip; on the first attach both
         // values are still 0.
         newPlayer.seekTo(this.windowIndex, this.playbackPosition);
         newPlayer.setPlayWhenReady(this.playWhenReady);
         newPlayer.prepare();
      }

      this.player = newPlayer;
   }

   private final void releasePlayer() {
      Logger2.i(this.tag, "releasePlayer");
      SimpleExoPlayer current = this.player;
      if (current != null) {
         SimpleExoPlayer player = current;
         // Snapshot taken before release so the next initializePlayer can restore it.
         this.playbackPosition = current.getCurrentPosition();
         this.windowIndex = player.getCurrentWindowIndex();
         this.playWhenReady = player.getPlayWhenReady();
         player.removeListener(this.playerListener);
         player.release();
      }

      // A null player marks the detached state that the player-based methods check.
      this.player = null;
   }

   @Override
   public boolean isPlaying() {
      BasePlayer current = this.player;
      return current != null ? current.isPlaying() : false;
   }

   public final void attachPlayerView(View videoView) {
      Intrinsics.checkNotNullParameter(videoView, "videoView");
      Logger2.i(this.tag, "attachPlayerView");
      this.binding.frameLayout.addView(videoView);
   }

   @Override
   public void pause() {
      Logger2.i(this.tag, "pause");
      BasePlayer current = this.player;
      if (current != null) {
         current.pause();
      }

   }

   @Override
   public boolean isMuted() {
      SimpleExoPlayer current = this.player;
      // Compares the boxed volume with 0; with no player the left side is null, so the view
      // reports not muted.
      return Intrinsics.areEqual(current != null ? current.getVolume() : null, 0.0F);
   }

   @Override
   public void hideController() {
      this.binding.videoView.hideController();
   }

   @Override
   public int getBufferedPercentage() {
      BasePlayer current = this.player;
      return current != null ? current.getBufferedPercentage() : 0;
   }

   @Override
   public long getCurrentPosition() {
      SimpleExoPlayer current = this.player;
      return current != null ? current.getCurrentPosition() : 0L;
   }

   @Override
   public long getDuration() {
      SimpleExoPlayer current = this.player;
      return current != null ? current.getDuration() : 0L;
   }

   public boolean getUseController() {
      return this.binding.videoView.getUseController();
   }

   @Override
   public void seekTo(long positionMs) {
      Logger2.i(this.tag, "seekTo: " + positionMs + " ms");
      SimpleExoPlayer current = this.player;
      if (current != null) {
         // Seeks within the window index saved at the last release, which stays 0 until a release
         // has happened.
         current.seekTo(this.windowIndex, positionMs);
      }

   }

   @Override
   public void unmute() {
      SimpleExoPlayer current = this.player;
      if (current != null) {
         current.setVolume(1.0F);
      }

   }

   @Override
   public void showController() {
      this.binding.videoView.showController();
   }

   @Override
   public void mute() {
      SimpleExoPlayer current = this.player;
      if (current != null) {
         current.setVolume(0.0F);
      }

   }

   /**
    * Removes the inner player view from the frame and returns it, so a caller can place it
    * elsewhere and later put it back with attachPlayerView; the player is still set on that view.
    */
   public final View detachPlayerView() {
      Logger2.i(this.tag, "detachPlayerView");
      PlayerView videoView = this.binding.videoView;
      Intrinsics.checkNotNullExpressionValue(videoView, "binding.videoView");
      View view = (View)videoView;
      this.binding.frameLayout.removeView(view);
      return view;
   }

   public void stop() {
      Logger2.i(this.tag, "stop");
      BasePlayer current = this.player;
      if (current != null) {
         current.stop();
      }
   }

   @Override
   protected void onAttachedToWindow() {
      Logger2.i(this.tag, "onAttachedToWindow");
      super.onAttachedToWindow();
      this.initializePlayer();
   }

   @Override
   protected void onDetachedFromWindow() {
      Logger2.i(this.tag, "onDetachedFromWindow");
      super.onDetachedFromWindow();
      this.releasePlayer();
   }

   public final void setListener(PlaybackListener listener) {
      this.listener = listener;
   }

   @Override
   public void setUseController(boolean useController) {
      this.binding.videoView.setUseController(useController);
   }

   /**
    * The path is always stored for the next initializePlayer. When a player already exists, the
    * new item replaces the current one and is prepared at once from its default position, with no
    * saved position restored.
    */
   public final void setVideoPath(String path) {
      Intrinsics.checkNotNullParameter(path, "path");
      Logger2.i(this.tag, "setVideoPath: " + path);
      this.videoPath = path;
      MediaItem mediaItem = MediaItem.fromUri(path);
      Intrinsics.checkNotNullExpressionValue(mediaItem, "fromUri(path)");
      BasePlayer current = this.player;
      if (current != null) {
         current.setMediaItem(mediaItem);
      }

      SimpleExoPlayer preparedPlayer = this.player;
      if (preparedPlayer != null) {
         preparedPlayer.prepare();
      }

   }

   @Override
   public void start() {
      Logger2.i(this.tag, "start");
      CharSequence path = (CharSequence)this.videoPath;
      boolean pathMissing = false;
      // A missing path is only logged, and play is still forwarded to the player.
      if (path.length() == 0) {
         pathMissing = true;
      }
      if (pathMissing) {
         Logger2.i(this.tag, "video path has not been set");
      }

      BasePlayer current = this.player;
      if (current != null) {
         current.play();
      }

   }

   public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      this.tag = "CustomVideoView";
      this.playWhenReady = true;
      this.videoPath = "";
      // Inflated into this view with attachToParent true, so the bound frame and player view
      // become children of this layout.
      CustomVideoViewBinding inflated = CustomVideoViewBinding.inflate(LayoutInflater.from(context), this, true);
      Intrinsics.checkNotNullExpressionValue(inflated, "inflate(\n        LayoutI\u2026 this,\n        true\n    )");
      this.binding = inflated;
      this.playerListener = new Player.Listener() {
         @Override
         public void onIsPlayingChanged(boolean isPlaying) {
            Logger2.v(CustomVideoView.this.tag, "onIsPlayingChanged: " + isPlaying);
            PlaybackListener playbackListener;
            // isPlaying turns false on buffering and at the end of media as well as on a pause
            // call, and each of these is reported as onPlaybackPaused.
            if (isPlaying) {
               playbackListener = CustomVideoView.this.listener;
               if (playbackListener != null) {
                  playbackListener.onPlaybackStarted();
               }
            } else {
               playbackListener = CustomVideoView.this.listener;
               if (playbackListener != null) {
                  playbackListener.onPlaybackPaused();
               }
            }
         }

         @Override
         public void onPlayerError(ExoPlaybackException error) {
            Intrinsics.checkNotNullParameter(error, "error");
            Logger2.e(CustomVideoView.this.tag, "onPlayerError: ", error);
         }

         @Override
         public void onPlaybackStateChanged(int playbackState) {
            String stateName;
            PlaybackListener playbackListener;
            // These are ExoPlayer's numeric playback states. Only READY and ENDED reach the
            // PlaybackListener; IDLE and BUFFERING are only logged.
            switch (playbackState) {
               case 1:
                  stateName = "STATE_IDLE";
                  break;
               case 2:
                  stateName = "STATE_BUFFERING";
                  break;
               case 3:
                  playbackListener = CustomVideoView.this.listener;
                  if (playbackListener != null) {
                     playbackListener.onPlaybackReady();
                  }
                  stateName = "STATE_READY";
                  break;
               case 4:
                  playbackListener = CustomVideoView.this.listener;
                  if (playbackListener != null) {
                     playbackListener.onPlaybackEnded();
                  }
                  stateName = "STATE_ENDED";
                  break;
               default:
                  stateName = "UNKNOWN_STATE";
                  break;
            }

            Logger2.v(CustomVideoView.this.tag, "onPlaybackStateChanged: " + stateName);
         }
      };
   }

   public CustomVideoView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public interface PlaybackListener {
      void onPlaybackStarted();

      void onPlaybackEnded();

      void onPlaybackPaused();

      void onPlaybackReady();
   }
}
