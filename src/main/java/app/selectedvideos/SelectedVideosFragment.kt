/*
 * Shows the selection of videos held by an activity-scoped view model in a RecyclerView and runs
 * actions on it. In onCreate the fragment observes the view model's LiveData, and each emission
 * replaces the adapter's items through updateSelectedVideos. The adapter itself is built in
 * onCreateView from the current value. A tap opens a full-screen viewer through
 * SelectedVideosHelper, while a long press starts a contextual action mode that tracks one item
 * for removal. The options menu and the actions sheet lead to clearing, showcase, add-to-OCE,
 * download and editor flows, and the last two are handed to FeedCardActions.
 */
package app.selectedvideos

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.DividerItemDecoration
import analytics2.Analytics
import app.binding.FragmentSelectedVideosListBinding
import app.editor2.OnEditorReturnHelper
import app.feed2.ItemActionCallbacks
import app.feed2.TimelineItemListener
import com.cytevo.android.sauce.R
import com.cytevo.android.sauce.feed.actions.FeedCardActions
import com.cytevo.android.sauce.oce.AddToOCEActivity
import com.cytevo.android.sauce.selecteditems.SelectedVideo
import com.cytevo.android.sauce.share.ShowcaseActivity
import com.cytevo.android.sauce.timeline.EditItem
import feedback.InfoPresenter
import feedback.Message2
import feedback.MessageDialog
import logging.Logger2

/**
 * A fragment representing a list of Items.
 */
class SelectedVideosFragment : Fragment(), SelectedVideosActionsSheet.ActionListener, SelectedVideosRecyclerViewAdapter.SelectedVideoListener, SelectedVideosHelper.SelectedVideosView, ItemActionCallbacks {

    private val mLogTag: String = "SelectedVideosFragment"

    /**
     * Set in onCreateView and nulled in onDestroyView, so the binding getter throws outside that
     * window.
     */
    private var _binding: FragmentSelectedVideosListBinding? = null

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!

    /**
     * Non-null only while the contextual action mode is showing; onDestroyActionMode resets it.
     */
    private var mActionMode: ActionMode? = null
    /**
     * The single item the remove action applies to; it is null whenever no action mode is running.
     */
    private var mSelectedVideo: SelectedVideo? = null

    /**
     * Lazy, so requireContext() runs on first use after attach rather than at construction; the
     * fragment is passed as the view that receives busy and error callbacks.
     */
    private val mHelper: SelectedVideosHelper by lazy { SelectedVideosHelper(requireContext(), this) }

    /**
     * Assigned in onCreate, so onDownload and onGoToEditor must not run before it.
     */
    private lateinit var feedCardActionsProvider: TimelineItemListener

    /**
     * Scoped to the host activity, so the selection is shared with the activity and any other
     * fragment that uses the same model.
     */
    private val viewModel: SelectedVideosViewModel2 by activityViewModels()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger2.i(mLogTag, "onActivityResult: requestCode=$requestCode; resultCode=$resultCode")

