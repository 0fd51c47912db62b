/*
 * A horizontal control strip that drives a PlayerController: the play/pause, mute/unmute and
 * full-screen buttons route through static click handlers into toggle methods that act on the
 * player and then refresh which button of each pair is visible. A self-reposting runnable polls
 * the player every 500 ms to move the seek bar and update the elapsed-time text while monitoring
 * is on. Dragging the slider pauses the player and the polling, seeks on each user change, and
 * restores both on release. Nothing acts on playback until setMediaPlayer supplies a player; until
 * then every player-dependent method returns early.
 */
package com.cytevo.android.sauce.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.binding.VideoPlayerControlsBinding;
import app.recyclerview.decoration.TouchTargetKt;

import com.cytevo.android.sauce.R;

import ui.dialog.ErrorReport;

import java.util.Formatter;
import java.util.Locale;

import kotlin.ranges.RangesKt;

import logging.Logger2;

import player.PlayerController;

/**
 * Playback controls (play/pause, mute, full screen and seek bar) driving a {@link PlayerController}.
 */
public final class VideoPlayerControlsView extends LinearLayout {

    private final String logTag = "VideoPlayerControlsView";

    /**
     * Null until setMediaPlayer is called; each method copies it into a local before use and does
     * nothing when it is null.
     */
    private PlayerController mediaPlayer;

    /**
     * Full-scale slider value, read once at construction; it is the denominator when converting
     * between slider units and milliseconds, so it must not be zero.
     */
    private int maxProgress;

    /**
     * Remembers whether playback was running when a drag began, so onTrackingStopped restarts the
     * player only in that case.
     */
    private boolean resumeAfterSeek;

    private final Runnable progressRunnable;

    private @Nullable ErrorReport fullScreenListener;

    private final ThumblessSlider.ProgressListener seekListener;

    private final VideoPlayerControlsBinding binding;

    /**
     * Backing buffer for formatter; formatTime empties it before each call, because Formatter
     * appends and toString returns the whole buffer.
     */
    private final StringBuilder formatBuilder;

    private final Formatter formatter;

    public VideoPlayerControlsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings("unused")
    public VideoPlayerControlsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Inflates the layout with this view as parent and attaches it, so every child referenced
        // below is reached through binding.
        binding = VideoPlayerControlsBinding.inflate(LayoutInflater.from(context), this, true);

        progressRunnable = new Runnable() {
            @Override
            public void run() {
                Logger2.info(logTag, "progressMonitor: run");
                updateProgress();
                // Each run schedules the next one 500 ms later, so a single post keeps polling
                // until removeCallbacks in stopProgressMonitor breaks the chain.
                postDelayed(this, 500);
            }
        };

        seekListener = new ThumblessSlider.ProgressListener() {
            @Override
            public void onTrackingStarted(@NonNull final ThumblessSlider slider) {
                Logger2.info(logTag, "onStartTrackingTouch");
                PlayerController player = mediaPlayer;
                if (player == null) {
                    return;
                }
                // Pausing and stopping the poll while the finger is down keeps updateProgress from
                // overwriting the slider position the user is dragging.
                resumeAfterSeek = player.isPlaying();
                if (resumeAfterSeek) {
                    player.pause();
                }
                stopProgressMonitor();
            }

            @Override
            public void onTrackingStopped(@NonNull final ThumblessSlider slider) {
                Logger2.info(logTag, "onStopTrackingTouch");
                PlayerController player = mediaPlayer;
                if (player == null) {
                    return;
                }
                if (resumeAfterSeek) {
                    player.start();
                }
                startProgressMonitor();
            }

            @Override
            public void onProgressChanged(@NonNull final ThumblessSlider slider,
                                          final int progress,
                                          final boolean fromUser) {
                Logger2.info(logTag, "onProgressChanged: " + progress + "; fromUser=" + fromUser);
                // Only user-driven changes seek; programmatic setProgress values are ignored here.
                if (fromUser) {
                    long positionMs = progressToPosition(progress);
                    Logger2.verbose("TAG", "onProgressChanged: seeking to " + positionMs + " ms");
                    // seek to progress
                    PlayerController player = mediaPlayer;
                    if (player != null) {
                        player.seekTo(positionMs);
                    }
                    // The text is set from the computed position directly, because polling is
                    // stopped for the length of the drag.
                    updateTimeText(positionMs);
                }
            }
        };

        formatBuilder = new StringBuilder();
        // Numbers are formatted using the device's default locale.
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        // TODO set this in XML?
        binding.playbackProgressBar.setProgress(0);
        binding.elapsedTime.setText(context.getString(R.string.video_elapsed_time_unknown));

        final ImageButton playButton = binding.playButton;
        TouchTargetKt.ensureAccessibleTouchTarget(playButton);
        final ImageButton pauseButton = binding.pauseButton;
        TouchTargetKt.ensureAccessibleTouchTarget(pauseButton);

