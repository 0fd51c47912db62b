/*
 * Keeps a campaign's uploader list for a screen. When the first campaign is set, the list is
 * seeded from UploadersInfoStore, then page 0 is refreshed through CampaignUploadersApiController.
 * Each fetched page passes through processUploadersResponse, which replaces or appends to the
 * observed list; an unsearched first page is also kept as allUploaders and written back to the
 * store. processSearch and cancelSearch switch between a server-filtered list and that cached
 * unfiltered one. setCampaign must come before any fetch, because campaign is dereferenced with
 * !!.
 */
package app.campaign.uploaders

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.campaign.api.CampaignApi
import app.campaign.api.CampaignUploadersApiController
import api2.RetrofitAPI
import campaign.api.CampaignProjectSettingsApi
import com.cytevo.android.sauce.R
import com.cytevo.android.sauce.campaign.Campaign
import com.cytevo.android.sauce.campaign.uploaders.Uploader
import feedback.Message2
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import logging.Logger2
import app.permission.EndlessScrollListener

class CampaignUploadersViewModel(application: Application) : AndroidViewModel(application) {
    private val logTag = "CampaignUploadersViewModel"
    private val appContext: Context = getApplication<Application>().applicationContext
    private val cache: RetrofitAPI
    private val waitlistService: CampaignApi

    /**
     * Each LiveData holder is created on first access through the private getters below. The
     * waitlist count starts at 0 and progress starts at false.
     */
    private val uploadersLazy = lazy { MutableLiveData<List<Uploader>>() }
    private val searchLazy = lazy { MutableLiveData<String>() }
    private val waitlistLazy = lazy { MutableLiveData(0) }
    private val progressLazy = lazy { MutableLiveData(false) }
    private val errorLazy = lazy { MutableLiveData<Message2>() }

    private var campaign: Campaign? = null
    /**
     * The last unfiltered first page, or the stored list. cancelSearch shows it again without a
     * network call.
     */
    private var allUploaders: List<Uploader> = emptyList()

    /**
     * Both busy flags are checked before launching, set inside the coroutine and cleared in its
     * finally block. A call made while a flag is set returns without fetching.
     */
    private var fetchingUploaders = false
    private var fetchingWaitlist = false
    private var pageIndex: Int = 0
    /**
     * Set true by every processed response and by cancelSearch; set false by processSearch.
     */
    private var unfiltered: Boolean = false
    /**
     * Reflects only the most recent response.
     */
    private var hasMore: Boolean = false
    /**
     * Only stored and returned here; fetchApiUploaders takes its own silent argument instead.
     */
    private var silentRefresh: Boolean = false

    init {
        Logger2.i(logTag, "init")

        cache = RetrofitAPI(appContext)
        waitlistService = cache.createService(CampaignApi::class.java)
    }

    private val uploadersData: MutableLiveData<List<Uploader>>
        get() = uploadersLazy.value

    private val progressData: MutableLiveData<Boolean>
        get() = progressLazy.value

    private val errorData: MutableLiveData<Message2>
        get() = errorLazy.value

    private val searchData: MutableLiveData<String>
        get() = searchLazy.value

    private val waitlistCountData: MutableLiveData<Int>
        get() = waitlistLazy.value

    /**
     * Requires campaign to be set, or the !! throws.
     */
    private fun getStoredUploaders(): List<Uploader> {
        Logger2.i(logTag, "getStoredUploaders")
        val storeCampaignId = campaign!!.campaignId
        val store = UploadersInfoStore(appContext, storeCampaignId)
        return store.loadUploaders()
    }

    private fun buildErrorMessage(messageResId: Int): Message2 {
        val messageText = appContext.getString(messageResId)
        return Message2(messageText, Message2.MessageLevel.INFO_PROMINENT)
    }