        // Only request code 1239 is passed to OnEditorReturnHelper; any other result is just
        // logged.
        if (requestCode == 1239) {
            OnEditorReturnHelper(this).handleActivityResult(resultCode, data)
        } else {
            Logger2.i(mLogTag, "onActivityResult: Not handled")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger2.i(mLogTag, "onCreate")
        super.onCreate(savedInstanceState)

        // Without this the options menu callbacks below are never invoked for this fragment.
        setHasOptionsMenu(true)

        // Observe the LiveData, passing in this fragment as the LifecycleOwner and the observer.
        viewModel.selectedVideos.observe(this, { selection: List<SelectedVideo> ->
            updateSelectedVideos(selection)
        })

        val registry = requireActivity().activityResultRegistry

        // The card actions use the activity's result registry and this fragment as callbacks, and
        // the provider registers itself as a lifecycle observer.
        feedCardActionsProvider = FeedCardActions(registry, this).apply {
            lifecycle.addObserver(this)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.selected_videos_menu, menu)
        val menuItem = menu.findItem(R.id.clear_list)
        // Null-safe, so a missing item or icon just skips the red tint.
        menuItem?.icon?.let {
            DrawableCompat.setTint(it, ContextCompat.getColor(requireContext(), R.color.tb_red))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Logger2.i(mLogTag, "onCreateView")
        // Inflate the layout for this fragment
        _binding = FragmentSelectedVideosListBinding.inflate(inflater, container, false)
        val view: View = binding.root

        // Set the adapter
        with(binding.selectedVideosRecyclerview) {
            // Seeds the list with whatever selection exists now, or an empty list; later changes
            // arrive through the observer.
            adapter = SelectedVideosRecyclerViewAdapter(viewModel.selectedVideos.value
                    ?: listOf(), this@SelectedVideosFragment)

            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view binding so the destroyed view hierarchy is not kept alive.
        _binding = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Logger2.i(mLogTag, "onOptionsItemSelected: $item")

        return when (item.itemId) {
            R.id.clear_list -> {
                // Only opens the confirmation; the actual clear happens in onClearConfirmed once
                // the dialog is answered.
                confirmClear()
                super.onOptionsItemSelected(item)
            }
            R.id.show_actions -> {
                showActionsDialog()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun confirmClear() {
        Logger2.i(mLogTag, "onClearClicked")

        val messageDialog = MessageDialog(requireContext(), R.string.clear_selected_items, R.string.clear_selected_items_msg, null, R.string.clear, R.string.cancel, true)
        messageDialog.show { which: Int -> onClearConfirmed(which) }
    }

    // Dialog listener
    private fun onClearConfirmed(which: Int) {
        // Only the positive button clears; it empties the shared selection and then closes the
        // host activity.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            viewModel.clearSelection()
            activity?.finish()
        }
    }

    override fun onShowcase() {
        Logger2.i(mLogTag, "onShare")

        // Collects the media identifiers of every selected video, or an empty list when the
        // LiveData has no value yet.
        val ids = viewModel.selectedVideos.value?.map { it.getMediaIdentifier() } ?: listOf()

        val intent = Intent(context, ShowcaseActivity::class.java)
        intent.putExtra("campaign_id", viewModel.campaignId)
        intent.putParcelableArrayListExtra("MEDIA_IDS", ArrayList(ids))
        // Does nothing if the fragment is no longer attached to a context.
        context?.startActivity(intent)
    }

    override fun onAddToOce() {
        Logger2.i(mLogTag, "onAddToOCE")

        val ids = viewModel.selectedVideos.value?.map { it.getMediaIdentifier() } ?: listOf()

        val intent = Intent(context, AddToOCEActivity::class.java)
        intent.putParcelableArrayListExtra("MEDIA_IDS", ArrayList(ids))
        context?.startActivity(intent)
    }

    override fun onDownload() {
        Logger2.i(mLogTag, "onDownload")

        // Log with Google Analytics
        val analytics = Analytics.getInstance(context)
        analytics.trackWithLabel(getString(R.string.ga_category_player), getString(R.string.ga_activity_selected_items_gallery), null)

        val videos = viewModel.selectedVideos.value
        // Same call as onGoToEditor except for the last argument, which is false here and true
        // there.
        feedCardActionsProvider.onVideosAddedToCampaign(videos ?: listOf(), viewModel.campaignId, false)
    }

    override fun onGoToEditor() {
        Logger2.i(mLogTag, "onGoToEditor")

        // Log with Google Analytics
        val analytics = Analytics.getInstance(context)
        analytics.trackWithLabel(getString(R.string.ga_category_player), getString(R.string.ga_activity_selected_items_editor), null)

        val videos = viewModel.selectedVideos.value
        feedCardActionsProvider.onVideosAddedToCampaign(videos ?: listOf(), viewModel.campaignId, true)
    }

    /*
     * Override Methods from SelectedVideosRecyclerViewAdapter.SelectedVideoListener
     */

    override fun onVideoLongSelected(item: SelectedVideo) {
        Logger2.i(mLogTag, "onLongPress: $item")
        // The tracked item is updated before the mode starts, so the remove action already has a
        // target.
        onSelectionChanged(item)
        // A mode is started only once; further long presses only change the tracked item. The
        // context must be an AppCompatActivity or the cast throws.
        if (mActionMode == null) {
            mActionMode = (context as AppCompatActivity).startSupportActionMode(mActionModeCallback)
        }
    }

    override fun onVideoSelected(item: SelectedVideo) {
        Logger2.i(mLogTag, "onSelected: $item")
        // While the action mode is active a tap changes the tracked item; otherwise local items
        // open the image viewer and the rest open the video viewer.
        if (mActionMode != null) {
            onSelectionChanged(item)
        } else if (item.isLocal) {
            mHelper.gotoImageViewer(item)
        } else {
            mHelper.gotoVideoViewer(item)
        }
    }

    /*
     * Override Methods from SelectedVideosHelper.SelectedVideosView
     */
    override fun showError(message: Message2) {
        // The helper reports errors from an async callback that may arrive after the fragment is
        // detached, so the message is shown only while added.
        if (isAdded) {
            InfoPresenter.presentMessageForFragment(this, message, null)
        }
    }

    override fun setBusy(busy: Boolean) {
        Logger2.i(mLogTag, "setBusy: $busy")

        // The progress view belongs to the host activity's layout, not this fragment's; if it is
        // absent the call does nothing.
        val fabProgressBar = activity?.findViewById<View>(R.id.activity_single_fragment_progress)
        fabProgressBar?.visibility = if (busy) View.VISIBLE else View.GONE
    }

    // -- Private methods

    /*
     * SelectedVideos Events & Actions
     */

    private fun updateSelectedVideos(videos: List<SelectedVideo>) {
        Logger2.i(mLogTag, "onSelectedVideosChanged: ${videos.size} items selected")
        val recyclerView = binding.selectedVideosRecyclerview
        val adapter = recyclerView.adapter
        // Items are replaced only when the adapter has this type; otherwise the emission is
        // ignored. The binding access requires the view to exist.
        if (adapter is SelectedVideosRecyclerViewAdapter) {
            val selectedVideosAdapter: SelectedVideosRecyclerViewAdapter = adapter
            selectedVideosAdapter.replaceItems(videos)
        }
    }

    private fun showActionsDialog() {
        Logger2.i(mLogTag, "onShowActions")
        // The sheet's button callbacks come back to this fragment through the listener set here.
        val dialogFragment = SelectedVideosActionsSheet.companion.create()
        dialogFragment.setListener(this)
        dialogFragment.show(parentFragmentManager, "SelectedVideosActionsDialogFragment")
    }

    /*
     * Action item clicked
     */

    private val mActionModeCallback: ActionMode.Callback = object : ActionMode.Callback {
        // Only remove_item is handled: it removes the tracked item and closes the mode; any other
        // id returns false.
        override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
            Logger2.i(mLogTag, "actionModeCallback: onActionItemClicked")
            return when (item?.itemId) {
                R.id.remove_item -> {
                    removeSelectedItem()
                    mode?.finish()
                    true
                }
                else -> false
            }
        }

        // Clears the tracked item and the mode reference and resets the adapter's pressed state,
        // so the next long press starts from scratch.
        override fun onDestroyActionMode(mode: ActionMode?) {
            Logger2.i(mLogTag, "actionModeCallback: onDestroyActionMode")
            mSelectedVideo = null
            mActionMode = null
            val recyclerView = binding.selectedVideosRecyclerview
            val adapter = recyclerView.adapter
            if (adapter is SelectedVideosRecyclerViewAdapter) {
                (adapter as SelectedVideosRecyclerViewAdapter).clearPressedState()
            }
        }

        override fun onCreateActionMode(mode: ActionMode?, menu: Menu): Boolean {
            Logger2.i(mLogTag, "actionModeCallback: onCreateActionMode")
            mode?.menuInflater?.inflate(R.menu.selected_videos_context_menu, menu)
            // Returning true lets the action mode start with the inflated menu.
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode?, menu: Menu): Boolean {
            // False reports that the menu was not changed on prepare.
            return false
        }
    }

    /**
     * Example: a long press on A tracks A; a tap on B then tracks B; a tap on B again finishes the
     * mode.
     */
    private fun onSelectionChanged(item: SelectedVideo) {
        Logger2.i(mLogTag, "onSelectionChanged: $item")

        // Keep track of the currently selected video item, or finish the action mode when it is selected again
        if (item == mSelectedVideo) {
            mActionMode?.finish()
        } else {
            mSelectedVideo = item
        }
    }

    private fun removeSelectedItem() {
        Logger2.i(mLogTag, "removeSelectedItem")
        // A no-op if no item is tracked.
        if (mSelectedVideo != null) {
            val videos: List<SelectedVideo>? = viewModel.selectedVideos.value
            // Measured before removal: with one video left, removing it empties the selection, so
            // the host activity is finished. A null value gives false.
            val finishActionMode = videos?.size == 1
            viewModel.removeFromSelection(mSelectedVideo!!)
            if (finishActionMode) {
                // Finish the host activity
                activity?.finish()
            }
        }
    }

    /**
     * This override and the ones after it forward to the interface's default implementations and
     * add no behaviour of their own.
     */
    override fun onItemPinnedAction(item: EditItem?) {
        ItemActionCallbacks.DefaultImpls.onItemPinnedAction(this, item)
    }

    override fun onItemUnpinnedAction(item: EditItem?) {
        ItemActionCallbacks.DefaultImpls.onItemUnpinnedAction(this, item)
    }

    override fun onPlayableRemoved(playableId: String?) {
        ItemActionCallbacks.DefaultImpls.onPlayableRemoved(this, playableId)
    }

    override fun onPlayableFlagged(playableId: String?) {
        ItemActionCallbacks.DefaultImpls.onPlayableFlagged(this, playableId)
    }

    override fun onItemGoToCampaign(item: EditItem?, campaignId: String?) {
        ItemActionCallbacks.DefaultImpls.onItemGoToCampaign(this, item, campaignId)
    }

    override fun onItemDownloaded(item: EditItem?) {
        ItemActionCallbacks.DefaultImpls.onItemDownloaded(this, item)
    }

    override fun onItemEdited(item: EditItem?) {
        ItemActionCallbacks.DefaultImpls.onItemEdited(this, item)
    }

    override fun onItemAddedToCampaignAction(item: EditItem?, campaignId: String?) {
        ItemActionCallbacks.DefaultImpls.onItemAddedToCampaignAction(this, item, campaignId)
    }

    override fun onItemCampaignSelected(campaignId: String?, campaignName: String?) {
        ItemActionCallbacks.DefaultImpls.onItemCampaignSelected(this, campaignId, campaignName)
    }

    companion object {
        /**
         * Plain factory that takes no arguments and sets none.
         */
        fun create(): SelectedVideosFragment {
            return SelectedVideosFragment()
        }
    }
}
