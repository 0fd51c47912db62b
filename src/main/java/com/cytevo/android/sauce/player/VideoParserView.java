/*
 * Shows one Playable as a thumbnail that gives way to video playback, switching child views
 * through a small state machine held in state. setPlayable swaps the item and loads its thumbnail
 * with Picasso. setActive finds a playable URL directly, from a shared static cache, or through an
 * asynchronous VideoInfoStorage lookup, and onReadyToPlay hands that URL with the playable id to
 * the app's playback manager. Playback callbacks from the CustomVideoView move the state to
 * started or stopped and notify the registered listeners. Many steps return early unless the
 * VideoParserHelper reports the host as resumed.
 */
package com.cytevo.android.sauce.player;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import android.util.LruCache;
import com.squareup.picasso.Picasso;
import com.cytevo.android.avs.StorageException;
import com.cytevo.android.avs.VideoInfoStorage;
import com.cytevo.android.avs.models.Video;
import com.cytevo.android.common.upload.StorageType;
import com.cytevo.android.sauce.App;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.view.CustomVideoView;
import ui.dialog.ErrorReport;
import feedback.InfoPresenter;
import com.squareup.picasso.Callback;
import logging.Logger2;
import player.PlayerController;

import java.util.Objects;

public final class VideoParserView extends FrameLayout {

    /**
     * Checked before playback work; a null helper counts the same as not resumed, so nothing
     * starts and no callback changes state until one is set.
     */
    public interface VideoParserHelper {
        boolean isResumed();
    }

    public interface OnViewListener {
        void onPlayStarted();
    }

    public interface OnStoppedListener {
        void onStopped();
    }

    public static final Companion Companion = new Companion();
    /**
     * Shared by every instance: maps an AVS video path or id to the CacheEntry holding its
     * resolved URL. LruCache counts each entry as size 1 unless sizeOf is overridden, so at most
     * 25 entries are kept and the least recently used is evicted first.
     */
    private static final LruCache<String, CacheEntry> thumbnailCache = new LruCache<>(25);

    /**
     * Each value maps to one visibility layout in updateViewsForState.
     */
    private enum PlayerState {
        INITIALIZING, LOADING_THUMBNAIL, THUMBNAIL_ERROR, PREPARING_VIDEO, READY_TO_PLAY, PLAY_STARTED, PLAY_STOPPED,
    }

    private final String TAG = "VideoParserView";

    private final CustomVideoView videoView;
    private final ViewGroup thumbnailGroup;
    private final View thumbnailFailed;
    private final ImageView thumbnailImage;
    private final ProgressBar progressBar;
    private final TextView invalidMusicText;

    /**
     * Holds the listener of the most recent AVS lookup; each cache miss in setActive replaces it,
     * and an earlier lookup still running is not cancelled.
     */
    private VideoInfoStorage.VideoInfoListener avsListener;

    private final VideoInfoStorage avsLoader;
    private OnViewListener onViewListener;
    private OnStoppedListener onStoppedListener;
    private ErrorReport fullScreenListener;
    private VideoParserHelper videoParserHelper;

    private Playable playable;

    private PlayerState state = PlayerState.INITIALIZING;
    /**
     * Set only through setThumbnailErrorState; lets setPlayable retry the thumbnail when the same
     * id is set again after a failed load.
     */
    private boolean thumbnailError;

    private VideoPlayerControlsView playerControls;

    public VideoParserView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoParserView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Inflating with this view as root attaches the layout's children directly, so the
        // findViewById calls below resolve inside this view.
        LayoutInflater.from(context).inflate(R.layout.video_parser_view, this);
        setBackgroundColor(Color.BLACK);

        videoView = findViewById(R.id.video_player);
        thumbnailGroup = findViewById(R.id.thumbnail_group);
        thumbnailFailed = findViewById(R.id.thumbnail_failed);
        thumbnailImage = findViewById(R.id.thumbnail_image);
        progressBar = findViewById(R.id.progress_bar);
        invalidMusicText = findViewById(R.id.video_invalid_music);
        playerControls = findViewById(R.id.player_controls);

