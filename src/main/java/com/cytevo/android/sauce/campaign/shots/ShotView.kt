/*
 * Shows one shot as a card with a description, a hashtag-prefixed user tag, an optional
 * video-count badge and a drag handle. The init block caches the screen width, margins derived
 * from campaign_common_padding and the accent color before it inflates the layout. onMeasure uses
 * the cached width to force an exact card width. bind hides the handle each time, so
 * setDragSortEnabled has to be called after bind to show it, and setSelected toggles the card's
 * border.
 */
package com.cytevo.android.sauce.campaign.shots

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.card.MaterialCardView
import com.cytevo.android.sauce.R
import app.campaign.shots.SelectableShot
import app.permission.AppUtils
import kotlin.math.roundToInt

class ShotView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private var fullWidth = false
    private val screenWidth: Int
    private val horizontalMargin: Int
    private val verticalMargin: Int
    private val accentColor: Int

    private val card: MaterialCardView
    private val descriptionText: TextView
    private val userTagText: TextView
    private val videoCountGroup: ViewGroup
    private val videoCountBackground: View
    private val videoCountText: TextView
    private val dragHandle: View

    init {
        screenWidth = AppUtils.getScreenSize(getContext()).width
        val margin = resources.getDimension(R.dimen.campaign_common_padding)
        horizontalMargin = margin.roundToInt()
        // The vertical margin is a quarter of the horizontal one; for example, 16px of padding
        // gives margins of 16 and 4.
        verticalMargin = (margin / 4).roundToInt()
        accentColor = ContextCompat.getColor(context, R.color.colorAccent)
        LayoutInflater.from(context).inflate(R.layout.campaign_shot_view_layout, this, true)
        card = findViewById(R.id.shot_card_view)
        descriptionText = findViewById(R.id.description_text)
        userTagText = findViewById(R.id.user_tag_text)
        videoCountGroup = findViewById(R.id.no_of_videos_group)
        videoCountBackground = findViewById(R.id.no_of_videos_background)
        videoCountText = findViewById(R.id.no_of_videos_text)
        dragHandle = findViewById(R.id.handle)
    }

    private fun bindVideoCount(cell: Shot) {
        // Negative counts are shown as 0 and use the plural description. A count of 1 uses the
        // single string, while 0 and 5 use the plural one.
        val videCountNonNegative = cell.videoCount.coerceAtLeast(0)
        videoCountText.text = videCountNonNegative.toString()
        videoCountText.contentDescription = if (videCountNonNegative == 1) {
            context.getString(R.string.content_description_video_count_single)
        } else {
            context.getString(R.string.content_description_video_count_plural, videCountNonNegative)
        }

        val red = Color.red(accentColor)
        val green = Color.green(accentColor)
        val blue = Color.blue(accentColor)
        // Badge opacity rises with the count: alpha 100 below 10, 180 from 10 to 49, and 255 at 50
        // and above. The raw count is compared here, not the clamped one, so negative counts get
        // 100.
        if (cell.videoCount < 10) {
            videoCountBackground.setBackgroundColor(Color.argb(100, red, green, blue))
        } else if (cell.videoCount < 50) {
            videoCountBackground.setBackgroundColor(Color.argb(180, red, green, blue))
        } else {
            videoCountBackground.setBackgroundColor(Color.argb(255, red, green, blue))
        }
    }

    fun bind(cell: SelectableShot, showVideoCount: Boolean) {
        descriptionText.text = cell.description
        userTagText.text = String.format("#%s", cell.userTag)
        descriptionText.visibility = if (TextUtils.isEmpty(cell.description)) GONE else VISIBLE
        // The badge is shown only when requested and only when the cell is a Shot, the type that
        // bindVideoCount accepts.
        if (showVideoCount && cell is Shot) {
            bindVideoCount(cell)
            videoCountGroup.visibility = VISIBLE
        } else {
            videoCountGroup.visibility = GONE
        }
        dragHandle.visibility = GONE
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width spec is always EXACTLY and ignores the parent's width. With fullWidth it is
        // the full screen width; otherwise it is 70% of the screen capped at shot_card_max_width.
        // For example, a 1080px screen gives 756 unless the cap is smaller.
        val widthSpec = MeasureSpec.makeMeasureSpec(
            if (fullWidth) screenWidth else (screenWidth * 0.7f).roundToInt().coerceAtMost(
                resources.getDimension(R.dimen.shot_card_max_width).roundToInt()
            ),
            MeasureSpec.EXACTLY
        )
        super.onMeasure(widthSpec, heightMeasureSpec)
    }

    fun setDragSortEnabled(onTouchListener: OnTouchListener?) {
        dragHandle.visibility = VISIBLE
        dragHandle.setOnTouchListener(onTouchListener)
    }

    fun setFullWidth(fullWidth: Boolean) {
        // Returns early when the value is unchanged. Otherwise the flag is stored for onMeasure to
        // read, and the card margins are applied again.
        if (this.fullWidth == fullWidth) return
        this.fullWidth = fullWidth
        val marginLayoutParams = card.layoutParams as MarginLayoutParams
        marginLayoutParams.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin)
        card.layoutParams = marginLayoutParams
        invalidate()
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        val noSize = 0
        // A selected card gets the border width from resources; an unselected one gets 0, which
        // removes the stroke.
        val shouldSetSize = if(selected) context.resources.getDimensionPixelSize(R.dimen.campaign_shot_selected_border_width) else noSize
        card.strokeWidth = shouldSetSize
    }

    companion object {
    }
}
