/*
 * Shows one campaign as a feed fragment in one of four modes, NORMAL, SELECT, EDIT or CREATE,
 * which onCreate reads from the arguments built by newInstance. The mode decides what the base
 * feed class gets from the overrides: the feed service, storage key, empty-state icon and text,
 * placeholder, menu and header parts. The campaign starts as the argument value and is replaced by
 * pull-to-refresh, the settings screen's result or an edit action; each replacement rebinds the
 * header and tells campaignListener. Video selection lives in the activity-scoped
 * SelectedVideosViewModel2, which the adapter reaches through the SelectionHost methods, and every
 * selection change invalidates the options menu. The lateinit campaign and viewMode are read by
 * almost every override, so nothing may call them before onCreate has run.
 */
package app.campaign3

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver.OnGlobalLayoutListener
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cytevo.android.editor.EditorItem
import com.cytevo.android.sauce.App
import com.cytevo.android.sauce.R
import com.cytevo.android.sauce.campaign.Campaign
import com.cytevo.android.sauce.campaign.actions.CampaignActions
import com.cytevo.android.sauce.campaign.create_edit.CreateEditCampaignPlaceholderView
import com.cytevo.android.sauce.campaign.download.DownloadHighlightsActivity
import com.cytevo.android.sauce.campaign.permissions.Permission
import com.cytevo.android.sauce.campaign.permissions.PermissionType
import com.cytevo.android.sauce.campaign.shots.CampaignShotsEmptyPlaceholder
import com.cytevo.android.sauce.campaign.shots.CampaignShotsSubHeader
import com.cytevo.android.sauce.campaign.single.CampaignHeader
import com.cytevo.android.sauce.campaign.single.CampaignMoviesHeader
import com.cytevo.android.sauce.database.DatabaseEditorItem
import com.cytevo.android.sauce.search.CustomSearchView
import com.cytevo.android.sauce.selecteditems.SelectedVideo
import com.cytevo.android.sauce.selecteditems.SelectedVideosActivity
import com.cytevo.android.sauce.settings.ProjectSettingsActivity
import com.cytevo.android.sauce.timeline.EditItem
import java.util.concurrent.CancellationException
import app.campaign.api.CampaignCRUDAPIController
import app.campaign.create.AddTitleListener
import app.campaign.shots.CampaignShotsController
import app.campaign.ui.CampaignActionListener
import app.core2.CommonUtils
import app.feed.FeedAdapter
import app.feed.FeedService
import app.feed.FeedListOrigin
import app.selectedvideos.SelectedVideosViewModel2
import app.selectedvideos.SelectedVideosHelper
import app.permission.AppUtils
import app.campaign.permissions.PermissionDefaults
import app.campaign3.CampaignMode.CREATE
import app.campaign3.CampaignMode.EDIT
import app.campaign3.CampaignMode.NORMAL
import app.campaign3.CampaignMode.SELECT
import logging.Logger2
import feedback.showError
import kotlinx.coroutines.launch

/**
 * The fragment is its own selection host, campaign action listener and view-holder helper, so the
 * adapter built in createFeedAdapter and the CampaignActions built in onCreate both call back into
 * this instance.
 */
class CampaignFragment : FadingActionBarFragment(), FeedAdapter.SelectionHost, CampaignActionListener, CampaignFeedAdapter.ViewHolderHelper {
    /*
       Works with three different layouts, determined by ViewMode:

       1. EDIT or CREATE: Create or edit campaign; no feed
       2. NORMAL: Normal feed behavior
       3. SELECT: Select videos from feed to highlight
    */

    private val viewModel: SelectedVideosViewModel2 by activityViewModels()

    /**
     * Set in onAttach only when the host context implements AddTitleListener; while it is null,
     * Next presses and the navigation enabling in onResume do nothing.
     */
    private var createPageListener: AddTitleListener? = null
    /**
     * Set from the arguments in onCreate and later replaced by onEdit and onCampaignUpdated;
     * onCampaignUpdated requires the new value to keep the same campaignId.
     */
    private lateinit var campaign : Campaign

    /**
     * Assigned once in onCreate and never changed afterwards, so every mode check gives the same
     * answer for the fragment's whole life.
     */
    private lateinit var viewMode : CampaignMode

    /**
     * Created in onCreate with the activity's result registry, and reports edits back through
     * onEdit.
     */
    private lateinit var campaignActions: CampaignActions

    /**
     * Null until createHeaderView runs, which is why every update goes through a safe call.
     */
    private var header : CampaignHeader? = null
    /**
     * Only created in createShotsListView, which requires NORMAL or SELECT mode; it stays null in
     * EDIT and CREATE.
     */
    private var shotsList: CampaignShotsController? = null

