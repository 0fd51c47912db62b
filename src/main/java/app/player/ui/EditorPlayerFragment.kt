/*
 * Plays a list of EditorPlayable clips back to back in one ExoPlayer, each clip cut to its
 * adjusted start and end, and draws the video through a GL view with a colour lookup filter chosen
 * by an index from 0 to 10. onCreate checks the arguments, builds the media source factory and
 * executor, and registers six local broadcast receivers. onResume builds the player and renderer,
 * starts a 100 ms polling task and registers three more receivers. onPause undoes that, and
 * onDestroy undoes onCreate. currentIndex is shared by the receivers, the player callbacks and the
 * polling task, and it is kept equal to the player's window index. Positions sent out are in
 * source-file milliseconds, which is the player position plus the clip's adjustedStartMs. Taps and
 * long presses open and close speed-change segments stored on the playable, where -1 means unset,
 * and the polling task applies the segment's rate while playback is inside it.
 */
package app.player.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.editor.StorageUtils
import app.editor.SwipeTouchListener
import app.logging.EventLogger
import coil.Coil
import coil.request.ImageRequest
import com.cytevo.android.sauce.R
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.ClippingMediaSource
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.cytevo.android.common.ui.DotTabStrip
import com.cytevo.android.editor.EditorPlayable
import effects.LutBitmap
import effects.LutInstaller
import feedback.InfoPresenter
import filter.LutFilter
import glview.GlVideoView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger2
import render.GlRenderer
import render.RenderMode
import java.io.File
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * Also acts as the player's event listener, so the state, error and discontinuity callbacks
 * further down drive index changes, play/pause broadcasts and the return to the first clip at the
 * end.
 */
