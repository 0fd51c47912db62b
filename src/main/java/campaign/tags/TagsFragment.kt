/*
 * Shows the video feed for one tag inside a campaign, lets the user pin one video (unpinning the
 * others), and, when download permission is granted, lets them select videos. The selection goes
 * into an activity-shared model, and a badge menu item either opens the selected-videos screen or
 * hands a result to the host. The host must implement Listener, or onAttach throws. onCreate reads
 * the arguments written by newInstance and starts loading the tag into the fragment's view model.
 * onViewCreated then observes that model's description, busy and error values, plus the selection,
 * to update the header and menu.
 */
package campaign.tags

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.campaign.api.CampaignCRUDAPIController
import app.campaign.permissions.PermissionDefaults
import app.core2.CommonUtils
import app.feed.AbstractFeedFragment
import app.feed.FeedAdapter
import app.feed.FeedListOrigin
import app.feed.FeedService
import app.selectedvideos.SelectedVideosHelper
import app.selectedvideos.SelectedVideosViewModel2
import com.cytevo.android.sauce.App
import com.cytevo.android.sauce.R
import com.cytevo.android.sauce.campaign.permissions.Permission
import com.cytevo.android.sauce.campaign.permissions.PermissionType
import com.cytevo.android.sauce.selecteditems.SelectedVideo
import com.cytevo.android.sauce.selecteditems.SelectedVideosActivity
import com.cytevo.android.sauce.tags.TagsFeedHeader
import com.cytevo.android.sauce.timeline.EditItem
import feedback.InfoPresenter
import feedback.Message2
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import logging.Logger2

/**
 * Serves as its own adapter selection host, selection view and view-holder helper, so the adapter
 * calls back into this fragment for selection state and for pin and unpin events.
 */
