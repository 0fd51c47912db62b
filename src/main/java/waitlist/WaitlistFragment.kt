/*
 * Shows a campaign's waitlist in a RecyclerView, with live search, paged loading and accept or
 * reject actions on each person. Data lives in an activity-scoped WaitlistViewModel: onViewCreated
 * observes its waiters, processing and errorMessage LiveData and asks for the first page, and
 * onWaitersChanged swaps between the list and an empty placeholder. Search text becomes a flow
 * that is debounced; each distinct query is stored in viewModel.searchQuery and refetched from
 * offset 0, and the scroll listener added in onResume asks for more rows using that same query. A
 * long press opens a contextual action mode whose selection is kept in adapter.selectedWaiter.
 * onAttach requires the host context to be a BusyView, which receives busy state and errors.
 */
package waitlist

import analytics2.Analytics
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.WaitlistBinding
import app.core2.CommonUtils
import app.permission.Busyable
import app.permission.BusyView
import app.permission.EndlessScrollListener
import app.permission.SearchTextFlows
import app.quota.ui.QuotaDialogFragment
import com.cytevo.android.sauce.R
import com.cytevo.android.sauce.campaign.quota.QuotaType
import feedback.Message2 as Message
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import logging.Logger2 as Logger
import waitlist2.WaitlistViewModel

class WaitlistFragment : Fragment(), WaitlistAdapter.WaitlistListener {

    private val TAG = "WaitlistFragment"

    /**
     * The reject menu item rejects the selected waiter, using the host's busy view, then finishes
     * the mode. Finishing calls onDestroyActionMode, which clears the selection.
     * onPrepareActionMode returns false because the menu never changes after creation.
     */
    private val actionModeCallback = object : ActionMode.Callback {
        override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
            Logger.i(TAG, "actionModeCallback: onActionItemClicked")
            return when (item?.itemId) {
                R.id.reject_item -> {
                    // With no selection nothing is rejected, but the mode still closes.
                    adapter?.selectedWaiter?.let { onReject(it, reportSink) }
                    mode?.finish()
                    true
                }
                else -> false
            }
        }

        override fun onDestroyActionMode(mode: ActionMode?) {
            Logger.i(TAG, "actionModeCallback: onDestroyActionMode")
            // Resetting actionMode lets the next long press start a new mode, and clearing the
            // selection here also covers dismissal by back or the done button.
            actionMode = null
            adapter?.selectedWaiter = null
        }

