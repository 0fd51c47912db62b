package app.oce

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.DividerItemDecoration
import app.binding.OceContainerSelectorBinding
import app.permission.BusyView
import com.cytevo.android.sauce.R
import feedback.Message2
import feedback.MessageDialog
import logging.Logger2

/**
 * Displays a list of containers in the OCE service.
 */
class OceContainerSelectorFragment : Fragment(), ContainerSelectorAdapter.SelectionListener {

    /**
     * Types of list that this fragment can show
     */
    enum class ListType {
        REPOSITORIES,
        CHANNELS,
        COLLECTIONS
    }

    private val tag = "OCEContainerSelectorFragment"

    // The retrieved list data
    private lateinit var allItems : LiveData<List<NamedContainer>>
    private lateinit var selectedItems : LiveData<List<NamedContainer>>

    // Some data used for displaying the fragment's visualization.
    @StringRes private var titleRes = 0
    @StringRes private var descriptionRes = 0
    @StringRes private var placeholderRes = 0
    private var multiSelect = false

    /** What data should I present? */
    private lateinit var listType : ListType

    /**
     * Where to report back if busy/progress state has changed?
     */
    private var progressSink : BusyView? = null

    /**
     * Interface to the data we will display.
     */
    private val viewModel : AddToOceViewModel by viewModels(
        { requireActivity() },
        { requireActivity().defaultViewModelProviderFactory }
    )

    // Layout binding for this fragment's layout
    private var binding : OceContainerSelectorBinding? = null

    /**
     * Only valid between onCreateView and onDestroyView. Outside that window binding is null and
     * this throws.
     */
    private val bnd : OceContainerSelectorBinding get() = binding!!

    /**
     * Called when the data has changed.
     * @param list The new data to show.
     */
    private fun updateList(list: List<NamedContainer>) {
        Logger2.i(tag, "onListDataChanged")
        bnd.root.isRefreshing = false

        if (list.isEmpty()) {
            bnd.oceItemsEmptyPlaceholder.visibility = View.VISIBLE
            bnd.oceItemsRecyclerview.visibility = View.INVISIBLE
            // An empty list also clears the stored selection, so no stale picks stay in the view
            // model.
            onSelectionChanged(emptyList())
        }
        else {
            bnd.oceItemsEmptyPlaceholder.visibility = View.INVISIBLE
            bnd.oceItemsRecyclerview.visibility = View.VISIBLE

            (bnd.oceItemsRecyclerview.adapter as? ContainerSelectorAdapter)?.let {
                // Both lists are read from the view model rather than from the argument, so the
                // adapter also gets the current selection.
                it.setListData(allItems.value, selectedItems.value)
            }
        }
    }

    /**
     * Called when an error occurred.
     * @param error The error, described as a displayable [Message2].
     */
    private fun showError(error : Message2?) {
        Logger2.i(tag, "onOceErrorChanged: error = $error")
        if (error == null)
            return

        // INFO-level messages go to progressSink. Any other level opens a dialog, and dismissing
        // it pops this fragment off the back stack.
        viewModel.reset()
        if (error.severity == Message2.MessageLevel.INFO)
            progressSink?.attach(error)
        else {
            MessageDialog(
                requireContext(),
                getString(R.string.error_title),
                error.message,
                null,
                R.string.ok,
                null,
                false
            ).show {
                parentFragmentManager.popBackStack()
            }
        }
    }

    /**
     * Called when the busy/progress state has changed.
     * @param state The new loading state.
     */
    private fun updateLoadingState(state: OceRepository.LoadStatus) {
        Logger2.i(tag, "onStateChanged")

        val noData = allItems.value.isNullOrEmpty()
        // FAILED is treated like loading. The container is hidden only while loading or failed and
        // there are still no items to show.
        val isLoading = viewModel.loading.value == true || state == OceRepository.LoadStatus.FAILED
        val placeholderVisible = isLoading && noData
        bnd.oceItemsContainer.visibility = if (placeholderVisible) View.INVISIBLE else View.VISIBLE
    }

    /**
     * Triggers a reload of the data in the [viewModel].
     */
    private fun reloadData() {
        Logger2.i(tag, "refreshData")
        when(listType) {
            ListType.REPOSITORIES -> viewModel.fetchRepositories()
            ListType.CHANNELS -> viewModel.fetchChannels()
            ListType.COLLECTIONS -> viewModel.fetchCollections()
        }
    }

    /**
     * User wants to refresh the data.
     */
    private fun refresh() {
        Logger2.i(tag, "OnRefresh")
        reloadData()
        // The spinner is stopped at once. updateList stops it again when new data arrives.
        bnd.root.isRefreshing = false
    }