    /**
     * A full page means more may follow. With pageSize 20, finding 20 uploaders sets hasMore true,
     * and finding 7 sets it false. A later page is appended only when the current list is
     * non-empty; otherwise it replaces the list.
     */
    private fun processUploadersResponse(response: CampaignUploadersResponse, pageSize: Int) {
        val startIndex = response.startIndex
        val foundUploaders = response.uploaders ?: emptyList()
        val numUploadersFound = foundUploaders.count()

        Logger2.i(logTag, "processCampaignUploadersResponse: startIndex=$startIndex; numUploadersFound=$numUploadersFound")
        unfiltered = true
        hasMore = numUploadersFound == pageSize  // full page implies more to follow

        // show (first or appended) page of Uploaders instances
        if (startIndex != 0 && !uploadersData.value.isNullOrEmpty()) {
            uploadersData.value = uploadersData.value?.let {
                it + foundUploaders
            }
        } else {
            uploadersData.value = foundUploaders
        }

        // save unfiltered Uploaders
        if (!hasSearchQuery() && startIndex == 0) {
            allUploaders = foundUploaders

            val storeCampaignId = campaign!!.campaignId
            if (storeCampaignId.isNotEmpty()) {
                val store = UploadersInfoStore(appContext, storeCampaignId)
                store.saveUploaders(foundUploaders)
            }
        }
    }

    private fun setErrorMessage(messageResId: Int) {
        Logger2.i(logTag, "setErrorMessage")
        errorData.value = buildErrorMessage(messageResId)
    }

    fun getCampaign(): Campaign? {
        return campaign
    }

    fun setCampaign(campaign: Campaign?) {
        // Stored uploaders are reloaded only when no campaign was set before; later calls just
        // swap the reference without refetching.
        val isFirstCampaign = this.campaign == null  // prior unset?
        this.campaign = campaign
        if (isFirstCampaign) {
            reloadStoredUploaders()
        }
    }

    fun getUploaders(): LiveData<List<Uploader>> {
        return uploadersData
    }

    fun onUploaderChanged(modifiedUploader: Uploader) {
        Logger2.i(logTag, "uploaderChanged: $modifiedUploader")

        // With no list yet there is nothing to replace.
        val currentUploaders = uploadersData.value ?: return

        // replace uploader info
        val updatedUploaders = currentUploaders.map {
            // Entries are matched by usersId. When both userInfo values are null, they compare
            // equal and the entry is replaced.
            if (it.userInfo?.usersId == modifiedUploader.userInfo?.usersId)
                modifiedUploader
            else
                it
        }

        uploadersData.value = updatedUploaders
    }

    fun processSearch(query: String) {
        Logger2.i(logTag, "processSearch: $query")

        // The query is stored before fetching, so fetchApiUploaders sends it. Clearing the list
        // first makes page 0 replace rather than append.
        searchData.value = query
        unfiltered = false
        clearUploaders()
        fetchApiUploaders(0)
    }

    fun cancelSearch() {
        Logger2.i(logTag, "cancelSearch")
        searchData.value = ""
        unfiltered = true
        // Nothing is fetched here; the list simply reverts to the cached unfiltered page.
        uploadersData.value = allUploaders  // reset to unfiltered list
    }

    fun getWaitlistCount(): LiveData<Int> {
        return waitlistCountData
    }

    fun fetchWaitlistCount() {
        Logger2.i(logTag, "fetchWaitlistCount")

        if (fetchingWaitlist) {
            Logger2.i(logTag, "getWaitlistCountBusy: already in progress ")
            return
        }

        viewModelScope.launch {
            // Throws inside the coroutine if no campaign is set.
            val campaignSettings = CampaignProjectSettingsApi(appContext, getCampaign()!!.campaignId)
            try {
                fetchingWaitlist = true
                // The settings quality level is published as the waitlist count.
                waitlistCountData.value = campaignSettings.getQualityLevel()
            } catch (tCancel: CancellationException) {
                // ignore it
            } catch (t: Throwable) {
                Logger2.error(logTag, "getWaitlistCount: error", t)
            } finally  {
                fetchingWaitlist = false
            }
        }
    }

