/*
 * Feeds a RecyclerView with one header row followed by one row per uploader, and lets the user
 * pick a single removable uploader through a contextual action bar. setUploaders puts a fixed Int
 * marker at the front of the list before submitting it, so adapter position 0 is always the header
 * and the uploaders start at position 1. The diff callback keeps that marker the same item across
 * updates. A long press starts the action mode and records selectedPosition, and taps then move or
 * clear the selection. The action bar's remove item hands the selected uploader to the
 * UploaderCollection callback, which performs the removal.
 */
package app.campaign.uploaders

import android.content.Context
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.cytevo.android.sauce.R
import com.cytevo.android.sauce.campaign.uploaders.CampaignUploadersHeader
import com.cytevo.android.sauce.campaign.uploaders.Uploader
import com.cytevo.android.sauce.campaign.uploaders.UploaderView
import logging.Logger2

class CampaignUploadersAdapter(private val activity: AppCompatActivity?) :
    ListAdapter<Any, RecyclerView.ViewHolder>(UploaderDiffCallback()) {

    /**
     * Holds one uploader row. Both listeners read adapterPosition when the event happens, so they
     * act on the row's current place rather than the place it had when it was bound.
     */
    inner class UploaderViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        val uploaderView: UploaderView = v.findViewById(R.id.campaign_uploader)
        private val context: Context = v.context

        init {
            v.setOnClickListener { _ ->
                val position = adapterPosition
                // NO_POSITION means the row is being removed or is not yet laid out, so the tap is
                // dropped.
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                // Outside action mode a tap passes the uploader to onUploaderClicked. Inside it,
                // tapping another contained row moves the selection; anything else clears it.
                if (actionMode == null) {
                    val uploader = getUploaderAt(position)
                    callback?.onUploaderClicked(uploader)
                } else {
                    Logger2.info(TAG, "onClick: actionMode: $position")
                    val uploader = getUploaderAt(position)
                    val previousSelectedPosition = selectedPosition
                    // callback!! relies on the non-null check the long press made before action
                    // mode could start.
                    if (selectedPosition != position && callback!!.canRemoveUploader(uploader)) {
                        selectedPosition = position
                        notifyItemChanged(selectedPosition)
                        notifyItemChanged(previousSelectedPosition)
                    } else {
                        selectedPosition = RecyclerView.NO_POSITION
                        // finish() leads to onDestroyActionMode, which resets the selection and
                        // rebinds every row.
                        actionMode!!.finish()
                        notifyItemChanged(previousSelectedPosition)
                    }
                }
            }

            // Returning true consumes the press so the click listener does not also fire;
            // returning false lets the normal tap handling run.
            v.setOnLongClickListener { _ ->
                if (actionMode != null) return@setOnLongClickListener false
                if (activity == null) return@setOnLongClickListener false
                val position = adapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnLongClickListener false
                Logger2.info(TAG, "onLongClick: $position")
                val uploader = getUploaderAt(position)
                if (callback == null) return@setOnLongClickListener false
                if (!callback!!.canRemoveUploader(uploader)) return@setOnLongClickListener false

                // Show the CAB
                actionMode = activity.startSupportActionMode(actionModeCallback)

                // Mark item as selected immediately
                selectedPosition = position
                notifyItemChanged(selectedPosition)

                return@setOnLongClickListener true
            }
        }
    }

    inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Supplies both the header text and the removal decisions. While it is null, long presses are
     * ignored and the header text stays unset.
     */
    private var callback: UploaderCollection? = null
    private var actionMode: ActionMode? = null
    /**
     * Holds the adapter position of the highlighted row, or NO_POSITION. It only ever points at an
     * uploader row, because the header holder has no listeners.
     */
    private var selectedPosition = RecyclerView.NO_POSITION

    /**
     * Position indexes currentList directly because the header marker occupies index 0, and
     * position 0 throws. For example, position 3 returns currentList[3], the third uploader.
     */
    private fun getUploaderAt(position: Int): Uploader {
        if (position < ROW_OFFSET_UPLOADER) throw IllegalArgumentException("No item available for row position=$position")
        return currentList[position] as Uploader
    }

    private fun removeSelectedUser() {
        Logger2.info(TAG, "removeSelectedUser")
        if (selectedPosition == RecyclerView.NO_POSITION) return
        // Guards against the list having shrunk since the row was selected.
        if (selectedPosition >= itemCount) return
        callback?.removeUploader(getUploaderAt(selectedPosition))
    }

    private val actionModeCallback = object : ActionMode.Callback {

        override fun onDestroyActionMode(mode: ActionMode) {
            Logger2.info(TAG, "mActionModeCallback: onDestroyActionMode")
            actionMode = null
            selectedPosition = RecyclerView.NO_POSITION
            // A full rebind clears the highlight wherever it is drawn.
            notifyDataSetChanged()
        }

        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            Logger2.info(TAG, "mActionModeCallback: onCreateActionMode")
            val inflater: MenuInflater? = mode.menuInflater
            inflater?.inflate(R.menu.campaign_uploaders_context_menu, menu)
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            Logger2.info(TAG, "mActionModeCallback: onPrepareActionMode")
            // Returning false tells the framework the menu was not changed here.
            return false
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            return when (item.itemId) {
                R.id.remove_user -> {
                    Logger2.info(TAG, "mActionModeCallback: onActionItemClicked: remove_user")
                    // The removal runs before finish() because finishing ends in
                    // onDestroyActionMode, which resets selectedPosition to NO_POSITION.
                    removeSelectedUser()
                    mode.finish()
                    true
                }

                else -> false
            }
        }
    }

    fun setCallback(newCallback: UploaderCollection?) {
        callback = newCallback
    }

    fun setUploaders(newValues: List<Uploader>) {
        Logger2.info(TAG, "setUploaders: numUploaders=${newValues.size}")

        // Builds a one-element list holding the Int ROW_OFFSET_UPLOADER as the header marker; the
        // argument is an element, not a capacity.
        val list: MutableList<Any> = mutableListOf<Any>(ROW_OFFSET_UPLOADER)
        list.addAll(newValues)
        // The marker compares equal across updates, so the diff never rebinds the header on its
        // own. The commit callback forces that rebind so the header picks up the current text.
        submitList(list) { notifyItemChanged(0) }
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) ROW_HEADER else ROW_UPLOADER
    }

    override fun getItemCount(): Int {
        return currentList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == ROW_HEADER) {
            val headerView = CampaignUploadersHeader.inflate(parent)
            val c = callback
            if (c != null) {
                // The header text is set when its holder is created and again on each bind.
                headerView.setHeaderText(c.headerTextId)
            }
            return HeaderViewHolder(headerView)
        }

        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.campaign_uploader, parent, false)
        return UploaderViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderViewHolder) {
            val c = callback
            if (c != null) {
                (holder.itemView as CampaignUploadersHeader).setHeaderText(c.headerTextId)
            }
        } else {
            val viewHolder = holder as UploaderViewHolder
            val uploader = getUploaderAt(position)
            // The second argument is the zero-based uploader index, so position 1 binds as 0.
            viewHolder.uploaderView.bind(uploader, position - ROW_OFFSET_UPLOADER)
            // Each rebind reapplies the highlight, which is how it follows selectedPosition after
            // every notifyItemChanged.
            viewHolder.uploaderView.setSelected(position == selectedPosition)
        }
    }

    companion object {
        private const val TAG = "CampaignUploadersAdapter"

        private const val ROW_HEADER = 0
        private const val ROW_UPLOADER = 1

        /**
         * The header occupies exactly one row, so the first uploader sits at position 1, which
         * equals ROW_UPLOADER.
         */
        private const val ROW_OFFSET_UPLOADER = ROW_UPLOADER
    }

}

/**
 * Lets ListAdapter compare the mixed list: an Uploader against an Uploader by user id and by
 * content, and the Int header marker by value. An Uploader and an Int are never the same item.
 */
private class UploaderDiffCallback() : DiffUtil.ItemCallback<Any>() {

    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
        return if (oldItem is Uploader && newItem is Uploader) {
            oldItem == newItem
        } else {
            (oldItem is Int
                    && newItem is Int
                    && oldItem == newItem)
        }
    }

    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
        return if (oldItem is Uploader && newItem is Uploader) {
            // Two uploaders whose userInfo or usersId is null on both sides also count as the same
            // item.
            oldItem.userInfo?.usersId == newItem.userInfo?.usersId
        } else {
            (oldItem is Int
                    && newItem is Int
                    && oldItem == newItem)
        }
    }

}
