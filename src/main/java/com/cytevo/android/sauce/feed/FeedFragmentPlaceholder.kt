/*
 * Shows a feed's empty state, an optional image above a message, and replaces it with a progress
 * bar while busy is true.
 */
package com.cytevo.android.sauce.feed

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.cytevo.android.sauce.R

class FeedFragmentPlaceholder
@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

	private val messageText: TextView
	private val imageView: ImageView
	private val placeholderView: View
	private val progressBar: View

	var busy = false
		set(value) {
			field = value
			// INVISIBLE keeps the placeholder's space in the layout, so toggling busy does not
			// resize the view, while the hidden progress bar takes no space.
			placeholderView.visibility = if (value) View.INVISIBLE else View.VISIBLE
			progressBar.visibility = if (value) View.VISIBLE else View.GONE
		}

	init {

		LayoutInflater.from(context).inflate(R.layout.feed_empty_placeholder, this, true)

		this.messageText = findViewById(R.id.text_view)
		this.imageView = findViewById(R.id.image_view)
		this.placeholderView = findViewById(R.id.feed_empty_placeholder)
		this.progressBar = findViewById(R.id.feed_empty_progress_bar)
		// This must follow the view lookups, because the setter reads placeholderView and
		// progressBar.
		busy =false
	}

	fun setContent(feedCardResourceId: Int, message : String?) {
		// A resource id of 0 means no image, and the image view is then removed from the layout
		// instead of left empty.
		if (feedCardResourceId != 0) {
			imageView.setImageResource(feedCardResourceId)
			imageView.visibility = View.VISIBLE
		} else {
			imageView.visibility = View.GONE
		}
		messageText.setText(message)
	}

	companion object {
		fun inflate(parent: ViewGroup): FeedFragmentPlaceholder {
			return LayoutInflater.from(parent.context).inflate(R.layout.feed_empty_placeholder_view, parent, false) as FeedFragmentPlaceholder
		}
	}
}
