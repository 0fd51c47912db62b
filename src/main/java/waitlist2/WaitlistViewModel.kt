package waitlist2

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import api.response2.WaitlistResponse
import api2.ApiException
import app.campaign.api.CampaignWaitlistController
import feedback.Message2
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException
import logging.Logger2
import com.cytevo.android.sauce.R
import waitlist.WaitlistItem

class WaitlistViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Callback result for accept as trickster action
     * @param waiter the caller
     * @param accepted whether the caller was accepted or not
     * @param uploadersFull true if not successful because uploads are full (otherwise false)
     */
    fun interface AcceptCallback {
        fun onAcceptResult(waiter: WaitlistItem, accepted: Boolean, uploadersFull: Boolean)
    }

    /**
     * Callback result for reject as trickster action
     * @param waiter the caller
     * @param rejected whether the caller was rejected or not
     */
    fun interface RejectCallback {
        fun onRejectResult(waiter: WaitlistItem, rejected: Boolean)
    }

    companion object {

        /**
         * @param count any number
         * @return if count > 9, "9+", else, the number as a string.
         */
        fun formatBadgeCount(count: Int): String {
            // For example, 12 gives "9+", 9 gives "9", and 0 gives "0". Values below 10, negatives
            // included, are printed as they are.
            return if (count > 9) "9+" else "$count"
        }

    }


    // -----------------------------------------------------
    // public fields
    // -----------------------------------------------------

    /**
     * the campaign id
     */
    lateinit var campaignId: String

    /**
     * The campaign title from the launch extras, shown in the uploaders-full dialog. Null if none.
     */
    var campaignTitle: String? = null

    /**
     * The current search query
     */
    var searchQuery: String? = ""

    var pendingWaiterId: String? = null

    /**
     * Number of waiters accepted
     */
    var acceptedCount = 0

    /**
     * Number of waiters rejected
     */
    var rejectedCount = 0


    // -----------------------------------------------------
    // private fields
    // -----------------------------------------------------

    private val logTag = "WaitlistViewModel"
    private val appContext = application.applicationContext

    /**
     * Starts as false, so the guard in fetchWaiters reads false before any fetch has run.
     */
    private val processingFlagData: MutableLiveData<Boolean> by lazy { MutableLiveData(false) }
    private val errorMessageData: MutableLiveData<Message2> by lazy { MutableLiveData() }
    private val waitersData: MutableLiveData<List<WaitlistItem>?> by lazy { MutableLiveData() }


    // -----------------------------------------------------
    // init block
    // -----------------------------------------------------

    init {
        Logger2.i(logTag, "init: new instance created")
    }


    // -----------------------------------------------------
    // public properties
    // -----------------------------------------------------

    /**
     * Waitlist call api service (instance creation is delayed)
     */
    val apiService: CampaignWaitlistController by lazy {
        // campaignId must be set before the first access, or lateinit throws. The controller keeps
        // the id it was built with, so later changes to campaignId are ignored.
        CampaignWaitlistController(appContext, campaignId)
    }

    /**
     * Flag whether fetching data is in progress
     */
    val processing: LiveData<Boolean> get() = processingFlagData

    /**
     * @return the message to show or null if no message is yet set
     */
    val errorMessage: LiveData<Message2> get() = errorMessageData

    /**
     * the current list of waiters
     */
    val waiters: LiveData<List<WaitlistItem>?> get() = waitersData


    // -----------------------------------------------------
    // public functions
    // -----------------------------------------------------

    /**
     * Accepts the waitlisted user asynchronously.
     *
     * @param waiter the caller to accept
     * @param completion the callback to be executed when the API call completes.
     */
    fun acceptWaitlistedUser(waiter: WaitlistItem, completion: AcceptCallback) {
        Logger2.i(logTag, "acceptWaitlistedUser: waiter = $waiter")

        // These locals are only changed inside the coroutine and read in finally, so the callback
        // always receives the outcome of this one call.
        var uploadersFull = false
        var accepted = false

        viewModelScope.launch {
            try {
                // Cancellation is caught before Throwable, so a cancelled call never shows an
                // error, but the finally block still runs the callback with accepted false.
                apiService.approveWaitlistRequest(waiter.usersId)
                accepted = true
                // The count only rises after the API call returns, so failed or cancelled calls
                // are not counted.
                acceptedCount++
                removeWaiterFromList(waiter)
            }
            catch (e: CancellationException) {
                // do nothing
            }
            catch (e: Throwable) {
                Logger2.error(logTag, "acceptWaitlistedUser: error", e)
                // Only an ApiException with exactly this message counts as uploaders full. That
                // case shows no error message and is reported only through the callback's
                // uploadersFull flag.
                if (
                    e is ApiException &&
                    (e.message == "Project uploaders full")
                ) {
                    uploadersFull = true
                }
                else {
                    showErrorMessage(R.string.problem_processing_request)
                }
            }
            finally { completion.onAcceptResult(waiter, accepted, uploadersFull) }
        }
    }

    /**
     * clears the currently displayed error message (typically after it has been displayed to the user)
     */
    fun clearError() {
        // The null check skips a redundant null emission that would still notify observers.
        if (errorMessage.value != null) {
            errorMessageData.value = null
        }
    }

    /**
     * clears the pending waiter id
     */
    fun clearPendingWaiterId() {
        pendingWaiterId = null
    }

    /**
     * Runs the API call to fetch waitlist users starting at the given offset.
     *
     * @param offset the offset to fetch more waiters
     * @param upQuery an optional query passed to the API call
     */
    fun fetchWaiters(offset: Int, upQuery: String? = null) {
        Logger2.i(logTag, "fetchWaiters")
        // Only one fetch runs at a time. A call made while processing is dropped, even with a
        // different offset or query. viewModelScope dispatches on Main.immediate, so when called
        // on the main thread the flag is set before this function returns.
        if (processing.value == true) {
            Logger2.i(logTag, "fetchWaiters already processing")
            return
        }

        viewModelScope.launch {
            try {
                processingFlagData.value = true
                val result = apiService.getWaitlist(startIndex = offset, searchTerm = upQuery)
                // Offset 0 replaces the list, and any other offset appends to it. For example,
                // offset 20 with 10 results gives 30 entries when 20 are shown.
                handleFetchedWaiters(result, offset == 0)
            }
            catch (e: CancellationException) {
                // do nothing
            }
            catch (e: Throwable) {
                Logger2.error(logTag, "fetchWaiters: error", e)
                showErrorMessage(R.string.problem_getting_waitlist)
            }
            finally { processingFlagData.value = false}
        }
    }

    /**
     * Rejects the waitlisted user asynchronously.
     *
     * @param waiter the caller to reject
     * @param completion the callback to be executed when the API call completes.
     */
    fun rejectWaitlistedUser(waiter: WaitlistItem, completion: RejectCallback) {
        Logger2.i(logTag, "rejectWaitlistedUser: waiter = $waiter")

        var rejected = false

        viewModelScope.launch {
            try {
                apiService.rejectWaitlistRequest(waiter.usersId)
                rejected = true
                rejectedCount++
                removeWaiterFromList(waiter)
            }
            catch (e: CancellationException) {
                // do nothing
            }
            catch (e: Throwable) {
                Logger2.error(logTag, "rejectWaitlistedUser: error", e)
                showErrorMessage(R.string.problem_processing_request)
            }
            finally { completion.onRejectResult(waiter, rejected) }
        }
    }


    // -----------------------------------------------------
    // private functions
    // -----------------------------------------------------

    /**
     * @param id a resource id for a string
     * @return the created [Message2] instance with [id] and level [Message2.MessageLevel.INFO_PROMINENT]
     */
    private fun createErrorMessage(id: Int): Message2 {
        return Message2(appContext.getString(id), Message2.MessageLevel.INFO_PROMINENT)
    }

    /**
     * handles the fetch waiters response
     *
     * @param freshBatch the fresh batch of fetched waiters
     * @param reset whether to reset. Otherwise, appends fetched users to the end of the current list
     */
    private fun handleFetchedWaiters(freshBatch: List<WaitlistResponse.WaitlistItem>, reset: Boolean) {
        Logger2.i(logTag, "processFetchWaitersResponse: ${freshBatch.size} users returned; replaceExisting=$reset")

        val fetchedWaiters = freshBatch.map { WaitlistItem(it) }

        // replace or append depending on reset
        waitersData.value =
            if (reset || waiters.value.isNullOrEmpty()) {
                fetchedWaiters
            }
            else {
                // add the fetched batch to the end of the current list
                waiters.value!! + fetchedWaiters
            }
    }

    /**
     * removes the provided [waiter] from the waiters list
     */
    private fun removeWaiterFromList(waiter: WaitlistItem) {
        Logger2.i(logTag, "removeWaiter: $waiter")
        // Every entry with a matching usersId is removed, not only the first. A null list stays
        // null.
        waitersData.value = waiters.value?.filter { it.usersId != waiter.usersId }
    }

    /**
     * displays error message with [id]
     * @param id a resource id for a string
     */
    private fun showErrorMessage(id: Int) {
        Logger2.i(logTag, "setErrorMessage")
        errorMessageData.value = createErrorMessage(id)
    }

}
