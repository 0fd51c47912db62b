/*
 * Binds one EditItem into a card made of a header, an actions bar and a VideoParserView, and
 * restyles the card as a plain row or a raised card. setEditItem is the entry point: it reads
 * selection, ownership, permissions and a fragment from the optional VideoSelectionHost, binds the
 * header and actions bar, and sets up the player's click, view, full-screen and resume callbacks.
 * Actions-bar callbacks reach an ItemCardActions instance, which forwards them to the
 * TimelineItemListener stored by setEditItem. Any action must therefore come after a successful
 * setEditItem call, because that listener is lateinit.
 */
package com.cytevo.android.sauce.feed.views

import analytics2.Analytics
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.cytevo.android.sauce.App
import com.cytevo.android.sauce.R
import com.cytevo.android.sauce.campaign.permissions.Permission
import com.cytevo.android.sauce.feed.actions.FeedCardActionsBarView
import com.cytevo.android.sauce.player.PlayerActivity
import com.cytevo.android.sauce.player.VideoParserView
import com.cytevo.android.sauce.selecteditems.SelectedVideo
import com.cytevo.android.sauce.timeline.EditItem
import app.feed2.CardActions
import app.feed2.FeedCardConfig
import app.feed2.TimelineItemListener
import logging.Logger2
import app.campaign.permissions.PermissionDefaults
import app.ralbelor.ProcessingState
import app.selectedvideos.SelectedVideosHelper
import selection.ItemTitleFormatter
import selection.VideoSelectionHost
import kotlin.math.roundToInt

class FeedCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val cardView: CardView
    private val header: FeedCardHeaderView
    private val actionsBar: FeedCardActionsBarView

    /**
     * Assigned only by setEditItem after the userId check; an ItemCardActions callback firing
     * before that throws UninitializedPropertyAccessException.
     */
    private lateinit var actionsProvider: TimelineItemListener
    private var videoParser: VideoParserView

    /**
     * Checked by openPlayer; when false, clicks on the player or the card neither track analytics
     * nor start the player.
     */
    var allowVideoClick: Boolean = true

    var fullScreenListener: FullScreenListener? = null

    /**
     * The initial value does not run this setter, so applyCardStyle only affects the card after
     * the first assignment; until then the layout's own styling applies.
     */
    var card: Boolean = true
        set(value) {
            field = value
            applyCardStyle()
            requestLayout()
        }

    val currentVideoPosition: Long
        get() = videoParser.currentVideoPosition

    fun interface FullScreenListener {
        fun onFullScreen(videoParser: VideoParserView)
    }

    init {
        // Inflates with attachToRoot true, so the children below are found under this view; this
        // must run before the findViewById calls.
        LayoutInflater.from(context).inflate(R.layout.feed_card, this, true)
        videoParser = findViewById(R.id.video_parser)
        header = findViewById(R.id.feed_card_header)
        actionsBar = findViewById(R.id.feed_card_actions_bar)
        cardView = findViewById(R.id.feed_item_card)
    }

    /**
     * Registers only for a non-null host whose requestCode is -1. The listener removes itself
     * after its first layout pass, so each registration reports the measured player height to
     * setMode once; repeated binds before layout add one listener each.
     */
    private fun awaitThumbnailHeight(host: VideoSelectionHost?) {
        // Record the thumbnail height once the layout has been measured
        if (host != null && host.requestCode == -1) {
            videoParser.viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val heightOfYouTubeThumbnail: Int = videoParser.height
                    Logger2.i("FeedCardView", "onGlobalLayout: heightOfYouTubeThumbnail: $heightOfYouTubeThumbnail")
                    host.setMode(heightOfYouTubeThumbnail)
                    videoParser.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
        }
    }

    /**
     * Selection mode wins over ownership: selectionMode=true with owner=true yields
     * selectionMode(). A non-null config is layered on the base with withOverrides; null returns
     * the base unchanged.
     */
    private fun resolveCardState(
        selectionMode: Boolean,
        owner: Boolean,
        config: FeedCardConfig?
    ): FeedCardConfig {
        val base = when {
            selectionMode -> FeedCardConfig.selectionMode()
            owner -> FeedCardConfig.owner()
            else -> FeedCardConfig.defaultConfig()
        }
        return config?.let { base.withOverrides(it) } ?: base
    }

    private fun createCardActions(
        item: EditItem,
        host: VideoSelectionHost?,
        campaignId: String
    ): CardActions = ItemCardActions(host, campaignId, item, this)

    /**
     * Without a host or fragment nothing starts, although the analytics event has already been
     * tracked.
     */
    private fun openPlayer(
        item: EditItem,
        host: VideoSelectionHost?,
        permissions: List<Permission>
    ) {
        Logger2.i("FeedCardView", "onCardClicked")
        if (allowVideoClick) {
            Analytics.getInstance(context).trackEvent(
                resources.getString(R.string.ga_category_player),
                resources.getString(R.string.ga_action_suggested_videos)
            )
            val selectionMode = host?.isSelectionMode ?: false
            // Permissions are copied into an ArrayList because putParcelableArrayListExtra
            // requires that type; the "campaignId" extra is filled from the host title.
            val intent = Intent(context, PlayerActivity::class.java).apply {
                putExtra("editItem", item)
                putExtra("campaignId", host?.title)
                putExtra("selection_mode", selectionMode)
                putParcelableArrayListExtra("campaignPermissions", ArrayList(permissions))
                flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
            }
            // The request code tells the result handler which mode launched the player: 1267 in
            // selection mode, 1269 otherwise.
            if (selectionMode) {
                host?.fragment?.startActivityForResult(intent, 1267)
            } else {
                host?.fragment?.startActivityForResult(intent, 1269)
            }
        }
    }

    private fun notifyFullScreen() {
        fullScreenListener?.onFullScreen(videoParser)
    }

    /**
     * False when the host or its fragment is null, so the player treats a missing fragment as not
     * resumed.
     */
    private fun isFragmentResumed(host: VideoSelectionHost?): Boolean =
        host?.fragment?.isResumed == true

    fun startPlayback() {
        videoParser.setActive()
    }

    /**
     * An empty or null userId returns before anything is bound, leaving any listeners and state
     * from an earlier bind in place.
     */
    fun setEditItem(editItem: EditItem, host: VideoSelectionHost?, actionsProvider: TimelineItemListener) {
        Logger2.i("FeedCardView", "setEditItem")
        val usersId = editItem.userId
        if (usersId.isNullOrEmpty()) {
            Logger2.i("FeedCardView", "editItem.usersId is empty")
            return
        }

        // With no host, the revoked defaults apply, so the actions bar and header get the most
        // limited permissions.
        val permissions = host?.permissions ?: PermissionDefaults.revokedPermissions
        this.actionsProvider = actionsProvider

        header.setUpHeader(usersId)

        val selectionMode = host?.isSelectionMode ?: false
        val owner = host?.isOwner ?: false
        // Owners see the item's own campaign id; others see the host title, which is null when
        // there is no host.
        val campaignId = if (owner) editItem.campaignId else host?.title
        
        // Update video selection state immediately before binding actions bar
        isSelected = host?.isSelected(SelectedVideo(editItem)) ?: false
        
        actionsBar.bind(
            usersId,
            permissions,
            isSelected,
            resolveCardState(selectionMode, owner, host?.presenter),
            createCardActions(editItem, host, campaignId ?: "")
        )
        // A null iLikeTrick counts as not liked.
        actionsBar.setLiked(editItem.iLikeTrick == true, false)

        // The header title is only refreshed when a campaign id was resolved; otherwise the
        // previous title stays.
        campaignId?.let {
            header.updateTitle(
                ItemTitleFormatter.getDisplayTitle(context, editItem),
                it,
                permissions
            )
        }

        videoParser.configurePlayer(host?.isEnabled ?: false)
        videoParser.setPlayable(App.picasso, editItem.getTrickPlayable(context))
        // Both the player and, below, the whole card open the player with the same item, host and
        // permissions.
        videoParser.setOnClickListener { openPlayer(editItem, host, permissions) }
        videoParser.setOnViewListener {
            Logger2.i("FeedCardView", "onView")
            // Only the in-memory count on this item is incremented.
            editItem.noOfViews = editItem.noOfViews + 1
        }
        videoParser.setFullScreenListener { notifyFullScreen() }
        // The lambda is evaluated on each call, so it reflects the fragment's current resumed
        // state rather than its state at bind time.
        videoParser.setVideoParserHelper {
            isFragmentResumed(host)
        }
        videoParser.contentDescription =
            context.getString(R.string.video_by_name, editItem.fullName)

        cardView.setOnClickListener { openPlayer(editItem, host, permissions) }
        awaitThumbnailHeight(host)
    }

    private fun applyCardStyle() {
        val verticalMargin: Int
        val horizontalMargin: Int
        val elevation: Float
        val cornerRadius: Float

        // Card mode uses half the common padding vertically and the full padding horizontally;
        // flat mode zeroes margins, elevation and corner radius.
        if (card) {
            verticalMargin = resources.getDimension(R.dimen.campaign_common_padding_half).roundToInt()
            horizontalMargin = resources.getDimension(R.dimen.campaign_common_padding).roundToInt()
            elevation = resources.getDimension(R.dimen.card_elevation)
            cornerRadius = resources.getDimension(R.dimen.card_corner_radius)
        } else {
            verticalMargin = 0
            horizontalMargin = 0
            elevation = 0f
            cornerRadius = 0f
        }

        // The cast requires the CardView's parent to supply MarginLayoutParams. Reassigning the
        // params makes the view pick up the new margins.
        val cardParams = cardView.layoutParams as ViewGroup.MarginLayoutParams
        cardParams.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin)
        cardView.layoutParams = cardParams
        cardView.cardElevation = elevation
        cardView.radius = cornerRadius
    }

    fun setCardBackgroundColor(color: Int) {
        // Takes a color resource id, not a color value, and resolves it with no theme.
        cardView.setCardBackgroundColor(resources.getColor(color, null))
    }

    fun setTitleMaxLines(lines: Int) {
        header.setTitleMaxLines(lines)
    }

    fun setHeaderVisible(isVisible: Boolean) {
        header.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Stops the video outright, whereas stopPlayback only marks the player inactive, mirroring
     * startPlayback.
     */
    fun releaseVideo() {
        videoParser.stopVideo()
    }

    fun stopPlayback() {
        videoParser.setInactive()
    }

    /**
     * Each override reads feedCard.actionsProvider at call time, so it uses whatever listener the
     * latest setEditItem stored, while the item, host and campaign id are fixed at bind time.
     */
    private class ItemCardActions(
        private val host: VideoSelectionHost?,
        private val campaignId: String,
        private val editItem: EditItem,
        private val feedCard: FeedCardView
    ) : CardActions {

        private val processingState: ProcessingState = ProcessingState.PROCESSED

        override fun comment() {
            Logger2.i("FeedCardView", "goToComments")
            feedCard.actionsProvider.onItemPreview(editItem)
        }

        override fun getFragment(): Fragment? = host?.fragment

        override fun getCampaignName(): String = campaignId

        override fun setSelected(isSelected: Boolean) {
            host?.setVideoSelected(SelectedVideo(editItem), isSelected)
        }

        override fun goToCampaign() {
            Logger2.i("FeedCardView", "goToCampaign")
            feedCard.actionsProvider.onCampaignSelected(campaignId)
        }

        override fun delete() {
            Logger2.i("FeedCardView", "onDeleteClick")
            feedCard.actionsProvider.onItemUnpinned(editItem)
        }

        override fun addToCampaign() {
            Logger2.i("FeedCardView", "addToCampaign")
            // A null or empty campaign id on the item counts as having no campaign.
            val hasCampaign = !editItem.campaignId.isNullOrEmpty()
            feedCard.actionsProvider.onCampaignToggled(editItem.editId, hasCampaign)
        }

        override fun pin() {
            Logger2.i("FeedCardView", "onPinClick")
            feedCard.actionsProvider.onItemAddedToCampaign(editItem, campaignId)
        }

        /**
         * Builds a new helper on every call and returns the formatted item label.
         */
        override fun getUsersId(): String =
            SelectedVideosHelper(feedCard.context, null).formatItemLabel(editItem)

        override fun reEdit() {
            Logger2.i("FeedCardView", "goToReEdit")
            feedCard.actionsProvider.onItemCaptionChanged(editItem, campaignId)
        }

        override fun like() {
            Logger2.i("FeedCardView", "onLike")
            Analytics.getInstance(feedCard.context).trackEvent(
                feedCard.resources.getString(R.string.ga_category_player),
                feedCard.resources.getString(R.string.ga_action_like)
            )
            // The like is shown at once, before the listener answers; if the callback reports
            // failure the state goes back to not liked, passing false as the second argument.
            feedCard.actionsBar.setLiked(true, true)
            feedCard.actionsProvider.confirmItemDelete(editItem) { success ->
                if (!success) {
                    Logger2.i("FeedCardView", "onLike: failed, removing like")
                    feedCard.actionsBar.setLiked(false, false)
                }
            }
        }

        override fun isPinned(): Boolean = editItem.isPinned

        /**
         * The single item is wrapped in a one-element list for a listener that takes a batch.
         */
        override fun download() {
            Logger2.i("FeedCardView", "onDownloadClick")
            val video = SelectedVideo(editItem)
            feedCard.actionsProvider.onVideosAddedToCampaign(
                listOf(video), campaignId, false
            )
        }

        override fun flagContent() {
            Logger2.i("FeedCardView", "onFlagClick")
            feedCard.actionsProvider.onItemPinned(editItem)
        }

        override fun unlike() {
            Logger2.i("FeedCardView", "onUnlike")
            // Mirrors like: the like is cleared first and restored only if the callback reports
            // failure.
            feedCard.actionsBar.setLiked(false, true)
            feedCard.actionsProvider.confirmItemPin(editItem) { success ->
                if (!success) {
                    Logger2.i("FeedCardView", "onUnlike: failed, restoring like")
                    feedCard.actionsBar.setLiked(true, false)
                }
            }
        }

        override fun viewLikes() {
            Logger2.i("FeedCardView", "goToLikes")
            feedCard.actionsProvider.onItemDelete(editItem)
        }

        override fun getLikeCount(): Int = editItem.noOfLikes

        override fun remove() {
            Logger2.i("FeedCardView", "removeFromCampaign")
            feedCard.actionsProvider.onItemTitleChanged(editItem, campaignId)
        }

        override fun unpin() {
            Logger2.i("FeedCardView", "onUnpinClick")
            feedCard.actionsProvider.onItemEdited(editItem, campaignId)
        }

        override fun edit() {
            Logger2.i("FeedCardView", "goToEditTitle")
            feedCard.actionsProvider.onItemLinkChanged(editItem, campaignId)
        }
    }

    companion object Factory {
        /**
         * Inflates without attaching so the caller, such as a list adapter, adds the view itself;
         * the cast throws ClassCastException unless feed_card_view's root is a FeedCardView.
         */
        fun inflate(parent: ViewGroup): FeedCardView {
            val inflater = LayoutInflater.from(parent.context)
            return inflater.inflate(
                R.layout.feed_card_view,
                parent,
                false
            ) as FeedCardView
        }
    }
}