    /**
     * Handed over by the shots controller through onShotsFrameCreated; onShotCountChanged adjusts
     * its padding.
     */
    private var shotsFrame: View? = null

    /**
     * Set by onEdit so the next onResume rebinds the header once. It is saved and restored across
     * recreation.
     */
    private var campaignUpdated = false

    /**
     * Set when a broadcast arrives while the fragment isn't added; onResume then refreshes the
     * feed once and clears it.
     */
    private var refreshOnResume = false
    /**
     * True while the search action view is expanded. While it is set, onCampaignUpdated,
     * onSelectedVideosChanged and onCardCountChanged skip their header and menu updates.
     */
    private var searchExpanded = false

    private var campaignListener : CampaignUpdateListener? = null

    private var addCampaignsListener : CampaignListener? = null

    /**
     * Despite its setter's name, this listener only receives the card count from
     * onCardCountChanged.
     */
    private var scrollListener2 : VideoCountListener? = null

    /**
     * One-shot flag copied from the saved search state in onCreate. onPrepareOptionsMenu clears it
     * the first time it runs, after re-expanding search.
     */
    private var restoringSearch = false

    /**
     * Registered as a field initializer, because the Activity Result API requires registration
     * before the fragment is created.
     */
    private val projectSettingsLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        Logger2.i(TAG,"projectSettingsLauncher: result code=${result.resultCode}")

