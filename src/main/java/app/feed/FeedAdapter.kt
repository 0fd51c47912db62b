/*
 * Shows a list of edit items as feed cards in a RecyclerView, choosing a processed, processing or
 * failed card from each item's processing status, or a placeholder row when there are no items.
 * updateCards builds the list as header view types from getHeaders, then the items or the
 * placeholder marker, and hands it to ListAdapter for diffing. getItemViewType, onCreateViewHolder
 * and onBindViewHolder turn each entry into a holder, giving every card the selectionHost wrapper
 * and the actions provider. autoPlayVisibleVideo runs after the list is attached, auto-play is
 * enabled and a positive thumbnail height is known; it activates the first player that fits fully
 * inside the list.
 */
package app.feed

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.campaign.permissions.PermissionDefaults
import app.feed2.FeedCardConfig
import app.feed2.TimelineItemListener
import logging.Logger2
import app.ralbelor.ProcessingState
import com.cytevo.android.sauce.R
import com.cytevo.android.sauce.campaign.permissions.Permission
import com.cytevo.android.sauce.feed.views.FailedCardView
import com.cytevo.android.sauce.feed.views.FeedCardView
import com.cytevo.android.sauce.feed.views.ProcessingCardView
import com.cytevo.android.sauce.player.VideoParserView
import com.cytevo.android.sauce.selecteditems.SelectedVideo
import com.cytevo.android.sauce.timeline.EditItem
import selection.VideoSelectionHost

/**
 * Subclasses return header view types from getHeaders and must handle header positions in
 * getItemViewType and onBindViewHolder, because the base versions throw for them. The tag argument
 * is only used as a suffix of the log tag.
 */
