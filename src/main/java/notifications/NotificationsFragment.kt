/*
 * Shows a paged, pull-to-refresh list of notifications held by NotificationsViewModel and sends
 * each tapped item to the screen or action it names. onCreateView builds the binding, adapter and
 * scroll listener. onViewCreated then observes the view model's notifications, loading state and
 * error LiveData, and each change comes back through onNotificationsChanged, onBusyChanged and
 * onErrorChanged. Pushed notifications arrive through a listener that is registered with
 * NotificationsManager from onAttach until onDetach, and they are prepended through the view
 * model. The busy flag is shared state: it drives the host activity's progress bar and makes
 * acceptWaitlistedUser drop new requests while it is set.
 */
package notifications

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import api2.ApiException
import app.binding.NotificationsBinding
import app.campaign.api.CampaignWaitlistController
import app.oce.OceUtils
import app.permission.EndlessScrollListener
import app.permission.ErrorMessagesKt
import app.quota.ui.QuotaDialogFragment
import analytics2.Analytics
import com.cytevo.android.sauce.MainTabsActivity
import com.cytevo.android.sauce.R
import com.cytevo.android.sauce.campaign.quota.QuotaType
import com.cytevo.android.sauce.campaign.single.CampaignActivity
import com.cytevo.android.sauce.campaign.waitlist.WaitlistActivity
import com.cytevo.android.sauce.notifications.NotificationItem
import com.cytevo.android.sauce.oce.OCERetryTaskActivity
import com.cytevo.android.sauce.player.PlayerActivity
import contactus.ContactUsRequest
import feedback.InfoPresenter
import feedback.Message2
import kotlinx.coroutines.launch
import logging.Logger2
import java.util.concurrent.CancellationException

/**
 * The fragment is its own adapter click listener, so every row tap ends in onNotificationClick.
 */
class NotificationsFragment : Fragment(), NotificationsAdapter.OnNotificationClickListener {

    companion object {
        private const val TAG = "NotificationsFragment"
    }

    /**
     * _binding is set in onCreateView and cleared in onDestroyView. Reading binding outside that
     * window throws NullPointerException.
     */
    private var _binding: NotificationsBinding? = null
    private val binding get() = _binding!!

    /**
     * viewModels() scopes the view model to this fragment, so its list and paging state outlive
     * view re-creation and configuration changes.
     */
    private val viewModel: NotificationsViewModel by viewModels()

    private var scrollListener: EndlessScrollListener? = null
    private var adapter: NotificationsAdapter? = null

    /**
     * Links the shared endless-scroll helper to the view model. Paging goes on only while
     * viewModel.hasMore is true, and each load request passes the adapter's current total item
     * count to loadMoreNotifications.
     */
    internal class NotificationsScrollListener(manager: LinearLayoutManager, private val fragment: NotificationsFragment) : EndlessScrollListener(manager) {

        override fun shouldHandleScroll(view: RecyclerView): Boolean {
            return this.fragment.viewModel.hasMore
        }

        override fun onLoadMore2(totalItems: Int, innerCount: Int, view: RecyclerView) {
            Logger2.i(TAG, "onLoadMore: $totalItems")
            this.fragment.viewModel.loadMoreNotifications(totalItems)
        }
    }

    /**
     * This progress bar belongs to the host activity, not to this layout. It is looked up in
     * onCreateView.
     */
    private var progressBar: ProgressBar? = null

    /**
     * If a push arrives while the fragment is attached, it is turned into a NotificationItem using
     * the current context, put at the top of the list, and then every notification is marked read.
     * The isAdded check drops pushes that come after detachment, where requireContext would throw.
     */
    private val notificationListener = object : NotificationsManager.NewNotificationListener {
        override fun onNotificationReceived(data: Map<String, String>) {
            Logger2.i(TAG, "onNewNotification: $data")
            if (isAdded) {
                val ctx = requireContext()
                val notif = NotificationItem(data, ctx)
                viewModel.prependNewNotification(notif)
                viewModel.markAllNotificationsRead()
            }
        }
    }

    /**
     * Two sources write this flag: the view model's loading state and the approval coroutine.
     * Whichever writes last decides what the progress bar shows.
     */
    var busy = false
        set(busy) {
            field = busy
            progressBar?.visibility = if (busy) View.VISIBLE else View.GONE
        }

