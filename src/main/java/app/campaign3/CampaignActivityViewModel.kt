/*
 * Backs the campaign screen with three observable states (campaign, fetch in progress, latest
 * error) and actions that load a campaign, set it directly or record it as recent. getCampaignById
 * sets the fetching flag, asks CampaignCRUDAPIController for the campaign and routes the callback
 * to handleChallengeResult. That handler clears the flag and posts either the campaign or an error
 * message. addRecentCampaign runs separately in viewModelScope and only logs failures.
 */
package app.campaign3

import android.app.Application
import androidx.annotation.StringRes
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.cytevo.android.sauce.R
import com.cytevo.android.sauce.campaign.Campaign
import app.campaign.api.CampaignCRUDAPIController
import folder.FolderAPIController
import feedback.Message2
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException
import logging.Logger2

/**
 * Holds the campaign, fetching and error state of the campaign screen.
 *
 * Recommended best practice is for the ViewModel to never hold a
 * reference to an [Activity] or a [Fragment].
 */
class CampaignActivityViewModel(
    application: Application
) : AndroidViewModel(application) {

    private val TAG = "CampaignActivityViewModel"

    private val appContext = getApplication<Application>().applicationContext

    var isLoading = false

    private val campaignState by lazy { MutableLiveData<Campaign>() }

    fun getCampaignLiveData(): LiveData<Campaign> {
        return this.campaignState
    }

    // status checker
    private val fetchingState by lazy { MutableLiveData(false) }

    val isFetching: LiveData<Boolean>
        get() = this.fetchingState


    private val errorState by lazy { MutableLiveData<Message2>() }

    val errorLiveData: LiveData<Message2>
        get() = this.errorState



    var campaignId: String? = null

    // recycler view state
    val campaigns: MutableList<Campaign> = mutableListOf()

    var isRefreshing = false

    var isFeedEmpty = false

    init {
        Logger2.debug(TAG, "init")
    }

    /////////////////////////////////////////////////////////////////////////////////

    private fun postErrorMessage(@StringRes stringResId: Int) {
        Logger2.debug(TAG, "setErrorMessage")
        // Assigning value is MutableLiveData.setValue, which must run on the main thread; each
        // call emits a fresh Message2 to observers.
        this.errorState.value = createErrorMessage(stringResId)
    }

    private fun createErrorMessage(@StringRes stringResId: Int): Message2 {
        // The string resource is resolved here through the application context, so observers get
        // display-ready text.
        return Message2(appContext.getString(stringResId), Message2.MessageLevel.INFO_PROMINENT)
    }



    private fun handleChallengeResult(
        campaign: Campaign?,
        outcome: Message2?
    ) {
        // Cleared before the null check so that both success and failure let the next
        // getCampaignById call through.
        this.fetchingState.value = false

        // A null campaign is the only failure signal this handler checks.
        if (campaign == null) {
            // handle error
            Logger2.info(TAG, "getCampaignById: failed")
            postErrorMessage(R.string.problem_getting_campaign)
            return
        }

        // Yay
        Logger2.info(TAG, "getCampaignById: success")
        this.campaignState.value = campaign
    }


    override fun onCleared() {
        Logger2.debug(TAG, "onCleared")
        super.onCleared()
    }


    fun addRecentCampaign(
        campaignId: String
    ) {
        Logger2.debug(TAG, "addRecentCampaign: $campaignId")
        // Call FolderApiController here to store the Campaign:
        val folderApi = FolderAPIController(appContext)
        // viewModelScope cancels this coroutine when the ViewModel is cleared; that cancellation
        // is ignored, while any other Throwable is logged and not rethrown.
        viewModelScope.launch {
            try {
                folderApi.addRecentCampaign(campaignId)
            } catch (e: CancellationException) {
                // ignore
            } catch (t: Throwable) {
                Logger2.error(TAG, "addRecentCampaign: error", t)
            }
        }
    }


    fun clearError() {
        // Skips the write when already null, so observers are not sent a redundant null.
        if (errorState.value != null) {
            this.errorState.value = null
        }
    }



    /**
     * Block if we are already fetching
     */
    fun getCampaignById(
        campaignId: String
    ) {
        Logger2.debug(TAG, "getCampaignById: $campaignId")
        // A second request made while one is in flight is dropped rather than queued, and its
        // campaignId is discarded.
        if (this.fetchingState.value == true) {
            Logger2.info(TAG, "getCampaignById: already fetching")
            return
        }

        // Block async calls
        this.fetchingState.value = true

        val campaignCrudApi = CampaignCRUDAPIController(appContext)
        campaignCrudApi.getCampaign(campaignId) { campaign: Campaign?, outcome: Message2? ->
            handleChallengeResult(campaign, outcome)
        }
    }


    fun setCampaign(
        campaign: Campaign
    ) {
        // Bypasses fetchingState, so it can overwrite a campaign that a pending fetch will later
        // replace.
        campaignState.value = campaign
    }
}