    fun setPageIndex(pageIndex: Int) {
        this.pageIndex = pageIndex
    }

    fun getPageIndex(): Int {
        return pageIndex
    }

    fun clearUploaders() {
        Logger2.i(logTag, "clearUploaders")
        uploadersData.value = emptyList()
    }

    fun isUnfiltered(): Boolean {
        return unfiltered
    }

    fun getProgress(): LiveData<Boolean> {
        return progressData
    }

    fun getErrorMessage(): LiveData<Message2> {
        return errorData
    }

    fun clearErrorMessage() {
        if (errorData.value != null)
            errorData.value = null
    }

    /**
     * True when the last response filled a whole page.
     */
    fun hasMore(): Boolean {
        return hasMore
    }

    fun hasSearchQuery(): Boolean {
        val searchQuery = searchData.value
        return !searchQuery.isNullOrEmpty()
    }

    fun isSilentRefresh(): Boolean {
        return silentRefresh
    }

    fun setSilentRefresh(silentRefresh: Boolean) {
        this.silentRefresh = silentRefresh
    }

    fun fetchApiUploaders(page: Int, silent: Boolean = false) {
        Logger2.i(logTag, "getApiUploaders: page=$page")

        // The campaign is read before the busy check, so a missing campaign throws even while a
        // fetch is running.
        val campaignId = campaign!!.campaignId

        if (fetchingUploaders) {
            Logger2.i(logTag, "getApiUploaders: already in progress ")
            return
        }

        val controller = CampaignUploadersApiController(appContext)
        val pageSize = EndlessScrollListener.pageSize()
        // For example, page 2 with a page size of 20 requests from index 40.
        val startIndex = page * pageSize

        viewModelScope.launch {
            try {
                fetchingUploaders = true

                // A silent fetch never shows the spinner, but the finally block still hides it.
                if (!silent) {
                    progressData.value = true  // show progress spinner
                }

                // The query is read when the coroutine runs, so a search set just before the
                // launch is included.
                val searchQuery = searchData.value
                val response = controller.getCampaignUploaders(campaignId, startIndex, pageSize,
                    searchQuery)
                Logger2.i(logTag, "getApiUploaders: success")

                processUploadersResponse(response, pageSize)
            } catch (tCancel: CancellationException) {
                // ignore it
            } catch (t: Throwable) {
                Logger2.error(logTag, "getApiUploaders: error", t)
                // On failure the current list is left unchanged and a prominent message is posted
                // for the observer.
                setErrorMessage(R.string.problem_getting_campaigns)
            } finally {
                fetchingUploaders = false
                // Runs on success, failure and cancellation alike.
                progressData.value = false  // remove progress spinner
            }
        }
    }

    fun reloadStoredUploaders() {
        // The stored list is shown at once, then page 0 is fetched. That fetch overwrites both
        // allUploaders and the store when no search is active.
        allUploaders = getStoredUploaders()
        uploadersData.value = allUploaders
        fetchApiUploaders(0)
    }

    fun removeUploader(uploaderToRemove: Uploader) {
        Logger2.i(logTag, "removeUploader: $uploaderToRemove")

        val currentUploaders = uploadersData.value ?: return

        val updatedUploaders = mutableListOf<Uploader>()
        for (uploader in currentUploaders) {
            val loopUserInfo = uploader.userInfo
            val removeUserInfo = uploaderToRemove.userInfo

            // Matching is by usersId, so every entry sharing the removed id is dropped, including
            // null-to-null matches.
            if (loopUserInfo?.usersId != removeUserInfo?.usersId)
                updatedUploaders.add(uploader)
        }

        // The LiveData is only updated when at least one entry was removed, so observers see no
        // spurious change.
        if (updatedUploaders.count() != currentUploaders.count())
            uploadersData.value = updatedUploaders
        else
            Logger2.i(logTag, "removeUploader: uploader not found; no change")
    }
}