class TagsFragment : AbstractFeedFragment(),
    FeedAdapter.SelectionHost,
    SelectedVideosHelper.SelectedVideosView,
    TagsFeedAdapter.ViewHolderHelper {

    /**
     * Implemented by the hosting activity; onAttach casts the context to it and fails fast when it
     * does not.
     */
    interface Listener {
        fun onSelectionResult(intent: Intent)
        fun onEditItemPinned(editItem: EditItem)
        fun onEditItemUnpinned(editItem: EditItem)
    }

    /**
     * Also returned as the feed name, so the storage key, the feed service and
     * hasDownloadPermission all depend on it.
     */
    private var campaignId: String? = null
    /**
     * Null when newInstance received null permissions; getSelectedPermissions then falls back to
     * revoked defaults and hasDownloadPermission returns false.
     */
    private var permissions: MutableList<Permission>? = null
    /**
     * Chooses which menu is inflated and whether the menu item returns the selection to the host
     * or opens the selected-videos page.
     */
    private var selectionMode: Boolean = false
    private var selectionMenuHelper: SelectedVideosHelper? = null
    private var listener: Listener? = null
    /**
     * Built once by createHeaderView and reused; it stays null until then, so the observer
     * callbacks guard with safe calls.
     */
    private var feedHeader: TagsFeedHeader? = null

    /**
     * Scoped to this fragment, so it survives configuration changes; onCreate relies on that to
     * skip reloading.
     */
    private val tagsViewModel: TagsViewModel by viewModels()
    /**
     * Scoped to the activity, so the selection is shared with anything else in the same activity
     * using this model.
     */
    private val selectionViewModel: SelectedVideosViewModel2 by activityViewModels()
    private var editable: Boolean = false

    override fun createAdapter(): FeedAdapter {
        Logger2.info(TAG, "createFeedAdapter")
        return TagsFeedAdapter(CommonUtils.getRootFragment(this), this, this)
    }

    @SuppressLint("CheckResult")
    override fun onItemPinned(editItem: EditItem) {
        Logger2.info(TAG, "doPinPostProcessing")
        if (!isAdded) return

        val ctx = requireContext()
        val apiController = CampaignCRUDAPIController(ctx)
        // Collects every other card in the feed, whether or not it is currently pinned, and each
        // one gets an unpin call.
        val currentlyPinnedMovies = videoCards.filter { it -> it.editId != editItem.editId }

        // Runs in the fragment's lifecycle scope, so destroying the fragment cancels it.
        lifecycleScope.launch {
            try {
                // Unpins one at a time; the first failure ends the loop, and cards not yet reached
                // keep their isPinned value.
                currentlyPinnedMovies.forEach { moviePost ->
                    apiController.unpinMovie(getFeedName()!!, moviePost.editId!!)
                    // in case unpinMovie throws, we'll progress to setPinned(true)
                    moviePost.isPinned = false
                }
            } catch(e: CancellationException) {
                // the cancellation is swallowed here and not propagated further;
                // the finally block still runs
            } catch (t: Throwable) {
                Logger2.error(TAG, "unpinMovie: error", t)
            } finally {
                // Runs however the loop ended, so the item is marked pinned and the host is
                // notified even after errors or cancellation.
                editItem.isPinned = true
                listener?.onEditItemPinned(editItem)
            }
        }
    }

    /**
     * Only updates local state and tells the host; unlike pinning, no API call is made from here.
     */
    override fun onItemUnpinned(editItem: EditItem) {
        Logger2.info(TAG, "doUnpinPostProcessing")
        if (!isAdded) return
        editItem.isPinned = false
        listener?.onEditItemUnpinned(editItem)
    }

    override fun getStorageKey(): String {
        // For campaign "c1" and shot "s9" this yields "campaign_c1_shot_s9_videos_v2"; a null
        // campaign id is rendered as "null".
        return "campaign_${getFeedName()}_shot_${tagsViewModel.shotId()}_videos_v2"
    }

    override fun createFeedService(): FeedService {
        // Throws if the campaign_id argument was missing, because of the non-null assertion.
        return TagsFeedListNetworkProvider(App.context, getFeedName()!!, tagsViewModel.shotId())
    }

    override fun getFeedListOrigin(): FeedListOrigin {
        return FeedListOrigin.FEED_LIST_TAG
    }

    override fun getEmptyMessage(): String {
        return resources.getString(R.string.no_shot_videos_placeholder)
    }

    override fun showError(error: Message2) {
        if (isAdded) InfoPresenter.presentMessageForFragment(this, error, null)
    }

    override fun createHeaderView(parent: ViewGroup): View {
        Logger2.info(TAG, "createTagsFeedHeaderView")
        // The description observer may have fired before the header existed and had nothing to
        // update, so the current value is applied here when the header is first built.
        if (feedHeader == null) {
            feedHeader = TagsFeedHeader.create(parent)
            tagsViewModel.description().value?.let { feedHeader?.setDescription(it) }
        }
        return feedHeader!!
    }

    override fun isVisibleToUser(): Boolean {
        return editable
    }

    override fun getEmptyIconRes(): Int {
        return R.drawable.no_movies_boilerplate
    }

    override fun onAttach(context: Context) {
        Logger2.info(TAG, "onAttach")
        super.onAttach(context)
        // Stores the host as listener; a host that is not a Listener gets a ClassCastException
        // naming the context.
        listener = try {
            context as Listener
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement TagsFragment.Listener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val isRecreating = savedInstanceState != null
        Logger2.info(TAG, "onCreate: isRecreating=$isRecreating")
        super.onCreate(savedInstanceState)

        var tag: String? = null
        var tagDescription: String? = null

        // Keys here must match those written by newInstance.
        arguments?.let {
            campaignId = it.getString("campaign_id")
            permissions = it.getParcelableArrayList("campaignPermissions")
            selectionMode = it.getBoolean("selection_mode", false)

            tag = it.getString("tags")
            tagDescription = it.getString("tagDescription")
        }

        val ctx = requireContext()
        selectionMenuHelper = SelectedVideosHelper(ctx, this)
        // Without download permission the fragment adds no menu items at all.
        setHasOptionsMenu(hasDownloadPermission())

        // The fragment-scoped view model outlives recreation, so tags are loaded only on first
        // creation, or when a new view model has no shot after the process was killed.
        if (!isRecreating || tagsViewModel.shotId().isEmpty()) {
            // A missing tag cannot be loaded, so the hosting activity is closed instead.
            if (tag != null) {
                // The provider gets the tag in the argument position where createFeedService
                // passes the view model's shot id.
                val callbacks = TagsFeedListNetworkProvider(App.context, getFeedName()!!, tag!!)
                tagsViewModel.loadTags(tag!!, tagDescription, callbacks)
            } else {
                Logger2.warn(TAG, "onCreate: expected TAG_EXTRA argument missing")
                activity?.finish()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        Logger2.info(TAG, "onCreateOptionsMenu")
        super.onCreateOptionsMenu(menu, inflater)
        // Keeps the menu from getting a second copy of the items when it is already populated.
        if (menu.size() > 0) return
        if (hasDownloadPermission()) {
            if (selectionMode) {
                inflater.inflate(R.menu.selection_add_menu, menu)
            } else {
                inflater.inflate(R.menu.selection_actions_menu, menu)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val isRecreating = savedInstanceState != null
        Logger2.info(TAG, "onCreateView: isRecreating=$isRecreating")
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Relies on super.onCreateView having created the adapter; otherwise the assertion throws.
        adapter!!.setHost(this)
        return view
    }

    override fun isScrolling(): Boolean {
        return selectionMode
    }

    override fun onDestroy() {
        Logger2.info(TAG, "onDestroy")
        selectionMenuHelper = null
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Logger2.info(TAG, "onOptionsItemSelected")
        // Only the selected-videos item is handled here; everything else goes to the superclass.
        return if (item.itemId == R.id.selected_videos_item) {
            if (selectionMode) returnSelectedItems() else goToSelectedItemsPage()
            true
        } else super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        Logger2.info(TAG, "onPrepareOptionsMenu")
        if (!hasDownloadPermission()) return

        val selectionItem = menu.findItem(R.id.selected_videos_item)
        // The value is null before any selection exists, which counts as zero and hides the item.
        val selectedVideos = selectionViewModel.selectedVideos.value
        val videoCount = selectedVideos?.size ?: 0
        val anySelectedVideos = videoCount > 0
        selectionItem?.isVisible = anySelectedVideos
        if (anySelectedVideos) {
            selectionMenuHelper?.setBadgeCount(selectionItem, videoCount)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Logger2.info(TAG, "onViewCreated")
        super.onViewCreated(view, savedInstanceState)

        if (hasDownloadPermission()) {
            val lifecycleOwner = viewLifecycleOwner
            // Observed only with download permission; each change invalidates the options menu,
            // which re-runs onPrepareOptionsMenu to refresh the badge.
            selectionViewModel.selectedVideos.observe(lifecycleOwner, { selection ->
                onSelectedVideosChanged(selection)
            })
        }

        tagsViewModel.description().observe(viewLifecycleOwner, { description ->
            onTagDescriptionChanged(description)
        })

        tagsViewModel.busy().observe(viewLifecycleOwner, { busy ->
            onBusyChanged(busy)
        })

        // LiveData hands its latest value to new observers, so onErrorChanged clears the error
        // after showing it to avoid repeating it when the view is recreated.
        tagsViewModel.error().observe(viewLifecycleOwner, { error ->
            onErrorChanged(error)
        })
    }

    override fun getSelectedPermissions(): List<Permission> {
        // Returns the permissions passed in the arguments when present.
        permissions?.let {permissions ->
            return permissions
        }
        Logger2.info(TAG, "CampaignListener#permissions: No permissions set")
        return PermissionDefaults.revokedPermissions
    }

    override fun isSelected(item: SelectedVideo): Boolean {
        Logger2.info(TAG, "isSelected")
        return if (hasDownloadPermission()) selectionViewModel.isSelected(item) else false
    }

    override fun setSelected(item: SelectedVideo, isSelected: Boolean) {
        Logger2.info(TAG, "setSelectedState: item = $item, selected = $isSelected")
        // Throws IllegalStateException if called without download permission, since selection is
        // only enabled in that case.
        check(hasDownloadPermission()) { "selection UI must be active" }
        if (isSelected) {
            selectionViewModel.addToSelection(item)
        } else {
            selectionViewModel.removeFromSelection(item)
        }
    }

    override fun getFeedName(): String? {
        return campaignId
    }

    private fun hasDownloadPermission(): Boolean {
        val name = getFeedName()
        val currentPermissions = permissions
        // Example: a campaign id of "" or null returns false before the permission list is even
        // consulted.
        return !(name == null || name.isEmpty()) && currentPermissions != null &&
                PermissionDefaults.INSTANCE.isGranted(currentPermissions, PermissionType.DOWNLOAD_HIGHLIGHTS)
    }

    private fun onTagDescriptionChanged(desc: String) {
        Logger2.info(TAG, "onTagDescriptionChanged: $desc")
        // An empty description hides the header's description rather than showing a blank one.
        if (desc.isNotEmpty()) {
            feedHeader?.setDescription(desc)
        } else {
            feedHeader?.hideDescription()
        }
    }

    private fun onSelectedVideosChanged(selectedVideos: MutableList<SelectedVideo>) {
        Logger2.info(TAG, "onSelectedVideosChanged: ${selectedVideos.size} items selected")
        // Triggers onPrepareOptionsMenu, where the badge count and item visibility are recomputed.
        requireActivity().invalidateOptionsMenu()
    }

    private fun goToSelectedItemsPage() {
        Logger2.info(TAG, "goToSelectedItemsPage")
        val intent = Intent(context, SelectedVideosActivity::class.java)
        intent.putExtra("campaign_id", getFeedName())
        startActivity(intent)
    }

    private fun returnSelectedItems() {
        Logger2.info(TAG, "returnSelectedItems")
        val intent = Intent()
        // The host receives this intent through onSelectionResult; the selected videos themselves
        // stay in the shared selection model.
        intent.putExtra("operation", "add_selected_items")
        listener?.onSelectionResult(intent)
    }

    private fun onErrorChanged(error: Message2?) {
        Logger2.info(TAG, "onErrorChanged: error = $error")
        error?.let { showError(it) }
        // Clearing after handling means each error is presented once.
        tagsViewModel.clearError()
    }

    private fun onBusyChanged(busy: Boolean) {
        Logger2.info(TAG, "onBusyChanged: $busy")
        feedHeader?.setIsBusy(busy)
    }

    companion object {

        private const val TAG = "TagsFragment"

        /**
         * Permissions are copied into an ArrayList because the bundle stores parcelable lists of
         * that type. Null permissions leave the key absent, so the fragment later treats them as
         * missing.
         */
        fun newInstance(
                campaignId: String,
                permissions: MutableList<Permission>?,
                sauceTag: String,
                tagDescription: String?,
                selectionMode: Boolean): TagsFragment {

            val fragment = TagsFragment()
            val args = Bundle()
            args.putString("campaign_id", campaignId)
            if (permissions != null) args.putParcelableArrayList("campaignPermissions", ArrayList(permissions))
            args.putString("tags", sauceTag)
            args.putString("tagDescription", tagDescription)
            args.putBoolean("selection_mode", selectionMode)

            fragment.arguments = args

            return fragment
        }
    }
}
