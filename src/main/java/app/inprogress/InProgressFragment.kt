/*
 * Shows the in-progress editor items in a pull-to-refresh recycler view and keeps it in step with
 * background work. Three local broadcast receivers, registered in onCreate and removed in
 * onDestroy, reload or patch the shared UploadDownloadLists cache, then push it to
 * InProgressAdapter through updateEditorItems. Adapter callbacks delete, open, upload or relaunch
 * items, and onActivityResult routes returning screens by request code. The selection is carried
 * across pause and recreation in selectedDraftIds and restored into the adapter's action mode in
 * onResume.
 */
package app.inprogress

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.campaign.store.CampaignInfoStores
import app.core2.AppStorage
import app.core2.CommonUtils
import app.binding.InProgressBinding
import app.media3.MediaItem
import app.upload2.UploadUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager as LocalBroadcastUtils
import com.cytevo.android.sauce.database.DatabaseEditorItem
import editor.launch.EditorLauncher
import editor.storage.UploadDownloadLists
import app.editor2.OnEditorReturnHelper
import kotlinx.coroutines.launch
import logging.Logger2
import upload2.OnShareReturnHelper

class InProgressFragment : Fragment(), InProgressAdapter.InProgressListener, SwipeRefreshLayout.OnRefreshListener {

    private var _binding: InProgressBinding? = null
    /**
     * Throws if read while no view exists, before onCreateView or after onDestroyView; code that
     * can run then uses _binding instead.
     */
    private val binding get() = _binding!!
    private var adapter: InProgressAdapter? = null
    /**
     * Selection held between onPause and onResume, and the value written to and read from the
     * saved state bundle; null once restored.
     */
    private var selectedDraftIds: List<Long>? = null
    private var listener: CampaignUpdateListener? = null