    override fun onAttach(context: Context) {
        Logger2.i(tag, "onAttach")
        super.onAttach(context)
        // If the context is not a BusyView, progressSink stays null and INFO messages are dropped
        // silently.
        progressSink = context as? BusyView
        if (progressSink==null)
            Logger2.i(tag, "onAttach: parent context does not implement ProgressReportSink. No busy/error reporting will happen.")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger2.i(tag, "onCreate")
        super.onCreate(savedInstanceState)

        // Load parameters
        arguments?.apply {
            // Arguments come from create(). Without them listType stays uninitialized and the when
            // below throws.
            listType = getSerializable("LIST_TYPE") as ListType
            multiSelect = getBoolean("MULTI_SELECT")
            Logger2.i(
                tag,
                "onCreate: received listType=${listType.name}; multiSelect=$multiSelect"
            )
        }

        // This picks the view model data and the strings for listType. It must run before the
        // observers below, which read allItems.
        @Suppress("UNCHECKED_CAST")
        when(listType) {
            ListType.REPOSITORIES -> {
                allItems = viewModel.availableRepositories
                selectedItems = viewModel.selectedRepositories
                titleRes = R.string.oce_repositories_title
                descriptionRes = R.string.oce_repositories_description
                placeholderRes = R.string.oce_no_repositories_placeholder
            }
            ListType.CHANNELS -> {
                allItems = viewModel.availableChannels
                selectedItems = viewModel.selectedChannels
                titleRes = R.string.oce_targetedChannels_title
                descriptionRes = R.string.oce_targetedchannels_description
                placeholderRes = R.string.oce_no_channels_placeholder
            }
            ListType.COLLECTIONS -> {
                allItems = viewModel.availableCollections
                selectedItems = viewModel.selectedCollections
                titleRes = R.string.oce_collections_title
                descriptionRes = R.string.oce_collections_description
                placeholderRes = R.string.oce_no_collections_placeholder
            }
        }

        // Observe the data that will be presented by this fragment
        // Observers are bound to the fragment's lifecycle, not the view's. Calling reloadData
        // after registering means the results are delivered to them.
        viewModel.repositoryInfo.observe(this) { error -> showError(error) }
        viewModel.status.observe(this) { state -> updateLoadingState(state) }

        // Retrieve data
        reloadData()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Logger2.i(tag, "onCreateView")
        // Create the binding for this fragment's layout
        binding = OceContainerSelectorBinding.inflate(inflater, container, false)
        val root = bnd.root

        // Set up the list
        bnd.oceItemsRecyclerview.apply {
            // The adapter reports user choices back through onSelectionChanged.
            adapter = ContainerSelectorAdapter(this@OceContainerSelectorFragment, multiSelect)

            addItemDecoration(
                DividerItemDecoration(
                    context,
                    DividerItemDecoration.VERTICAL
                )
            )
        }

        // The list data is observed per view, so a recreated view receives the current value.
        allItems.observe(viewLifecycleOwner) { updateList(it) }

        // Set up the title and descriptions
        bnd.apply {
            // These resources were chosen in onCreate from listType.
            oceItemsDescription.setText(descriptionRes)
            oceItemsEmptyPlaceholder.setText(placeholderRes)
            root.setOnRefreshListener { refresh() }
        }

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view tree with the view. The fragment itself may outlive it on the back
        // stack.
        binding = null
    }

    /**
     * The title is set on every resume, so it comes back after returning from another screen.
     */
    override fun onResume() {
        Logger2.i(tag, "onResume")
        super.onResume()

        // Show the correct title.
        requireActivity().setTitle(titleRes)
    }

    /**
     * A new list of selected items is available.
     */
    override fun onSelectionChanged(selectedItems: List<NamedContainer>) {
        // Forwards the selection to the view model setter that matches this list type.
        Logger2.i(tag, "onSelectionChanged: ${OceUtils.INSTANCE.getNames(selectedItems)}")
        when(listType) {
            ListType.REPOSITORIES -> viewModel.setSelectedRepositories(selectedItems)
            ListType.CHANNELS -> viewModel.setSelectedChannels(selectedItems)
            ListType.COLLECTIONS -> viewModel.setSelectedCollections(selectedItems)
        }
    }

    companion object {
        /**
         * Factory to obtain new instances of this class.
         * @param type The type of list to show.
         * @param multiSelect Should multiple items be selectable?
         */
        fun create (type: OceContainerSelectorFragment.ListType, multiSelect: Boolean) =
            OceContainerSelectorFragment().apply {
                // The keys must match those read in onCreate.
                arguments = Bundle().apply {
                    putSerializable("LIST_TYPE", type)
                    putBoolean("MULTI_SELECT", multiSelect)
                }
            }
    }
}
