/*
 * Shows a campaign's members in a paged, pull-to-refresh list and lets permitted users message
 * them, open the waitlist, invite, remove members or edit their permissions. State lives in a view
 * model scoped to the host activity; LiveData observers added in onViewCreated push the list,
 * progress, errors and waitlist count into the views and menu. The adapter calls back into this
 * fragment through the UploaderCollection methods for clicks, removal checks and header text.
 * Search text arrives as a local broadcast that is received only between onResume and onPause.
 * Results from the waitlist and permissions screens feed back into the view model and the count
 * listener.
 */
package app.campaign.uploaders

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult as StartActivityContract
import app.binding.CampaignUploadersBinding
import app.campaign.invite.InviteDialogFragment
import app.campaign.permissions.PermissionDefaults
import app.core2.CommonUtils
import app.permission.EndlessScrollListener
import app.prefs.AppPreferences
import app.removeuser.RemoveUserDialogFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.cytevo.android.sauce.R
import com.cytevo.android.sauce.campaign.permissions.CampaignPermissionsActivity
import com.cytevo.android.sauce.campaign.permissions.PermissionType
import com.cytevo.android.sauce.campaign.uploaders.Uploader
import com.cytevo.android.sauce.campaign.waitlist.WaitlistActivity
import feedback.InfoPresenter
import feedback.Message2
import androidx.localbroadcastmanager.content.LocalBroadcastManager as LocalBroadcastUtils
import notifications.CountBadgeDrawable
import logging.Logger2
import messaging.SendMessageDialogFragment
import waitlist2.WaitlistViewModel

/**
 * Acts as its own refresh listener and as the adapter's callback, so both swipe gestures and row
 * actions end up in the methods below.
 */
