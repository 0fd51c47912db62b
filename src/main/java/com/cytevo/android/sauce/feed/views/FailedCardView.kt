/*
 * Renders a feed card for an item whose processing failed, with a header and an actions bar bound
 * from an EditItem and an optional VideoSelectionHost. setEditItem picks a card style and a title
 * from the host, stores the TimelineItemListener, and then hands the bar a CardActions object
 * built here. Most of those actions only log, because a failed card offers nothing to like, pin or
 * edit. Delete, flag and remove call the stored listener.
 */
package com.cytevo.android.sauce.feed.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.fragment.app.Fragment

import com.cytevo.android.sauce.R
import com.cytevo.android.sauce.campaign.permissions.Permission
import com.cytevo.android.sauce.feed.actions.FeedCardActionsBarView
import com.cytevo.android.sauce.timeline.EditItem

import app.feed2.CardActions
import app.feed2.FeedCardConfig
import app.feed2.TimelineItemListener

import logging.Logger2

import app.ralbelor.ProcessingState

import selection.ItemTitleFormatter
import selection.VideoSelectionHost

class FailedCardView @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

	private val cardHeader: FeedCardHeaderView
	private val actionsBar: FeedCardActionsBarView
	/**
	 * It is assigned in setEditItem before the actions bar is bound, so the handlers created there
	 * find it set.
	 */
	private lateinit var actionsProvider: TimelineItemListener

	init {
		LayoutInflater.from(context).inflate(R.layout.failed_card, this, true)
		cardHeader = findViewById(R.id.feed_card_header)
		actionsBar = findViewById(R.id.feed_card_actions_bar)
		// The header starts invisible but still takes its space in the layout.
		cardHeader.visibility = View.INVISIBLE

	}

	private fun selectStyle(isSelectionMode: Boolean, ownedByUser: Boolean): FeedCardConfig {
		// Selection mode takes priority over ownership. With both flags true the selection style
		// is used, and with neither the default style is used.
		return when {

			isSelectionMode -> FeedCardConfig.selectionMode()
			ownedByUser -> FeedCardConfig.owner()

			else -> FeedCardConfig.defaultConfig()
		}
	}

	private fun createActions(editItem: EditItem, host : VideoSelectionHost?, itemTitle: String) : CardActions {
		return object : CardActions {

			/**
			 * These are fixed values for a failed card: no likes, no user id and never pinned,
			 * with the title passed from setEditItem used as the campaign name.
			 */
			override fun getLikeCount(): Int = 0
			override fun getUsersId(): String? = null
			private val type: ProcessingState = ProcessingState.FAILED
			override fun getCampaignName(): String = itemTitle
			override fun isPinned(): Boolean = false
			override fun setSelected(isSelected: Boolean) {
					Logger2.i(TAG, "setSelected: should be impossible for a failed card")
				}
			override fun getFragment(): Fragment? {
				return host?.fragment
			}
			override fun like() {
				Logger2.i(TAG, "onLike: should be impossible for a failed card")
			}

			override fun unlike() {
				Logger2.i(TAG, "onUnlike: should be impossible for an a failed card")
			}
			override fun viewLikes() {
				Logger2.i(TAG, "goToLikes: should be impossible for a failed card")
			}
			override fun reEdit() {
				Logger2.i(TAG, "goToReEdit: should be impossible for a failed card")
			}
		override fun comment() {
			Logger2.i(TAG, "goToComments: should be impossible for a failed card")
		}
			override fun addToCampaign() {
				Logger2.i(TAG, "addToCampaign: should be impossible for a failed card")
			}
			override fun pin() {
				Logger2.i(TAG, "onPinClick: should be impossible for a failed card")
			}
			override fun unpin() {
				Logger2.i(TAG, "onUnpinClick: should be impossible for a failed card")
			}

			override fun edit() {
				Logger2.i(TAG, "goToEditTitle: should be impossible for a failed card")
			}

			override fun goToCampaign() {
				Logger2.i(TAG, "goToCampaign: should be impossible for a failed card")
			}

			override fun download() {
				Logger2.i(TAG, "onDownloadClick: should be impossible for a failed card")
			}

			override fun delete() {
				Logger2.i(TAG, "onDeleteClick")
				actionsProvider.onItemUnpinned(editItem)
			}

			override fun flagContent() {
				Logger2.i(TAG, "onFlagClick")
				actionsProvider.onItemPinned(editItem)
			}

			override fun remove() {
				Logger2.i(TAG, "removeFromCampaign")
				actionsProvider.onItemTitleChanged(editItem, itemTitle)
			}
		}
	}

	fun setEditItem(editItem: EditItem, host : VideoSelectionHost?, actionsProvider: TimelineItemListener) {
		Logger2.i(TAG, "setEditItem")
		val usersId = editItem.userId
		// Without a user id nothing is bound and the listener is not stored.
		if (usersId.isNullOrEmpty()) {
			Logger2.i(TAG, "editItem.usersId is empty")
			return
		}

		val permissions: List<Permission> = host?.permissions ?: emptyList()
		this.actionsProvider = actionsProvider


		cardHeader.setUpHeader(usersId)

		// A null host counts as neither selection mode nor owner, so the default style applies and
		// the title is null.
		val isSelectionMode = host?.isSelectionMode ?: false
		val isOwner = host?.isOwner ?: false

		val title: String?

		if (isOwner) {
			title = editItem.campaignId
		} else {
			title = host?.title
		}

		// A null title reaches the actions as an empty string.
		actionsBar.bind(
				usersId,
				permissions,
				false,
				selectStyle(isSelectionMode, isOwner),
				createActions(editItem, host, title ?: "")
		)

		// With a null title the header's title is left unchanged. Otherwise the formatted item
		// title, the raw title and the permissions are passed to the header.
		title?.run {
			val titleText = ItemTitleFormatter.getDisplayTitle(context, editItem)
			cardHeader.updateTitle(
					titleText,
					title,
					permissions
			)
		}
	}

	companion object {
		private const val TAG = "FailedCardView"

		/**
		 * The layout's root must be a FailedCardView, or the cast throws ClassCastException.
		 */
		fun inflate(parent: ViewGroup): FailedCardView {
			return LayoutInflater.from(parent.context)
					.inflate(R.layout.failed_card_view, parent, false) as FailedCardView
		}
	}
}