        // Cancelled or failed settings results are dropped; only RESULT_OK reaches
        // onProjectSettingsResult.
        if (result.resultCode == Activity.RESULT_OK)
            onProjectSettingsResult(result.data)
    }

    /**
     * Registered only in NORMAL mode. Any matching broadcast refreshes the feed, with no check of
     * which campaign it concerns.
     */
    private val updateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Logger2.i(TAG,"updateReceiver")

            onUpdateReceivedAction()
        }
    }

    private val uploadReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Logger2.i(TAG,"successfulUploadReceiver")

            // Upload broadcasts without an editorItem extra are ignored.
            if (!intent.hasExtra("editorItem"))
                return

            val item: EditorItem<*>? = intent.getParcelableExtra<DatabaseEditorItem>("editorItem")
            // Only uploads for this campaign trigger a refresh. A null item gives a null
            // campaignId, which never equals this campaign's id, so it returns here.
            if (campaign.campaignId != item?.campaignId)
                return

            onUpdateReceivedAction()
        }
    }

    // region Factory
    companion object {
        private const val TAG = "CampaignFragment"

        /**
         * These request codes go to startActivityForResult on the root fragment and are matched in
         * onActivityResult.
         */
        private const val REQUEST_CODE_MODIFY_CLIPS = 100
        private const val REQUEST_CODE_ALL_TAGS = 1267
        private const val REQUEST_CODE_DOWNLOAD_HIGHLIGHTS = 1268
        private const val REQUEST_CODE_FEED_ITEM = 1269

        /**
         * onCreate force-unwraps both arguments, so passing a null campaign here makes onCreate
         * throw.
         */
        fun newInstance(
            campaign: Campaign?,
            viewMode: CampaignMode
        ): CampaignFragment {
            val fragment = CampaignFragment()
            val args = Bundle()
            args.putParcelable("campaign", campaign)
            args.putSerializable("view_mode", viewMode)
            fragment.arguments = args
            return fragment
        }
    }
    // endregion

    // region FadingActionBarFragment
    private fun isNormalMode() = viewMode == NORMAL

    /**
     * Needs both the EDIT_CAMPAIGN permission and NORMAL mode. For example, SELECT mode with the
     * permission granted still gives false.
     */
    private fun canEditCampaign() = PermissionDefaults.INSTANCE.isGranted(campaign.permissions, PermissionType.EDIT_CAMPAIGN) && (viewMode == NORMAL)
    // endregion

    // region FeedFragment
    override fun getStorageKey(): String? {
        // No storage key in EDIT or CREATE. Otherwise, a campaignId of "abc" gives
        // "campaign_abc_videos_v2".
        return when (viewMode) {
            EDIT, CREATE -> null
            else -> "campaign_${campaign.campaignId}_videos_v2"
        }
    }

    /**
     * Re-fetches the campaign by its id (feedName); on success, onCampaignUpdated rebinds the
     * header and stops the spinner.
     */
    override fun onPullToRefresh() {
        Logger2.i(TAG,"onPullToRefresh")

        if (!isAdded)
            return

        // While search is expanded, no fetch happens; the refresh indicator is only turned off.
        if (searchExpanded) {
            setRefreshing(false)
        }
        else {
            // The callback can arrive after the fragment has been removed, so isAdded is checked
            // again before touching the UI.
            CampaignCRUDAPIController(requireContext()).getCampaign(feedName) { campaign, errorMessage ->
                if (!this.isAdded) return@getCampaign

                // A null campaign means the fetch failed: the error message is shown and the
                // spinner stopped here, because onCampaignUpdated won't run.
                if (campaign == null) {
                    showError(this, errorMessage)
                    setRefreshing(false)
                }
                else onCampaignUpdated(campaign)
            }
        }
    }

    override fun getFeedName(): String = campaign.campaignId

    /**
     * Passes the root fragment, and this instance as both the selection host and the view-holder
     * helper; the flag is true only in NORMAL or SELECT mode.
     */
    override fun createFeedAdapter(): FeedAdapter {
        Logger2.i(TAG,"createFeedAdapter")

        val fragment = CommonUtils.getRootFragment(this)
        return CampaignFeedAdapter(fragment, this, isNormalOrSelectMode(), this)
    }

    /**
     * EDIT and CREATE get no feed service, so the list loads nothing from the network.
     */
    override fun createFeedService(): FeedService? {
        return when (viewMode) {
            EDIT, CREATE -> null
            NORMAL, SELECT -> CampaignFeedListNetworkProvider(App.context, feedName)
        }
    }

    override fun getFeedListOrigin(): FeedListOrigin {
        return when (viewMode) {
            EDIT -> FeedListOrigin.FEED_LIST_CAMPAIGN_EDIT
            CREATE -> FeedListOrigin.FEED_LIST_CAMPAIGN_CREATE
            NORMAL, SELECT -> FeedListOrigin.FEED_LIST_CAMPAIGN_LIST
        }
    }

    override fun getEmptyIconRes(): Int {
        return when (viewMode) {
            // 0 means no empty-state icon.
            EDIT, CREATE -> 0     // Do not show in EDIT or CREATE modes
            NORMAL, SELECT ->
                if (feedModel.isSearching)
                    R.drawable.no_search_results_boilerplate
                else
                    R.drawable.no_movies_boilerplate
        }
    }

    /**
     * In EDIT and CREATE the empty message is an empty string rather than null.
     */
    override fun getEmptyMessage(): String? {
        return when (viewMode) {
            EDIT, CREATE -> ""
            NORMAL, SELECT ->
                if (feedModel.isSearching)
                    resources.getString(R.string.no_campaign_videos_placeholder_with_search, feedModel.searchQuery)
                else
                    resources.getString(R.string.no_campaign_videos_placeholder)
        }
    }


    override fun getSelectedPermissions(): List<Permission> = campaign.permissions

    /**
     * Always reports false, whatever the fragment's real visibility is.
     */
    override fun isVisibleToUser(): Boolean = false

    /**
     * Selection goes through the activity-scoped view model, so other screens of the same activity
     * see the same selection.
     */
    override fun isSelected(item: SelectedVideo): Boolean {
        return viewModel.isSelected(item)
    }

    override fun setSelected(item: SelectedVideo, selected: Boolean) {
        viewModel.setSelected(item,selected)
    }
    // endregion

    // region ScrollingFeedFragment
    override fun isScrolling() = viewMode == SELECT
    // endregion

    // region CampaignActionListener
    override fun onEdit(campaign: Campaign) {
        // Unlike onCampaignUpdated, this neither rebinds the header nor refreshes now; it sets
        // campaignUpdated so the next onResume rebinds the header.
        Logger2.i(TAG,"onEditProjectActionComplete: ${campaign.title}")

        this.campaign = campaign
        campaignUpdated = true
        campaignListener?.onCampaignUpdated(campaign)
    }

    // This screen's actions (edit only) call none of these; they take the interface's defaults.
    override fun onDuplicate(campaign: Campaign) = CampaignActionListener.CampaignEventDefaults.onDuplicate(this, campaign)
    override fun onInvite(campaign: Campaign) = CampaignActionListener.CampaignEventDefaults.onInvite(this, campaign)
    override fun onDelete(campaign: Campaign) = CampaignActionListener.CampaignEventDefaults.onDelete(this, campaign)
    override fun onLeave(campaign: Campaign) = CampaignActionListener.CampaignEventDefaults.onLeave(this, campaign)
    override fun onAddFavorite(campaign: Campaign) = CampaignActionListener.CampaignEventDefaults.onAddFavorite(this, campaign)
    override fun onRemoveFavorite(campaign: Campaign) = CampaignActionListener.CampaignEventDefaults.onRemoveFavorite(this, campaign)

    private fun goToEditPage() {
        Logger2.i(TAG,"goToEditPage")

        // CampaignActions runs the edit flow and reports the result back through onEdit.
        campaignActions.onEditProjectAction(campaign)
    }

    private fun goToSelectedItemsPage() {
        Logger2.i(TAG,"goToSelectedItemsPage")

        val selectedVideosIntent = Intent(context, SelectedVideosActivity::class.java)
        // Only the campaign id is passed; the selected videos themselves stay in the view model.
        selectedVideosIntent.putExtra("campaign_id", campaign.campaignId)
        startActivity(selectedVideosIntent)
    }

    private fun goToCampaignSettings() {
        Logger2.i(TAG,"gotoCampaignSettings")

        val settingsIntent = Intent(context, ProjectSettingsActivity::class.java)
        settingsIntent.putExtra("campaign", campaign)

        // The result comes back through projectSettingsLauncher into onProjectSettingsResult.
        projectSettingsLauncher.launch(settingsIntent)
    }

    // endregion

    // region Events

    private fun showEditDialog() {
        // The dialog's two callbacks route to the settings screen or the edit flow; whether
        // editing is offered depends on canEditCampaign.
        val dialog = CampaignEditDialogFragment.Companion.newInstance(true, canEditCampaign())
        dialog.setListener(object : CampaignEditDialogFragment.CampaignEditCallback {

            override fun onSettingsClick() {
                goToCampaignSettings()
            }

            override fun onEditClick() {
                goToEditPage()
            }

        })

        dialog.show(childFragmentManager, "CampaignEditDialogFragment")
    }

    // endregion

    // region Callbacks
    private fun onListPinStateChanged(editItem: EditItem?) {
        Logger2.i(TAG,"onListPinStateChanged: $editItem")

        // A pinned item makes onItemPinned unpin every other card. A null item only refreshes the
        // list.
        if (editItem != null) {
            onItemPinned(editItem)
        } else {
            refreshFeedList(true)
        }
    }

    private fun onProjectSettingsResult(data: Intent?) {
        Logger2.i(TAG,"onProjectSettingsActivityCompleted: data=$data")

        // Dispatches on the "operation" extra; a missing or unknown operation does nothing.
        when (data?.getStringExtra("operation")) {
            "update_campaign" -> {
                val updatedCampaign = data?.getParcelableExtra<Campaign>("campaign")
                // An updated campaign takes priority and ends the method. Otherwise the uploaders
                // reload only if some waiters were approved; a missing extra reads as 0 and
                // returns early.
                if (updatedCampaign != null) {
                    onCampaignUpdated(updatedCampaign)

                    return
                }
                else {
                    val noOfApprovals = data?.getIntExtra("no_of_waiters_approved", 0)
                    if (noOfApprovals == 0)
                        return
                }

                header?.reloadUploaders()
            }

            "add_campaigns" -> {
                val campaigns = data?.getParcelableArrayListExtra<Campaign>("campaign_list")
                onCampaignsAdded(campaigns)
            }

            "add_campaign", "delete_campaign" -> {
                // An embedded activity reports through its parent. Either way the activity then
                // finishes, so the caller receives the result.
                if (requireActivity().parent == null) {
                    requireActivity().setResult(Activity.RESULT_OK, data)
                } else {
                    requireActivity().parent.setResult(Activity.RESULT_OK, data)
                }

                requireActivity().finish()
            }
        }
    }

    private fun onCampaignUpdated(updatedCampaign: Campaign) {
        Logger2.i(TAG,"onCampaignUpdated")

        // Throws IllegalArgumentException if the incoming campaign has a different id.
        require(campaign.campaignId == updatedCampaign.campaignId)

        campaign = updatedCampaign
        campaignListener?.onCampaignUpdated(campaign)

        // While searching, the header, menu and shots list are left alone, but the refresh
        // indicator below still stops.
        if (!searchExpanded) {
            requireActivity().invalidateOptionsMenu()

            header?.bindCampaign(campaign, isNotSelectMode())
            header?.reloadUploaders()

            shotsList?.fetchShots()
        }

        setRefreshing(false)
    }

    private fun onCampaignsAdded(campaigns: List<Campaign>?) {
        Logger2.i(TAG,"onCampaignsAdded: count = ${campaigns?.size}")

        // A null list is ignored and no listener is called.
        campaigns?.let { addCampaignsListener?.onCampaignsUpdated(it) }
    }

    private fun onSelectedVideosChanged(items: List<SelectedVideo>) {
        Logger2.i(TAG,"onSelectedVideosChanged: ${items.size} items selected")

        if (!searchExpanded)
            requireActivity().invalidateOptionsMenu()
    }

    private fun onUpdateReceivedAction() {
        Logger2.i(TAG,"onUpdateReceived: $isAdded")

        // When not added, the refresh is deferred to onResume.
        if (isAdded) {
            refreshFeedList(true)
        } else {
            refreshOnResume = true
        }
    }

    /**
     * The menu is invalidated here because the search item's visibility depends on the feed's item
     * count.
     */
    override fun onCardCountChanged(newCount: Int) {
        if (isAdded && !searchExpanded)
            requireActivity().invalidateOptionsMenu()

        scrollListener2?.onVideoCountUpdated(newCount)
    }

    // endregion

    // region Other
    override fun onItemPinned(editItem: EditItem) {

        Logger2.i(TAG,"doPinPostProcessing")

        if (!isAdded)
            return

        val api = CampaignCRUDAPIController(requireContext())
        // Every loaded card except the newly pinned one, so at most one card stays pinned.
        val cardsToUnpin = videoCards.filter { it.editId != editItem.editId }

        // Unpins run one after another in lifecycleScope, so the loop is cancelled when the
        // fragment's lifecycle is destroyed.
        lifecycleScope.launch {
            try {
                for (card in cardsToUnpin) {
                    // The first failing call leaves the loop; the cards after it are not unpinned.
                    api.unpinMovie(feedName,card.editId!!)
                }
            }
            catch (e: CancellationException) {  // Just exit gracefully
            }
            catch (e: Throwable) {
                Logger2.e(TAG,"unpinMovie: error",e)
            }
            finally {
                // Refreshes whatever the outcome, so the list shows the server's actual pin state.
                refreshFeedList(true)
            }
        }
    }

    override fun onItemUnpinned(editItem: EditItem) {
        Logger2.i(TAG,"doUnpinPostProcessing")

        if (!isAdded)
            return

        refreshFeedList(true)
    }

    /**
     * Search visibility changes only while not searching, so a search with no results keeps its
     * search item. Otherwise it shows only if the feed has items.
     */
    private fun updateMenuVisibility(menu: Menu, searchExpanded: Boolean) {
        menu.findItem(R.id.search)?.let {
            if (!feedModel.isSearching)
                it.isVisible = feedModel.itemCount > 0
        }

        val ticketsInfo = viewModel.selectedVideos.value
        // Shown only with the download permission, at least one selected video and search
        // collapsed; for example, 3 selected videos but no permission keeps it hidden.
        menu.findItem(R.id.selected_videos_item)?.isVisible =
            canDownloadHighlights && (ticketsInfo?.size ?: 0) > 0 && !searchExpanded

        menu.findItem(R.id.edit_campaign)?.isVisible = isNormalMode() && !searchExpanded
    }

    override fun createPlaceholderView(): View? = when (viewMode) {
        CREATE, EDIT -> CreateEditCampaignPlaceholderView.inflate(listView)
        NORMAL, SELECT -> super.createPlaceholderView()
    }

    override fun createMoviesHeaderView(parent: ViewGroup): View {
        Logger2.i(TAG,"createMoviesHeaderView")

        return CampaignMoviesHeader.inflate(parent)
    }

    override fun createShotsListView(parent: ViewGroup): View {
        Logger2.i(TAG,"createShotsListView")

        // Throws IllegalArgumentException in EDIT or CREATE, since those modes have no shots list.
        require(isNormalOrSelectMode()) { "Shots List should not be created when not showing" }

        val canEdit = canEditCampaign()
        // Editors get an empty-shots placeholder; non-editors instead get unrated shots shown.
        val placeholder = if (canEdit) CampaignShotsEmptyPlaceholder.inflateFrom(parent) else null
        val showUnratedShots = !canEdit

        // The last constructor argument is true only in SELECT mode.
        val shots = object : CampaignShotsController(activity as AppCompatActivity, campaign.campaignId, campaign.permissions, false, false, canEdit, showUnratedShots, placeholder, /* showHeader */true, CampaignShotsSubHeader.inflateFrom(parent), 0, viewMode == SELECT) {
            override fun onShotCountChanged(shotCount: Int) {
                val context = context ?: return
                if (shotsFrame == null)
                    return

                // Editors always get the vertical padding. A non-editor's frame loses it when
                // there are zero shots, so the empty frame collapses.
                if (canEdit || shotCount > 0) {
                    val sixteenDp = AppUtils.dpToPx(context, 10)
                    shotsFrame?.setPadding(0, sixteenDp, 0, sixteenDp)
                } else {
                    shotsFrame?.setPadding(0, 0, 0, 0)
                }
            }

            // Editors always count as having unrated shots.
            override fun hasUnratedShots(): Boolean {
                return canEdit || super.hasUnratedShots()
            }

            override fun onShotsFrameCreated(shotsFrame: View) {
                this@CampaignFragment.shotsFrame = shotsFrame
            }

            // Started from the root fragment with REQUEST_CODE_ALL_TAGS; onActivityResult handles
            // pin changes and returned selections.
            override fun launchTagsActivity(intent: Intent) {
                val fragment = CommonUtils.getRootFragment(this@CampaignFragment)
                fragment.startActivityForResult(intent, REQUEST_CODE_ALL_TAGS)
            }

            override fun launchShotsActivity(intent: Intent) {
                val fragment = CommonUtils.getRootFragment(this@CampaignFragment)
                fragment.startActivityForResult(intent, REQUEST_CODE_MODIFY_CLIPS)
            }
        }
        shotsList = shots
        // Pull-to-refresh is disabled while the shots list scrolls and enabled again when it
        // stops.
        shots.setScrollListener { isScrolling ->
            Logger2.i(TAG,"onScrollStateChanged: isScrolling: $isScrolling")

            setRefreshEnabled(!isScrolling)
        }

        return shots.inflateView(LayoutInflater.from(context), parent)
    }

    override fun createHeaderView(parent: ViewGroup): View {
        Logger2.i(TAG,"createCampaignHeaderView")

        val header = CampaignHeader.inflate(parent)

        this.header = header

        header.bindCampaign(campaign, isNotSelectMode())

        // The uploaders are only shown in NORMAL mode.
        if (isNormalView())
            header.showUploaders(campaign)

        val observer = header.viewTreeObserver
        if (observer.isAlive) {
            // The image height is only known after layout, so this waits for the first layout
            // pass. Removing the listener first makes it run once. A height of 0 forces the action
            // bar alpha and sets zero scroll height.
            observer.addOnGlobalLayoutListener(object : OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    header.viewTreeObserver.removeOnGlobalLayoutListener(this)

                    val headerViewHeight = header.getTopImageMeasuredHeight()
                    forceActionBarAlpha(headerViewHeight == 0)
                    setMaxScrollHeight(headerViewHeight)
                }
            })
        }

        return header
    }

    // endregion

    // region SelectMode
    private fun returnSelectedItems() {
        Logger2.i(TAG,"returnSelectedItems: ${viewModel.selectedVideos.value?.size} items")

        // Throws in any mode other than SELECT; the "add_selected_items" result path reaches this
        // method regardless of mode.
        if (viewMode != SELECT) {
            throw IllegalArgumentException("Wrong viewMode ($viewMode). Must be SELECT.")
        }

        val intent = Intent(context, DownloadHighlightsActivity::class.java)
        intent.putExtra("campaign_id", viewModel.campaignId)
        // Copies the current selection, with null treated as empty, into an ArrayList for the
        // intent.
        intent.putParcelableArrayListExtra("selected_videos", ArrayList(viewModel.selectedVideos.value.orEmpty()))
        intent.putExtra("to_editor_after", true)
        intent.putExtra("save_to_drafts", false)

        CommonUtils.getRootFragment(this).startActivityForResult(intent, REQUEST_CODE_DOWNLOAD_HIGHLIGHTS)
    }
    // endregion

    // region Lifecycle
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        Logger2.i(TAG,"onActivityResult: requestCode=$requestCode; resultCode=$resultCode")

        // Any non-OK result is ignored for every request code.
        if (resultCode != Activity.RESULT_OK)
            return

        when (requestCode) {
            REQUEST_CODE_MODIFY_CLIPS -> shotsList?.fetchShots()

            REQUEST_CODE_ALL_TAGS -> {
                when (data?.getStringExtra("operation")) {
                    "add_selected_items" -> returnSelectedItems()
                    "list_pin_state_changed" -> onListPinStateChanged(data?.getParcelableExtra<EditItem>("edit_item"))
                }
            }

            REQUEST_CODE_FEED_ITEM -> {
                when (data?.getStringExtra("operation")) {
                    "item_removed", "item_deleted" -> {
                        // The item is deleted only when a playableId came back; otherwise nothing
                        // changes.
                        val playableId = data?.getStringExtra("playableId")
                        if (playableId != null)
                            deleteItem(playableId)
                    }
                    "item_changed" -> {
                        val changedItem = data?.getParcelableExtra<EditItem>("editItem")
                        if (changedItem != null)
                            onUpdatedItem(changedItem)
                    }
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        Logger2.i(TAG,"onCreateOptionsMenu")

        super.onCreateOptionsMenu(menu, inflater)

        // If the base class or an earlier pass already filled the menu, nothing is inflated again,
        // which avoids duplicate items.
        if (menu.size() > 0)
            return

        when (viewMode) {
            EDIT, CREATE -> {
                inflater.inflate(
                    if (viewMode == CREATE)
                        R.menu.create_campaign_next_create_menu
                    else
                        R.menu.create_campaign_next_done_menu,
                    menu
                )
                val item = menu.findItem(R.id.next)
                // The Next item uses a custom action view, which doesn't trigger
                // onOptionsItemSelected itself, so clicks are forwarded by hand.
                item.actionView.setOnClickListener { onOptionsItemSelected(item) }
            }
            NORMAL -> {
                inflater.inflate(R.menu.single_campaign_menu, menu)
            }
            SELECT -> {
                inflater.inflate(R.menu.single_campaign_select_menu, menu)
            }
        }

        // Search is only set up in NORMAL and SELECT, whose menus are expected to contain
        // R.id.search; a missing item would throw on the non-null access below.
        if (isSearchAvailable()) {
            val searchItem = menu.findItem(R.id.search)
            val searchView = searchItem.actionView as CustomSearchView

            // Removes the search view's width cap so the expanded view can fill the toolbar.
            searchView.maxWidth = Int.MAX_VALUE
            searchView.queryHint = resources.getString(R.string.search_for_campaign_videos_hint)
            searchItem.setOnActionExpandListener(createSearchExpandListener(menu))
        }
    }

    private fun isSearchAvailable() = listOf(NORMAL, SELECT).contains(viewMode)
    private fun isNormalOrSelectMode() : Boolean = viewMode == NORMAL || viewMode == SELECT

    private fun isNotSelectMode() : Boolean = viewMode != SELECT

    private fun isNormalView() : Boolean = viewMode == NORMAL

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Logger2.i(TAG,"onCreateView: recreating=${savedInstanceState != null}")

        val view = super.onCreateView(inflater, container, savedInstanceState)
        // The adapter must exist once super.onCreateView returns; the !! throws otherwise.
        adapter!!.setHost(this)

        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger2.i(TAG,"onCreate: recreating=${savedInstanceState != null}")

        super.onCreate(savedInstanceState)


        arguments?.let {
            // A missing or wrongly typed argument makes as? give null and !! throw, so
            // newInstance's arguments are required.
            campaign = (it.getParcelable<Parcelable>("campaign") as? Campaign)!!
            viewMode = (it.getSerializable("view_mode") as? CampaignMode)!!

            Logger2.i(TAG, "onCreate: campaign: $campaign")
        }

        campaignActions = CampaignActions(requireActivity().activityResultRegistry, this)
        // Adding it as an observer lets CampaignActions follow this fragment's lifecycle.
        lifecycle.addObserver(campaignActions)

        // Restores the flags written in onSaveInstanceState; a fresh start keeps the defaults of
        // false.
        savedInstanceState?.let {
            campaignUpdated = it.getBoolean("campaignUpdated", false)
            refreshOnResume = it.getBoolean("refreshOnResume", false)
            searchExpanded = it.getBoolean("isSearchExpanded",false)

            // Search can't be expanded before the menu exists, so the restore waits for
            // onPrepareOptionsMenu.
            restoringSearch = searchExpanded
        }

        setHasOptionsMenu(true)

        // Receivers are registered only in NORMAL mode, and onDestroy unregisters them under the
        // same condition.
        if (viewMode == NORMAL) {
            context?.let {
                with (LocalBroadcastManager.getInstance(requireContext())) {
                    registerReceiver(updateReceiver, IntentFilter("MatchTricksToVideosService-Updated"))
                    registerReceiver(uploadReceiver, IntentFilter("SuccessfulVideoUpload"))
                }
            }
        }
    }

    override fun onDestroy() {

        super.onDestroy()

        if (viewMode == NORMAL) {
            // Uses the same NORMAL check as registration in onCreate, so registering and
            // unregistering stay paired.
            CommonUtils.unregisterQuietly(context,updateReceiver)
            CommonUtils.unregisterQuietly(activity,uploadReceiver)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        Logger2.i(TAG,"onPrepareOptionsMenu")
        super.onPrepareOptionsMenu(menu)

        updateMenuVisibility(menu,searchExpanded)

        val item = menu.findItem(R.id.selected_videos_item)
        if (item != null && item.isVisible) {
            // The badge shows the selection count, but only while the item is visible.
            val helper = SelectedVideosHelper(requireContext(), null)
            helper.setBadgeCount(item, viewModel.selectedVideos.value?.size ?: 0)
        }

        // Runs once after recreation, because restoringSearch is cleared before search is
        // expanded.
        if (restoringSearch) {
            Logger2.i(TAG, "onPrepareOptionsMenu: restoring search state")

            restoringSearch = false

            menu.findItem(R.id.search)?.let { item ->
                if (item.isVisible) {
                    val searchView = item.actionView as? CustomSearchView
                    searchView?.setQuery(feedModel.searchQuery, false)
                    item.expandActionView()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // The title is cleared on every resume. The !! throws if the fragment is detached.
        val activity = activity as AppCompatActivity?
        activity!!.supportActionBar?.setTitle(null)
        when (viewMode) {
            // Refresh is switched off in EDIT and CREATE; NORMAL and SELECT keep whatever state
            // the base class set.
            EDIT -> setRefreshEnabled(false)
            CREATE -> setRefreshEnabled(false)

            NORMAL -> {

            }
            SELECT -> {

            }
        }

        // In CREATE mode the host's navigation is re-enabled on each resume.
        if (viewMode == CREATE)
            createPageListener?.let {
                it.setNavigationEnabled(true)
            }

        // A one-shot rebind after onEdit, so an edit made on another screen shows on return.
        if (campaignUpdated) {
            campaignUpdated = false

            header?.bindCampaign(campaign, isNotSelectMode())
        }

        if (refreshOnResume) {
            refreshOnResume = false

            refreshFeedList(true)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Logger2.i(TAG,"onOptionsItemSelected")

        return when (item.itemId) {
            R.id.edit_campaign -> {
                showEditDialog()
                true
            }
            R.id.next -> {
                // Next is forwarded to the host with TAG as the caller's name; without a host it
                // is still reported as handled.
                if (createPageListener != null) {
                    createPageListener?.onNextPressed(TAG)
                }
                true
            }
            R.id.selected_videos_item -> {
                // In SELECT mode the selection goes on to download; in other modes the
                // selected-videos page opens.
                when (viewMode) {
                    SELECT -> returnSelectedItems()
                    else -> goToSelectedItemsPage()
                }

                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        Logger2.i(TAG,"onSaveInstanceState")

        super.onSaveInstanceState(outState)

        // These keys are read back in onCreate.
        outState.putBoolean("campaignUpdated", campaignUpdated)
        outState.putBoolean("refreshOnResume", refreshOnResume)
        outState.putBoolean("isSearchExpanded",searchExpanded)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Logger2.i(TAG,"onViewCreated")

        super.onViewCreated(view, savedInstanceState)

        // Observing with viewLifecycleOwner stops updates when the view is destroyed, even if the
        // fragment lives on.
        viewModel.selectedVideos.observe(viewLifecycleOwner) {
            onSelectedVideosChanged(it)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        Logger2.i(TAG,"onAttach")

        try {
            // A host that doesn't implement AddTitleListener throws ClassCastException here, which
            // is only logged.
            createPageListener = context as AddTitleListener
        } catch (e: ClassCastException) {   // Ignore exception
            Logger2.i(TAG, "onAttach: !CreatePageListener")
        }
    }

    // endregion

    // region SearchView
    private fun createSearchExpandListener(menu: Menu) : MenuItem.OnActionExpandListener {
        return object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                Logger2.i(TAG,"onMenuItemActionCollapse")

                // Collapsing hides the keyboard, clears the flag and invalidates the menu so
                // onPrepareOptionsMenu shows the hidden items again.
                CommonUtils.hideKeyboard(activity)

                searchExpanded = false

                (item.actionView as CustomSearchView).onCollapsed()

                activity?.invalidateOptionsMenu()

                // The base class is told about the collapse 100 ms later on the main thread, after
                // the menu invalidation above.
                Handler(Looper.getMainLooper()).postDelayed({
                    setSearchExpanded(false)
                },100)

                return true
            }

            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                Logger2.i(TAG,"onMenuItemActionExpand")
                // The flag is set first so that the menu update below and the other callbacks
                // already treat search as active.
                searchExpanded = true

                // Passes true directly to hide the selection and edit items at once, without
                // waiting for a menu invalidation.
                updateMenuVisibility(menu,true)

                (item.actionView as CustomSearchView).onExpanded()

                setSearchExpanded(true)

                return true
            }

        }
    }
    // endregion

    // region Public API
    fun setScrollListener(listener: VideoCountListener?) {
        // A null listener clears the previous one.
        this.scrollListener2 = listener
    }

    fun setCampaignListener(listener: CampaignUpdateListener?) {
        this.campaignListener = listener
    }

    fun setAddCampaignsListener(listener: CampaignListener?) {
        this.addCampaignsListener = listener
    }


    /**
     * Reads the lateinit campaign, so it throws if read before onCreate.
     */
    val canDownloadHighlights: Boolean get() =
        PermissionDefaults.INSTANCE.isGranted(campaign.permissions, PermissionType.DOWNLOAD_HIGHLIGHTS)
    // endregion
}
