/*
 * Shows a bottom-sheet dialog where the user searches for users and sends them invites, backed by
 * an InviteViewModel shared with the parent fragment. Typed text becomes a debounced flow that
 * drives doSearch, and doSearch asks the view model for the first page of matches. The searchUsers
 * and selectedUsers LiveData feed the results and current invitees back into the RecyclerView
 * adapter. A scroll listener attached in onResume and removed in onPause fetches further pages
 * using the stored query. Selecting a row requests an invite and clears that row's busy state when
 * the request calls back.
 */
package app.campaign.invite

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.DirectInviteesFullDialogBinding
import app.permission.Busyable
import app.permission.EndlessScrollListener
import app.permission.SearchTextFlows
import com.cytevo.android.sauce.view.PopoverHeaderBar
import com.google.android.material.bottomsheet.BottomSheetDialogFragment as BaseDialogFragment
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import logging.Logger2
import app.core2.CommonUtils

class DirectInviteesFullDialogFragment :
    BaseDialogFragment(),
    InviteeFullRecyclerViewAdapter.InviteeSelectionListener,
    PopoverHeaderBar.Listener {

    override fun onCancel() {
    }

    /**
     * Scoped to the parent fragment, so search results and invitees are shared with it;
     * requireParentFragment throws if this dialog is not hosted by a fragment.
     */
    private val inviteViewModel: InviteViewModel by viewModels(ownerProducer = { requireParentFragment() })
    private var binding: DirectInviteesFullDialogBinding? = null

    private lateinit var searchQueryFlow: Flow<String>

    private val tag: String = "DirectInviteesFullDialogFragment"

    private var scrollListener: EndlessScrollListener? = null

    /**
     * Because && binds tighter than ||, this matches either an Enter key-down event or the IME
     * search action; the search itself is left to the live-search flow.
     */
    private val editorActionListener: TextView.OnEditorActionListener? =
        // Enter key or the search action closes the keyboard
        TextView.OnEditorActionListener { view, actionId, event ->
            Logger2.i(tag, "OnEditorActionListener: actionId=$actionId; keyEvent=$event")
            if (event != null && event.action == KeyEvent.ACTION_DOWN &&
                event.keyCode == KeyEvent.KEYCODE_ENTER ||
                actionId == EditorInfo.IME_ACTION_SEARCH
            ) {
                closeKeyboard()
                true
            } else {
                false
            }
        }

    private fun closeKeyboard() {
        Logger2.i(tag, "closeKeyboard")
        // move focus off the search field before hiding the keyboard
        getBinding().dummyFocus.requestFocus()

        CommonUtils.hideKeyboard(context, getBinding().directsSearchEditView)
    }

    private fun getBinding(): DirectInviteesFullDialogBinding {
        // Only valid between onCreateView and onDestroyView; outside that window the !! throws.
        return this.binding!!
    }

    private fun getViewModel(): InviteViewModel {
        return this.inviteViewModel
    }

    /**
     * Clearing the text also emits an empty query to the live flow, but the search is run here at
     * once so the reset does not wait for the debounce.
     */
    private fun clearSearch() {
        getBinding().directsSearchEditView.text = null
        doSearch("", true)
    }

    private fun doSearch(query: CharSequence, manual: Boolean) {
        Logger2.i(tag, "onDoSearch: query=$query")
        if (manual)
            closeKeyboard()
        // An empty query resets the view model's search instead of fetching.
        if (query.isEmpty()) {
            getViewModel().resetSearch()
        } else {
            val queryStr = query.toString()
            // The query is stored on the view model so onLoadMore can fetch later pages for the
            // same text.
            getViewModel().inviteCode = queryStr
            getViewModel().fetchAllUsers(0, EndlessScrollListener.pageSize(), queryStr)
        }
    }


    private fun onAvailableUsersChanged(it: List<Invitee>) {
        Logger2.i(tag, "onAvailableUsersChanged: ")
        // INVISIBLE rather than GONE keeps the list's layout space, and the adapter keeps its
        // previous items while hidden.
        if (it.isEmpty()) {
            getBinding().emptyPlaceholder.visibility = View.VISIBLE
            getBinding().inviteeFullRecycler.visibility = View.INVISIBLE
        } else {
            getBinding().emptyPlaceholder.visibility = View.INVISIBLE
            getBinding().inviteeFullRecycler.visibility = View.VISIBLE
            val adapter = getBinding()
                .inviteeFullRecycler.adapter
            if (adapter is InviteeFullRecyclerViewAdapter) {
                adapter.setAllUsers(it)
            }
        }
    }

    private fun onInviteesChanged(it: Set<Invitee>) {
        Logger2.i(tag, "onInviteesChanged: ")
        val adapter = getBinding()
            .inviteeFullRecycler.adapter
        if (adapter is InviteeFullRecyclerViewAdapter) {
            adapter.setInvitees(it)
        }
    }

    private fun onLoadMore(page: Int, totalItemsCount: Int) {
        Logger2.i(tag, "onLoadMore: page=$page; totalItemsCount=$totalItemsCount")
        // The offset is the number of items already loaded, so with 20 rows shown the next fetch
        // starts at 20.
        getViewModel().fetchAllUsers(totalItemsCount, EndlessScrollListener.pageSize(), getViewModel().inviteCode)
    }

    @OptIn(FlowPreview::class)
    private fun startLiveSearch(searchQueryFlow: Flow<String>) {
        Logger2.i(tag, "startLiveSearch")
        lifecycleScope.launch {
            // A fetch starts only after 500 ms without typing, and distinctUntilChanged skips a
            // value equal to the one just searched.
            searchQueryFlow.debounce(500).distinctUntilChanged()
                .collect {
                    Logger2.i(tag, "startLiveSearch: debounced value: $it")
                    doSearch(it, false)
                }
        }
    }

    override fun onRightAction() {
        Logger2.i(tag, "onRightActionClicked")
        dismiss()
    }

    override fun onInviteeSelected(item: Invitee, e: Busyable?) {
        Logger2.i(tag, "onSelected: item=$item")
        // The busy state is cleared in the callback whatever its two arguments report.
        e?.setBusy(true)
        getViewModel().requestInvite(item) { _, _ ->
            e?.setBusy(false)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        Logger2.i(tag, "onCreate")
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        Logger2.i(tag, "onCreateView")
        binding = DirectInviteesFullDialogBinding.inflate(inflater, container, false)
        val root: View = getBinding().root

        getBinding().headerBar.setListener(this)

        val recyclerView = getBinding().inviteeFullRecycler
        // Set the layout manager
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, RecyclerView.VERTICAL, false)
        // Starts empty; real data arrives through the LiveData observers set up in onViewCreated.
        recyclerView.adapter = InviteeFullRecyclerViewAdapter(
            emptyList(),
            emptySet(), this
        )
        recyclerView.addItemDecoration(
            DividerItemDecoration(
                recyclerView.context,
                DividerItemDecoration.VERTICAL
            )
        )

        return root
    }

    override fun onDestroyView() {
        Logger2.i(tag, "onDestroyView")
        super.onDestroyView()
        binding = null
    }

    override fun onPause() {
        super.onPause()
        // The also block runs even when no listener was attached, so the field is always null
        // after pausing and onResume can add a fresh one without duplicates.
        scrollListener?.let { getBinding().inviteeFullRecycler.removeOnScrollListener(it) }
            .also { scrollListener = null }
    }

    override fun onResume() {
        Logger2.i(tag, "onResume")
        super.onResume()

        val layoutManager = getBinding().inviteeFullRecycler.layoutManager
        // onCreateView always installs a LinearLayoutManager, so endless scrolling is normally
        // attached here.
        if (layoutManager !is LinearLayoutManager)
            return
        scrollListener =
            InviteesScrollListener(layoutManager)
        getBinding().inviteeFullRecycler.addOnScrollListener(scrollListener!!)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Logger2.i(tag, "onViewCreated")
        getViewModel().searchUsers.observe(viewLifecycleOwner, this::onAvailableUsersChanged)
        getViewModel().selectedUsers.observe(viewLifecycleOwner, this::onInviteesChanged)
        getBinding().directsSearchEditView.setOnEditorActionListener(editorActionListener)
        getBinding().directsSearchLayout.setEndIconOnClickListener { clearSearch() }
        // The flow is built only after the view exists, because it reads from the binding's search
        // field.
        searchQueryFlow = SearchTextFlows.toFlow(getBinding().directsSearchEditView)
        startLiveSearch(searchQueryFlow)
        // Each new view starts from the view model's reset search state rather than an earlier
        // query.
        getViewModel().resetSearch()
    }

    private inner class InviteesScrollListener(layoutManager: LinearLayoutManager) :
        EndlessScrollListener(
            layoutManager
        ) {

        override fun onLoadMore2(page: Int, totalItemsCount: Int, view: RecyclerView) {
            this@DirectInviteesFullDialogFragment.onLoadMore(page, totalItemsCount)
        }
    }

    companion object {
        fun newInstance() = DirectInviteesFullDialogFragment()
    }
}