    /**
     * A null error is handed to InfoPresenter unchanged. Nothing is shown while the fragment is
     * detached.
     */
    private fun showError(error: Message2?) {
        if (isAdded) {
            InfoPresenter.presentMessageForFragment(this, error, null)
        }
    }

    /**
     * Only the false case touches the pull-to-refresh indicator on the root view, so the indicator
     * stops once loading ends.
     */
    private fun onBusyChanged(busy: Boolean) {
        Logger2.i(TAG, "onBusyChanged: $busy")
        this.busy = busy
        if (!busy) {
            binding.root.isRefreshing = false
        }
    }

    /**
     * Clearing the error after showing it stops LiveData from handing the same message to a newly
     * attached observer, for example after the view is re-created.
     */
    private fun onErrorChanged(error: Message2?) {
        Logger2.i(TAG, "onErrorChanged: error = $error")
        showError(error)
        viewModel.clearErrorMessage()
    }

    /**
     * The empty placeholder is updated only after the first load has finished, so an empty list
     * during the initial fetch does not briefly show the empty state.
     */
    private fun onNotificationsChanged(notifications: List<NotificationItem>) {
        Logger2.i(TAG, "onNotificationsChanged: count=${notifications.size}")
        if (!isAdded) return
        if (viewModel.isLoaded) {
            // Show/Hide the empty placeholder as needed
            val visibility = if (notifications.isEmpty()) View.VISIBLE else View.GONE
            binding.notificationsPlaceholder.visibility = visibility
        }
        // Scroll back to the top if the list is not empty and the user has not scrolled down
        val manager = binding.notificationsRecycler.layoutManager
        val linearLayoutManager: LinearLayoutManager? = if (manager is LinearLayoutManager) manager else null
        // firstVisibleItem is read before the new list reaches the adapter, and -1 (no layout
        // manager or no visible row) counts as being at the top. In the completion callback, a
        // user at row 0 is scrolled to the top again. A user at row 10 keeps their place when a
        // push is prepended.
        val firstVisibleItem = linearLayoutManager?.findFirstVisibleItemPosition() ?: -1
        adapter?.setNotificationItems(notifications) {
            if (!notifications.isEmpty() && firstVisibleItem <= 0) {
                linearLayoutManager?.scrollToPosition(0)
            }
        }
    }

    /**
     * A null title is passed as an empty string. The dialog goes on childFragmentManager, so its
     * lifecycle follows this fragment.
     */
    private fun showQuotaDialog(campaignId: String, campaignTitle: String?) {
        Logger2.i(TAG, "onUploadersFull: campaignId=$campaignId; campaignTitle=$campaignTitle")
        if (isAdded) {
            QuotaDialogFragment.newInstance(QuotaType.UPLOADER, campaignId, campaignTitle ?: "", true).show(childFragmentManager, "QuotaDialogFragment")
        }
    }

    /**
     * Uses the fragment's nullable context. Its only caller is reached after onNotificationClick
     * has confirmed isAdded.
     */
    private fun showWaitlist(campaignId: String, title: String?) {
        Logger2.i(TAG, "showWaitlist: campaignId=$campaignId; campaignTitle=$title")
        val i = Intent(context, WaitlistActivity::class.java)
        i.putExtra("campaign_id", campaignId)
        i.putExtra("campaign_title", title)
        startActivity(i)
    }

    // Listener

    private fun onRefresh() {
        Logger2.i(TAG, "onRefresh")
        viewModel.fetchNotifications(0, 0, true)
    }

