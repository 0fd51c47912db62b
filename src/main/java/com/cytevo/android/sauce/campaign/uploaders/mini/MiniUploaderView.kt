/*
 * Shows one uploader as a small profile image, loaded at low quality through the shared Picasso
 * instance, with the uploader's full name as its content description.
 */
package com.cytevo.android.sauce.campaign.uploaders.mini

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import app.core.ImageUrls

import com.cytevo.android.sauce.App
import com.cytevo.android.sauce.R
import com.cytevo.android.sauce.campaign.uploaders.Uploader

import transform.ImageTransformation

class MiniUploaderView
@JvmOverloads constructor(
		context: Context?,
		attrs: AttributeSet? = null,
		defStyleAttr: Int = 0
) : FrameLayout(context!!, attrs, defStyleAttr) {

	private val profileImage: ImageView

	init {
		LayoutInflater.from(context)
				.inflate(R.layout.campaign_uploader_mini_view, this, true)

		this.profileImage = findViewById<ImageView>(R.id.profile_image)

	}

	fun setUploader(uploader : Uploader) {
		// Cancelling first stops a reused view from later showing an earlier request's image. The
		// URL needs userInfo and usersId, and if either is null an exception is thrown before
		// loading starts.
		App.picasso.cancelRequest(profileImage)
		App.picasso
				.load(ImageUrls.buildUserImageUrl(uploader.userInfo!!.usersId!!, ImageUrls.ImageQuality.LOW))
				.transform(ImageTransformation())
				.placeholder(R.drawable.profilepic)
				.error(R.drawable.profilepic)
				.into(profileImage)

		profileImage.contentDescription = uploader.userInfo!!.fullName
	}

	companion object {
		/**
		 * The layout's root must be a MiniUploaderView for this cast to succeed.
		 */
		fun inflate(parent: ViewGroup): MiniUploaderView {
			return LayoutInflater.from(parent.context)
					.inflate(R.layout.campaign_uploader_mini, parent, false) as MiniUploaderView
		}
	}


}