        // Set up button listeners
        binding.playButton.setOnClickListener(v -> onPlayClick(this, v));
        // Play and pause both call the same toggle, which acts on the player's current state;
        // setPlayingState keeps only one of the two visible.
        binding.pauseButton.setOnClickListener(v -> onPauseClick(this, v));

        final ImageButton muteButton = binding.muteButton;
        TouchTargetKt.ensureAccessibleTouchTarget(muteButton);
        final ImageButton unmuteButton = binding.unmuteButton;
        TouchTargetKt.ensureAccessibleTouchTarget(unmuteButton);

        binding.muteButton.setOnClickListener(v -> onMuteClick(this, v));
        // Mute and unmute share one toggle in the same way, with setMuteState choosing which of
        // them is shown.
        binding.unmuteButton.setOnClickListener(v -> onUnmuteClick(this, v));

        final ImageButton fullScreenButton = binding.fullScreenButton;
        TouchTargetKt.ensureAccessibleTouchTarget(fullScreenButton);

        // Full screen requests are passed on to the registered listener
        binding.fullScreenButton.setOnClickListener(v -> onFullScreenClick(this, v));

        // The seek bar reports drag start, drag stop and value changes to seekListener.
        binding.playbackProgressBar.setOnChangeListener(seekListener);

        // Read only after the bar exists; a change to the bar's maximum after construction is not
        // seen here.
        maxProgress = binding.playbackProgressBar.getProgressMax();
    }

    /*
     * BEGIN click listeners
     */

    private static void onPlayClick(final VideoPlayerControlsView v, final View view) {
        v.togglePlayPause();
    }

    private static void onPauseClick(final VideoPlayerControlsView v, final View view) {
        v.togglePlayPause();
    }

    private static void onMuteClick(final VideoPlayerControlsView v, final View view) {
        v.toggleMute();
    }

    private static void onUnmuteClick(final VideoPlayerControlsView v, final View view) {
        v.toggleMute();
    }

    private static void onFullScreenClick(final VideoPlayerControlsView v, final View view) {
        v.enterFullScreen();
    }

    /*
     * END click listeners
     */

    /**
     * DELEGATE fullscreen toggle to the registered listener
     */
    private void enterFullScreen() {
        Logger2.info(logTag, "doEnterFullScreen");
        // The request is forwarded only when both a player and a listener are set; otherwise the
        // tap is ignored.
        PlayerController player = mediaPlayer;
        if (player == null) {
            return;
        }
        ErrorReport errorReport = fullScreenListener;
        if (errorReport != null) {
            errorReport.onFullScreen();
        }
    }

    private void toggleMute() {
        Logger2.info(logTag, "doMuteUnmute");
        PlayerController player = mediaPlayer;
        if (player == null) {
            return;
        }
        // Flips whatever the player reports, then updateMuteButton reads the state back so the
        // visible button matches the player.
        if (player.isMuted()) {
            player.unmute();
        } else {
            player.mute();
        }
        updateMuteButton();
    }

    private void togglePlayPause() {
        Logger2.info(logTag, "doPauseResume");
        PlayerController player = mediaPlayer;
        if (player == null) {
            return;
        }
        // Same pattern as toggleMute: flip the player's reported state, then re-read it to pick
        // the visible button.
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
        updatePlayButton();
    }

    private long progressToPosition(final int progress) {
        // Without a player the position is 0.
        long position = 0;
        PlayerController player = mediaPlayer;
        if (player != null) {
            long duration = player.getDuration();
            // Computes progress * duration / maxProgress in long, clamped to [0, duration]. For
            // example, progress 250 of a maximum of 1000 on a 120,000 ms video gives 30,000 ms.
            position = RangesKt.coerceIn((progress * duration) / maxProgress, 0L, duration);
        }
        return position;
    }

    /**
     * Update the seek bar and the time text from the player.
     */
    private void updateProgress() {
        PlayerController player = mediaPlayer;
        if (player == null) {
            return;
        }

        long position = player.getCurrentPosition();
        long duration = player.getDuration();
        // An unknown or zero duration skips the bar update, which also avoids dividing by zero;
        // the time text below is still refreshed.
        if (duration > 0) {
            // use long to avoid overflow
            long pos = (position * maxProgress) / duration;
            // The buffered percentage is scaled to slider units: 40% of 1000 gives 400, shown as
            // the secondary (buffered) bar.
            long bufPos = (long) maxProgress * player.getBufferedPercentage() / 100;
            // This percentage is only used in the log line.
            long progPct = pos * 100 / maxProgress;
            Logger2.info(logTag, "setProgress: progress=" + progPct + "% (" + position + " ms); bufferPercentage=" + player.getBufferedPercentage() + "%");
            binding.playbackProgressBar.setProgress((int) pos);
            binding.playbackProgressBar.setSecondaryProgress((int) bufPos);
        }
        updateTimeText(position);
    }

    private void updateTimeText(final long position) {
        PlayerController player = mediaPlayer;
        if (player == null) {
            return;
        }
        // The total is re-read on every call, so the text follows duration changes reported by the
        // player.
        long duration = player.getDuration();
        Context context = getContext();
        String text = context.getString(
            R.string.video_elapsed_time,
            formatTime(position),
            formatTime(duration)
        );
        binding.elapsedTime.setText(text);
    }

    private String formatTime(long timeMs) {
        // Adds 500 ms before integer division so the time rounds to the nearest second, after
        // clamping negatives to 0. For example, 3,725,600 ms gives 3,726 s, which is 1:02:06, and
        // 65,400 ms gives 65 s, which is 1:05.
        long totalSeconds = (RangesKt.coerceAtLeast(timeMs, 0L) + 500) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        formatBuilder.setLength(0);
        // The hours field appears only from one hour up; shorter times show minutes:seconds with
        // unpadded minutes.
        return hours > 0
            ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
            : formatter.format("%d:%02d", minutes, seconds).toString();
    }

    /**
     * Sync the play/pause and mute/unmute buttons with the player.
     */
    public void refreshControls() {
        Logger2.info(logTag, "updateControls");
        updatePlayButton();
        updateMuteButton();
    }

    public void updateMuteButton() {
        Logger2.info(logTag, "updateMuteUnmute");
        PlayerController player = mediaPlayer;
        if (player == null) {
            return;
        }
        setMuteState(player.isMuted());
    }

    public void setMuteState(final boolean isMuted) {
        Logger2.info(logTag, "isMuted: " + isMuted);
        // When muted, the unmute button is the one shown, so the visible button always offers the
        // opposite action.
        if (isMuted) {
            binding.muteButton.setVisibility(GONE);
            binding.unmuteButton.setVisibility(VISIBLE);
        } else {
            binding.muteButton.setVisibility(VISIBLE);
            binding.unmuteButton.setVisibility(GONE);
        }
    }

    public void updatePlayButton() {
        Logger2.info(logTag, "updatePausePlay");
        PlayerController player = mediaPlayer;
        if (player == null) {
            return;
        }
        setPlayingState(player.isPlaying());
    }

    public void setPlayingState(final boolean isPlaying) {
        Logger2.info(logTag, "updatePausePlay: " + isPlaying);
        // While playing, the pause button is shown, and otherwise the play button, mirroring
        // setMuteState.
        if (isPlaying) {
            binding.playButton.setVisibility(GONE);
            binding.pauseButton.setVisibility(VISIBLE);
        } else {
            binding.playButton.setVisibility(VISIBLE);
            binding.pauseButton.setVisibility(GONE);
        }
    }

    /**
     * override parent to support state change for all child views
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Enabling restarts polling even before a player is set, in which case updateProgress
        // simply returns. Disabling stops polling and resets the text and bar to the unknown
        // state.
        super.setEnabled(enabled);
        Logger2.info(logTag, "setEnabled: " + enabled);

        binding.playButton.setEnabled(enabled);
        binding.pauseButton.setEnabled(enabled);
        binding.muteButton.setEnabled(enabled);
        binding.unmuteButton.setEnabled(enabled);
        binding.fullScreenButton.setEnabled(enabled);
        binding.elapsedTime.setEnabled(enabled);

        if (enabled) {
            startProgressMonitor();
        } else {
            stopProgressMonitor();
            // TODO set this in XML?
            binding.elapsedTime.setText(getContext().getString(R.string.video_elapsed_time_unknown));
            binding.playbackProgressBar.setProgress(0);
        }
    }

    public void setFullScreenListener(@Nullable final ErrorReport listener) {
        fullScreenListener = listener;
    }

    @SuppressWarnings("unused")
    public void setMediaPlayer(final PlayerController mediaPlayer) {
        Logger2.info(logTag, "setMediaPlayer");
        // Swapping the player does not start or stop polling; that is left to setEnabled or to
        // startProgressMonitor.
        this.mediaPlayer = mediaPlayer;
        updatePlayButton();
        updateMuteButton();
    }

    /**
     * Start monitoring playback progress. Can safely call repeatedly (idempotent).
     */
    public void startProgressMonitor() {
        Logger2.info(logTag, "startProgressMonitor");
        // Removing any pending post first keeps repeated calls from stacking several 500 ms
        // polling chains.
        removeCallbacks(progressRunnable);
        post(progressRunnable);
    }

    /**
     * Stop monitoring playback progress. Can safely call repeatedly (idempotent).
     */
    public void stopProgressMonitor() {
        Logger2.info(logTag, "stopProgressMonitor");
        removeCallbacks(progressRunnable);
    }
}
