package app.campaign.list

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import com.cytevo.android.sauce.R
import com.cytevo.android.sauce.campaign.Campaign
import api2.RetrofitAPI
import app.campaign.api.CampaignApi
import app.campaign.api.CampaignCRUDAPIController
import app.campaign.store.CampaignInfoStores
import folder.FolderAPIController
import app.inprogress.CampaignInfoStore
import logging.Logger2.error
import logging.Logger2.info
import app.permission.EndlessScrollListener
import feedback.Message2
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

@Suppress("MemberVisibilityCanBePrivate")
class CampaignListViewModel(application: Application) : AndroidViewModel(application) {
    private val TAG = "CampaignListViewModel"
    init {
        info(TAG, "init")
    }

    // Having this lazy means the object is not created until needed.
    private val queryLiveData: MutableLiveData<String> by lazy { MutableLiveData<String>() }
    private val loadingLiveData: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>(false) }
    private val messageLiveData: MutableLiveData<Message2> by lazy { MutableLiveData<Message2>() }

    /**
     * The application context lives as long as the process, so this ViewModel never keeps a
     * destroyed Activity in memory.
     */
    private val context = getApplication<Application>().applicationContext

    private val httpClient = RetrofitAPI(context)
    private val service = httpClient.createService(CampaignApi::class.java)

    private var configured = false
    val isConfigured: Boolean
        get() = configured
    // the below are local references to values passed into configure()
    private lateinit var campaignInfoStore: CampaignInfoStore<Campaign>
    private lateinit var sharedListsViewModel: CampaignTabsViewModel
    lateinit var tabType : CampaignTab

    private var refreshPending = false
    /** Counts search changes, so responses to requests started before the latest change are dropped. */
    private var searchGeneration = 0
    /** Whether a campaign list has been loaded since the last search was started. */
    val isLoaded: Boolean
        get() = loaded
    private var loaded : Boolean = false

    val isAllTab: Boolean
        get() = tabType == CampaignTab.ALL
    val isRecentsTab: Boolean
        get() = tabType == CampaignTab.RECENTS
    val isFavoritesTab: Boolean
        get() = tabType == CampaignTab.FAVORITES

    /**
     * Whether this class is showing all campaigns.
     */
    val isShowingAll: Boolean
        get() = isAllTab


    /**
     * Signals the data as being out of date.
     *
     * Calling this method does not refresh by itself but sets a flag such that the refresh happens in
     * [refreshIfPending].
     */
    fun markRefreshPending() {
        refreshPending = true
    }

    /**
     * Trigger a refresh depending on the pending flag.
     *
     * Will not refresh if there is no pending flag
     *
     * @see markRefreshPending
     */
    fun refreshIfPending() {
        if (refreshPending) {
            // The flag is cleared before loading, so a repeated call starts only one reload.
            refreshPending = false
            loadTypedCampaigns(0)
        }
    }

    fun cancelSearch() {
        info(TAG, "cancelSearch: tabType=$tabType")
        searchGeneration++
        queryLiveData.value = ""
        // The stored list is shown without a fetch, so it counts as loaded.
        loaded = true

        // Make the dataset the stored set
        sharedListsViewModel.setCampaigns(tabType, getStoredCampaigns())
    }

    /**
     * Start a search for the given query, replacing the current campaigns with the first page of results.
     */
    fun processSearch(query: String) {
        info(TAG, "processSearch: tabType=$tabType; $query")
        searchGeneration++
        queryLiveData.value = query
        // This stays false until the first page of results arrives in processCampaignListResponse.
        loaded = false
        // The list is emptied first so old entries never mix with the search results.
        clearCampaigns()
        loadTypedCampaigns(0)
    }

    private fun getStoredCampaigns(): List<Campaign> {
        info(TAG, "getStoredCampaigns: tabType=$tabType")
        return campaignInfoStore.getStoredCampaigns(context)
    }

    fun clearCampaigns() {
        info(TAG, "clearCampaigns: tabType=$tabType")
        sharedListsViewModel.setCampaigns(tabType, listOf())
    }

    /**
     * Make the campaigns list for the given type available as an observable livedata.
     *
     * This method carries the burden of filtering out campaigns so that observing classes do not have to.
     *
     * @return filtered campaigns as liveData
     */
    val campaigns : LiveData<List<Campaign>>
        get() = tabCampaigns.switchMap { unfilteredCampaigns ->
            val filtered = arrayListOf<Campaign>()
            for( campaign in unfilteredCampaigns) {
                // Campaigns with uploads disabled are dropped, and the rest keep their order.
                if (!campaign.isUploadsDisabled) {
                    filtered.add(campaign)
                }
            }
            MutableLiveData<List<Campaign>>(filtered)
        }

    /**
     * Load campaigns based on the tabType
     */
    fun loadTypedCampaigns (page: Int, silent: Boolean = false) {
        info(TAG, "getTypedCampaigns: tabType=$tabType; page=$page")

        // Throws IllegalArgumentException if configure() has not run, because tabType and
        // sharedListsViewModel are still unset.
        require( configured) { "configure() has not been called"}

        when (tabType) {
            CampaignTab.ALL -> fetchAllCampaigns(page, silent)
            CampaignTab.RECENTS -> fetchRecentCampaigns(page, silent)
            CampaignTab.FAVORITES -> fetchFavoriteCampaigns(page, silent)
        }
    }

    /**
     * Bring campaigns from local storage and send them to the shared lists view model, then load the first page.
     */
    fun configure(tabType: CampaignTab, sharedListsViewModel: CampaignTabsViewModel) {
        info(TAG, "configure: tabType=$tabType")

        // A second call throws, so the tab and the store bound here never change.
        require(!configured) { "configure() can only be called once"}
        configured = true

        this.tabType = tabType
        this.sharedListsViewModel = sharedListsViewModel
        campaignInfoStore = CampaignInfoStores.INSTANCE.getStore(tabType)

        val storedCampaigns = getStoredCampaigns()
        sharedListsViewModel.setCampaigns(tabType, storedCampaigns)
        // When stored campaigns are already on screen, the refresh runs silently with no loading
        // indicator.
        loadTypedCampaigns(0, !storedCampaigns.isEmpty())
    }

    fun clearErrorMessage() {
        // check specifically because don't want to trigger onChanged notification to observers unnecessarily
        if (null != errorMessage.value) {
            messageLiveData.value = null
        }
    }

    override fun onCleared() {
        info(TAG, "onCleared: tabType=$tabType")
        super.onCleared()
    }

    /********************************************************************************
     * Public accessors for the attributes that observing classes care about.  LiveData in here
     * for those needing it.
     *******************************************************************************/

    val emptyTitle : CharSequence
        get() {
            return when {
                isRecentsTab -> context.getText(R.string.no_recent_campaigns_placeholder_title)
                isFavoritesTab -> context.getText(R.string.no_favorite_campaigns_placeholder_title)
                else -> context.getText(R.string.no_campaigns_placeholder_title)
            }
        }
    val emptyBody : CharSequence
        get() {
            return when {
                isAllTab -> context.getText(R.string.no_campaigns_placeholder_body)
                else -> ""
            }
        }

    val query : LiveData<String> get() = queryLiveData
    val errorMessage : LiveData<Message2> get() = messageLiveData
    val loading : LiveData<Boolean> get() = loadingLiveData

    /**
     * Are there more campaigns to offer?
     *
     * Set with each server response: false if the number of campaigns received is less than the max campaigns
     * allowed per page <b>*or*</b> if the viewModel is showing recent campaigns, which only ever have 1 page.
     */
    val hasMore get() = hasMorePages
    private var hasMorePages = false

    val isSearching: Boolean
        get() = !queryLiveData.value.isNullOrEmpty()

    /**
     * Reading this before configure() throws, because sharedListsViewModel is a lateinit
     * property.
     */
    val tabCampaigns get() = sharedListsViewModel.getTabCampaigns(tabType)

    /********************************************************************************
     * Private business logic methods
     *******************************************************************************/

    private fun createErrorMessage(resource: Int): Message2 =
            Message2(context.getString(resource), Message2.MessageLevel.INFO_PROMINENT)

    private fun setErrorMessage(resource: Int) {
        info(TAG, "setErrorMessage")
        messageLiveData.value = createErrorMessage(resource)
    }

    /**
     * Use campaign server response to load campaigns and maybe update the stored campaigns
     */
    private fun processCampaignListResponse(startIndex : Int, campaigns : List<Campaign>, maxCampaignsPerPage: Int) {
        val numCampaignsFound = campaigns.size
        info(TAG, "processCampaignListResponse: tabType=$tabType; startIndex=$startIndex; numCampaignsFound=$numCampaignsFound")
        loaded = true

        // Always set hasMore to be false for the recents tab because it only ever has 1 set of data.
        hasMorePages = !isRecentsTab && numCampaignsFound == maxCampaignsPerPage

        // re-retrieve current model data because could have been a second or subsequent page
        val dataset = when (startIndex) {
            // Page 0 replaces the list. Later pages are added after what the tab already holds.
            0 -> campaigns
            else -> if (!tabCampaigns.value.isNullOrEmpty()) tabCampaigns.value!! + campaigns else campaigns
        }
        sharedListsViewModel.setCampaigns(tabType, dataset)

        // Update the stored campaigns if a brand new response and not a search result (dataset may not be a complete
        // set, likely only the ones matching the search text)
        if (!isSearching && startIndex == 0) {
            // Only a complete first page without a search is saved, so stored campaigns never hold
            // partial or filtered results.
            campaignInfoStore.putStoredCampaigns(context, campaigns)
        }
    }

    ///////////////////////////////////////////////////////////////////
    // fetchXXX methods
    ///////////////////////////////////////////////////////////////////

    private fun fetchAllCampaigns(page: Int, silent : Boolean) {
        info(TAG, "getAllCampaigns: page=$page")

        val campaignCRUDAPIController = CampaignCRUDAPIController(context)
        val maxCampaignsPerPage = EndlessScrollListener.pageSize()
        // For example, with a page size of 20, page 2 starts at index 40.
        val startIndex = page * maxCampaignsPerPage
        val generation = searchGeneration

        viewModelScope.launch {
            try {
                if (!silent) {
                    // In silent mode the indicator is never switched on, but finally still
                    // switches it off.
                    loadingLiveData.value = true
                }
                // The query is null before any search and "" after cancelSearch().
                val apiResponse = campaignCRUDAPIController.getMyCampaigns(startIndex, maxCampaignsPerPage, queryLiveData.value)
                info(TAG, "getAllCampaigns: success" );
                // A response for a search that has since changed is dropped.
                if (generation != searchGeneration) return@launch
                // A missing list counts as empty. On page 0 this clears the tab and the stored
                // campaigns, and it sets hasMore to false.
                val campaigns = apiResponse.campaigns ?: listOf()
                processCampaignListResponse(startIndex, campaigns, maxCampaignsPerPage)
            } catch (cancellationException: CancellationException) {
                // Cancelled: nothing to report
            } catch (throwable: Throwable) {
                error(TAG, "getAllCampaigns: error", throwable)
                setErrorMessage(R.string.problem_getting_campaigns)
            } finally {
                // This runs on success, error and cancellation, so the loading indicator never
                // stays on.
                loadingLiveData.value = false
            }
        }
    }

    private fun fetchFolderCampaigns (folderId: String, page: Int, maxCampaignsPerPage: Int, silent : Boolean) {
        info(TAG, "getFolderCampaigns: folderId=$folderId; page=$page")

        val folderAPIController = FolderAPIController(context)
        val startIndex = page * maxCampaignsPerPage

        viewModelScope.launch {
            try {
                if (!silent) {
                    loadingLiveData.value = true
                }
                val campaigns = folderAPIController.getFolderCampaigns(folderId, startIndex, maxCampaignsPerPage)
                info(TAG, "getFolderCampaigns: success" );
                processCampaignListResponse(startIndex, campaigns, maxCampaignsPerPage)
            } catch (cancellationException: CancellationException) {
                // Cancelled: nothing to report
            } catch (throwable: Throwable) {
                error(TAG, "getFolderCampaigns: error", throwable)
                setErrorMessage(R.string.problem_getting_campaigns)
            } finally {
                loadingLiveData.value = false
            }
        }
    }

    private fun fetchFavoriteCampaigns(page: Int, silent: Boolean) {
        info(TAG, "getFavoriteCampaigns: page=$page")

        fetchFolderCampaigns("favourite", page, EndlessScrollListener.pageSize(), silent)
    }

    private fun fetchRecentCampaigns(page: Int, silent: Boolean) {
        info(TAG, "getRecentCampaigns: page=$page")

        // If not the first page, ignore.
        if (page > 0 ) {
            info(TAG, "getRecentCampaigns: Ignoring request for more pages")
            return
        }

        // Recents uses a fixed page size of 4 instead of EndlessScrollListener.pageSize().
        fetchFolderCampaigns("recent", page, 4, silent)
    }

    companion object
}
