/*
 * Shows a feed card for an item that is still being processed. Construction inflates the layout,
 * looks up the header, actions bar and footer, and hides the footer. setEditItem then fills the
 * header and binds the actions bar to a PendingCardActions, whose action methods only write a log
 * line, so taps on a processing card have no other effect. The card shows no item data until
 * setEditItem runs, and that call stops early when the item has no user id.
 */
package com.cytevo.android.sauce.feed.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import app.feed2.CardActions
import app.feed2.FeedCardConfig
import app.feed2.TimelineItemListener
import app.ralbelor.ProcessingState
import com.cytevo.android.sauce.R
import com.cytevo.android.sauce.campaign.permissions.Permission
import com.cytevo.android.sauce.feed.actions.FeedCardActionsBarView
import com.cytevo.android.sauce.timeline.EditItem
import logging.Logger2
import selection.ItemTitleFormatter
import selection.VideoSelectionHost

class ProcessingCardView : FrameLayout {

    /**
     * Kotlin runs init blocks and property initializers in declaration order, so this inflation
     * happens before the lookups in the next init block, and findViewById can find the children.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.processing_card, this, true)
    }

    private val header: FeedCardHeaderView
    private val actionsBar: FeedCardActionsBarView
    private val commonFooter: ViewGroup

    /**
     * Set by setEditItem only after the user id check passes, so a rejected item leaves the
     * previous listener in place.
     */
    private var actionsProvider: TimelineItemListener? = null

    init {
        header = this.findViewById(R.id.feed_card_header)
        actionsBar = this.findViewById(R.id.feed_card_actions_bar)
        commonFooter = this.findViewById(R.id.feed_card_common_footer)
        // INVISIBLE hides the footer but, unlike GONE, it still takes up its space in the layout.
        commonFooter.visibility = View.INVISIBLE
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(context, attrs, defStyle)

    /**
     * CardActions for an item still in processing. It reports fixed values, and every action
     * method only logs under ProcessingCardView.TAG.
     */
    class PendingCardActions(
        private val usersId: String,
        private val host: VideoSelectionHost?) : CardActions {

        private val state = ProcessingState.PROCESSING
        // position and selected are private and never reassigned, so getLikeCount always returns 0
        // and isPinned always returns false. label stays null, so getCampaignName returns null.
        private var position: Int = 0
        private var selected = false
        private var label: String? = null

        override fun getUsersId(): String = usersId

        override fun getLikeCount(): Int = position

        override fun getCampaignName(): String? = label

        override fun isPinned(): Boolean = selected

        // Returns null when the card was built without a host.
        override fun getFragment(): Fragment? {
            return host?.fragment
        }

        override fun goToCampaign() {
            Logger2.info(ProcessingCardView.TAG, "goToCampaign: should be impossible for an in-processing card")
        }

        override fun remove() {
            Logger2.info(ProcessingCardView.TAG, "removeFromCampaign: should be impossible for an in-processing card")
        }

        override fun addToCampaign() {
            Logger2.info(ProcessingCardView.TAG, "addToCampaign: should be impossible for an in-processing card")
        }

        override fun edit() {
            Logger2.info(ProcessingCardView.TAG, "goToEditTitle: should be impossible for an in-processing card")
        }

        override fun reEdit() {
            Logger2.info(ProcessingCardView.TAG, "goToReEdit: should be impossible for an in-processing card")
        }

        override fun pin() {
            Logger2.info(ProcessingCardView.TAG, "onPinClick: should be impossible for an in-processing card")
        }

        override fun unpin() {
            Logger2.info(ProcessingCardView.TAG, "onUnpinClick: should be impossible for an in-processing card")
        }

        override fun comment() {
            Logger2.info(ProcessingCardView.TAG, "goToComments: not supported for cards until processing is complete")
        }

        override fun viewLikes() {
            Logger2.info(ProcessingCardView.TAG, "goToComments: not supported for cards until processing is complete")
        }

        override fun like() {
            Logger2.info(ProcessingCardView.TAG, "onLike: not supported for cards until processing is complete")
        }

        override fun unlike() {
            Logger2.info(ProcessingCardView.TAG, "onUnlike: not supported for cards until processing is complete")
        }

        override fun flagContent() {
            Logger2.info(ProcessingCardView.TAG, "onFlagClick: should be impossible for an in-processing card")
        }

        override fun setSelected(isSelected: Boolean) {
            Logger2.info(ProcessingCardView.TAG, "setSelected: not supported for cards until processing is complete")
        }

        override fun delete() {
            Logger2.info(ProcessingCardView.TAG, "onDeleteClick: should be impossible for an in-processing card")
        }

        override fun download() {
            Logger2.info(ProcessingCardView.TAG, "onDownloadClick: should be impossible for an in-processing card")
        }
    }

    /**
     * Returns FeedCardConfig.defaultConfig() whatever flags are passed.
     */
    private fun createStatus(isSelectionMode: Boolean, isOwner: Boolean): FeedCardConfig {
        return FeedCardConfig.defaultConfig()
    }

    private fun createActions(editItem: EditItem, host: VideoSelectionHost?, usersId: String): CardActions {
        return PendingCardActions(usersId, host)
    }

    fun setEditItem(
        editItem: EditItem,
        host: VideoSelectionHost?,
        actionsProvider: TimelineItemListener) {
        Logger2.info(TAG, "setEditItem")

        // A null user id becomes "" and takes the same early return as an empty one, leaving the
        // header and actions bar as they were.
        val usersId: String = editItem.userId ?: ""
        if (usersId.isEmpty()) {
            Logger2.info(TAG, "editItem.usersId is empty")
            return
        }

        // Without a host, the item gets an empty permission list and both selection mode and owner
        // are false.
        val permissionsList: List<Permission> = host?.permissions ?: emptyList()

        this.actionsProvider = actionsProvider

        header.setUpHeader(usersId)

        val isSelectionMode: Boolean = host?.isSelectionMode ?: false
        val isOwner: Boolean = host?.isOwner ?: false
        var campaignId: String? = null
        // The campaign id depends on the host. An owner gets editItem.campaignId, a non-owner gets
        // host.title, and with no host it stays null, which later skips the header title.
        if (host != null) {
            campaignId = if (isOwner) editItem.campaignId else host.title
        }
        // A null campaignId reaches createActions as "". createActions ignores editItem and builds
        // a PendingCardActions from the other two arguments.
        val actions: CardActions =
            createActions(editItem, host, campaignId ?: "")

        actionsBar.bind(
            usersId,
            permissionsList,
            false,
            createStatus(isSelectionMode, isOwner),
            actions
        )

        // layout the header
        campaignId?.let {
            // Only runs when campaignId is non-null. For example, an owner host with a null
            // editItem.campaignId leaves the header title unset.
            val title: String = ItemTitleFormatter.getDisplayTitle(context, editItem)
            header.updateTitle(title, it, permissionsList)
        }
    }

    companion object {

        private val TAG: String = "ProcessingCardView"

        /**
         * Inflates processing_card_view without attaching it to parent. The `as` cast throws
         * ClassCastException if that layout's root is not a ProcessingCardView.
         */
        fun inflate(parent: ViewGroup): ProcessingCardView {
            return LayoutInflater.from(parent.context).inflate(R.layout.processing_card_view, parent, false) as ProcessingCardView
        }
    }
}