open class CampaignUploadersFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener,
    UploaderCollection {

    /**
     * activityViewModels() gives the instance held by the host activity, so it outlives this
     * fragment's view and is shared with anything else in that activity that asks for the same
     * type.
     */
    protected val viewModel: CampaignUploadersViewModel by activityViewModels()

    /**
     * Valid only between onCreateView and onDestroyView; outside that window binding is null and
     * the !! throws.
     */
    private fun GetBinding(): CampaignUploadersBinding = binding!!

    /**
     * Read in onAttach from AppPreferences, before any list row can be compared against it in
     * IsCurrentUser.
     */
    private var currentUserId: String? = null
    /**
     * Stays null when the host activity does not implement UploadersCountListener, which is why
     * every call goes through ?.
     */
    private var listener: UploadersCountListener? = null
    private var binding: CampaignUploadersBinding? = null
    private var adapter: CampaignUploadersAdapter? = null
    private var scrollListener: EndlessScrollListener? = null
    /**
     * Null until onCreateOptionsMenu runs, so showMessageMenuItem and hideMessageMenuItem do
     * nothing before then.
     */
    private var menu: Menu? = null
    /**
     * Re-read on every onPrepareOptionsMenu; null when the waitlist menu was not inflated for lack
     * of permission.
     */
    private var menuItem_waitlist: MenuItem? = null
    private var busy: Boolean = false

    /**
     * Returns true at the first permission whose isVisible is set; a null or empty list gives
     * false. Example: [hidden, visible] returns true on the second entry.
     */
    private fun HasGrantedPermission(uploader: Uploader): Boolean {
        uploader.permissions?.let { permissions ->
            permissions.forEach { if (it.isVisible) return true }
            return false
        }
        return false
    }

    private fun HasPermission(type: PermissionType): Boolean {
        // The !! throws when no campaign is loaded or the campaign has no permissions object.
        return PermissionDefaults.INSTANCE.isGranted(viewModel.getCampaign()?.permissions!!, type)
    }

    /**
     * Matches the row's user id against the campaign creator; throws if the row has no userInfo or
     * no campaign is loaded.
     */
    private fun IsCampaignOwner(uploader: Uploader): Boolean {
        return uploader.userInfo!!.usersId == viewModel.getCampaign()!!.requireCreator().userId
    }

    private fun IsCurrentUser(uploader: Uploader) = uploader.userInfo!!.usersId == currentUserId

    /**
     * The swipe spinner is cleared only when loading stops, so a refresh started by a swipe keeps
     * its spinner until the fetch ends.
     */
    private fun OnBusyChanged(isBusy: Boolean) {
        Logger2.i(TAG, "onBusyChanged: $isBusy")
        setBusy(isBusy)
        if (!isBusy)
            GetBinding().swipeRefreshLayout.setRefreshing(false)
    }

    /**
     * ShowError drops the message silently when the fragment is not attached; the view model's
     * copy is cleared in either case.
     */
    private fun OnErrorChanged(message: Message2?) {
        Logger2.i(TAG, "onErrorChanged: error = $message")
        ShowError(message)
        viewModel.clearErrorMessage()
    }

    private fun OnUploaderPermissionsChanged(uploader: Uploader) {
        Logger2.i(TAG, "onUploaderPermissionsChanged: $uploader")
        viewModel.onUploaderChanged(uploader)
    }

    /**
     * The list size goes through the open onUploadersCountUpdated so a subclass can extend what
     * happens on each count change.
     */
    private fun OnUploadersChanged(uploaders: List<Uploader>) {
        Logger2.i(TAG, "onUploadersChanged: count=${uploaders.size}")
        adapter?.setUploaders(uploaders)
        onUploadersCountUpdated(uploaders.size)
    }

    private fun ObserveUploaders(uploaders: List<Uploader>) = OnUploadersChanged(uploaders)

    private fun ObserveWaitlistCount(count: Int) = OnWaitlistCountChanged(count)

    private fun ObserveBusy(isBusy: Boolean) = OnBusyChanged(isBusy)

    private fun ObserveError(message: Message2?) = OnErrorChanged(message)

    /**
     * Acts only when the waitlist screen reports the update_campaign operation with a non-zero
     * approved count. Example: 3 approved sends +3 to the listener and reloads the list from page
     * 0; a missing extra reads as 0 and nothing happens.
     */
    private fun OnWaitlistCompleted(data: Intent?) {
        Logger2.i(TAG, "onWaitListCompleted: data=$data")
        if (data == null || data.getStringExtra(EXTRA_OPERATION) != COMPLETED_FROM_UPDATE_CAMPAIGN)
            return
        val n = data.getIntExtra(EXTRA_NUM_WAITERS, 0)
        if (n == 0)
            return
        listener?.onCountChanged(n)
        viewModel.fetchApiUploaders(0)
    }

    /**
     * The incoming count is only logged; updateWaitlistMenuItem reads the current value from the
     * view model itself.
     */
    private fun OnWaitlistCountChanged(count: Int) {
        Logger2.i(TAG, "onWaitlistCountChanged: $count")
        updateWaitlistMenuItem()
    }

    /**
     * Drops the row locally and reports -1 to the listener without fetching the list again.
     */
    private fun OnUserRemoved(uploader: Uploader) {
        Logger2.i(TAG, "onUserRemoved")
        viewModel.removeUploader(uploader)
        listener?.onCountChanged(-1)
    }

    private fun ShowError(message: Message2?) {
        if (!isAdded)
            return
        InfoPresenter.presentMessageForFragment(this, message, null)
    }

    private fun ShowMessageDialog() {
        Logger2.i(TAG, "showMessageDialog")
        val dialogFragment = SendMessageDialogFragment.newInstance(viewModel.getCampaign())
        dialogFragment.show(parentFragmentManager, DIALOG_SEND_MESSAGE)
    }

    /**
     * The result is handled by waitlistLauncher, which forwards RESULT_OK data to
     * OnWaitlistCompleted.
     */
    private fun ShowWaitlist() {
        Logger2.i(TAG, "showWaitlist")
        val intent = Intent(context, WaitlistActivity::class.java)
        intent.putExtra("campaign_id", viewModel.getCampaign()?.campaignId)
        intent.putExtra("campaign_title", viewModel.getCampaign()?.title)
        waitlistLauncher.launch(intent)
    }

    private fun showInviteDialog(view: View?) {
        val dialogFragment = InviteDialogFragment.newInstance(viewModel.getCampaign())
        dialogFragment.show(parentFragmentManager, DIALOG_INVITE)
    }

    private val inviteClickListener = View.OnClickListener { v ->
        showInviteDialog(v)
    }

    /**
     * The FAB belongs to the host activity and is found by id; a missing button makes every step a
     * no-op. An already visible button is left alone, and without GET_INVITE_CODE it is hidden.
     * Otherwise it is set to INVISIBLE and then show() is called on it.
     */
    private fun updateInviteButton() {
        val button =
            activity?.findViewById<FloatingActionButton>(R.id.activity_fab)
        if (button?.visibility == View.VISIBLE) {
            return
        }
        if (!PermissionDefaults.INSTANCE.isGranted(
                viewModel.getCampaign()?.permissions!!,
                PermissionType.GET_INVITE_CODE
            )
        ) {
            button?.visibility = View.GONE
            return
        }
        button?.let {
            it.setContentDescription(getString(R.string.add_uploader))
            it.setImageResource(R.drawable.ic_contact_plus)
            it.setOnClickListener(inviteClickListener)
            it.visibility = View.INVISIBLE
            it.show()
        }
    }


    /**
     * Registered as a field initializer, so registration happens while the fragment is
     * constructed, before it is created, as the Activity Result API requires.
     */
    private var waitlistLauncher =
        registerForActivityResult(StartActivityContract()) { result: ActivityResult ->
            Logger2.i(TAG, "waitlistLauncher: result code=${result.resultCode}")
            if (result.resultCode == Activity.RESULT_OK) {
                OnWaitlistCompleted(result.data)
            }
        }

    /**
     * A null count counts as 0 and hides the item. For a positive count the icon must be a
     * LayerDrawable or the cast throws. Example: 1 uses the singular description, 5 the plural one
     * filled with 5. MenuItem content descriptions exist only from API 26, hence the version
     * check.
     */
    private fun updateWaitlistMenuItem() {
        val count = viewModel.getWaitlistCount().value ?: 0
        Logger2.i(TAG, "updateWaitlistCountMenuItem: waitlistCount=$count")
        if (!isAdded)
            return
        val context = context ?: return
        val item = menuItem_waitlist ?: return
        item.setVisible(count > 0)
        if (count > 0) {
            val layerDrawable = item.icon as LayerDrawable
            CountBadgeDrawable.companion.applyBadge(
                context, layerDrawable,
                WaitlistViewModel.formatBadgeCount(count)
            )
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                item.contentDescription =
                    if (count == 1) context.getString(R.string.content_description_open_waitlist_count_single) else
                        context.getString(
                            R.string.content_description_open_waitlist_count_plural,
                            count
                        )
            }
        }
    }

    /**
     * Registered in onResume and unregistered in onPause, so search text reaches the view model
     * only while the fragment is resumed.
     */
    private val searchReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Logger2.info(TAG, "searchMessageReceiver")
            val searchText = intent.getStringExtra("CustomSearchView_searchText") ?: ""
            viewModel.processSearch(searchText)
        }
    }

    fun showMessageMenuItem() {
        menu?.findItem(R.id.message)?.isVisible = true
    }

    fun hideMessageMenuItem() {
        menu?.findItem(R.id.message)?.isVisible = false
    }

    protected fun setBusy(busy: Boolean) {
        this.busy = busy
        GetBinding().progressBar.visibility = if (busy) View.VISIBLE else View.GONE
    }

    /**
     * INVISIBLE rather than GONE keeps the placeholder's space in the layout.
     */
    fun setEmptyStateVisible(isEmptyStateVisible: Boolean) {
        GetBinding().emptyPlaceholder.visibility =
            if (isEmptyStateVisible) View.VISIBLE else View.INVISIBLE
    }

    fun setListVisible(isVisible: Boolean) {
        GetBinding().recyclerView.visibility =
            if (isVisible) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Open for subclasses; the base version toggles only the list and leaves the empty placeholder
     * untouched.
     */
    open fun onUploadersCountUpdated(count: Int) {
        Logger2.i(TAG, "onUploadersCountUpdated: $count")
        setListVisible(count > 0)
    }

    /**
     * While the search is open the list shows matches only: pull-to-refresh is off and the
     * no-members placeholder is hidden. Collapsing turns the refresh back on; cancelSearch then
     * restores the full list and its placeholder.
     */
    open fun onSearchExpanded() {
        GetBinding().swipeRefreshLayout.isEnabled = false
        setEmptyStateVisible(false)
    }

    open fun onSearchCollapsed() {
        GetBinding().swipeRefreshLayout.isEnabled = true
    }

    /**
     * All three must hold: the campaign owner and the signed-in user are never removable, even for
     * a user holding REMOVE_USER_FROM_CAMPAIGN.
     */
    override fun canRemoveUploader(uploader: Uploader) =
        !IsCampaignOwner(uploader) && !IsCurrentUser(uploader) &&
                HasPermission(PermissionType.REMOVE_USER_FROM_CAMPAIGN)

    /**
     * Rows are described as editable or read-only depending on whether the current user holds
     * EDIT_USER_PERMISSIONS.
     */
    override fun getHeaderTextId(): Int {
        val stringId: Int
        if (HasPermission(PermissionType.EDIT_USER_PERMISSIONS)) {
            stringId = R.string.uploaders_description_editor
        } else {
            stringId = R.string.uploaders_description_viewer
        }
        return stringId
    }

    /**
     * The dialog's listener runs OnUserRemoved, which updates the local list and the count.
     */
    override fun removeUploader(uploader: Uploader) {
        Logger2.i(TAG, "removeUploader");
        val dialogFragment = RemoveUserDialogFragment.Companion.newInstance(
            uploader.userInfo!!.usersId,
            uploader.userInfo!!.firstName, viewModel.getCampaign()?.campaignId
        )
        dialogFragment.setListener { OnUserRemoved(uploader) }
        dialogFragment.show(parentFragmentManager, DIALOG_REMOVE_USER)
    }

    /**
     * The permissions screen uses the request-code API rather than a launcher; a RESULT_OK reply
     * without the uploader extra throws at the !!.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger2.i(TAG, "onActivityResult: $requestCode")
        if (requestCode == REQUEST_CODE_UPDATE_PERMISSIONS && resultCode == Activity.RESULT_OK) {
            OnUploaderPermissionsChanged(data?.getParcelableExtra<Uploader?>(EXTRA_UPLOADER)!!)
        }
    }

    /**
     * The ClassCastException is caught so that a host without UploadersCountListener is allowed
     * and listener stays null.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        Logger2.i(TAG, "onAttach")
        currentUserId = AppPreferences(context).usersId
        try {
            listener = context as UploadersCountListener
        } catch (e: ClassCastException) {
            Logger2.i(TAG, "onAttach: !OnUploadersChangedListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger2.i(TAG, "onCreate: recreating=${savedInstanceState != null}")
        super.onCreate(savedInstanceState)
        // Without this call the options menu callbacks below are not invoked for this fragment.
        setHasOptionsMenu(true)
    }

    /**
     * Each menu group is inflated only when its permission is granted, so R.id.message and
     * R.id.waitlist may be absent; the methods that look them up check for null.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        this.menu = menu
        if (PermissionDefaults.INSTANCE.isGranted(
                viewModel.getCampaign()?.permissions!!,
                PermissionType.MESSAGE_CAMPAIGN
            )
        ) {
            inflater.inflate(R.menu.campaign_uploaders_menu_message, menu)
        }
        if (PermissionDefaults.INSTANCE.isGranted(
                viewModel.getCampaign()?.permissions!!,
                PermissionType.GET_INVITE_CODE
            )
        ) {
            inflater.inflate(R.menu.campaign_uploaders_menu_waitlist, menu)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Logger2.i(TAG, "onCreateView")
        binding = CampaignUploadersBinding.inflate(inflater, container, false)
        val rootView: View = GetBinding().rootLayout
        GetBinding().recyclerView.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(context)
        GetBinding().recyclerView.setLayoutManager(layoutManager)
        // Paging is gated by UploadersScrollListener, which asks the view model whether more pages
        // exist.
        scrollListener = UploadersScrollListener(layoutManager)
        GetBinding().recyclerView.addOnScrollListener(scrollListener!!)
        adapter = CampaignUploadersAdapter(activity as AppCompatActivity?)
        adapter!!.setCallback(this)
        GetBinding().recyclerView.setAdapter(adapter)
        GetBinding().swipeRefreshLayout.setOnRefreshListener(this)
        // Invite button setup is repeated each time the view is recreated, because the button
        // lives outside this fragment's layout.
        updateInviteButton()
        return rootView
    }

    override fun onDestroyView() {
        Logger2.i(TAG, "onDestroyView")
        super.onDestroyView()
        // Releasing the binding here stops the fragment from holding views past the view
        // lifecycle; GetBinding throws from now on.
        binding = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.message -> {
                ShowMessageDialog()
                true
            }
            R.id.waitlist -> {
                ShowWaitlist()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
        Logger2.i(TAG, "onPause")
        CommonUtils.unregisterQuietly(context, searchReceiver)
    }

    /**
     * The message item shows only with more than one uploader; 0 or 1 hides it. The waitlist item
     * is cached for later badge updates.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        Logger2.i(TAG, "onPrepareOptionsMenu")
        menu.findItem(R.id.message)?.let {
            val uploaders = viewModel.getUploaders().value
            val count = uploaders?.size ?: 0
            it.setVisible(count > 1)
        }
        menuItem_waitlist = menu.findItem(R.id.waitlist)
        if (menuItem_waitlist != null) {
            updateWaitlistMenuItem()
        }
    }

    /**
     * The waitlist count is fetched on every resume, so the badge picks up changes made on other
     * screens.
     */
    override fun onResume() {
        super.onResume()
        Logger2.i(TAG, "onResume")
        if (context != null) {
            val localBroadcastManager =
                LocalBroadcastUtils.getInstance(requireContext())
            val searchFilter = IntentFilter("CustomSearchView_searchChanged")
            localBroadcastManager.registerReceiver(searchReceiver, searchFilter)
        }
        viewModel.fetchWaitlistCount()
    }

    /**
     * Observers are tied to viewLifecycleOwner, so they stop at onDestroyView along with the
     * binding they write to.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Logger2.i(TAG, "onViewCreated")
        super.onViewCreated(view, savedInstanceState)
        viewModel.getUploaders().observe(viewLifecycleOwner) { ObserveUploaders(it) }
        viewModel.getWaitlistCount().observe(viewLifecycleOwner) { ObserveWaitlistCount(it) }
        viewModel.getProgress().observe(viewLifecycleOwner) { ObserveBusy(it) }
        viewModel.getErrorMessage().observe(viewLifecycleOwner) { ObserveError(it) }
    }

    /**
     * Opens the permissions screen only for a row that is not the owner or the current user, when
     * the viewer may edit permissions and the row has a visible permission; the edited uploader
     * returns in onActivityResult.
     */
    override fun onUploaderClicked(uploader: Uploader) {
        Logger2.i(TAG, "onUploaderClicked")
        if (!IsCampaignOwner(uploader) && !IsCurrentUser(uploader) &&
            HasPermission(PermissionType.EDIT_USER_PERMISSIONS) &&
            HasGrantedPermission(uploader)
        ) {
            val intent = Intent(context, CampaignPermissionsActivity::class.java)
            intent.putExtra("campaign_id", viewModel.getCampaign()?.campaignId)
            intent.putExtra(EXTRA_UPLOADER, uploader)
            startActivityForResult(intent, REQUEST_CODE_UPDATE_PERMISSIONS)
        }
    }

    /**
     * A swipe always reloads from page 0.
     */
    override fun onRefresh() {
        Logger2.i(TAG, "onRefresh")
        viewModel.fetchApiUploaders(0)
    }

    /**
     * Inner, so it can reach the fragment's viewModel.
     */
    inner class UploadersScrollListener(layoutManager: LinearLayoutManager?) :
        EndlessScrollListener(layoutManager) {

        override fun shouldHandleScroll(view: RecyclerView) = viewModel.hasMore()

        /**
         * Pages are fetched only while the list is unfiltered, so scrolling through search results
         * does not request more from the server.
         */
        override fun onLoadMore2(page: Int, totalItemsCount: Int, view: RecyclerView) {
            Logger2.i(TAG, "onLoadMore: $page")
            if (viewModel.isUnfiltered())
                viewModel.fetchApiUploaders(page)
        }
    }

    companion object {
        private const val TAG = "CampaignUploadersFragment"
        private const val DIALOG_INVITE = "InviteDialogFragment"
        private const val DIALOG_SEND_MESSAGE = "send_message_dialog_tag"
        private const val DIALOG_REMOVE_USER = "confirm_remove_user_dialog_tag"
        /**
         * Matched in onActivityResult to recognise replies from the permissions screen.
         */
        private const val REQUEST_CODE_UPDATE_PERMISSIONS = 1232
        private const val EXTRA_UPLOADER = "uploader"
        /**
         * These extras are read from the waitlist screen's result in OnWaitlistCompleted.
         */
        private const val EXTRA_OPERATION = "operation"
        private const val COMPLETED_FROM_UPDATE_CAMPAIGN = "update_campaign"
        private const val EXTRA_NUM_WAITERS = "no_of_waiters_approved"
    }
}