        override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            Logger.i(TAG, "actionModeCallback: onCreateActionMode")
            mode?.menuInflater?.inflate(R.menu.waitlist_context_menu, menu)
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            return false
        }

    }

    private var actionMode: ActionMode? = null
    private var _binding: WaitlistBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!

    private var adapter: WaitlistAdapter? = null
    private lateinit var searchQueryFlow: Flow<String>

    private val viewModel: WaitlistViewModel by activityViewModels()

    /**
     * Assigned in onAttach, so onBusyChanged and reportError can rely on it while the fragment is
     * attached.
     */
    private lateinit var reportSink: BusyView

    private val editorActionListener = object : TextView.OnEditorActionListener {
        override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            Logger.i(TAG, "OnEditorActionListener: actionId=$actionId; keyEvent=$event")
            // Enter key press or the keyboard's search action only hides the keyboard; the live search runs the query
            if ((event != null) && (event.action == KeyEvent.ACTION_DOWN) && (event.keyCode == KeyEvent.KEYCODE_ENTER) || (actionId == EditorInfo.IME_ACTION_SEARCH)) {
                closeKeyboard()
                return true
            }
            return false
        }
    }

    private var scrollListener: EndlessScrollListener? = null

    /**
     * The selection is updated before the action mode starts, so the mode opens with a waiter
     * already selected. A new mode starts only when none is active. The cast throws if the host is
     * not an AppCompatActivity.
     */
    override fun onWaiterLongClicked(waiter: WaitlistItem) {
        Logger.i(TAG, "onLongPress: waiter=$waiter")
        onSelectionChanged(waiter)
        if (actionMode == null) {
            actionMode = (context as AppCompatActivity).startSupportActionMode(
                actionModeCallback
            )
        }
    }

    /**
     * Taps change the selection only while the action mode is open; otherwise they are ignored.
     */
    override fun onWaiterClicked(waiter: WaitlistItem) {
        Logger.i(TAG, "onSelected: waiter=$waiter")
        if (actionMode != null) {
            onSelectionChanged(waiter)
        }
    }

    /**
     * progressReportSink comes from the adapter and marks only that row as busy until the view
     * model's callback runs. When the callback's third argument is true, the uploader quota dialog
     * opens.
     */
    override fun onWaiterAccepted(waiter: WaitlistItem, progressReportSink: Busyable?) {
        Logger.i(TAG, "onAccept: waiter=$waiter")

        Analytics.getInstance(context).trackEvent(
            getString(R.string.ga_category_player),
            getString(R.string.ga_activity_waitlist_user_accepted)
        )

        progressReportSink?.setBusy(true)
        viewModel.acceptWaitlistedUser(waiter) { _, _, showUploadersFull ->
            progressReportSink?.setBusy(false)
            if (showUploadersFull) {
                showUploadersFull(viewModel.campaignId, viewModel.campaignTitle)
            }
        }
    }

    override fun onAttach(context: Context) {
        Logger.i(TAG, "onAttach")
        super.onAttach(context)
        try {
            // A host that is not a BusyView fails here at once, with a ClassCastException carrying
            // the context's description.
            reportSink = context as BusyView
        } catch (e: ClassCastException) {
            throw ClassCastException(context.toString() + " must implement ProgressReportSink")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.i(TAG, "onCreate")
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Logger.i(TAG, "onCreateView")

        // attachToParent is false because the fragment manager adds the returned root view itself.
        _binding = WaitlistBinding.inflate(inflater, container, false)

        val root = binding.root

        val rv = binding.waitlistRecycler
        rv.layoutManager = LinearLayoutManager(rv.context, RecyclerView.VERTICAL, false)
        adapter = WaitlistAdapter(this)
        rv.adapter = adapter

        val divider = DividerItemDecoration(rv.context, DividerItemDecoration.VERTICAL)
        rv.addItemDecoration(divider)

        // The campaign title is read once, at view creation, and put into the header string.
        binding.waitlistHeaderText.text =
            getString(R.string.waitlist_header_msg, viewModel.campaignTitle)

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Removing the listener on pause, and creating a new one on each resume, keeps exactly one
     * listener attached and resets its paging state.
     */
    override fun onPause() {
        super.onPause()
        scrollListener?.let {
            binding.waitlistRecycler.removeOnScrollListener(it)
            scrollListener = null
        }
    }

    override fun onResume() {
        Logger.i(TAG, "onResume")
        super.onResume()
        // Without a LinearLayoutManager no scroll listener is added, so no further pages are
        // loaded.
        val lm = binding.waitlistRecycler.layoutManager as? LinearLayoutManager ?: return

        scrollListener = object : EndlessScrollListener(lm) {
            override fun onLoadMore2(page: Int, totalItemsCount: Int, view: RecyclerView) {
                onLoadMore(page, totalItemsCount)
            }

        }
        binding.waitlistRecycler.addOnScrollListener(scrollListener!!)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Logger.i(TAG, "onViewCreated")

        // A null list is treated as empty, so the placeholder shows.
        viewModel.waiters.observe(viewLifecycleOwner) { waiters -> onWaitersChanged(waiters ?: emptyList()) }

        viewModel.processing.observe(viewLifecycleOwner) { busy -> onBusyChanged(busy) }

        // Clearing the error after reporting it stops the same message from being shown again when
        // the LiveData redelivers its latest value.
        viewModel.errorMessage.observe(viewLifecycleOwner) { onErrorChanged(it) }

        binding.waitlistSearchEditview.setOnEditorActionListener(editorActionListener)

        binding.waitlistSearchTextinputlayout.setEndIconOnClickListener { clearSearch() }

        searchQueryFlow = SearchTextFlows.toFlow(binding.waitlistSearchEditview)
        startLiveSearch(searchQueryFlow)

        // The first page is fetched from offset 0 with no query.
        viewModel.clearPendingWaiterId()
        viewModel.fetchWaiters(0)
    }

    private fun onSelectionChanged(waiter: WaitlistItem) {
        Logger.i(TAG, "onSelectionChanged: $waiter")
        // Choosing the selected waiter again works as a toggle: it deselects and ends the action
        // mode. Choosing a different waiter moves the selection.
        if (waiter == adapter?.selectedWaiter) {
            adapter?.selectedWaiter = null
            actionMode?.finish()
        } else {
            adapter?.selectedWaiter = waiter
        }
    }

    fun onReject(waiter: WaitlistItem, progressReportSink: Busyable?) {
        Logger.i(TAG, "onReject: waiter=$waiter")

        Analytics.getInstance(context).trackEvent(
            getString(R.string.ga_category_player),
            getString(R.string.ga_activity_waitlist_user_rejected)
        )

        progressReportSink?.setBusy(true)
        viewModel.rejectWaitlistedUser(waiter) { _, _ ->
            progressReportSink?.setBusy(false)
        }
    }

    private fun onErrorChanged(error: Message?) {
        Logger.i(TAG, "onErrorChanged: error = $error")
        reportError(error)
        viewModel.clearError()
    }

    private fun onBusyChanged(busy: Boolean) {
        Logger.i(TAG, "onGeneralBusyChanged: $busy")
        reportSink.setBusy(busy)
    }

    private fun onWaitersChanged(list: List<WaitlistItem>) {
        Logger.i(TAG, "onWaitersChanged: ${list.size}")

        // INVISIBLE keeps the recycler's layout space. With an active query the search box stays
        // visible so the user can change it; with no query there is nothing to search, so it is
        // hidden.
        if (list.isEmpty()) {
            binding.emptyPlaceholder.visibility = View.VISIBLE
            binding.waitlistRecycler.visibility = View.INVISIBLE

            if (!viewModel.searchQuery.isNullOrEmpty()) {
                binding.emptyPlaceholderImage.setImageResource(R.drawable.no_search_results_boilerplate)
                binding.emptyPlaceholderTextTitle.setText(R.string.no_people_match_this_search)
                binding.waitlistSearchContainer.visibility = View.VISIBLE
            } else {
                binding.emptyPlaceholderImage.setImageResource(R.drawable.no_waitlist_boilerplate)
                binding.emptyPlaceholderTextTitle.setText(R.string.waitlist_empty_placeholder)
                binding.waitlistSearchContainer.visibility = View.GONE
            }
        } else {
            binding.emptyPlaceholder.visibility = View.INVISIBLE
            binding.waitlistRecycler.visibility = View.VISIBLE
            binding.waitlistSearchContainer.visibility = View.VISIBLE

            // The adapter is updated only for non-empty lists, so it keeps the old rows while they
            // are hidden.
            adapter?.submitList(list)
        }
    }

    private fun startLiveSearch(query: Flow<String>) {
        Logger.i(TAG, "startLiveSearch")
        lifecycleScope.launch {
            // debounce emits only after 500 ms with no new text, and distinctUntilChanged drops a
            // repeat. For example, after "ab" has been searched, typing "c" and deleting it within
            // 500 ms yields "ab" again, which is discarded. Collection runs in the fragment's
            // lifecycleScope.
            query.debounce(500)
                .distinctUntilChanged()
                .collect { debouncedQuery ->
                    Logger.i(TAG, "startLiveSearch: debounced value: $debouncedQuery")
                    runSearch(debouncedQuery, false)
                }
        }
    }

    private fun closeKeyboard() {
        Logger.i(TAG, "closeKeyboard")
        // Focus moves to a dummy view first so the search field loses focus before the keyboard is
        // hidden.
        binding.dummyFocus.requestFocus()
        CommonUtils.hideKeyboard(
            context,
            binding.waitlistSearchEditview
        )
    }

    private fun runSearch(query: CharSequence, closeKeyboard: Boolean) {
        Logger.i(TAG, "onDoSearch: query=$query")

        if (closeKeyboard) {
            closeKeyboard()
        }

        // An empty query is stored as null, so onWaitersChanged and onLoadMore treat it as no
        // search. Every search refetches from offset 0.
        viewModel.searchQuery = if (query.isEmpty()) null else query.toString()
        viewModel.fetchWaiters(0, viewModel.searchQuery)
    }

    private fun clearSearch() {
        binding.waitlistSearchEditview.text = null
        // The true flag closes the keyboard and refetches right away, without waiting for the
        // debounce.
        runSearch("", true)
    }

    private fun onLoadMore(page: Int, totalItemsCount: Int) {
        Logger.i(TAG, "onLoadMore: page=$page; totalItemsCount=$totalItemsCount")
        // page is unused; the offset is the number of items already loaded. With 20 rows shown,
        // the next fetch starts at 20 using the current query.
        viewModel.fetchWaiters(totalItemsCount, viewModel.searchQuery)
    }

    private fun showUploadersFull(campaignId: String?, campaignTitle: String?) {
        Logger.i(
            TAG,
            "onUploadersFull: campaignId=$campaignId; campaignTitle=$campaignTitle"
        )

        // The accept callback can arrive after the fragment is detached; childFragmentManager
        // cannot show a dialog then, so it returns. A null title is passed as "".
        if (!isAdded) {
            return
        }

        //show dialog
        QuotaDialogFragment.newInstance(QuotaType.UPLOADER, campaignId, campaignTitle ?: "", true).show(
            childFragmentManager, "QuotaDialogFragment"
        )
    }

    private fun reportError(error: Message?) {
        // Errors reach the host only while the fragment is added.
        if (isAdded) {
            reportSink.attach(error)
        }
    }

    companion object {
        fun newInstance(): WaitlistFragment {
            return WaitlistFragment()
        }
    }
}
