/*
 * Keeps a paged list of EditItem cards for one feed origin and exposes the cards, a loading flag
 * and an error message as LiveData. configure publishes the cached list from FeedInfoStore and
 * starts the page-0 fetch. search and cancelSearch switch between query results and that stored
 * list. fetchFeedList runs at most one FeedService request at a time, gated by the loading flag,
 * and processFeedListResponse either replaces or appends the result. removeCard and updateCard
 * edit a copy of the list, republish it and save up to one page of cards back to the store.
 */
package app.feed

import android.app.Application
import android.content.Context
import androidx.annotation.MainThread
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.permission.EndlessScrollListener
import com.cytevo.android.sauce.R
import com.cytevo.android.sauce.timeline.EditItem
import feedback.Message2
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import logging.Logger2

/**
 * Holds the cards for one feed origin. configure must run once before any fetch, and
 * fetchFeedList throws until it has.
 */
class FeedViewModel(application: Application) : AndroidViewModel(application) {
    private val TAG = "FeedViewModel"

    private val context = getApplication<Application>().applicationContext

    var searchQuery: String? = null
        private set
    val isLoaded: Boolean
        get() = hasLoaded
    private var hasLoaded = false

    val isSearching: Boolean
        get() = !searchQuery.isNullOrEmpty()

    /**
     * Set from each response: with a page size of 20, a response of 20 cards makes hasMore true,
     * while 13 cards makes it false.
     */
    private var lastPageFull = false
    val hasMore: Boolean
        get() = lastPageFull

    val itemCount: Int
        get() = cardsLiveData.value?.size ?: 0

    private var configured = false
    val isConfigured: Boolean
        get() = configured

    // Assigned correctly in configure
    private lateinit var feedListType: FeedListOrigin

    // Assigned correctly in configure
    private var storageKey: String? = null

    // Assigned correctly in configure
    private var feedListProvider: FeedService? = null

    /**
     * Only the latest launched fetch is kept here, so search and cancelSearch can cancel it.
     */
    private var fetchJob: Job? = null

    // Replaced by the stored feed list in configure when a storage key is given
    private var storedCards: List<EditItem> = emptyList()

    // Public interface
    private val cardsLiveData by lazy { MutableLiveData<List<EditItem>>() }
    val cards: LiveData<List<EditItem>>
        get() = cardsLiveData

    private val loadingLiveData by lazy { MutableLiveData(false) }
    val loading: LiveData<Boolean>
        get() = loadingLiveData

    private val errorLiveData by lazy { MutableLiveData<Message2?>() }
    val error: LiveData<Message2?>
        get() = errorLiveData

    init {
        Logger2.info(TAG, "init")
    }

    @MainThread
    fun search(query: String) {
        Logger2.info(TAG, "processSearch: $query")
        searchQuery = query
        hasLoaded = false
        fetchJob?.cancel()
        // A cancelled job's finally block skips clearing loading because it is no longer active.
        // Without this reset, the fetchFeedList call below would see loading as true and return
        // without fetching.
        loadingLiveData.setValue(false)
        clearCards()
        fetchFeedList(0, 0)
    }

    @MainThread
    fun cancelSearch() {
        Logger2.info(TAG, "cancelSearch")
        searchQuery = null
        // A search fetch still running would replace the stored list when it returns.
        fetchJob?.cancel()
        loadingLiveData.setValue(false)
        // The stored list counts as loaded data, so isLoaded reports true even before any network
        // page arrives.
        hasLoaded = true
        // Requires a storage key from configure, otherwise this throws.
        cardsLiveData.setValue(
            FeedInfoStore(context, storageKey!!).loadStoredFeedList()
        )
    }

    @MainThread
    fun clearErrorMessage() {
        if (errorLiveData.getValue() != null) {
            errorLiveData.setValue(null)
        }
    }

    @MainThread
    fun clearCards() {
        Logger2.info(TAG, "clearCards")
        cardsLiveData.setValue(emptyList())
    }

    /**
     * Configures the ViewModel's parameters. Must be called only once.
     *
     * @param feedListType         Indicates where the list came from
     * @param storageKey           Store information for this origin. Set to null to disable caching.
     * @param feedListProvider     Fetches the feed list data. Set to null to get an empty list.
     */
    @MainThread
    fun configure(
        feedListType: FeedListOrigin,
        storageKey: String?,
        feedListProvider: FeedService?
    ) {
        Logger2.info(TAG, "configure")

        // A second call fails with IllegalArgumentException before any field is overwritten.
        require(!this.configured) { "configure() can only be called once" }
        this.configured = true

        this.feedListType = feedListType
        this.storageKey = storageKey
        this.feedListProvider = feedListProvider

        if (storageKey != null) {
            this.storedCards = FeedInfoStore(context, storageKey).loadStoredFeedList()
        }

        // With no storage key, storedCards is still the empty default, so an empty list is
        // published before the first fetch.
        cardsLiveData.setValue(storedCards)
        fetchFeedList(0, 0)
    }

