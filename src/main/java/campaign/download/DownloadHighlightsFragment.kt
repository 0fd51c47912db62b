/*
 * Downloads a campaign's selected videos behind a progress screen, then either hands the resulting
 * editor item to a listener or shows a gallery completion state. onCreateView sets up the progress
 * UI and asks for write-storage permission. On grant, ensureTrickListAndDownload may first fetch
 * missing trick lists, then startDownloading runs a DownloadTask on the IO dispatcher with this
 * fragment passed as its progress listener. Cancellation goes through the OneShotFlag in
 * downloadJob while a run is active, or through cancelRequested before one starts. The finished
 * field ties the flow to onPause, which posts or clears a reminder notification.
 */
package campaign.download

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.cytevo.android.sauce.R
import app.api.MovieApiController
import logging.Logger2
import app.media3.MediaItem
import app.permission.AppUtils
import app.permission.OneShotFlag
import app.permission.PermissionRequester
import app.ui.ButtonConfig
import com.cytevo.android.sauce.database.DatabaseEditorItem
import editor.storage.UploadDownloadLists
import com.cytevo.android.sauce.fcm.FcmMessagingService
import progressui.ProgressFragment
import com.cytevo.android.sauce.selecteditems.SelectedVideo
import java.util.EnumSet
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DownloadHighlightsFragment : ProgressFragment(), AppUtils.ProgressListener {

    private var permissionRequest: PermissionRequester? = null

    /**
     * Set when the flow ends: editor success, cancellation, or a Done click. Gallery success
     * leaves it false until Done is pressed, so onPause keeps posting the reminder until then.
     */
    private var finished = false
    private var campaignId: String? = null
    private var downloadItems: ArrayList<SelectedVideo>? = null
    private var toEditorAfter = false
    private var saveToDrafts = false
    private var expandTrickList = false
    private var downloadJob: OneShotFlag? = null
    /**
     * Records a cancel that arrived while downloadJob was null, so the next startDownloading
     * finishes the activity instead of starting a task.
     */
    private var cancelRequested = false
    private  var completionListener: EditorItemCallback? = null

    /**
     * finished is set first so a following onPause clears the notification; the isAdded/activity
     * check keeps requireActivity from throwing when detached.
     */
    private fun cancelAndFinish() {
        finished = true
        if (isAdded && activity != null) {
            requireActivity().finish()
        }
    }

    private fun ensureTrickListAndDownload() {
        Logger2.i("DownloadHighlightsFragment", "ensureTrickListAndDownload")
        val downloadItems = downloadItems
        // With nothing to download or no expansion requested, startDownloading runs at once on the
        // caller's thread, without a coroutine.
        if ( downloadItems.isNullOrEmpty() || !expandTrickList) {
            startDownloading()
        } else {
            val context = requireContext()
            val apiController = MovieApiController(context)
            // Any item is missing trickList?
            lifecycleScope.launch {
                try {
                    // Items are replaced by index, which keeps the list's size, so forEachIndexed
                    // continues over the updated list.
                    this@DownloadHighlightsFragment.downloadItems?.let { items ->
                        items.forEachIndexed { i, selectedVideo ->
                            val video = selectedVideo.editItem
                            val tricks = video?.tricks
                            if (tricks.isNullOrEmpty()) {
                                // no trickList yet: fetch it for this reel
                                val reelId = video?.editId
                                if (reelId != null) {
                                    Logger2.i(
                                        "DownloadHighlightsFragment",
                                        "ensureTrickListAndDownload: expanding trickList for reelId $reelId"
                                    )
                                    // Fetches the reel with the trickList expansion; items with a
                                    // null reelId are left unchanged and downloaded as they are.
                                    val reel = apiController.getReel(reelId, listOf("trickList"))
                                    Logger2.i(
                                        "DownloadHighlightsFragment",
                                        "ensureTrickListAndDownload: trickList has ${reel.tricks?.size} items"
                                    )
                                    // The fetched reel replaces the original entry, so
                                    // DownloadTask sees the expanded trick list.
                                    this@DownloadHighlightsFragment.downloadItems!![i] = SelectedVideo(reel)
                                }
                            }
                        }
                    }
                    // Reached only after every item was checked; any failing fetch skips the
                    // download entirely and shows the failed state instead.
                    startDownloading()
                } catch (e: CancellationException) {
                    // just a cancellation, do not start downloading but do nothing as well
                } catch (e: Throwable) {
                    // some error while expanding trick lists
                    Logger2.error("DownloadHighlightsFragment", "ensureTrickListAndDownload: error", e)
                    onDownloadingFailed()
                }
            }
        }
    }

    private fun onCancelClick(view: View) {
        cancelDownload()
    }

    /**
     * Runs on the IO thread of the download coroutine, so the listener is also called there;
     * matching entries in the current upload/download lists are set back to QUEUED first.
     */
    private fun onDownloadingCompleteEditor(editorItem: DatabaseEditorItem) {
        Logger2.i("DownloadHighlightsFragment", "onDownloadingCompleteEditor: $editorItem")
        for (item in UploadDownloadLists.getCurrentItems()) {
            if(item.identifier == editorItem.identifier)
                item.propagateUploadState(MediaItem.ItemStatus.QUEUED)
        }
        finished = true
        completionListener?.onEditorItemReady(editorItem)
    }

    private fun onDownloadingCompleteGallery() {
        Logger2.i("DownloadHighlightsFragment", "onDownloadingCompleteGallery")
        // Switches to the UI thread because this is called from the IO coroutine; if the fragment
        // is detached, nothing is shown.
        if (isAdded && activity != null) {
            requireActivity().runOnUiThread { showCompleteState() }
        }
    }

    private fun showCompleteState() {
        // The Cancel button is replaced by Done, which closes the activity through
        // cancelAndFinish.
        setPositiveAction(ButtonConfig(R.string.done) { view -> onDoneClicked(view) })
        setCompleteImageResource(R.drawable.ic_tick_bold)
        setCompleteText(R.string.download_complete)
        setFinalMessageRes(R.string.download_complete_message)
        showCompletion()
    }

    private fun onDoneClicked(view: View) {
        cancelAndFinish()
    }

    private fun onDownloadingFailed() {
        Logger2.i("DownloadHighlightsFragment", "onDownloadingFailed")
        if (isAdded && activity != null) {
            requireActivity().runOnUiThread { showFailedState() }
        }
    }

    private fun showFailedState() {
        setPositiveAction(ButtonConfig(R.string.done) { view -> onFailedDoneClicked(view) })
        setCompleteImageResource(R.drawable.ic_cross_bold)
        setCompleteText(R.string.download_failed)
        setFinalMessageRes(R.string.download_failed_message)
        showCompletionView()
    }

    private fun onFailedDoneClicked(view: View) {
        cancelAndFinish()
    }

    private fun startDownloading() {
        Logger2.i("DownloadHighlightsFragment", "startDownloading")
        // The fragment may have been detached while permission or trick-list fetching was pending.
        if (!isAdded || context == null) {
            return
        }
        if (cancelRequested) {
            cancelAndFinish()
            return
        }
        // galleryOnly is always the inverse of toEditorAfter; both are passed to the task.
        val galleryOnly = !toEditorAfter
        // A fresh flag for each run. cancelDownload marks it, and the finally block clears it; a
        // cancel made before the run starts is kept in cancelRequested.
        downloadJob = OneShotFlag()
        // Example: toEditorAfter=true and saveToDrafts=false gives {RETURN_EDIT_ITEM};
        // toEditorAfter=false and saveToDrafts=true gives {SAVE_EDIT_ITEM}.
        val options = EnumSet.noneOf(DownloadTask.PostProcessingOption::class.java)
        if (toEditorAfter)
            options.add(DownloadTask.PostProcessingOption.RETURN_EDIT_ITEM)
        if (saveToDrafts)
            options.add(DownloadTask.PostProcessingOption.SAVE_EDIT_ITEM)

        // campaignId must have been supplied through newInstance; the !! throws here, before the
        // try below, so that case does not reach onDownloadingFailed.
        val task = DownloadTask(requireContext().applicationContext, campaignId!!, downloadItems ?: emptyList(), galleryOnly, toEditorAfter, options,
            expandTrickList, this, downloadJob!!)

        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // task.call() runs the whole download on the IO dispatcher and returns the editor
                // item, or null.
                val newEditItem = task.call()
                Logger2.i("DownloadHighlightsFragment", "startDownloading: success")
                if (toEditorAfter) {
                    // In editor mode a null item counts as a failure, not a success.
                    if (newEditItem == null) {
                        Logger2.i("DownloadHighlightsFragment", "startDownloading: null editItem returned")
                        onDownloadingFailed()
                    } else {
                        onDownloadingCompleteEditor(newEditItem)
                    }
                } else {
                    onDownloadingCompleteGallery()
                }
            } catch (e: CancellationException) {
                Logger2.i("DownloadHighlightsFragment", "startDownloading: Cancelled")
                // A cancelled run skips the failed state: it marks finished so onPause clears the
                // notification, then closes the activity.
                finished = true
                activity?.finish()
            } catch (e: Throwable) {
                Logger2.exception("DownloadHighlightsFragment", "startDownloading: Exception", e)
                onDownloadingFailed()
            } finally {
                // Clearing the flag makes later cancelDownload calls set cancelRequested instead
                // of marking a spent flag.
                downloadJob = null
            }
        }
    }

    fun cancelDownload() {
        // With no active run, the cancel is only remembered; startDownloading checks it before
        // creating a task.
        if (downloadJob == null) {
            cancelRequested = true
        }
        // Marks the running task's flag so DownloadTask can stop; the run then ends through one of
        // the catch branches above.
        downloadJob?.markDone()
    }

    override fun onProgress(percentage: Int) {
        Logger2.i("DownloadHighlightsFragment", "onProgress: $percentage")
        // Called by DownloadTask through the ProgressListener interface with the current
        // percentage.
        setProgress(percentage)
    }

    fun setCompletionListener(completionListener: EditorItemCallback?) {
        // Must be set before an editor-mode download completes; when it is null, the finished item
        // is not delivered anywhere.
        this.completionListener = completionListener
    }

    /** {@inheritDoc}  */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads back what newInstance stored; without arguments the fields keep null/false, so the
        // download goes to the gallery with no expansion.
        arguments?.let {
            campaignId = it.getString(ARG_CAMPAIGN_ID)
            downloadItems = it.getParcelableArrayList<SelectedVideo>(ARG_SELECTED_VIDEOS)
            toEditorAfter = it.getBoolean(ARG_TO_EDITOR)
            saveToDrafts = it.getBoolean(ARG_SAVE_TO_DRAFTS)
            expandTrickList = it.getBoolean(ARG_EXPAND_TRICKLIST)
        }
        Logger2.i("DownloadHighlightsFragment", "onCreate: campaignId=$campaignId; #downloadItems=${downloadItems?.size}; toEditorAfter=$toEditorAfter")
    }

    /** {@inheritDoc}  */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Logger2.i("DownloadHighlightsFragment", "onCreateView")
        val view = super.onCreateView(inflater, container, savedInstanceState)
        setProgressText(R.string.downloading)
        setKeepOpenText(R.string.download_working_message)
        setPositiveAction(ButtonConfig(R.string.cancel) { view -> onCancelClick(view) })

        // The request is made each time the view is created; the callback clears permissionRequest
        // before acting so later results are ignored, and a denial shows the failed state.
        permissionRequest = PermissionRequester(Manifest.permission.WRITE_EXTERNAL_STORAGE) { granted ->
                permissionRequest = null
                if (granted) {
                    ensureTrickListAndDownload()
                } else {
                    onDownloadingFailed()
                }
            }.also { it.requestPermission(this) }
        return view
    }

    /** {@inheritDoc}  */
    override fun onPause() {
        super.onPause()
        if (context == null) {
            return
        }
        val manager = requireContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // while the download is not finished, remind the user to keep the screen on
        if (!finished) {
            val builder = FcmMessagingService.buildNotification(requireContext(), getString(R.string.keep_screen_on_downloading), null)
            manager.notify(DOWNLOADING_NOTIFICATION_ID, builder.build())
        } else {
            manager.cancel(DOWNLOADING_NOTIFICATION_ID)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String?>, grantResults: IntArray) {
        // Results are forwarded only while a request is pending; after the callback runs,
        // permissionRequest is null and results are dropped.
        val requester = permissionRequest
        requester?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    companion object {

        /**
         * @return A new instance of fragment DownloadHighlightsFragment.
         */
        fun newInstance(campaignId: String?, downloadItems: ArrayList<SelectedVideo>?, toEditorAfter: Boolean, saveToDrafts: Boolean, expandTrickList: Boolean): DownloadHighlightsFragment {
            // Values go into the arguments bundle, so they survive fragment recreation and are
            // restored in onCreate.
            val fragment = DownloadHighlightsFragment();
            val args = Bundle();
            args.putString(ARG_CAMPAIGN_ID, campaignId);
            args.putParcelableArrayList(ARG_SELECTED_VIDEOS, downloadItems);
            args.putBoolean(ARG_TO_EDITOR, toEditorAfter);
            args.putBoolean(ARG_SAVE_TO_DRAFTS, saveToDrafts);
            args.putBoolean(ARG_EXPAND_TRICKLIST, expandTrickList);
            fragment.arguments = args;
            return fragment;
        }

        private const val ARG_CAMPAIGN_ID = "campaign_id"
        private const val ARG_SELECTED_VIDEOS = "selected_videos"
        private const val ARG_TO_EDITOR = "to_editor_after"
        private const val ARG_SAVE_TO_DRAFTS = "save_to_drafts"
        private const val ARG_EXPAND_TRICKLIST = "expand_tricklist"
        /**
         * Shared id, so notify replaces and cancel removes the same reminder notification.
         */
        const val DOWNLOADING_NOTIFICATION_ID = 13
    }
}