    /**
     * Approves a waitlisted user from the accept button on a notification row, then hides that
     * notification. Requests are dropped when the fragment is detached or busy is already set.
     */
    private fun acceptWaitlistedUser(campaignId: String, campaignTitle: String, usersId: String, notificationId: String) {
        Logger2.i(TAG, "acceptWaitlistedUser: campaignId=$campaignId; usersId=$usersId; notificationId=$notificationId")
        if (!isAdded) return
        val context = context ?: return
        val waitlistController = CampaignWaitlistController(context, campaignId)
        if (this.busy) {
            Logger2.i(TAG, "acceptWaitlistedUser: busy; ignoring...")
            return
        }
        // The event is tracked before the request runs, so failed approvals are counted as well.
        val analytics = Analytics.getInstance(context)
        analytics.trackEvent(getString(R.string.ga_category_player), getString(R.string.ga_activity_waitlist_user_accepted))
        // lifecycleScope cancels this coroutine when the fragment is destroyed. That cancellation
        // is swallowed below instead of being shown as an error.
        lifecycleScope.launch {
            try {
                this@NotificationsFragment.busy = true
                waitlistController.approveWaitlistRequest(usersId)
                // Runs only if the approval call returned without throwing.
                viewModel.hideNotification(notificationId)
            } catch (e: CancellationException) {
                // ignore
            } catch (e: Throwable) {
                Logger2.error(TAG, "acceptWaitlistedUser: error", e)
                val errorMessage: String?
                errorMessage = if (e is ApiException) {
                    if (e.message == "Project uploaders full") {
                        // Show quota dialog
                        showQuotaDialog(campaignId, campaignTitle)
                        null
                    } else {
                        ErrorMessagesKt.resolveErrorMessage(e, context, R.string.problem_processing_request)
                    }
                } else {
                    context.getString(R.string.problem_processing_request)
                }
                if (errorMessage != null) {
                    val error = Message2(errorMessage, Message2.MessageLevel.INFO_PROMINENT)
                    InfoPresenter.presentMessageForFragment(this@NotificationsFragment, error, null)
                }
            } finally {
                // Runs on success, failure and cancellation alike, so busy and the progress bar
                // are always reset.
                this@NotificationsFragment.busy = false
            }
        }
    }