abstract class FeedAdapter(private val topFragment: Fragment, private val generalListener: GeneralListener, tag: String) :
    ListAdapter<Any, RecyclerView.ViewHolder>(DiffCallback()) {

    /**
     * The placeholder constant is both a view type and the Int entry placed in the list, so
     * getItemViewType can return it unchanged.
     */
    companion object {
        private const val VIEW_TYPE_EMPTY_PLACEHOLDER = 1000
        private const val VIEW_TYPE_PROCESSED = 1001
        private const val VIEW_TYPE_FAILED = 1002
        private const val VIEW_TYPE_PROCESSING = 1003
    }

    /**
     * Set in onAttachedToRecyclerView and cleared in onDetachedFromRecyclerView, so checkAutoPlay
     * does nothing while the adapter is detached.
     */
    private var context: Context? = null
    private var recyclerView: RecyclerView? = null

    /**
     * The player made active by the last autoplay scan; it is set inactive before another player
     * is activated.
     */
    private var videoPlayer: VideoParserView? = null
    private var enableAutoPlay = false
    private var placeholderView: View? = null
    /**
     * Must be set before any card is bound, or onBindViewHolder throws when it reads this lateinit
     * field.
     */
    private lateinit var actionsProvider: TimelineItemListener

    /**
     * May stay null; each selectionHost method then falls back to false, null or the revoked
     * permission defaults.
     */
    private var host: SelectionHost? = null

    private val tag: String = "FeedAdapter-$tag"
    /**
     * -1 means not yet reported; autoplay is skipped until a positive height arrives through
     * selectionHost.setMode.
     */
    private var thumbnailHeight: Int = -1

    /**
     * Adapter position of the playing card, or -1 when none is playing.
     */
    private var playingPosition: Int = -1
    private val headerViewTypes: List<Int> = emptyList()

    /**
     * Cards receive this wrapper rather than the host, so they work before setHost is called and
     * see a later host without being rebound.
     */
    private val selectionHost: VideoSelectionHost = object : VideoSelectionHost {
        private var enabled = false

        override fun isSelected(item: SelectedVideo): Boolean {
            return host?.isSelected(item) ?: false
        }

        override fun getPermissions(): List<Permission> {
            // A null host or a null permission list from the host both give the revoked defaults.
            return host?.getSelectedPermissions() ?: PermissionDefaults.revokedPermissions
        }

        override fun setVideoSelected(item: SelectedVideo, isSelected: Boolean) {
            Logger2.i(tag, "setSelected")
            host?.setSelected(item, isSelected)
        }

        override fun getTitle(): String? {
            return host?.getFeedName()
        }

        override fun getPresenter(): FeedCardConfig? {
            return null
        }

        override fun isOwner(): Boolean {
            return host?.isVisibleToUser() ?: false
        }

        override fun isSelectionMode(): Boolean {
            return host?.isScrolling() ?: false
        }

        // Returns the thumbnail height, the same value that setMode writes.
        override fun getRequestCode() : Int {
            return thumbnailHeight
        }

        override fun getFragment() : Fragment {
            return topFragment
        }

        override fun isEnabled() : Boolean {
            return enabled
        }

        // Stores the value as the thumbnail height, which may start an autoplay scan.
        override fun setMode(requestCode : Int) {
            setThumbnailHeight(requestCode)
        }
    }

    fun getPlaceholderView(): View? {
        return placeholderView
    }

    fun getHeaderCount(): Int {
        return getHeaders().size
    }

    fun getVideoPlayer(): VideoParserView? {
        return videoPlayer
    }

    /**
     * Headers fill the first positions: with two headers, positions 0 and 1 are headers and cards
     * start at 2.
     */
    fun isHeaderPosition(position: Int): Boolean {
        return position < getHeaderCount()
    }

    fun checkAutoPlay() {
        recyclerView?.let(this::autoPlayVisibleVideo)
    }

    /**
     * Scans the visible rows once scrolling stops and activates at most one player, then either
     * records it as playing or clears the state and notifies the listener.
     */
    fun autoPlayVisibleVideo(rv: RecyclerView) {
        Logger2.i(tag, "onScrollingStopped")
        if (!enableAutoPlay) {
            Logger2.i(tag, "onScrollingStopped: !enableAutoPlay")
            return
        }
        // Without both heights the fit test below cannot be made, so nothing is played or reset.
        if (thumbnailHeight <= 0 || rv.height <= 0) {
            Logger2.i(tag, "onScrollingStopped: No heights: heightOfYouTubeThumbnail=$thumbnailHeight; " +
                    "recyclerView.height=${rv.height}")
            return
        }

        // Get coordinates of the entire feed card recycler
        val locationOfViewInWindow = IntArray(2)
        // The list's vertical span on screen; a list at y=100 with height 1000 spans 100 to 1100.
        rv.getLocationOnScreen(locationOfViewInWindow)
        val top = locationOfViewInWindow[1]
        val bottom = top + rv.height
        Logger2.i(tag, "onScrollingStopped: listTop: $top, listBottom: $bottom")

        // Find the view that's visibly in the feed card recycler
        val lm = rv.layoutManager
        // Visible positions can only be read from a LinearLayoutManager; any other layout manager
        // ends the scan unchanged.
        val llm = lm as? LinearLayoutManager ?: let {
            Logger2.i(tag, "onScrollingStopped: unhandled layout manager")
            return
        }
        val firstVisiblePosition = llm.findFirstVisibleItemPosition()
        val lastVisiblePosition = llm.findLastVisibleItemPosition()
        var videoIsPlaying = false
        // Child index i is treated as adapter position firstVisiblePosition + i.
        for (i in 0..(lastVisiblePosition - firstVisiblePosition)) {
            // Get view currently at that position
            val view: View? = rv.getChildAt(i)
            if (view == null) {
                Logger2.i(tag, "onScrollingStopped: view null")
                continue
            }

            val youTubePlayerView: VideoParserView? = view.findViewById(R.id.video_parser)
            if (youTubePlayerView == null) {
                Logger2.i(tag, "onScrollingStopped: youtubePlayer null")
                continue
            }

            // Get coordinates of the player on screen
            val viewLocationOnScreen = IntArray(2)
            youTubePlayerView.getLocationOnScreen(viewLocationOnScreen)
            val youTubeTop = viewLocationOnScreen[1]
            // The bottom comes from the reported thumbnail height, not from the player view's own
            // height.
            val youTubeBottom = thumbnailHeight + youTubeTop
            Logger2.i(tag, "onScrollingStopped: youtubeTop: $youTubeTop, youtubeBottom: $youTubeBottom")

            // A player at y=300 with thumbnail height 400 ends at 700 and fits inside 100 to 1100;
            // one at y=900 ends at 1300 and does not.
            val complete = youTubeTop >= top && youTubeBottom <= bottom
            Logger2.i(tag, "onScrollingStopped: onView: $complete")

            // Check if player is visible within the card recycler
            if (complete) {
                if (!videoIsPlaying) { // attempt to autoplay only the first video if multiple are on screen
                    Logger2.i(tag, "onScrollingStopped: Play")
                    val newPosition: Int = firstVisiblePosition + i
                    // Returning here also skips the reset block at the end, so the current player
                    // keeps playing.
                    if (playingPosition == newPosition) {
                        Logger2.i(tag, "onScrollingStopped: Already playing")
                        return
                    }
                    // The previous player is set inactive before the new one is activated, so only
                    // one should be active.
                    videoPlayer?.setInactive()
                    val success = youTubePlayerView.setActive()
                    if (success) {
                        playingPosition = newPosition
                        videoPlayer = youTubePlayerView
                    }
                    else {
                        Logger2.i(tag, "onScrollingStopped: setActive: !success")
                    }
                    // Set even when setActive fails, so later players in the same scan are not
                    // tried and the reset below is skipped.
                    videoIsPlaying = true
                }
            }
        }

        // No player fitted inside the list, so the playing state is cleared and the listener is
        // told.
        if (!videoIsPlaying) {
            playingPosition = -1
            videoPlayer = null
            generalListener.onNoPlayableVideo()
        }
    }

    fun setHost(host: SelectionHost) {
        this.host = host
    }

    fun setEnableAutoPlay(enableAutoPlay: Boolean) {
        Logger2.i(tag, "setEnableAutoPlay: $enableAutoPlay")
        this.enableAutoPlay = enableAutoPlay
    }

    fun setActionsProvider(actionsProvider: TimelineItemListener) {
        this.actionsProvider = actionsProvider
    }

    /**
     * An unchanged height returns early, so repeated reports of the same value do not trigger
     * repeated scans.
     */
    private fun setThumbnailHeight(heightOfThumbnail: Int) {
        if (this.thumbnailHeight == heightOfThumbnail) {
            return
        }
        this.thumbnailHeight = heightOfThumbnail
        checkAutoPlay()
    }

    /**
     * Forgets the playing player and position without calling setInactive on it.
     */
    fun resetPlayer() {
        playingPosition = -1
        videoPlayer = null

    }

    /**
     * Headers always come first; with headers [7] and no cards the list is [7, 1000], and with two
     * cards it is [7, card1, card2].
     */
    fun updateCards(cardList: List<EditItem>) {
        Logger2.i(tag, "updateCards")
        val itemList = ArrayList<Any>()
        itemList.addAll(getHeaders())
        if (cardList.isEmpty()) {
            itemList.add(VIEW_TYPE_EMPTY_PLACEHOLDER)
        }
        else {
            itemList.addAll(cardList)
        }
        submitList(itemList)
    }

    override fun getItemCount(): Int {
        return currentList.size
    }

    /**
     * The index only checks that the position is past the headers; currentList holds the headers
     * too, so it is read at the raw position. Reading the placeholder entry would fail the cast.
     */
    private fun getEditItem(position : Int): EditItem {
        val index = position - getHeaderCount()
        if (index >= 0) {
            return currentList[position] as EditItem
        }
        throw IllegalArgumentException("No feed card available for row position=$position")
    }

    /**
     * Maps processing status to a card type; any other status is logged and shown as a failed
     * card.
     */
    override fun getItemViewType(position: Int): Int {
        when {
            isHeaderPosition(position) -> {
                throw IllegalArgumentException("subclasses must handle headers")
            }
            // Int entries beyond the headers are view types themselves, such as the empty
            // placeholder.
            currentList[position] is Int -> {
                return currentList[position] as Int
            }
            currentList[position] is EditItem -> {
                return when ((currentList[position] as EditItem).processingStatus) {
                    ProcessingState.PROCESSING -> VIEW_TYPE_PROCESSING
                    ProcessingState.PROCESSED -> VIEW_TYPE_PROCESSED
                    ProcessingState.FAILED -> VIEW_TYPE_FAILED
                    else -> { // shouldn't happen
                        Logger2.i(tag, "Impossible status")
                        VIEW_TYPE_FAILED
                    }
                }
            }
            else -> {
                // Any other entry type gives 0, which onCreateViewHolder rejects as an unknown
                // view type.
                return 0
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_EMPTY_PLACEHOLDER -> {
                // The created view is kept for getPlaceholderView; a null result from the listener
                // throws here.
                placeholderView = generalListener.createPlaceholderView()
                NoMoviesViewHolder.Factory.create(parent, placeholderView!!)
            }
            VIEW_TYPE_PROCESSED -> {
                ProcessedMovieViewHolder.Factory.create(parent)
            }
            VIEW_TYPE_FAILED -> {
                FailedMovieViewHolder.Factory.create(parent)
            }
            VIEW_TYPE_PROCESSING -> {
                ProcessingMovieViewHolder.Factory.create(parent)
            }
            else -> {
                throw IllegalArgumentException("Unknown viewType $viewType")
            }
        }
    }

    /**
     * Each card holder receives the item at its position together with the shared selectionHost
     * and actions provider.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        Logger2.i(tag, "onBindViewHolder: position=$position")
        if (isHeaderPosition(position)) {
            throw IllegalArgumentException("subclasses must handle headers")
        }

        when (holder) {
            is ProcessedMovieViewHolder -> {
                val editItem = getEditItem(position)
                holder.bind(editItem, selectionHost, actionsProvider)
            }
            is NoMoviesViewHolder -> {
                holder.bind()
            }
            is FailedMovieViewHolder -> {
                val editItem = getEditItem(position)
                holder.bind(editItem, selectionHost, actionsProvider)
            }
            is ProcessingMovieViewHolder -> {
                val editItem = getEditItem(position)
                holder.bind(editItem, selectionHost, actionsProvider)
            }
            else -> {
                throw IllegalArgumentException("Unknown holder type: $holder")
            }
        }
    }

    abstract fun getHeaders(): List<Int>

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        Logger2.lifecycle(tag, "onAttachedToRecyclerView")
        this.recyclerView = recyclerView
        this.context = recyclerView.context
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        Logger2.lifecycle(tag, "onDetachedFromRecyclerView")
        this.recyclerView = null
        this.context = null
    }

    /**
     * Entries of different kinds never match; headers and the placeholder match by Int value.
     */
    private class DiffCallback : DiffUtil.ItemCallback<Any>() {
        override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
            return if (oldItem is EditItem && newItem is EditItem) {
                oldItem == newItem
            } else if (oldItem is Int && newItem is Int) {
                oldItem == newItem
            } else {
                false
            }
        }

        /**
         * Contents of two edit items count as the same when their editId values are equal.
         */
        override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
            return if (oldItem is EditItem && newItem is EditItem) {
                oldItem.editId == newItem.editId
            } else if (oldItem is Int && newItem is Int) {
                oldItem == newItem
            } else {
                false
            }
        }
    }

    /**
     * The holder's view is always a FeedCardView, which the cast in bind depends on.
     */
    class ProcessedMovieViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tag = "ProcessedMovieViewHolder"

        companion object Factory {
            fun create(parent: ViewGroup): ProcessedMovieViewHolder {
                return ProcessedMovieViewHolder(FeedCardView.inflate(parent))
            }
        }

        fun bind(editItem : EditItem, feedCardViewHelper : VideoSelectionHost, actionsProvider: TimelineItemListener) {
            Logger2.i(tag, "bind")
            (itemView as FeedCardView).setEditItem(editItem, feedCardViewHelper, actionsProvider)
        }
    }

    /**
     * Wraps the listener's placeholder view as it is; the parent argument is unused.
     */
    class NoMoviesViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tag = "NoMoviesViewHolder"

        companion object Factory {
            fun create(parent: ViewGroup, emptyListPlaceholderView: View): NoMoviesViewHolder {
                return NoMoviesViewHolder(emptyListPlaceholderView)
            }
        }

        fun bind() {
            Logger2.i(tag, "bind")
        }
    }

    /**
     * The holder's view is always a ProcessingCardView, which the cast in bind depends on.
     */
    class ProcessingMovieViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tag = "ProcessingMovieViewHolder"

        companion object Factory {
            fun create(parent: ViewGroup): ProcessingMovieViewHolder {
                return ProcessingMovieViewHolder(ProcessingCardView.inflate(parent))
            }
        }

        fun bind(editItem : EditItem, feedCardViewHelper : VideoSelectionHost, actionsProvider: TimelineItemListener) {
            Logger2.i(tag, "bind")
            (itemView as ProcessingCardView).setEditItem(editItem, feedCardViewHelper, actionsProvider)
        }
    }

    /**
     * The holder's view is always a FailedCardView, which the cast in bind depends on.
     */
    class FailedMovieViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tag = "FailedMovieViewHolder"

        companion object Factory {
            fun create(parent: ViewGroup): FailedMovieViewHolder {
                return FailedMovieViewHolder(FailedCardView.inflate(parent))
            }
        }

        fun bind(editItem : EditItem, feedCardViewHelper : VideoSelectionHost, actionsProvider: TimelineItemListener) {
            Logger2.i(tag, "bind")
            (itemView as FailedCardView).setEditItem(editItem, feedCardViewHelper, actionsProvider)
        }
    }

    /**
     * onNoPlayableVideo is called after a scan finds no fitting player; createPlaceholderView must
     * return a view whenever the list has no cards.
     */
    interface GeneralListener {
        fun onNoPlayableVideo()
        fun createPlaceholderView(): View?
    }

    /**
     * Backs the selectionHost wrapper; a null permission list is replaced by the revoked defaults.
     */
    interface SelectionHost {
        fun isSelected(item: SelectedVideo): Boolean
        fun getSelectedPermissions(): List<Permission>?
        fun setSelected(item: SelectedVideo, isSelected: Boolean)
        fun getFeedName(): String?
        fun isVisibleToUser(): Boolean
        fun isScrolling(): Boolean
    }
}
