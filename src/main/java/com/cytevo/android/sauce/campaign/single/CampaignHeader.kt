/*
 * Builds a campaign header from a small, non-clickable CampaignView card, a summary section with
 * the description, and an uploaders group whose container hosts a MiniCampaignUploadersFragment.
 * Views are looked up once at construction, but the fragment is looked up again on every access,
 * so calls made before it is attached skip it silently. bindCampaign and showUploaders each pass
 * the campaign on to that fragment, and reloadUploaders asks it to refresh.
 */
package com.cytevo.android.sauce.campaign.single

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.FragmentManager

import com.cytevo.android.sauce.R
import com.cytevo.android.sauce.campaign.Campaign
import com.cytevo.android.sauce.campaign.CampaignView
import com.cytevo.android.sauce.campaign.uploaders.mini.MiniCampaignUploadersFragment

import logging.Logger2

class CampaignHeader
@JvmOverloads constructor(
		context: Context?,
		attrs: AttributeSet? = null,
		defStyleAttr: Int = 0
) : FrameLayout(context!!, attrs, defStyleAttr) {



	private var campaignView: CampaignView? = null

	private var campaignSummary: LinearLayout? = null

	private var descriptionText: TextView? = null

	private var uploadersGroup: View? = null

	init {
		// Inflating into this frame must come before bindViews, because every findViewById there
		// searches the inflated children.
		LayoutInflater.from(context).inflate(R.layout.campaign_header_view, this, true)
		bindViews()
	}

	private fun bindViews() {
		this.campaignView = findViewById<CampaignView>(R.id.campaign_view).apply {
			isClickable = false
			setSmall(true)
			setCardBackgroundColor(R.color.main_background)
			setTitleMaxLines(-1)
		}
		this.campaignSummary = findViewById(R.id.campaign_summary)
		this.descriptionText = findViewById(R.id.description_text)
		this.uploadersGroup = findViewById(R.id.uploaders_group)
	}

	// Null when the container holds no usable uploaders fragment
	private val miniCampaignUploadersFragment: MiniCampaignUploadersFragment?
		get() {
			val container: FragmentContainerView = findViewById(R.id.uploaders_container)
			// No reference is cached; runCatching turns the exception thrown for an empty
			// container, or a child with no fragment, into null.
			return runCatching {
				FragmentManager.findFragment<MiniCampaignUploadersFragment>(container.getChildAt(0))
			}.getOrNull()
		}

	fun reloadUploaders() {
		miniCampaignUploadersFragment?.onRefresh()
	}

	fun bindCampaign(campaign : Campaign, useDescription: Boolean) {

		// When the summary is hidden, the old description text stays set but is not shown.
		if (useDescription) {
			campaignSummary?.visibility = View.VISIBLE
			descriptionText!!.text = campaign.description
		} else {
			campaignSummary?.visibility = View.GONE
		}

		campaignView!!.bind(campaign, null)

		miniCampaignUploadersFragment?.setCampaign(campaign)
	}

	fun showUploaders(campaign: Campaign?) {
		Logger2.i(TAG, "showUploaders")

		// A null campaign leaves the uploaders group's visibility as it was.
		if (campaign == null) {
			Logger2.i(TAG, "showUploaders: No campaign")
			return
		}
		this.uploadersGroup?.visibility = View.VISIBLE
		miniCampaignUploadersFragment?.setCampaign(campaign)

	}

	fun getTopImageMeasuredHeight() : Int = campaignView?.getTopImageMeasuredHeight() ?: 0

	companion object {
		private const val TAG = "CampaignHeader"

		/**
		 * The layout's root must be a CampaignHeader, or the cast throws ClassCastException.
		 */
		fun inflate(parent: ViewGroup): CampaignHeader {
			return LayoutInflater.from(parent.context)
					.inflate(R.layout.campaign_header, parent, false) as CampaignHeader
		}

	}


}