    /**
     * Reloads with the flag set to false, unlike refreshFiles, then redraws; it checks only that
     * the fragment has an activity.
     */
    private val updateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Logger2.info(TAG, "updateReceiver")
            if (activity != null) {
                UploadDownloadLists.instance.updateLists(context, false)
                updateEditorItems()
            }
        }
    }

    private val editorItemReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Logger2.info(TAG, "editorItemReceiver")
            if (!isAdded) return
            // A missing reloadFromDb extra counts as true, so a sender must set it to false to
            // skip the reload.
            if (intent.getBooleanExtra("reloadFromDb", true)) {
                val context = requireContext()
                UploadDownloadLists.instance.updateLists(context, false)
            }
            // Applied after any reload, so the broadcast item's progress overwrites the freshly
            // loaded values.
            if (intent.hasExtra("editorItem")) {
                val editorItem = intent.getParcelableExtra<DatabaseEditorItem>("editorItem")
                replaceItem(editorItem)
            }
            updateEditorItems()
        }
    }

    private val progressReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Logger2.info(TAG, "editorItemProgressReceiver")
            if (!isAdded) return
            if (!intent.hasExtra("editorItem")) return
            val editorItem = intent.getParcelableExtra<DatabaseEditorItem>("editorItem")
            replaceItem(editorItem)
            // The receivers stay registered after onDestroyView, so with no view the cache is
            // still patched but no row is touched; otherwise only this row is updated instead of
            // rebuilding the list.
            val binding = _binding ?: return
            adapter?.updateProgress(binding.draftsRecyclerView, editorItem!!)
        }
    }

    // Copies the progress of the received item into the matching cached item.
    private fun replaceItem(editorItem: DatabaseEditorItem?) {
        UploadDownloadLists.getCurrentItems().forEach {
            if (it.identifier == editorItem?.identifier) {
                it.editProgress = editorItem!!.editProgress
                // Parts are matched by index up to the cached item's size, and the return after
                // the first match means at most one cached item is changed.
                for (i in 0 until it.size) {
                    it[i].progress = editorItem[i].progress
                }
                return
            }
        }
    }

    fun refreshFiles() {
        Logger2.debug(TAG, "refreshFiles")
        val context = context ?: return
        // The load runs in a coroutine tied to the fragment's lifecycle, so it ends if the
        // fragment is destroyed; a failure is logged and the list keeps its old contents.
        lifecycleScope.launch {
            try {
                UploadDownloadLists.instance.updateLists(context, true)
                activity?.runOnUiThread { updateEditorItems() }
            } catch (t: Throwable) {
                Logger2.error(TAG, "refreshFiles: Exception", t)
            }
        }
    }

    fun setListener(listener: CampaignUpdateListener?) {
        this.listener = listener
    }

    fun updateEditorItems() {
        Logger2.info(TAG, "updateEditorItems")
        if (context == null) return
        val items = UploadDownloadLists.getCurrentItems()
        val campaignTitlesMap = CampaignInfoStores.INSTANCE.getCampaignTitleMap(requireContext())
        adapter?.updateEditorItems(items, campaignTitlesMap)
        // An empty cache shows the placeholder and one or more items hide it; the safe call skips
        // this when the view is gone.
        _binding?.draftsEmptyPlaceholder?.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onItemSelected(editorItem: DatabaseEditorItem) {
        Logger2.info(TAG, "goToVideo")
        if (!isAdded) return
        val context = context ?: return
        // The item is removed first, then the cache is reloaded and redrawn, and only then is the
        // listener told.
        UploadUtils.deleteEditorItem(editorItem, context)
        UploadDownloadLists.instance.updateLists(context, false)
        updateEditorItems()
        listener?.onUpdated()
    }

    override fun onDeleteSelected() {
        OnEditorReturnHelper.deleteSelected(requireContext())
        updateEditorItems()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger2.info(TAG, "onActivityResult: $requestCode, $resultCode")
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1239 goes to OnEditorReturnHelper and 1242 to OnShareReturnHelper; codes
        // not tested here get only the super call.
        if (requestCode == 1239) {
            Logger2.debug(TAG, "onActivityResult: editor: resultCode: $resultCode")
            OnEditorReturnHelper(this).handleActivityResult(resultCode, data)
        } else if (requestCode == 1240) {
            Logger2.debug(TAG, "onActivityResult: tutorial: resultCode: $resultCode")
            // Plays the first item whose computed upload state is QUEUED and stops; with none
            // queued nothing happens.
            UploadDownloadLists.getCurrentItems().forEach {
                if (it.computeUploadState() == MediaItem.ItemStatus.QUEUED) {
                    EditorLauncher.playLocalPlaylist(activity, CommonUtils.getRootFragment(this), it)
                    return
                }
            }
        } else if (requestCode == 1242) {
            Logger2.debug(TAG, "onActivityResult: share: resultCode: $resultCode")
            OnShareReturnHelper(this).onActivityResult(resultCode, data, true)
        } else if (requestCode == 1257) {
            Logger2.info(TAG, "onActivityResult: processing video: resultCode: $resultCode")
            // Only a cancelled result that carries data restarts the edit upload for the returned
            // item; any other result code is ignored.
            if (resultCode == Activity.RESULT_CANCELED) {
                if (data == null) {
                    Logger2.info(TAG, "onActivityResult: processing video: No data")
                } else {
                    val editorItem = data.getParcelableExtra<DatabaseEditorItem>("editorItem")!!
                    OnEditorReturnHelper.startEditUpload(this, editorItem)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger2.info(TAG, "onCreate: recreating=${savedInstanceState != null}")
        super.onCreate(savedInstanceState)
        // Registered on the activity's local broadcast manager so broadcasts arrive even while no
        // view exists.
        activity?.let {
            LocalBroadcastUtils.getInstance(it).registerReceiver(updateReceiver, IntentFilter("MatchTricksToVideosService-Updated"))
            LocalBroadcastUtils.getInstance(it).registerReceiver(editorItemReceiver, IntentFilter("EditorItem_state_change"))
            LocalBroadcastUtils.getInstance(it).registerReceiver(progressReceiver, IntentFilter("EditorItem_progress"))
        }
        // Reads back the ids written by onSaveInstanceState; onResume applies them once the
        // adapter exists.
        if (savedInstanceState != null) {
            val array = savedInstanceState.getLongArray(STATE_SELECTED_DRAFTS)
            selectedDraftIds = array?.toList()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        Logger2.info(TAG, "onCreateView: recreating=${savedInstanceState != null}")
        _binding = InProgressBinding.inflate(inflater, container, false)
        val rootView = binding.root

        binding.draftsRecyclerView.setHasFixedSize(true)
        val mLayoutManager = LinearLayoutManager(activity)
        binding.draftsRecyclerView.layoutManager = mLayoutManager

        val adapter = InProgressAdapter(CommonUtils.getRootFragment(this))
        this.adapter = adapter
        adapter.setListener(this)
        binding.draftsRecyclerView.adapter = adapter
        binding.ptrLayout.setOnRefreshListener(this)

        // Starts the first load as soon as the adapter exists; onResume starts another one right
        // after.
        refreshFiles()

        return rootView
    }

    override fun onDestroy() {
        Logger2.info(TAG, "onDestroy")
        super.onDestroy()
        CommonUtils.unregisterQuietly(activity, updateReceiver)
        CommonUtils.unregisterQuietly(activity, editorItemReceiver)
        CommonUtils.unregisterQuietly(activity, progressReceiver)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding lets receivers and coroutines that outlive the view see null and
        // skip view work.
        _binding = null
    }

    override fun onPause() {
        Logger2.info(TAG, "onPause")
        super.onPause()
        // Captured before action mode is stopped; with no adapter an empty list is stored.
        selectedDraftIds = adapter?.selectedItemIds ?: emptyList()
        adapter?.stopActionMode()
    }

    override fun onResume() {
        Logger2.info(TAG, "onResume")
        super.onResume()
        updateEditorItems()
        refreshFiles()
        // Example: ids [3, 7] kept at pause reopen action mode with those two rows selected, then
        // the field is cleared so a later resume does not select them again; a null or empty list
        // leaves action mode off.
        val selectedDraftIds = selectedDraftIds
        if (!selectedDraftIds.isNullOrEmpty()) {
            adapter?.startActionMode()
            adapter?.setSelectedItemsById(selectedDraftIds)
            this.selectedDraftIds = null
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        Logger2.info(TAG, "onSaveInstanceState")
        super.onSaveInstanceState(outState)
        // Only a non-empty selection is written, so onCreate finds no key and leaves
        // selectedDraftIds null.
        selectedDraftIds.let {
            if (!it.isNullOrEmpty()) {
                outState.putLongArray(STATE_SELECTED_DRAFTS, it.toLongArray())
            }
        }
    }

    override fun onItemTapped(editorItem: DatabaseEditorItem) {
        Logger2.info(TAG, "goToGallery")
        val context = context ?: return
        if (isAdded) {
            // The item is deleted from the lists before its exported video file is opened.
            UploadUtils.deleteEditorItem(editorItem, context)
            UploadDownloadLists.instance.updateLists(context, false)
            updateEditorItems()

            val videoFile = AppStorage.getVideoFile(requireContext(), editorItem.title, editorItem.identifier, true)
            // The authority must match a FileProvider declared in the manifest, or getUriForFile
            // throws IllegalArgumentException.
            val videoUri = FileProvider.getUriForFile(requireContext(), requireContext().applicationContext.packageName + ".fileprovider", videoFile)

            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.setDataAndType(videoUri, "video/*")
            // Lets the receiving viewer read the content URI for this one intent.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(intent)
        }
    }

    override fun onAddMore() {
        val helper = OnShareReturnHelper(this)
        // Uploads only the first QUEUED item through the share helper; with none queued the tap
        // does nothing.
        UploadDownloadLists.getCurrentItems().forEach {
            if (it.computeUploadState() == MediaItem.ItemStatus.QUEUED) {
                helper.uploadVideo(it, true)
                return
            }
        }
    }

    override fun onRefresh() {
        Logger2.info(TAG, "onRefresh")
        // Only hides the refresh indicator; the list is not reloaded here.
        binding.ptrLayout.isRefreshing = false
    }

    companion object {
        private const val TAG = "InProgressFragment"
        private const val STATE_SELECTED_DRAFTS = "selectedDraftIds"
    }
}
