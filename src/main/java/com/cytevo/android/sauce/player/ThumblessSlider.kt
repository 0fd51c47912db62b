/*
 * A thumbless horizontal progress bar. It inflates a track and two filled bars, and the end of
 * each bar is a guideline placed at progress / progressMax or secondaryProgress / progressMax of
 * the width. Touch input counts only while a listener is set. Moves, a long press and the final
 * release turn the touch x into a progress value. Each change then restarts a Timer, so the
 * listener gets only the last value after notifyDelay, posted back through the view's handler.
 * Setting progress in code redraws the bar but never notifies the listener.
 */
package com.cytevo.android.sauce.player

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline

import app.core.StyleableIds

import com.cytevo.android.sauce.R

import logging.Logger2

import theme.ThemeUtils

import java.util.Timer
import java.util.TimerTask

import kotlin.math.roundToInt

class ThumblessSlider @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    private val tag = "ThumblessSlider"

    /**
     * Tracking callbacks are paired: started fires on the first move or on a long press, and
     * stopped fires on release or cancel only if started fired.
     */
    interface ProgressListener {
        fun onTrackingStarted(slider: ThumblessSlider)
        fun onTrackingStopped(slider: ThumblessSlider)
        fun onProgressChanged(slider: ThumblessSlider, progress: Int, fromUser: Boolean)
    }

    private var listener: ProgressListener? = null
    /**
     * True between the start and stop callbacks; it keeps onTrackingStarted from firing again on
     * later moves.
     */
    private var dragging = false

    /**
     * The setter redraws only when the value differs, and it never calls the listener.
     */
    var progress: Int = 0
        set(value) {
            if (field != value) {
                field = value
                updatePrimaryBar()
            }
        }
    var secondaryProgress: Int = 0
        set(value) {
            if (field != value) {
                field = value
                updateSecondaryBar()
            }
        }

    /**
     * No setter, so changing this leaves both bars at their old fraction until the next progress
     * or secondaryProgress change.
     */
    var progressMax: Int = 100

    private val primaryGuideline: Guideline
    private val secondaryGuideline: Guideline

    /**
     * A cancelled java.util.Timer cannot schedule again, so each notification swaps in a new
     * Timer.
     */
    private var notifyTimer = Timer()
    private var notifyDelay = 100

    private val gestureDetector: GestureDetector

    init {
        LayoutInflater.from(context).inflate(R.layout.thumbless_slider_view,
            this, true)

        primaryGuideline = findViewById(R.id.primary_end_guideline)
        secondaryGuideline = findViewById(R.id.secondary_end_guideline)
        val container = findViewById<ConstraintLayout>(R.id.container)
        val progressTrack = findViewById<View>(R.id.progress_track)
        val primaryProgress = findViewById<View>(R.id.primary_progress)
        val secondaryProgress = findViewById<View>(R.id.secondary_progress)

        // Styled attributes are read by index from StyleableIds.thumblessSliderAttrs, and each
        // index below is read as the value its name shows.
        val typedArray = context.theme.obtainStyledAttributes(attrs,
            StyleableIds.thumblessSliderAttrs, 0, 0)
        try {
            val defaultColor = ThemeUtils.getThemeColor(context, R.attr.colorAccent, Color.RED)
            val trackColor = typedArray.getColor(4, Color.LTGRAY)
            val progressColor = typedArray.getColor(1, defaultColor)
            val secondaryProgressColor = typedArray.getColor(3, Color.GRAY)
            progressTrack.setBackgroundColor(trackColor)
            primaryProgress.setBackgroundColor(progressColor)
            secondaryProgress.setBackgroundColor(secondaryProgressColor)
            // -1 means the attribute is absent, and the container keeps the height from the
            // layout.
            val trackHeight = typedArray.getDimensionPixelSize(5, -1)
            if (trackHeight != -1) {
                val lp = container.layoutParams as FrameLayout.LayoutParams
                lp.height = trackHeight
                container.layoutParams = lp
            }
            progressMax = typedArray.getInteger(2, 100)
            notifyDelay = typedArray.getInteger(0, 100)
        } finally {
            // The TypedArray is recycled in finally, so it is released even if a read throws.
            typedArray.recycle()
        }

        // A long press starts tracking and jumps to the pressed spot without any movement. If a
        // MOVE already started tracking, it is ignored.
        gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onLongPress(ev: MotionEvent) {
                Logger2.i(tag, "onLongPress at (${ev.x}, ${ev.y})")
                if (!dragging) {
                    listener?.onTrackingStarted(this@ThumblessSlider)
                    dragging = true
                    updateProgress(positionToProgress(ev.x), true)
                }
            }
        })
    }

    fun getListener(): ProgressListener? {
        return listener
    }

    fun setListener(listener: ProgressListener?) {
        this.listener = listener
    }

    fun setOnChangeListener(listener: ProgressListener?) {
        this.listener = listener
    }

    /**
     * Debounces listener calls. With notifyDelay 100 and changes at 0, 40 and 80 ms, only the
     * value from 80 ms arrives, at about 180 ms. The task runs on the timer thread, so it posts to
     * the view's handler and the listener runs on the UI thread. If the view is detached, handler
     * is null and the value is dropped.
     */
    private fun scheduleProgressNotification(progress: Int, fromUser: Boolean) {
        if (listener == null) return
        notifyTimer.cancel()
        notifyTimer = Timer()
        val task = object : TimerTask() {
            override fun run() {
                Logger2.v(tag, "notifyProgressChanged: notifying progress $progress")
                handler?.post {
                    listener?.onProgressChanged(this@ThumblessSlider, progress, fromUser)
                }
            }
        }
        notifyTimer.schedule(task, notifyDelay.toLong())
    }

    /**
     * Maps touch x to a progress value, clamped to 0..progressMax. With width 400 and progressMax
     * 100, x 150 gives 37.5, which rounds to 38. x -20 gives 0, and x 450 gives 100.
     */
    private fun positionToProgress(x: Float): Int {
        return (x * progressMax / width).roundToInt()
            .coerceIn(0, progressMax)
    }

    /**
     * Explicit set of progress.
     * Call scheduleProgressNotification
     */
    private fun updateProgress(progress: Int, fromUser: Boolean) {
        // Equal values skip scheduling, so repeated moves at the same spot don't push the pending
        // notification back.
        if (this.progress != progress) {
            this.progress = progress
            scheduleProgressNotification(progress, fromUser)
        }
    }

    /**
     * Updates progress bar without calling scheduleProgressNotification
     */
    private fun updatePrimaryBar() {
        Logger2.i(tag, "updateProgressBar: progress=$progress")
        val layoutParams = primaryGuideline.layoutParams as ConstraintLayout.LayoutParams
        // For example, progress 30 with progressMax 100 puts the guideline at 0.3, so the bar
        // covers 30% of the container.
        layoutParams.guidePercent = progress.toFloat() / progressMax
        primaryGuideline.layoutParams = layoutParams
    }

    private fun updateSecondaryBar() {
        Logger2.i(tag, "updateSecondaryProgressBar: secondaryProgress=$secondaryProgress")
        val layoutParams = secondaryGuideline.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.guidePercent = secondaryProgress.toFloat() / progressMax
        secondaryGuideline.layoutParams = layoutParams
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Without a listener the view falls back to FrameLayout handling, and the gesture detector
        // never sees events, so long press does nothing.
        val l = listener ?: return super.onTouchEvent(ev)

        // Every event is fed to the detector first so it can time a long press from DOWN.
        gestureDetector.onTouchEvent(ev)

        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                // Returning true for DOWN keeps the MOVE and UP events of this gesture coming
                // here.
                dragging = false
            }

            MotionEvent.ACTION_MOVE -> {
                if (!dragging) {
                    l.onTrackingStarted(this@ThumblessSlider)
                    dragging = true
                }
                updateProgress(positionToProgress(ev.x),true)
            }

            MotionEvent.ACTION_CANCEL -> {
                if (dragging) {
                    l.onTrackingStopped(this@ThumblessSlider)
                    dragging = false
                }
            }

            MotionEvent.ACTION_UP -> {
                // Release always sets progress to the release spot, so a plain tap also moves the
                // bar before it is treated as a click.
                updateProgress(positionToProgress(ev.x),true)
                if (dragging) {
                    l.onTrackingStopped(this@ThumblessSlider)
                    dragging = false
                } else {
                    // Tap without dragging counts as a click
                    performClick()
                }
            }
        }
        // All events are consumed while a listener is set.
        return true
    }
}