    /**
     * Dispatches on item.action. Only the waitlisted case looks at actionalViewId, which it
     * compares with the accept button id; null or any other id counts as a row tap.
     */
    override fun onNotificationClick(item: NotificationItem, actionalViewId: Int?) {
        Logger2.i(TAG, "onNotificationClick: $item")
        // Ignore while not added
        if (!isAdded) return
        when (item.action) {
            "new_reel" -> {
                Logger2.debug(TAG, "Go to new reel")
                if (item.reelId != null) {
                    val intent = Intent(context, PlayerActivity::class.java)
                    intent.putExtra("reelId", item.reelId)
                    intent.putExtra("campaignId", item.campaignId)
                    intent.putExtra("pinActionDisabled", true)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                }
            }
            "comment_flagged" -> {
                Logger2.debug(TAG, "Go to comment flagged")
                if (item.reelId != null) {
                    val intent = Intent(context, PlayerActivity::class.java)
                    intent.putExtra("reelId", item.reelId)
                    intent.putExtra("campaignId", item.campaignId)
                    intent.putExtra("pinActionDisabled", true)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                }
            }
            "reel_flagged" -> {
                Logger2.debug(TAG, "Go to reel flagged")
                if (item.reelId != null) {
                    val intent = Intent(context, PlayerActivity::class.java)
                    intent.putExtra("reelId", item.reelId)
                    intent.putExtra("campaignId", item.campaignId)
                    intent.putExtra("pinActionDisabled", true)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                }
            }
            "new_reel_like" -> {
                Logger2.debug(TAG, "Go to new reel like")
                if (item.reelId != null) {
                    val intent = Intent(context, PlayerActivity::class.java)
                    intent.putExtra("reelId", item.reelId)
                    intent.putExtra("campaignId", item.campaignId)
                    intent.putExtra("pinActionDisabled", true)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                }
            }
            "new_reel_comment" -> {
                Logger2.debug(TAG, "Go to new reel comment")
                if (item.reelId != null) {
                    val intent = Intent(context, PlayerActivity::class.java)
                    intent.putExtra("reelId", item.reelId)
                    intent.putExtra("campaignId", item.campaignId)
                    intent.putExtra("pinActionDisabled", true)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                }
            }
            "joined_campaign", "message_campaign" -> {
                Logger2.debug(TAG, "Go to campaign")
                if (item.campaignId != null) {
                    val intent = Intent(context, CampaignActivity::class.java)
                    intent.putExtra("campaign_id", item.campaignId)
                    startActivity(intent)
                }
            }
            "join_campaign_approved" -> {
                Logger2.debug(TAG, "Join campaign approved")
                if (item.campaignId != null) {
                    val intent = Intent(context, CampaignActivity::class.java)
                    intent.putExtra("campaign_id", item.campaignId)
                    startActivity(intent)
                }
            }
            "join_campaign_rejected" -> {
                Logger2.debug(TAG, "Join campaign rejected")
            }
            "join_campaign_waitlisted" -> {
                Logger2.debug(TAG, "Join campaign request waitlisted")
                val campaignId = item.campaignId
                val waitingUserId = item.title
                val notificationId = item.notificationKey
                if (campaignId != null && waitingUserId != null && notificationId != null) {
                    if (actionalViewId == null || actionalViewId != R.id.accept_button) {
                        showWaitlist(campaignId, item.campaignTitle ?: "")
                    } else {
                        acceptWaitlistedUser(campaignId, item.campaignTitle ?: "", waitingUserId, notificationId)
                    }
                }
            }
            "invited_to_campaign" -> {
                Logger2.debug(TAG, "Invited to campaign")
                if (item.userId != null) {
                    val intent = Intent(context, MainTabsActivity::class.java)
                    intent.putExtra("code", item.userId)
                    intent.putExtra("notification_id", item.notificationKey)
                    startActivity(intent)
                }
            }
            "oce_send_success" -> {
                Logger2.debug(TAG, "OCE Send success: taskId = ${item.usersId}")
            }
            "oce_send_error" -> {
                Logger2.debug(TAG, "OCE Send error: taskId = ${item.usersId}; reason = ${item.reason}")
                if (OceUtils.isProblemRetryable(item.reason ?: "")) {
                    if (item.usersId != null) {
                        val intent = Intent(context, OCERetryTaskActivity::class.java)
                        intent.putExtra("TASK_ID", item.usersId)
                        startActivity(intent)
                    }
                } else {
                    Logger2.debug(TAG, "OCE Send error: Not retryable; ignoring")
                }
            }
            "link" -> {
                Logger2.debug(TAG, "Go to link")
                if (item.userName != null) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(item.userName))
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                }
            }
            "contact_us" -> {
                Logger2.debug(TAG, "Go to Contact Us")
                val contactUsRequest = ContactUsRequest.Companion.forNotificationReason(requireContext(), item.reason ?: "")
                contactUsRequest.launch(requireContext())
            }
            else -> {
                Logger2.debug(TAG, "Unknown action: ${item.action}")
            }
        }
    }

    // Fragment

    override fun onAttach(context: Context) {
        Logger2.i(TAG, "onAttach")
        super.onAttach(context)
        // Register for NEW notifications
        NotificationsManager.addNewNotificationListener(this.notificationListener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger2.i(TAG, "onCreate: recreating=${savedInstanceState != null}")
        super.onCreate(savedInstanceState)
    }

    /**
     * Order matters: the scroll listener needs the same layout manager that is set on the
     * recycler, and the adapter is given this fragment as its click listener before it is
     * attached.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val recreating = savedInstanceState != null
        Logger2.i(TAG, "onCreateView: isRecreatingFragment=$recreating")
        _binding = NotificationsBinding.inflate(inflater, container, false)

        // activity!! expects the view to be created while the fragment is attached. findViewById
        // returns null if the host has no such id, and the busy setter accepts a null progress
        // bar.
        this.progressBar = activity!!.findViewById<ProgressBar>(R.id.activity_single_fragment_progress)

        binding.notificationsRecycler.setHasFixedSize(true)

        val layoutManager = LinearLayoutManager(context)
        binding.notificationsRecycler.layoutManager = layoutManager

        this.adapter = NotificationsAdapter().apply {
            setListener(this@NotificationsFragment)
        }
        binding.notificationsRecycler.adapter = adapter

        this.scrollListener = NotificationsScrollListener(layoutManager, this)
        binding.notificationsRecycler.addOnScrollListener(this.scrollListener!!)

        binding.root.setOnRefreshListener { onRefresh() }

        return binding.root
    }

    /**
     * Only the binding is released here. The adapter, scroll listener and progress bar fields are
     * replaced on the next onCreateView.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Pairs with the registration in onAttach, so the manager stops calling this fragment's
     * listener after detach.
     */
    override fun onDetach() {
        Logger2.i(TAG, "onDetach")
        NotificationsManager.removeNewNotificationListener(this.notificationListener)
        super.onDetach()
    }

    /**
     * Observers use viewLifecycleOwner, so they stop when the view is destroyed and are added
     * again for each new view. LiveData then delivers the current values to the new view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Logger2.i(TAG, "onViewCreated")
        super.onViewCreated(view, savedInstanceState)
        viewModel.getNotifications().observe(viewLifecycleOwner) { notifs ->
            onNotificationsChanged(notifs)
        }
        viewModel.loadingState.observe(viewLifecycleOwner) { busy ->
            onBusyChanged(busy)
        }
        viewModel.errorMessage.observe(viewLifecycleOwner) { error ->
            onErrorChanged(error)
        }
    }
}