class EditorPlayerFragment : Fragment(), Player.EventListener {
    /**
     * Resizes the renderer to the container on every layout pass. It is added in onCreateView and
     * removed in onDestroy.
     */
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        updateSurfaceSize()
    }
    private var player: SimpleExoPlayer? = null
    private var mediaSourceFactory: ProgressiveMediaSource.Factory? = null
    private var container: FrameLayout? = null
    private var surfaceView: GlVideoView? = null
    private var eventLogger: EventLogger? = null
    private var executor: ScheduledExecutorService? = null
    private var progressTask: ScheduledFuture<*>? = null
    private var playableList: ArrayList<EditorPlayable>? = null
    /**
     * Index into playableList. Because the sources are concatenated in list order, it is also the
     * player's window index.
     */
    private var currentIndex = 0
    private var filterLabel: TextView? = null
    private var tabStrip: DotTabStrip? = null
    private var touchView: View? = null
    private var animationDuration = 0
    /**
     * Filter index. updateFilter wraps it into 0..10, matching the 11 tabs built in onCreateView,
     * but setVideoFilter stores any value.
     */
    private var videoFilter = 0
    /**
     * Set while the filter label fades out. updateFilter ignores input until the fade animation
     * ends.
     */
    private var filterChanging = false
    /**
     * Guards preparePlayerAll against running again while it is already preparing.
     */
    private var preparing = false
    private var rotation = 0
    private var longPressed = false
    private var renderer: GlRenderer? = null
    private var tutorialMode = false
    private var listener: EditorController? = null
    private val handler = Handler()
    /**
     * Last state reported to onPlaybackStateChanged. Together with playWhenReady it decides
     * isPlayerPlaying.
     */
    private var playbackState: Int = Player.STATE_IDLE
    /**
     * Multiplied by each clip's videoVolumeFraction in updateVideoVolume. A new value takes effect
     * on the next polling tick.
     */
    private var volumeScale = 1f
    /**
     * Last volume pushed to the player, so the player is only touched when the value changes. It
     * is reset to 1 on prepare and on release.
     */
    private var videoVolume = 1f
    private var playbackRate = 1f
    /**
     * True until the first READY after a prepare, which then seeks to currentIndex. releasePlayer
     * sets it back to true.
     */
    private var firstPlay = true
    /**
     * Starts true and is cleared by the first renderer-type error. Nothing in this class sets it
     * back, so only one such error per instance is recorded and passed to listener.undo.
     */
    private var errorReported = true
    /**
     * Copies the adjusted start and end from the "playable" extra onto the current clip, using 0
     * when the extra is missing. It then rebuilds every source and returns to the start of the
     * current clip. A current playable must exist, or the non-null assertion throws.
     */
    private val playableUpdateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Logger2.i(TAG, "updatePlayableAdjustedTimesReceiver")
            val playable: EditorPlayable? = intent.getParcelableExtra<EditorPlayable>("playable")
            val current: EditorPlayable = currentPlayable!!
            current.adjustedStartMs = playable?.adjustedStartMs ?: 0
            current.adjustedEndMs = playable?.adjustedEndMs ?: 0
            if (hasPlayer) {
                updateMediaSources()
                player!!.seekToDefaultPosition(currentIndex)
            }
        }
    }
    /**
     * sendPlaylistBroadcast uses this same action with "from" set to TAG, so this check makes the
     * fragment skip its own broadcasts. Other senders move the player to the given clip, and
     * currentIndex follows through onPositionDiscontinuity.
     */
    private val playlistVideoReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (TAG != intent.getStringExtra("from")) {
                val i: Int = intent.getIntExtra("EditorPlayerConstants-playlistVideo", currentIndex)
                Logger2.info(TAG, "playerVideoReceiver: $i, $currentIndex")
                if (hasPlayer) {
                    player!!.seekToDefaultPosition(i)
                }
            }
        }
    }
    /**
     * For another clip, only jumps to that clip's start and ignores time_ms. For the current clip,
     * converts the source time to a clip-relative time. For example, time_ms 5000 with
     * adjustedStartMs 2000 seeks to 3000, and that clip-relative 3000 is what the listener
     * receives.
     */
    private val showFrameReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (!hasPlayer) return
            Logger2.i(TAG, "showFrameReceiver")
            val i: Int = intent.getIntExtra("EditorPlayerConstants-playlistVideo", currentIndex)
            var timeMs: Int = intent.getIntExtra("time_ms", 0)
            if (i != currentIndex) {
                Logger2.i(TAG, "showFrameReceiver: seekToDefaultPosition: $i")
                player!!.seekToDefaultPosition(i)
            } else {
                timeMs -= currentPlayable!!.adjustedStartMs
                Logger2.i(TAG, "showFrameReceiver: timeMs: $timeMs")
                player!!.seekTo(timeMs.toLong())
                listener?.selectPosition(timeMs)
            }
        }
    }
    /**
     * An explicit "play" extra decides the state. Without it, the receiver toggles, so a buffering
     * player, which counts as not playing, is asked to play.
     */
    private val playPauseReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val b = if (intent.hasExtra("play")) {
                intent.getBooleanExtra("play", false)
            } else {
                !isPlayerPlaying
            }
            setPlaying(b)
        }
    }
    /**
     * Always replaces the list, even when reloading is off or the fragment is detached. Only with
     * reloadPlayer (default true) and while attached does it take the new index, rebuild sources,
     * seek, refresh rotation and rebroadcast.
     */
    private val playableListReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Logger2.i(TAG, "playableListChangedReceiver")
            playableList = intent.getParcelableArrayListExtra("playableList")
            var reloadPlayer = intent.getBooleanExtra("EditorPlayerConstants-reloadPlayer", true)
            if (reloadPlayer && isAdded) {
                currentIndex = intent.getIntExtra("EditorPlayerConstants-playlistVideo", currentIndex)
                // An index past the new list falls back to the first clip. For example, index 5
                // with 3 clips becomes 0.
                if (currentIndex >= playableList!!.size) currentIndex = 0

                Logger2.i(TAG, "playableListChangedReceiver: currentVideo: $currentIndex")
                if (hasPlayer) {
                    updateMediaSources()
                    player!!.seekToDefaultPosition(currentIndex)
                }
                // The rotation update runs even without a player. setRotation then only stores the
                // value for the next prepareRenderer.
                setRotation(currentPlayable!!.rotation.toInt())
                sendPlaylistBroadcast()
            }
        }
    }
    /**
     * Toggles a 0.5x segment without force or announcement. It posts to the UI thread because the
     * gesture path runs the same toggle there.
     */
    private val toggleSlowmoReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Logger2.i(TAG, "toggleSlowmoReceiver")
            if (!isAdded) return
            requireActivity().runOnUiThread { toggleSlowmoPreview(.5f, false, false) }
        }
    }
    /**
     * Same as the slow-motion receiver, but with rate 2.
     */
    private val toggleFastmoReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Logger2.i(TAG, "toggleFastmoReceiver")
            if (!isAdded) return
            requireActivity().runOnUiThread { toggleSlowmoPreview(2f, false, false) }
        }
    }
    /**
     * Returns early when there is no player, no extra, or the given playable has no segment start.
     * Otherwise it clears the segment on every clip with that id, so duplicates of a clip are all
     * cleared.
     */
    private val clearSlowmoReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Logger2.i(TAG, "clearSlowmoPreview")
            val playable: EditorPlayable? = intent.getParcelableExtra<EditorPlayable>("playable")
            if (!hasPlayer || playable == null || playable.slowmoStartMs == -1) return
            for (clip in playableList!!) {
                if (clip.id == playable.id) {
                    clip.slowmoStartMs = -1
                    clip.slowmoEndMs = -1
                }
            }

            // current clip
            val clip: EditorPlayable = currentPlayable!!
            // Only when the cleared clip is the one playing does the rate go back to 1. The
            // listener then gets the cleared bounds, -1 and -1.
            if (clip.id == playable.id) {
                setPlaybackRate(1f)
                listener?.swapItems(clip.slowmoStartMs, clip.slowmoEndMs)
            }
        }
    }
    /**
     * Steps the filter forward by two, so from 9 it wraps to 0 rather than 1.
     */
    private val changeFilterReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Logger2.i(TAG, "changeFilterReceiver")
            if (!isAdded) return
            requireActivity().runOnUiThread { updateFilter(2) }
        }
    }

    /**
     * Null when the list is missing or currentIndex is outside it. Many callers assert non-null,
     * so they expect a valid index.
     */
    val currentPlayable: EditorPlayable?
        get() = if (playableList != null && currentIndex >= 0 && currentIndex < playableList!!.size) {
            playableList!![currentIndex]
        } else {
            null
        }

    /**
     * The player position within the current clip plus the clip's adjustedStartMs, which gives a
     * time in the source file. For example, a clip starting at 1500 ms played 400 ms in gives
     * 1900. It is 0 without a player.
     */
    val currentPosition: Int
        get() {
            if (player == null) return 0
            var currentPosition: Int = player!!.currentPosition.toInt()
            val playable: EditorPlayable? = currentPlayable
            if (playable != null) {
                currentPosition += playable.adjustedStartMs
            }
            return currentPosition
        }
    val hasPlayer: Boolean
        get() = player != null

    /**
     * Needs both the intent to play and the READY state, so buffering or a paused player reads as
     * not playing.
     */
    private val isPlayerPlaying: Boolean
        get() = player?.playWhenReady == true && playbackState == Player.STATE_READY

    /**
     * Wraps a progressive source in a ClippingMediaSource with microsecond bounds. It relies on
     * eventLogger already being set, which preparePlayer does before it builds any source. The URI
     * must have a last path segment, and the inferred type is only logged.
     */
    private fun buildMediaSource(uri: Uri, startPositionUs: Long, endPositionUs: Long): MediaSource {
        Logger2.i(TAG, "buildMediaSource: uri: " + uri + ", startPositionUs: " + startPositionUs
                + ", endPositionUs: " + endPositionUs)
        val type: Int = Util.inferContentType(uri.lastPathSegment!!)
        Logger2.i(TAG, "buildMediaSource: type: $type")
        val mediaItem: MediaItem = MediaItem.fromUri(uri)
        val mediaSource: MediaSource = mediaSourceFactory!!.createMediaSource(mediaItem)
        mediaSource.addEventListener(handler, eventLogger!!)
        return ClippingMediaSource(mediaSource, startPositionUs, endPositionUs)
    }

    private fun buildMediaSources(clipList: List<EditorPlayable>): MediaSource {
        val mediaSources: MutableList<MediaSource> = ArrayList(clipList.size)
        for (card in clipList) {
            Logger2.i(TAG, "buildMediaSources: playable: $card")
            val uri = Uri.parse(card.videoPath)
            // Milliseconds become microseconds here. For example, 1500 ms becomes 1,500,000 µs.
            val mediaSource: MediaSource = buildMediaSource(uri, card.adjustedStartMs * 1000L, card.adjustedEndMs * 1000L)
            mediaSources.add(mediaSource)
        }
        // Keeps list order, so window i plays playableList[i], which is what the modulo mapping in
        // onPositionDiscontinuity relies on.
        return ConcatenatingMediaSource(*mediaSources.toTypedArray())
    }

    /**
     * Replaces the whole playlist, so every caller seeks afterwards to put the player back on
     * currentIndex.
     */
    private fun updateMediaSources() {
        if (playableList != null) {
            player!!.setMediaSource(buildMediaSources(playableList!!))
        }
    }

    /**
     * Uses the container's measured size, which is only valid after layout. That is why it runs
     * from the global layout listener.
     */
    private fun updateSurfaceSize() {
        val frame: FrameLayout = container!!
        renderer!!.setSize(frame.measuredWidth, frame.measuredHeight)
    }

    /**
     * Closes a segment that was opened but never ended by setting its end to the clip's
     * adjustedEndMs. For example, start 3000 with end -1 and adjustedEndMs 8000 becomes 3000–8000.
     * It also restores rate 1 and drops the long-press flag. Callers run it before currentIndex
     * moves, because it reads currentPlayable.
     */
    private fun stopSlowmoIfNeeded() {
        Logger2.i(TAG, "maybeStopSlowmo")
        if (!hasPlayer || currentIndex >= playableList!!.size) return
        val playable: EditorPlayable? = currentPlayable
        Logger2.i(TAG, "maybeStopSlowmo: " + playable!!.slowmoStartMs + ", " + playable.slowmoEndMs)
        if (playable.slowmoStartMs != -1 && playable.slowmoEndMs == -1) {
            Logger2.i(TAG, "maybeStopSlowmo: stop")
            playable.slowmoEndMs = playable.adjustedEndMs
            setPlaybackRate(1f)
            longPressed = false
            listener?.swapItems(playable.slowmoStartMs, playable.slowmoEndMs)
        }
    }

    /**
     * Volume is the fractional scale times the clip's fraction, for example 0.5 × 0.8 = 0.4. It is
     * sent to the player only when it differs from the cached value. The playable must be
     * non-null.
     */
    private fun updateVideoVolume(playable: EditorPlayable?) {
        if (!hasPlayer) return
        val volume = volumeScale * playable!!.videoVolumeFraction
        if (videoVolume != volume) {
            Logger2.i(TAG, "updateVideoVolume: $videoVolume -> $volume")
            videoVolume = volume
            player!!.volume = videoVolume
        }
    }

    /**
     * At the end of the playlist, closes any open segment on the last clip, then rewinds to the
     * first clip and repeats the clip-change notifications that onPositionDiscontinuity sends.
     */
    private fun handlePlaybackEnded() {
        Logger2.i(TAG, "onStopped")
        stopSlowmoIfNeeded()
        currentIndex = 0
        player!!.seekToDefaultPosition(0)
        listener?.insertPlayable(currentPlayable)
        setRotation(currentPlayable!!.rotation.toInt())
        sendPlaylistBroadcast()
    }

    /**
     * Tags the broadcast with "from" so playlistVideoReceiver ignores it, then scrolls the
     * listener to the same index.
     */
    private fun sendPlaylistBroadcast() {
        val intent = Intent("EditorPlayerConstants-playlistVideo")
        intent.putExtra("EditorPlayerConstants-playlistVideo", currentIndex)
        intent.putExtra("playable", currentPlayable)
        intent.putExtra("from", TAG)

        activity?.let {
            LocalBroadcastManager.getInstance(it).sendBroadcast(intent)
        }
        listener?.scrollTo(currentIndex)
    }

    /**
     * Does nothing if a player exists. The event logger must come before updateMediaSources,
     * because buildMediaSource attaches it to each source. A fresh GlVideoView is added to the
     * container each time, and releasePlayer removes it. playWhenReady is set so playback starts
     * once the player is ready.
     */
    private fun preparePlayer() {
        if (hasPlayer) return
        Logger2.i(TAG, "preparePlayer: !hasPlayer")

        eventLogger = EventLogger()
        player = SimpleExoPlayer.Builder(requireContext()).build()

        player!!.addListener(this)
        player!!.addListener(eventLogger!!)
        player!!.addAnalyticsListener(eventLogger!!)

        updateMediaSources()
        surfaceView = GlVideoView(context)
        surfaceView!!.setPlayer(player)
        val layoutParams: FrameLayout.LayoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        layoutParams.gravity = Gravity.CENTER
        surfaceView!!.layoutParams = layoutParams
        container!!.addView(surfaceView)
        surfaceView!!.onResume()

        player!!.playWhenReady = true
        videoVolume = 1.0f
        Logger2.i(TAG, "preparePlayer: end")
    }

    /**
     * Does nothing unless the listener exists and hasUndo returns true, and also when preparation
     * is already running or the list is missing or empty. The player goes before the renderer
     * because prepareRenderer uses the surface view and renderer that must already exist.
     */
    private fun preparePlayerAll() {
        Logger2.i(TAG, "preparePlayerAll")

        if (listener?.hasUndo() != true) {
            Logger2.i(TAG, "preparePlayerAll: !shouldResumePlayer")
            return
        }
        if (preparing) {
            Logger2.i(TAG, "preparePlayerAll: isPreparing")
            return
        }
        preparing = true
        // Both return paths clear the flag, so a later onResume can try again.
        if (playableList == null || playableList?.size == 0) {
            Logger2.i(TAG, "preparePlayerAll: playableList null")
            preparing = false
            return
        }
        preparePlayer()
        prepareRenderer()
        preparing = false
    }

    /**
     * Loads the lookup image for videoFilter from a raw resource through Coil, then applies
     * rotation and installs a LutFilter on the surface view. Hardware bitmaps are disabled so the
     * pixels can be read. Each call starts its own load without cancelling earlier ones, so the
     * filter that stays is whichever load finishes last.
     */
    private fun prepareRenderer() {
        Logger2.i(TAG, "prepareRenderer: videoFilter: $videoFilter")
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                val context: Context = getContext() ?: return@launch
                val loader = Coil.imageLoader(context)
                val rawResId: Int = LutInstaller.lutIndexFor(videoFilter)
                val request: ImageRequest = ImageRequest.Builder(context)
                        .allowHardware(false)
                        .data(rawResId)
                        .build()
                val result = loader.execute(request)
                val bitmap: Bitmap = (result.drawable as BitmapDrawable).bitmap
                val lut = LutBitmap(bitmap)
                renderer!!.setRotation(RenderMode.fromInt(rotation))
                surfaceView!!.setGlFilter(LutFilter(renderer, lut))
            } catch (e: Throwable) {
                Logger2.error(TAG, "prepareRenderer", e)
            }
        }
    }

    private fun notifyPlayableChanged(playable: EditorPlayable?) {
        listener?.removePlayable(playable)
    }

    /**
     * The view is paused, released and removed before the player is stopped and released. The
     * volume cache, logger and firstPlay are reset so the next preparePlayer starts clean. The
     * renderer built in onCreateView is kept.
     */
    private fun releasePlayer() {
        Logger2.i(TAG, "releasePlayer")

        if (hasPlayer) {
            surfaceView!!.onPause()
            surfaceView!!.release()
            container!!.removeAllViews()
            surfaceView = null
            player!!.stop()
            player!!.removeListener(this)
            player!!.release()
            player = null
        }
        videoVolume = 1.0f
        eventLogger = null
        firstPlay = true
    }

    /**
     * Stores the rate so the polling task can compare against it. PlaybackParameters with one
     * argument changes speed and keeps pitch at 1. A player must exist.
     */
    private fun setPlaybackRate(rate: Float) {
        Logger2.i(TAG, "setPlaybackRate: rate=$rate")
        playbackRate = rate
        player!!.playbackParameters = PlaybackParameters(rate)
    }

    /**
     * The condition reads as "no start, or (already ended and not forced)". With no start, or with
     * a closed segment when not forced, it opens a new segment at the current position and
     * replaces any old one. When forced and the rate already equals the requested rate, nothing
     * changes. Otherwise it ends the open segment at the current position. For example, long-press
     * release passes rate 1 with force: if polling already set 2x, the segment closes. If polling
     * has not run yet, the segment stays open.
     */
    private fun toggleSlowmoPreview(rate: Float, force: Boolean, announce: Boolean) {
        Logger2.i(TAG, "toggleSlowmoPreview")
        if (!hasPlayer || currentIndex >= playableList!!.size) return
        val playable: EditorPlayable? = currentPlayable
        Logger2.i(TAG, "toggleSlowmoPreview: " + playable!!.slowmoStartMs + ", " + playable.slowmoEndMs)
        var stringId = 0
        if (playable.slowmoStartMs == -1 || playable.slowmoEndMs != -1 && !force) {
            playable.slowmoStartMs = currentPosition
            playable.slowmoEndMs = -1
            playable.slowmoRate = rate
            Logger2.i(TAG, "toggleSlowmoPreview: tutorialMode: $tutorialMode")
            // Opening a segment also starts playback when it was not playing.
            if (player != null && !isPlayerPlaying) {
                player!!.playWhenReady = true
            }
            // Picks the announcement from the rate: above 1 is fast, below 1 is slow, and exactly
            // 1 is normal.
            stringId = if (rate > 1.0) R.string.playback_speed_fast else if (rate < 1.0) {
                R.string.playback_speed_slow
            } else R.string.playback_speed_normal
        } else if (playbackRate == rate && force) {
            Logger2.i(TAG, "toggleSlowmoPreview off already")
        } else {
            playable.slowmoEndMs = currentPosition
            stringId = R.string.playback_speed_normal
        }
        if (announce && stringId != 0) {
            touchView!!.announceForAccessibility(getString(stringId))
        }
        // The listener gets the bounds in every branch, including the branch where nothing
        // changed.
        listener?.swapItems(playable.slowmoStartMs, playable.slowmoEndMs)
    }

    /**
     * Steps the filter with wraparound, so 10 + 1 gives 0 and 0 − 1 gives 10. It then reloads the
     * renderer through setVideoFilter, selects the matching tab and shows a one-based label, where
     * index 0 shows "#001". The label stays opaque for one long-animation time and then fades over
     * another, and only at the end is filterChanging cleared. Swipes during roughly twice that
     * duration are ignored.
     */
    private fun updateFilter(delta: Int) {
        Logger2.i(TAG, "updateFilter: $videoFilter, $delta")
        if (player == null || filterChanging) return
        filterChanging = true
        videoFilter += delta
        if (videoFilter < 0) {
            videoFilter = 10
        }
        if (videoFilter > 10) {
            videoFilter = 0
        }
        Logger2.i(TAG, "updateFilter: $videoFilter")
        setVideoFilter(videoFilter)
        tabStrip!!.setTabSelected(videoFilter)
        filterLabel!!.text = String.format(Locale.US, "#%03d", videoFilter + 1)
        filterLabel!!.clearAnimation()
        filterLabel!!.alpha = 1.0f
        val alphaAnimation = AlphaAnimation(1f, 0f)
        alphaAnimation.duration = animationDuration.toLong()
        // The start offset keeps the label fully visible before the fade begins. fillAfter leaves
        // it invisible afterwards.
        alphaAnimation.startOffset = animationDuration.toLong()
        alphaAnimation.fillAfter = true
        alphaAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                filterChanging = false
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        filterLabel!!.startAnimation(alphaAnimation)
        listener?.removePlayableAt(videoFilter)
    }

    /**
     * Calls the listener's clear when isPlayerPlaying is true and redo otherwise, so buffering
     * counts as paused.
     */
    private fun updatePlayPauseState() {
        Logger2.i(TAG, "updatePlayPauseState")
        if (listener != null) {
            if (isPlayerPlaying) {
                Logger2.i(TAG, "updatePlayPauseState: onPlaying")
                listener!!.clear()
            } else {
                Logger2.i(TAG, "updatePlayPauseState: onPaused")
                listener!!.redo()
            }
        }
    }

    /**
     * Uses the playPauseStateChange action, which is not the playPauseVideo action this fragment
     * listens on, so these broadcasts do not loop back into setPlaying.
     */
    fun broadcastPlay() {
        val intent = Intent("EditorPlayerConstants-playPauseStateChange")
        intent.putExtra("play", true)

        activity?.let {
            LocalBroadcastManager.getInstance(it).sendBroadcast(intent)
        }
    }

    fun broadcastPause() {
        val intent = Intent("EditorPlayerConstants-playPauseStateChange")
        intent.putExtra("play", false)

        activity?.let {
            LocalBroadcastManager.getInstance(it).sendBroadcast(intent)
        }
    }

    /**
     * Changes playWhenReady only when it disagrees with isPlayerPlaying. The listener's play/pause
     * state is refreshed on every call.
     */
    fun setPlaying(play: Boolean) {
        if (!hasPlayer) return
        Logger2.i(TAG, "setEditorPlaying: $isPlayerPlaying, $play")
        if (isPlayerPlaying && !play) {
            player!!.playWhenReady = false
        } else if (!isPlayerPlaying && play) {
            player!!.playWhenReady = true
        }
        updatePlayPauseState()
    }

    fun setTutorialMode(tutorialMode: Boolean) {
        this.tutorialMode = tutorialMode
    }

    fun setListener(listener: EditorController?) {
        this.listener = listener
    }

    /**
     * A repeated value is ignored. Without a player the value is only stored, and the next
     * prepareRenderer applies it.
     */
    fun setRotation(rotation: Int) {
        Logger2.i(TAG, "setRotation: $rotation")
        if (this.rotation == rotation) return
        this.rotation = rotation
        if (!hasPlayer) return
        prepareRenderer()
    }

    /**
     * Stores the value with no wrap, and reloads the lookup image only when a player exists.
     */
    fun setVideoFilter(videoFilter: Int) {
        Logger2.i(TAG, "setVideoFilter: $videoFilter")
        this.videoFilter = videoFilter
        if (!hasPlayer) return
        prepareRenderer()
    }

    fun setVolumeScale(volumeScale: Float) {
        this.volumeScale = volumeScale
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
        Logger2.i(TAG, "onPlaybackParametersChanged " + playbackParameters.speed + ", " + playbackParameters.pitch)
    }

    override fun onRepeatModeChanged(repeatMode: Int) {
        Logger2.i(TAG, "onRepeatModeChanged: $repeatMode")
    }

    override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {}
    override fun onTimelineChanged(timeline: Timeline, reason: Int) {}
    /**
     * Hides the filter label immediately on a configuration change.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Logger2.i(TAG, "onConfigurationChanged")
        filterLabel?.alpha = 0.0f
    }

    /**
     * Missing arguments, an empty list, or any non-asset path whose file does not exist shows a
     * message and returns before the factory, executor and receivers are set up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        Logger2.i(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        val arguments: Bundle = arguments!!
        if (!arguments.containsKey("playableList")) {
            Logger2.i(TAG, "onCreate: Invalid extras")
            InfoPresenter.presentForFragment(this, "Invalid extras", feedback.Message2.MessageLevel.INFO, null, null)
            return
        }
        playableList = arguments.getParcelableArrayList<EditorPlayable>("playableList")
        if (playableList == null || playableList!!.size == 0) {
            Logger2.i(TAG, "onCreate: Invalid extras: playableList")
            InfoPresenter.presentForFragment(this, "Invalid extras", feedback.Message2.MessageLevel.INFO, null, null)
            return
        }
        for (playable in playableList!!) {
            // Paths with the asset scheme are not files on disk, so the existence check skips
            // them.
            if (playable.videoPath.startsWith("asset://")) continue
            val file = File(playable.videoPath)
            if (!file.exists()) {
                Logger2.i(TAG, "initPlayer: !file exists: " + file.path)
                InfoPresenter.presentForFragmentById(this, R.string.file_not_found)
                return
            }
        }
        Logger2.i(TAG, "onCreate: playableList: " + playableList!!.size)
        // Bundle.getInt gives 0 when "filter" is absent, which selects the first filter.
        videoFilter = arguments.getInt("filter")
        rotation = currentPlayable!!.rotation.toInt()

        val context: Context = requireContext()
        // The user agent is built from the app name and passed to the data source factory behind
        // every progressive source.
        val userAgent: String = Util.getUserAgent(context, context.getString(R.string.app_name))
        val dataSourceFactory: DataSource.Factory = DefaultDataSourceFactory(context, userAgent)
        mediaSourceFactory = ProgressiveMediaSource.Factory(dataSourceFactory)

        // A single thread, so polling ticks never overlap. Each tick posts its work to the
        // player's thread.
        executor = Executors.newSingleThreadScheduledExecutor()
        // These six receivers live from onCreate to onDestroy. The three registered in onResume
        // are only active while the fragment is resumed.
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(playableListReceiver, IntentFilter("EditorPlayerConstants-cardListChanged"))
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(clearSlowmoReceiver, IntentFilter("EditorPlayerConstants-clearSlowmoPreview"))
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(changeFilterReceiver, IntentFilter("EditorPlayerConstants-changeFilter"))
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(playableUpdateReceiver, IntentFilter("EditorPlayerConstants-updatePlayableList"))
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(toggleFastmoReceiver, IntentFilter("EditorPlayerConstants-toggleFastmo"))
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(toggleSlowmoReceiver, IntentFilter("EditorPlayerConstants-toggleSlowmo"))
    }

    /**
     * The renderer is created here in NORMAL mode, and the stored rotation is applied later by
     * prepareRenderer.
     */
    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?,
                              state: Bundle?): View {
        Logger2.i(TAG, "onCreateView")
        val rootView: View = inflater.inflate(R.layout.fragment_editor_player, parent, false)
        container = rootView.findViewById(R.id.container)
        renderer = GlRenderer(RenderMode.NORMAL)
        val viewTreeObserver: ViewTreeObserver? = container?.viewTreeObserver
        if (viewTreeObserver != null && viewTreeObserver.isAlive) {
            viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        }
        touchView = rootView.findViewById(R.id.touch_view)
        // A single tap toggles a 0.5x segment. A long press opens a 2x segment and marks
        // longPressed. Release force-closes it at rate 1 only if a long press was seen. Swipes
        // move the filter by one, with left going forward and right going back.
        touchView?.setOnTouchListener(object : SwipeTouchListener(activity) {
            override fun onSingleTap(): Boolean {
                Logger2.i(TAG, "onClick")
                toggleSlowmoPreview(.5f, false, true)
                return true
            }

            override fun onLongPress2() {
                Logger2.i(TAG, "onLongPress")
                toggleSlowmoPreview(2f, false, true)
                longPressed = true
            }

            override fun onLongPressRelease() {
                Logger2.i(TAG, "onLongPressEnded")
                if (longPressed) {
                    toggleSlowmoPreview(1f, true, true)
                    longPressed = false
                }
            }

            override fun onSwipeLeft() {
                Logger2.i(TAG, "onSwipeLeft")
                updateFilter(1)
            }

            override fun onSwipeRight() {
                Logger2.i(TAG, "onSwipeRight")
                updateFilter(-1)
            }
        })
        filterLabel = rootView.findViewById(R.id.filter_label)
        // The same duration is used both as the label's hold time and as its fade time in
        // updateFilter.
        animationDuration = resources.getInteger(android.R.integer.config_longAnimTime)
        val displayMetrics: DisplayMetrics = resources.displayMetrics
        tabStrip = rootView.findViewById(R.id.tab_strip)
        // Dot sizes are given in dp and converted to pixels, so 14 dp at density 2 becomes 28 px.
        // Eleven tabs match filter indices 0..10.
        tabStrip?.let { tabStrip ->
            tabStrip.setImageSize(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 14f, displayMetrics).toInt())
            tabStrip.setImagePadding(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 3f, displayMetrics).toInt())
            tabStrip.setTabCount(11)
            tabStrip.rebuildTabs()
        }
        setHasOptionsMenu(true)
        return rootView
    }

    /**
     * Stops the polling executor, detaches the layout listener and removes the six receivers
     * registered in onCreate. The "quietly" helper is used for the removals.
     */
    override fun onDestroy() {
        super.onDestroy()
        Logger2.i(TAG, "onDestroy")
        executor?.shutdownNow()
        executor = null
        val viewTreeObserver: ViewTreeObserver = container!!.viewTreeObserver
        if (viewTreeObserver.isAlive) {
            viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        }
        StorageUtils.unregisterQuietly(activity, playableListReceiver)
        StorageUtils.unregisterQuietly(activity, clearSlowmoReceiver)
        StorageUtils.unregisterQuietly(activity, changeFilterReceiver)
        StorageUtils.unregisterQuietly(activity, playableUpdateReceiver)
        StorageUtils.unregisterQuietly(activity, toggleFastmoReceiver)
        StorageUtils.unregisterQuietly(activity, toggleSlowmoReceiver)
    }

    /**
     * The player is released first. The polling task is cancelled with interruption, and the three
     * resume-time receivers are removed.
     */
    override fun onPause() {
        super.onPause()
        Logger2.i(TAG, "onPause")
        releasePlayer()
        if (progressTask != null) {
            progressTask!!.cancel(true)
            progressTask = null
        }
        StorageUtils.unregisterQuietly(activity, playlistVideoReceiver)
        StorageUtils.unregisterQuietly(activity, playPauseReceiver)
        StorageUtils.unregisterQuietly(activity, showFrameReceiver)
    }

    /**
     * Rebuilds the player and renderer when they are missing, then polls every 100 ms after an
     * initial 100 ms delay and registers the receivers that only apply while resumed.
     */
    override fun onResume() {
        super.onResume()
        Logger2.i(TAG, "onResume")
        if (!hasPlayer) {
            preparePlayerAll()
        }
        tabStrip?.setTabSelected(videoFilter)
        progressTask = executor!!.scheduleAtFixedRate(PlaybackProgressTask(), 100, 100, TimeUnit.MILLISECONDS)
        LocalBroadcastManager.getInstance(requireActivity())
                .registerReceiver(playlistVideoReceiver, IntentFilter("EditorPlayerConstants-playlistVideo"))
        LocalBroadcastManager.getInstance(requireActivity())
                .registerReceiver(playPauseReceiver, IntentFilter("EditorPlayerConstants-playPauseVideo"))
        LocalBroadcastManager.getInstance(requireActivity())
                .registerReceiver(showFrameReceiver, IntentFilter("EditorPlayerConstants-showFrame"))
    }

    /**
     * Every error broadcasts pause. Only the first renderer-type error is sent to Crashlytics and
     * triggers listener.undo.
     */
    override fun onPlayerError(error: ExoPlaybackException) {
        Logger2.error(TAG, "onPlayerError: type: " + error.type, error)
        broadcastPause()
        if (errorReported && error.type == ExoPlaybackException.TYPE_RENDERER) {
            errorReported = false
            FirebaseCrashlytics.getInstance().recordException(error)
            listener?.undo()
        }
    }

    /**
     * Maps the player's window index to a clip with a modulo, so with 3 clips window 4 maps to
     * clip 1. On a clip change, it closes any open segment on the old clip before currentIndex
     * moves, then notifies, updates rotation and rebroadcasts. A jump within the same clip only
     * broadcasts the new source-time position.
     */
    override fun onPositionDiscontinuity(oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int) {
        val cardCount = playableList!!.size
        Logger2.i(TAG, "onPositionDiscontinuity: reason: " + reason + ", currentVideo: "
                + currentIndex + ", getCurrentWindowIndex: " + player!!.currentWindowIndex % cardCount)
        val currentWindowIndex: Int = player!!.currentWindowIndex % cardCount
        if (currentIndex != currentWindowIndex) {
            stopSlowmoIfNeeded()
            currentIndex = player!!.currentWindowIndex % playableList!!.size
            Logger2.i(TAG, "onPositionDiscontinuity: set currentVideo: $currentIndex")
            listener?.insertPlayable(currentPlayable)
            setRotation(currentPlayable!!.rotation.toInt())
            sendPlaylistBroadcast()
        } else {
            val position: Int = currentPosition
            Logger2.i(TAG, "onPositionDiscontinuity: $position")
            val intent = Intent("EditorPlayerConstants-updateProgress")
            intent.putExtra("EditorPlayerConstants-updateProgress", position)

            context?.let {
                LocalBroadcastManager.getInstance(it).sendBroadcast(intent)
            }
        }
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {}

    override fun onLoadingChanged(isLoading: Boolean) {}

    /**
     * The state is stored before it is handled, so isPlayerPlaying inside updatePlayPauseState
     * sees the new value.
     */
    override fun onPlaybackStateChanged(state: Int) {
        Logger2.i(TAG, "onPlaybackStateChanged")
        playbackState = state
        when (state) {
            Player.STATE_IDLE -> {
                Logger2.i(TAG, "onPlayerStateChanged: STATE_IDLE")
                broadcastPause()
                updatePlayPauseState()
            }
            Player.STATE_BUFFERING -> Logger2.i(TAG, "onPlayerStateChanged: STATE_BUFFERING")
            Player.STATE_READY -> {
                Logger2.i(TAG, "onPlayerStateChanged: STATE_READY: " + player!!.currentPosition)
                // After a prepare, the playlist starts at window 0, so the first READY moves the
                // player to currentIndex. Clearing the flag first stops the resulting READY from
                // seeking again.
                if (firstPlay) {
                    Logger2.i(TAG, "onPlayerStateChanged: STATE_READY: isFirstPlay")
                    firstPlay = false
                    player!!.seekToDefaultPosition(currentIndex)
                }
                broadcastPlay()
                updatePlayPauseState()
            }
            // Reaching the end of the concatenated playlist rewinds to the first clip through
            // handlePlaybackEnded.
            Player.STATE_ENDED -> {
                Logger2.i(TAG, "onPlayerStateChanged: STATE_ENDED")
                handlePlaybackEnded()
            }
            else -> Logger2.i(TAG, "onPlayerStateChanged: UNKNOWN: $state")
        }
    }

    // Polls playback position on the player's looper to drive slow-motion rate, volume and progress updates
    private inner class PlaybackProgressTask : Runnable {
        /**
         * Runs on the executor thread, so it posts the work to the player's application looper,
         * the thread the player must be used from.
         */
        override fun run() {
            if (!isAdded || !hasPlayer) return
            Handler(player!!.getApplicationLooper()).post({ this.updateProgress() })
        }

        /**
         * While playing, it uses the clip's slowmoRate inside a segment whose start is set and
         * whose end is unset or not yet reached, except in tutorial mode. Otherwise the rate is 1.
         * For example, with a 2000–4000 segment at 0.5, position 3000 gives 0.5 and position 4500
         * gives 1. It then updates volume, notifies the listener, and broadcasts and selects the
         * source-time position.
         */
        private fun updateProgress() {
            if (!isPlayerPlaying) {
                return
            }
            val currentPosition: Int = currentPosition
            val playable: EditorPlayable? = currentPlayable
            var rate = 1f
            if (playable!!.slowmoStartMs != -1 && currentPosition >= playable.slowmoStartMs
                    && (playable.slowmoEndMs == -1 || currentPosition <= playable.slowmoEndMs) && !tutorialMode) {
                rate = playable.slowmoRate
            }
            // The rate is pushed only on a change, so the player is not reset on every tick.
            if (rate != playbackRate) {
                setPlaybackRate(rate)
            }
            updateVideoVolume(playable)
            notifyPlayableChanged(playable)
            val intent = Intent("EditorPlayerConstants-updateProgress")
            intent.putExtra("EditorPlayerConstants-updateProgress", currentPosition)

            LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent)
            listener?.selectPosition(currentPosition)
        }

    }

    /**
     * Fragment factory. The "playableList" and "filter" keys it writes are the ones onCreate
     * reads.
     */
    companion object {
        private const val TAG = "EditorPlayerFragment"
        fun newInstance(cardList: ArrayList<out EditorPlayable>, filter: Int): EditorPlayerFragment {
            Logger2.i(TAG, "newInstance: cardList")
            val editorPlayerFragment = EditorPlayerFragment()
            val bundle = Bundle()
            bundle.putParcelableArrayList("playableList", cardList)
            bundle.putInt("filter", filter)
            editorPlayerFragment.arguments = bundle
            return editorPlayerFragment
        }
    }
}
