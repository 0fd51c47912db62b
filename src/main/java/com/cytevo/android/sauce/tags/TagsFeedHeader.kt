/*
 * A header for a tags feed that inflates its own layout and exposes setters that look up the
 * description text and progress bar by id on each call. The create factory instead inflates a
 * separate layout under the parent without attaching it and casts the root. That layout's root
 * must therefore be a TagsFeedHeader, or the cast throws.
 */
package com.cytevo.android.sauce.tags

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.cytevo.android.sauce.R

class TagsFeedHeader @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.tags_feed_header, this, true)
    }

    fun setDescription(description: String?) {
        findViewById<TextView>(R.id.tag_description).text = description
    }

    fun hideDescription() {
        findViewById<TextView>(R.id.tag_description).visibility = View.GONE
    }

    /**
     * Busy shows the progress bar; otherwise it is GONE, so it takes no space in the header.
     */
    fun setIsBusy(busy: Boolean) {
        findViewById<ProgressBar>(R.id.tags_feed_header_progress).apply {
            visibility = if (busy) View.VISIBLE else View.GONE
        }
    }

    companion object {
        fun create(parent: ViewGroup): TagsFeedHeader {
            val header = LayoutInflater.from(parent.context).inflate(R.layout.tags_feed_header_view, parent, false)
            return header as TagsFeedHeader
        }
    }

}