        avsLoader = new VideoInfoStorage(context.getApplicationContext());

        videoView.setListener(new CustomVideoView.PlaybackListener() {
            @Override
            public void onPlaybackStarted() {
                Logger2.info(TAG, "onPlaying: " + getPlayable());
                Logger2.info(TAG, "onPlaying: isResumed: " + (videoParserHelper != null ? videoParserHelper.isResumed() : null));
                // A start that arrives while the host is not resumed, or before a helper is set,
                // is ignored and the state stays as it was.
                if (videoParserHelper == null || !videoParserHelper.isResumed()) {
                    return;
                }

                // The playback manager may already have moved to another playable. If this view's
                // id is no longer the active one, the late start is stopped and the stopped layout
                // shown, and onViewListener is not told.
                if (isCurrentPlayable()) {
                    setState(PlayerState.PLAY_STARTED);
                    OnViewListener onViewListener = VideoParserView.this.onViewListener;
                    if (onViewListener != null) {
                        onViewListener.onPlayStarted();
                    }
                }
                else {
                    videoView.stop();
                    setState(PlayerState.PLAY_STOPPED);
                }
            }

            @Override
            public void onPlaybackEnded() {
                Logger2.info(TAG, "onStopped: isResumed: " + (videoParserHelper != null ? videoParserHelper.isResumed() : null) + "; " + getPlayable());
                if (videoParserHelper == null || !videoParserHelper.isResumed()) {
                    return;
                }

                // PLAY_STOPPED leaves the thumbnail group as the last state set it; it only hides
                // the spinner and music message and disables the controls.
                setState(PlayerState.PLAY_STOPPED);
                OnStoppedListener onStoppedListener = VideoParserView.this.onStoppedListener;
                if (onStoppedListener != null) {
                    onStoppedListener.onStopped();
                }
            }

            @Override
            public void onPlaybackPaused() {
                Logger2.info(TAG, "onPaused: " + getPlayable());
            }

            @Override
            public void onPlaybackReady() {
                Logger2.info(TAG, "onPrepared");
            }
        });
    }

    /**
     * Does not stop the video view; it only switches the views to the stopped layout.
     */
    public final void setInactive() {
        Logger2.info(TAG, "setInactive");
        setState(PlayerState.PLAY_STOPPED);
    }

    /**
     * Compares ids with the manager's active id; with no playable and no active id both sides are
     * null and this returns true.
     */
    private final boolean isCurrentPlayable() {
        return Objects.equals(playable != null ? playable.getId() : null, App.Companion.getPlaybackManager().getActivePlayableId());
    }

    public final void setPlayable(Picasso picasso, Playable newPlayable) {
        Logger2.info(TAG, "setPlayable: " + (newPlayable != null ? newPlayable.getId() : null));

        // A non-empty id equal to the current one means the item is unchanged, so playback is left
        // alone. A null or empty id never counts as the same, so such an item always reloads its
        // thumbnail.
        if ((newPlayable != null ? newPlayable.getId() : null) != null &&
            (newPlayable != null ? newPlayable.getId() : null).length() > 0 &&
            Objects.equals(this.playable != null ? this.playable.getId() : null,
                                newPlayable != null ? newPlayable.getId() : null)) {
            Logger2.info(TAG, "setPlayable: Same");
            // Retry missed loadThumbnail
            if (thumbnailError) {
                loadThumbnail(picasso, newPlayable);
            }
            return;
        }

        // Must be read before playable is replaced, because isCurrentPlayable compares the field's
        // id with the active one.
        boolean wasCurrentPlayable = isCurrentPlayable();

        playable = newPlayable;
        loadThumbnail(picasso, newPlayable);

        // Re-activate when the replaced playable was the active one
        if (wasCurrentPlayable) {
            // Starts finding the new item's URL so playback moves to it; setActive returns false
            // and does nothing when the host is not resumed.
            setActive();
        }
    }

    /**
     * Resetting the error flag first also switches to the LOADING_THUMBNAIL layout. A null
     * playable, null thumbnail or empty URL goes straight to THUMBNAIL_ERROR; otherwise Picasso
     * loads into thumbnailImage and only its onError changes state.
     */
    private final void loadThumbnail(Picasso picasso, Playable playable) {
        setThumbnailErrorState(false);
        picasso.cancelRequest(thumbnailImage); // Abort any existing fetch
        Uri thumbnail = playable != null ? playable.getThumbnail() : null;
        String url = thumbnail != null ? thumbnail.toString() : null;
        if (!((url == null || url.length() == 0))) {
            picasso.load(url).noFade().into(thumbnailImage, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(Exception e) {
                    Logger2.error(TAG, "loadThumbnail: onError:", e);
                    setThumbnailErrorState(true);
                }
            });
        }
        else {
            setThumbnailErrorState(true);
        }
    }

    private final void setState(PlayerState newState) {
        state = newState;
        updateViewsForState(newState);
    }

    /**
     * Either value calls setState, so this also changes the layout: false shows the thumbnail
     * image, true shows the failure view.
     */
    private final void setThumbnailErrorState(boolean error) {
        Logger2.info(TAG, "setThumbnailErrorState: " + error);
        thumbnailError = error;
        setState(error ? PlayerState.THUMBNAIL_ERROR : PlayerState.LOADING_THUMBNAIL);
    }

    /**
     * Only stops the video view and marks the controls as not playing; state and listeners are
     * untouched.
     */
    public final void stopVideo() {
        Logger2.info(TAG, "stopVideo");
        videoView.stop();
        if (playerControls != null) {
            playerControls.setPlayingState(false);
        }
    }

    public final long getCurrentVideoPosition() {
        return videoView.getCurrentPosition();
    }

    public final Playable getPlayable() {
        return playable;
    }

    public final PlayerController getPlayerController() {
        return videoView;
    }

    public final void attachView(View view) {
        videoView.attachPlayerView(view);
        if (playerControls != null) {
            playerControls.refreshControls();
        }
    }

    /**
     * With controls on, their full-screen action is routed to onFullScreenClicked. With them off
     * the reference is dropped, so every later null check on playerControls skips the controls,
     * including a later call with true.
     */
    public final void configurePlayer(boolean hasPlaybackControls) {
        Logger2.info(TAG, "configurePlayer: hasPlaybackControls=" + hasPlaybackControls);
        if (playerControls != null) {
            playerControls.setVisibility(hasPlaybackControls ? View.VISIBLE : View.GONE);
        }
        if (hasPlaybackControls) {
            if (playerControls != null) {
                playerControls.setFullScreenListener(() -> {
                    onFullScreenClicked();
                });
            }
        }
        else {
            playerControls = null;
        }
    }

    private final void onFullScreenClicked() {
        Logger2.info(TAG, "onFullScreenClicked");
        // With no listener set the click is ignored.
        if (fullScreenListener == null) {
            return;
        }
        fullScreenListener.onFullScreen();
    }

    /**
     * Detaches the player view from the video view and returns it, so calling this moves the view
     * out; attachView puts one back.
     */
    public final View getPlayerView() {
        return videoView.detachPlayerView();
    }

    public final void setFullScreenListener(ErrorReport fullScreenListener) {
        this.fullScreenListener = fullScreenListener;
    }

    public final void setOnStoppedListener(OnStoppedListener onStoppedListener) {
        this.onStoppedListener = onStoppedListener;
    }

    public final void setOnViewListener(OnViewListener onViewListener) {
        this.onViewListener = onViewListener;
    }

    public final void setVideoParserHelper(VideoParserHelper videoParserHelper) {
        this.videoParserHelper = videoParserHelper;
    }

    /**
     * READY_TO_PLAY enables the controls, which are then bound to the video view before the
     * playback manager is asked to play this view's URL and id.
     */
    public final void onReadyToPlay(String url, String playableId) {
        Logger2.info(TAG, "onReadyToPlay: url=" + url);
        setState(PlayerState.READY_TO_PLAY);

        if ((playerControls != null)) {
            playerControls.setMediaPlayer(videoView);
        }

        App.Companion.getPlaybackManager().play(VideoParserView.this, url, playableId);
    }

    /**
     * Returns true once URL resolution is queued or started, false when there is no playable, the
     * host is not resumed, or the storage type is not handled. onReadyToPlay runs later through
     * post, if at all, never inside this call.
     */
    public final boolean setActive() {
        Logger2.info(TAG, "setActive: " + (playable != null ? playable.getId() : null));
        // A final local lets the posted lambdas use the item current now, even if setPlayable
        // replaces the field before they run.
        final Playable playable = this.playable;
        if (playable == null) {
            return false;
        }

        if ((videoParserHelper == null) || !videoParserHelper.isResumed()) {
            Logger2.info(TAG, "setActive: !isResumed");
            return false;
        }

        setState(PlayerState.PREPARING_VIDEO);

        // Only an explicit FALSE takes this path, using the path or id unchanged as the URL; null
        // or TRUE falls through to the storage-type check.
        if (Objects.equals(playable.isYouTube(), Boolean.FALSE)) {
            post(() -> {
                Logger2.info(TAG, "setActive: url: " + playable.getVideoPathOrId());
                onReadyToPlay(playable.getVideoPathOrId(), playable.getId());
            });
        }
        else if (playable.getStorageType() == StorageType.AVS) {
            final String videoPathOrId = playable.getVideoPathOrId();
            final String url;
            CacheEntry cachedValue = thumbnailCache.get(videoPathOrId);
            // A cached entry is used only while isFresh holds; a stale or missing entry starts a
            // new lookup whose success overwrites it.
            if ((cachedValue != null) && cachedValue.isFresh()) {
                url = cachedValue.getUrl();
                post(() -> {
                    Logger2.info(TAG, "loadVideo: AVS: cached: " + url);
                    onReadyToPlay(url, playable.getId());
                });
            }
            else {
                avsListener = createAvsListener(videoPathOrId)
                ;
                avsLoader.getVideoInfoAsync(videoPathOrId, avsListener);
            }
        }
        else {
            Logger2.warn(TAG, "setActive: Unknown storage type: " + playable.getStorageType());
            return false;
        }
        return true;
    }

    /**
     * Returns false and does nothing when the host is not resumed; otherwise it sets the URL on
     * the video view and starts it at once. A watch is recorded only when isYouTube is TRUE.
     */
    public final boolean playVideo(String url) {
        Logger2.info(TAG, "playVideo: url=" + url);
        if (((videoParserHelper == null) || !videoParserHelper.isResumed())) {
            Logger2.info(TAG, "playVideo: !isResumed");
            return false;
        }
        if (Objects.equals(playable != null ? playable.isYouTube() : null, Boolean.TRUE)) {
            if ((playable != null)) {
                playable.recordWatch(getContext());
            }
        }
        videoView.setVideoPath(url);
        videoView.start();

        if ((playerControls != null)) {
            playerControls.setPlayingState(true);
        }
        return true;
    }

    /**
     * Captures the requested path so the result can be matched against whichever playable is shown
     * when the posted task runs.
     */
    private final VideoInfoStorage.VideoInfoListener createAvsListener(final String videoPathOrId) {
        return new VideoInfoStorage.VideoInfoListener() {
            @Override
            public void onSuccess(Video video) {
                Logger2.info(TAG, "loadVideo: AVS: onInfo");

                // A null video or a host that is not resumed drops the result without caching it.
                if ((video == null)) {
                    Logger2.info(TAG, "loadVideo: AVS: onInfo: !video");
                    return;
                }
                if ((videoParserHelper == null) || !videoParserHelper.isResumed()) {
                    Logger2.info(TAG, "loadVideo: AVS: onInfo: !isResumed");
                    return;
                }

                String url;
                // getDefaultUrl may throw StorageException; it is logged and the result dropped,
                // with no cache entry and no state change.
                try {
                    url = video.getDefaultUrl();
                }
                catch(StorageException e) {
                    Logger2.logCaught(TAG, "loadVideo: AVS: onInfo: AVSException", e);
                    return;
                }

                // Cached before the playable check below, so a later setActive for the same path
                // reuses this URL even if this result is not played.
                thumbnailCache.put(videoPathOrId, new CacheEntry(url));
                post(() -> {
                    Logger2.info(TAG, "loadVideo: AVS: onInfo: " + url);
                    // The id is read when the posted task runs, not when the info arrived. If no
                    // playable is set by then, or it shows another video, nothing is played.
                    Playable current = getPlayable();
                    if (current != null && Objects.equals(current.getVideoPathOrId(), videoPathOrId)) {
                        onReadyToPlay(url, current.getId());
                    }
                });
            }

            @Override
            public void onFailure(Throwable t) {
                Logger2.error(TAG, "loadVideo AVS:: onError", t);
                Context context = VideoParserView.this.getContext();
                // Shows the problem_loading_movie message in this view; state is left as it was.
                InfoPresenter.presentIdInView$default(context, VideoParserView.this, R.string.problem_loading_movie, null, null, null, 56, null);
            }
        };
    }

    /**
     * Each case sets only the views it names, so any view it skips keeps its previous visibility;
     * for example PLAY_STOPPED after PLAY_STARTED keeps the thumbnail group hidden.
     */
    private final void updateViewsForState(PlayerState state) {
        Logger2.info(TAG, "onStateChanged: " + state);

        switch (state) {
            case INITIALIZING:
            case LOADING_THUMBNAIL: {
                progressBar.setVisibility(View.GONE);
                invalidMusicText.setVisibility(View.GONE);

                thumbnailGroup.setVisibility(View.VISIBLE);
                thumbnailImage.setVisibility(View.VISIBLE);
                thumbnailFailed.setVisibility(View.GONE);

                if ((playerControls != null)) {
                    playerControls.setEnabled(false);
                }
                break;
            }
            // Leaves the progress bar and music text as the previous state set them.
            case THUMBNAIL_ERROR: {
                thumbnailGroup.setVisibility(View.VISIBLE);
                thumbnailImage.setVisibility(View.GONE);
                thumbnailFailed.setVisibility(View.VISIBLE);

                if ((playerControls != null)) {
                    playerControls.setEnabled(false);
                }
                break;
            }
            case PREPARING_VIDEO: {
                progressBar.setVisibility(View.VISIBLE);
                invalidMusicText.setVisibility(View.GONE);

                thumbnailGroup.setVisibility(View.VISIBLE);
                thumbnailImage.setVisibility(View.VISIBLE);
                thumbnailFailed.setVisibility(View.GONE);

                if ((playerControls != null)) {
                    playerControls.setEnabled(false);
                }
                break;
            }
            case READY_TO_PLAY: {
                progressBar.setVisibility(View.GONE);
                invalidMusicText.setVisibility(View.GONE);

                thumbnailGroup.setVisibility(View.VISIBLE);
                thumbnailImage.setVisibility(View.VISIBLE);
                thumbnailFailed.setVisibility(View.GONE);

                if ((playerControls != null)) {
                    playerControls.setEnabled(true);
                }
                break;
            }
            case PLAY_STARTED: {
                progressBar.setVisibility(View.GONE);
                invalidMusicText.setVisibility(View.GONE);

                // Hides the whole group; its children keep their own visibility for the next state
                // that shows the group again.
                thumbnailGroup.setVisibility(View.GONE);

                if ((playerControls != null)) {
                    playerControls.setEnabled(true);
                }
                break;
            }
            case PLAY_STOPPED: {
                progressBar.setVisibility(View.GONE);
                invalidMusicText.setVisibility(View.GONE);

                if ((playerControls != null)) {
                    playerControls.setEnabled(false);
                }
                break;
            }
        }
    }

    /**
     * Has no members; the private constructor means only the static Companion field creates one.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