    fun fetchFeedList(page: Int, offset: Int) {
        Logger2.info(TAG, "getFeedList")
        require(configured) { "Model used before configuration" }
        // A call made while a fetch is running is dropped, not queued, so a page requested during
        // loading must be requested again later.
        val isLoading = loadingLiveData.getValue()

        if (isLoading == true) {
            Logger2.info(TAG, "getFeedList: already fetching")
            return
        }

        // With no provider, the list is emptied and hasMore becomes false; hasLoaded and loading
        // are left as they were.
        if (feedListProvider == null) {
            Logger2.info(TAG, "getFeedList: No feedListNetworkProvider; returning empty list")
            processFeedListFakeEmptyResponse()
            return
        }

        // The same page size is compared against the response length to decide lastPageFull.
        val pageSize = EndlessScrollListener.pageSize()
        loadingLiveData.setValue(true)

        // viewModelScope is cancelled when the ViewModel is cleared, which also ends any fetch
        // still in progress.
        fetchJob = viewModelScope.launch {
            try {
                val newCards = feedListProvider!!.fetchFeedList(offset, pageSize, searchQuery)
                // If search or cancelSearch cancelled this job during the request, this throws, so
                // a stale result never replaces the current list.
                ensureActive()
                Logger2.info(TAG, "getFeedList: success")
                processFeedListResponse(page, newCards, pageSize)
            } catch (t: Throwable) {
                // Cancellation is rethrown so that a cancelled fetch does not show an error
                // message.
                if (t is CancellationException) throw t
                Logger2.error(TAG, "getFeedList: exception", t)
                showErrorMessage(R.string.problem_getting_movies)
            } finally {
                if (isActive) loadingLiveData.setValue(false)
            }
        }
    }

    private fun processFeedListFakeEmptyResponse() {
        Logger2.info(TAG, "processFeedListFakeEmptyResponse")
        cardsLiveData.setValue(emptyList())
        lastPageFull = false
    }

    @MainThread
    private fun processFeedListResponse(
        page: Int,
        newCards: List<EditItem>,
        pageSize: Int
    ) {
        val numMoviesFound: Int = newCards.size
        Logger2.info(
            TAG, "processFeedListResponse: page=" + page
                    + "; numMoviesFound=" + numMoviesFound
        )
        hasLoaded = true

        // A short page means there is nothing more to fetch; an exact page means more may exist.
        lastPageFull = (numMoviesFound == pageSize)

        // page only chooses between replacing and appending; the caller supplies the matching
        // offset separately. If the current value is null, the new cards are used alone.
        if (page == 0) {
            cardsLiveData.setValue(newCards)
        } else {
            // Merge new cards with existing cards
            val currentCards: List<EditItem>? = cardsLiveData.getValue()
            val mergedList: List<EditItem>? = currentCards?.let {
                it + newCards
            }
            cardsLiveData.setValue(mergedList ?: newCards)
        }

        // Only unfiltered first pages are cached, so the stored list that cancelSearch restores
        // never holds search results or later pages.
        if (page == 0 && storageKey != null && !isSearching) {
            FeedInfoStore(context, storageKey!!).saveStoredFeedList(newCards)
        }
    }

    @MainThread
    fun findCard(editId: String): EditItem? {
        Logger2.info(TAG, "findCard")
        // Returns the first card with a matching id, or null when the list is unset or nothing
        // matches.
        for (card: EditItem in cardsLiveData.getValue() ?: return null) {
            if (card.getEditId() == editId) {
                return card
            }
        }

        return null
    }

    @MainThread
    fun removeCard(editId: String): Boolean {
        Logger2.info(TAG, "removeCard")
        val currentCards = cardsLiveData.getValue() ?: return false

        val newCards = currentCards.toMutableList()
        // Every card with this id is removed, not only the first.
        val removed = newCards.removeIf { item: EditItem -> matchesEditId(editId, item) }

        if (removed) {
            cardsLiveData.setValue(newCards)
            // persistCards reads the LiveData value, so it must run after setValue.
            persistCards()
        } else {
            Logger2.info(TAG, "cardList does not contain id " + editId)
        }

        return removed
    }

    @MainThread
    fun updateCard(updatedCard: EditItem): Boolean {
        Logger2.info(TAG, "updateCard")

        val currentCards = cardsLiveData.getValue() ?: return false

        val newCards = currentCards.toMutableList()
        val editId = updatedCard.getEditId()

        // Only the first card with a matching id is replaced.
        val index = currentCards.indexOfFirst { cardAtIndex: EditItem ->
            cardAtIndex.getEditId() == editId
        }

        if (index != -1) {
            newCards[index] = updatedCard
            cardsLiveData.setValue(newCards)
            persistCards()
            return true
        } else {
            Logger2.info(TAG, "cardList does not contain id " + updatedCard.getEditId())
            return false
        }
    }

    private fun matchesEditId(editId: String, item: EditItem): Boolean {
        return item.getEditId() == editId
    }

    @MainThread
    private fun showErrorMessage(stringId: Int) {
        Logger2.info(TAG, "setErrorMessage")
        val errMsg = createErrorMessage(stringId)
        errorLiveData.setValue(errMsg)
    }

    private fun createErrorMessage(stringId: Int): Message2 {
        return Message2(context.getString(stringId), Message2.MessageLevel.INFO_PROMINENT)
    }

    private fun persistCards() {
        Logger2.info(TAG, "updateStoredJson")
        val currentCards = cardsLiveData.getValue()
        val truncatedCards = currentCards?.let {
            // Saves at most one page, matching what processFeedListResponse stores. For example,
            // with 45 cards and a page size of 20, the first 20 are written.
            it.take(EndlessScrollListener.pageSize())
        }

        // While searching, edits are shown but not saved, so the cached unfiltered list stays
        // intact.
        if (truncatedCards != null && storageKey != null && !isSearching) {
            FeedInfoStore(context, storageKey!!).saveStoredFeedList(truncatedCards)
        }
    }

    override fun onCleared() {
        Logger2.info(TAG, "onCleared")
        super.onCleared()
    }
}
