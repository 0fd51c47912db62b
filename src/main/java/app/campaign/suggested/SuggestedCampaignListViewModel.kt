/*
 * Holds the suggested campaign list for a screen as LiveData. On creation it publishes the
 * campaigns kept in the store and then fetches a fresh list, showing the loading state only when
 * the store held nothing. A successful fetch replaces both the published list and the stored copy.
 * Any other failure publishes a prominent error message. The loading state is set back to false
 * however the fetch ends.
 */
package app.campaign.suggested

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import api2.RetrofitAPI
import app.campaign.api.CampaignApi
import app.campaign.store.CampaignInfoStores
import com.cytevo.android.sauce.R
import com.cytevo.android.sauce.campaign.suggested.SuggestedCampaign
import feedback.Message2
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import logging.Logger2

class SuggestedCampaignListViewModel(
        application: Application
) : AndroidViewModel(application) {

    private val tag = "SuggestedCampaignListViewModel"

    private val context = getApplication<Application>().applicationContext

    private val campaignStoreLazy = lazy {
        CampaignInfoStores.INSTANCE.getSuggestedCampaignStore()
    }

    private val campaignStore by campaignStoreLazy

    private val campaignsLiveDataLazy = lazy {
        MutableLiveData<List<SuggestedCampaign>>()
    }

    private val mutableCampaignsLiveData by campaignsLiveDataLazy

    val campaignsLiveData: LiveData<List<SuggestedCampaign>>
        get() = mutableCampaignsLiveData

    private val loadingLiveDataLazy = lazy {
        MutableLiveData<Boolean>(false)
    }

    private val mutableLoadingState by loadingLiveDataLazy

    val loadingState: LiveData<Boolean>
        get() = mutableLoadingState

    private val errorMessageLiveDataLazy = lazy {
        MutableLiveData<Message2>()
    }

    private val mutableErrorMessageLiveData by errorMessageLiveDataLazy

    val errorMessageLiveData: LiveData<Message2>
        get() = mutableErrorMessageLiveData

    init {
        Logger2.i(tag, "init")
    }

    private val apiClientBuilder = RetrofitAPI(context)

    private val campaignApi = apiClientBuilder.createService(CampaignApi::class.java)

    private var campaignsLoaded = false

    /**
     * Has no initializer; it is first assigned in the init block below and then tracks the last
     * list that was published.
     */
    private var campaigns: List<SuggestedCampaign>

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so context and the
     * lazy fields above are ready by the time this block reads the store.
     */
    init {
        campaigns = loadStoredCampaigns()
        mutableCampaignsLiveData.setValue(campaigns)
        // For example, a store holding 3 campaigns gives silent = true and refreshes without a
        // spinner, while an empty store shows the loading state.
        fetchCampaigns(silent = campaigns.isNotEmpty())
    }

    /**
     * Load the campaigns kept in the campaign store.
     */
        private fun loadStoredCampaigns(): List<SuggestedCampaign> {
            Logger2.i(tag, "getStoredCampaigns")
            return campaignStore.getStoredCampaigns(context)
        }

    private fun createErrorMessage(stringId: Int): Message2 {
        val message = context.getString(stringId)
        return Message2(message, Message2.MessageLevel.INFO_PROMINENT)
    }

    override fun onCleared() {
        Logger2.i(tag, "onCleared")
        super.onCleared()
    }

    fun clearError() {
        // Writes only when a message is present, so observers are not notified of a null that
        // changes nothing.
        if (errorMessageLiveData.value != null) {
            mutableErrorMessageLiveData.setValue(null)
        }
    }

    /**
     * Publish the campaigns of the api response.
     */
    private fun processCampaignListResponse(response: SuggestedCampaignListResponse) {
        // A missing list becomes an empty one, and that empty list then also overwrites the stored
        // campaigns.
        val campaignList = response.campaigns ?: emptyList()
        Logger2.i(tag, "processCampaignListResponse: campaignsFound size= ${campaignList.size}")
        campaignsLoaded = true
        mutableCampaignsLiveData.setValue(campaignList)
        campaigns = campaignList
        // Save the campaigns to the campaign store.
        campaignStore.putStoredCampaigns(context, campaignList)
    }

    /**
     * Set the error message.
     */
    private fun setErrorMessage(stringId: Int) {
        Logger2.i(tag, "setErrorMessage")
        mutableErrorMessageLiveData.setValue(createErrorMessage(stringId))
    }

    fun fetchCampaigns(silent: Boolean) {
        Logger2.i(tag, "getSuggestedCampaigns")
        // A new controller is built for each call, so each fetch creates its own service on first
        // use.
        val apiController = SuggestedCampaignApiController(context)
        viewModelScope.launch {
            try {
                // viewModelScope runs on the main dispatcher, which lets setValue be called from
                // inside this coroutine.
                if (!silent) mutableLoadingState.setValue(true)
                val response = apiController.getSuggestedCampaigns()
                Logger2.i(tag, "getSuggestedCampaigns: success")
                processCampaignListResponse(response)
            } catch (e: CancellationException) {
                // ignore
            } catch (t: Throwable) {
                Logger2.e(tag, "getSuggestedCampaigns: error", t)
                setErrorMessage(R.string.problem_getting_campaigns)
            } finally {
                // Runs for silent fetches and cancelled fetches too, so the loading state always
                // ends up false.
                mutableLoadingState.setValue(false)
            }
        }
    }


}
