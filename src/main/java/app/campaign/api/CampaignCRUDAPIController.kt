/*
 * Wraps the campaign endpoints of a CampaignApi service behind a controller tied to an Android
 * Context, offering one blocking call, one callback-based call and three suspend calls. Each
 * request starts from ApiUtils.getStandardParams, adds its own fields and sends the JSON as a
 * string. One service instance is created lazily and reused, but the demo copy builds its own with
 * a 60-second timeout. Errors surface in three ways: the blocking path throws ApiException, the
 * callback path builds Message2 dialogs, and the suspend paths go through RetrofitAPI intercept
 * handling, which may call the same method again to retry.
 */
package app.campaign.api

import android.content.Context
import api2.ApiException
import api2.ApiUtils
import api2.BaseResponse
import api2.RetrofitAPI
import app.campaign.list.CampaignListResponse
import app.campaign.store.CampaignInfoStores
import app.campaign3.CampaignWrapper
import app.core2.Base64Utils
import com.cytevo.android.sauce.R
import com.cytevo.android.sauce.campaign.Campaign
import feedback.Message2
import logging.Logger2
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CampaignCRUDAPIController(private val context: Context) {
    
    /**
     * getCampaign passes either a campaign with a null error, or a null result with a Message2.
     */
    fun interface CampaignCallback<T> {
        fun onResult(result: T?, error: Message2?)
    }

    private val tag = "CampaignCRUDAPIController"

    /**
     * The service is built with the default timeout on the first getApi call and is shared by
     * later calls on this controller.
     */
    private val apiLazy = lazy { // <-- Create the lazy delegate
        createApi(RetrofitAPI.defaultTimeout)
    }

    private fun createApi(timeoutSeconds: Long): CampaignApi {
        return RetrofitAPI(context, timeout = timeoutSeconds).createService(CampaignApi::class.java)
    }

    private fun getApi(): CampaignApi {
        // Trigger creation if it hasn't happened, otherwise return existing instance
        return apiLazy.value // <-- Use the delegate's value
    }

    /**
     * Only an exact, case-sensitive match of one of these strings gives the titled not-found
     * acknowledgement; any other text, including null, gives the generic message, so "campaign is
     * deleted" falls to the generic branch.
     */
    private fun buildErrorDialog(error: String?): Message2 {
        val serverMessagesToInterceptAndReplace = listOf(
            "Campaign not found",
            "Campaign is deleted",
            "You cannot perform this action"
        )
        return if (error != null && serverMessagesToInterceptAndReplace.contains(error)) {
            Message2(context, R.string.project_not_found_message, Message2.MessageLevel.ACKNOWLEDGE, R.string.project_not_found_title)
        } else {
            Message2(context, R.string.problem_getting_campaign, Message2.MessageLevel.INFO_PROMINENT)
        }
    }

    /**
     * must be called from a background thread
     * @throws ApiException
     */
    fun copyDemoProjectSync() {
        Logger2.info(tag, "copyDemoProjectSync: starting")
        val json = ApiUtils.getStandardParams(context)
        // A separate service with a 60-second timeout is used here instead of the shared lazy one
        // built with the default timeout.
        val api = createApi(60)
        val call = api.copyDemoCampaign(json.toString())
        // execute blocks the calling thread until the response arrives, which is why this must run
        // off the main thread; I/O exceptions from it reach the caller unchanged.
        val response = call.execute()
        var message: String
        if (!response.isSuccessful) {
            // A non-2xx status such as 500 becomes the exception message "500".
            message = response.code().toString()
            Logger2.info(tag, "copyDemoProjectSync: Transport error: $message")
            throw ApiException(message)
        }
        val body = response.body()
        if (body?.success == true) {
            Logger2.info(tag, "copyDemoProjectSync: success")
        } else {
            // A null body or a missing error field gives an ApiException with an empty message.
            val error = body?.error ?: ""
            Logger2.info(tag, "copyDemoProjectSync: Sauce server error: $error")
            throw ApiException(error)
        }
    }

    fun getCampaign(campaignId: String, completionHandler: CampaignCallback<Campaign>) {
        Logger2.info(tag, "getCampaign: $campaignId")
        val json = ApiUtils.getStandardParams(context)
        val call = getApi().getCampaign(campaignId, json.toString())

        call.enqueue(object : Callback<CampaignWrapper> {
            override fun onFailure(call: Call<CampaignWrapper>, t: Throwable) {
                Logger2.infoWithThrowable(tag, "getCampaign: onFailure", t)
                completionHandler.onResult(null, buildErrorDialog(null))
            }

            override fun onResponse(
                call: Call<CampaignWrapper?>,
                r: Response<CampaignWrapper>
            ) {
                if (!r.isSuccessful) {
                    Logger2.info(tag, "getCampaign: !r.isSuccessful(): " + r.code())
                    completionHandler.onResult(null, buildErrorDialog(null))
                    return
                }

                val response = r.body()
                if (response?.success != true) {
                    val message = response?.error ?: "<null>"
                    Logger2.info(tag, "getCampaign: !response.isSuccess: $message")
                    // The lambda re-sends the request with the same handler; the handler is called
                    // here only when the action reports completion, otherwise the retried call is
                    // left to deliver the result.
                    val action = RetrofitAPI.checkErrorMessage(context, message) {
                        Logger2.info(tag, "getCampaign: retrying")
                        getCampaign(campaignId, completionHandler)
                    }
                    if (action.isComplete()) {
                        completionHandler.onResult(null, buildErrorDialog(response?.error))
                    }
                    return
                }

                Logger2.info(tag, "getCampaign: success")
                val campaign = response.campaign
                // The stored campaign info is refreshed before the handler runs; the !! throws if
                // a successful body carries no campaign.
                CampaignInfoStores.INSTANCE.updateStoredCampaign(context, campaign!!)
                completionHandler.onResult(campaign, null)
            }
        })
    }

    suspend fun getMyCampaigns(
        startIndex: Int,
        maxResults: Int,
        searchTerm: String?
    ): CampaignListResponse {
        Logger2.info(tag, "getMyCampaigns: startIndex=$startIndex; maxResults=$maxResults; searchTerm='$searchTerm'")
        val json = ApiUtils.getStandardParams(context)
        val extras = listOf("isFavourite")
        json.put("extras", JSONArray(extras))
        json.put("start_index", startIndex)
        json.put("max_results", maxResults)
        // A null or empty term sends no hint; any other term is sent as URL-safe Base64.
        if (!searchTerm.isNullOrEmpty()) {
            json.put("hint", Base64Utils.encodeUrlSafe(searchTerm))
        }
        // The raw continuation is handed to the suspending service method, so this call suspends
        // until that method resumes it with the parsed response.
        val response: CampaignListResponse = suspendCoroutineUninterceptedOrReturn { getApi().getUserCampaigns(json.toString(), it) }

        if (response.success != true) {
            val action = RetrofitAPI.checkRetrofitResponse(context, response)
            // The intercept outcome decides the returned value: either the response itself or the
            // result of a recursive retry with the same arguments.
            return RetrofitAPI.handleResponseInterceptOutcome(action, response) {
                getMyCampaigns(startIndex, maxResults, searchTerm)
            }
        }

        return response
    }

    suspend fun pinMovie(campaignUrlHash: String?, reelId: String?) {
        Logger2.info(tag, "pinMovie: campaignId=$campaignUrlHash; reelId=$reelId")
        val json = ApiUtils.getStandardParams(context)
        // The reel id goes in the JSON body here, while unpinMovie passes it to the service as a
        // separate argument.
        json.put("reel_id", reelId)
        val response: BaseResponse = suspendCoroutineUninterceptedOrReturn { getApi().pinVideo(campaignUrlHash, json.toString(), it) }

        if (response.success != true) {
            val action = RetrofitAPI.checkRetrofitResponse(context, response)
            // The returned value is ignored, so this method returns Unit whether or not the lambda
            // re-sends the pin.
            RetrofitAPI.handleResponseInterceptOutcome(action, response) {
                pinMovie(campaignUrlHash, reelId)
            }
        }
    }

    suspend fun unpinMovie(campaignUrlHash: String?, reelId: String?) {
        Logger2.info(tag, "unpinMovie: campaignId=$campaignUrlHash; reelId=$reelId")
        val json = ApiUtils.getStandardParams(context)
        val response: BaseResponse = suspendCoroutineUninterceptedOrReturn { getApi().unpinVideo(campaignUrlHash, reelId, json.toString(), it) }

        if (response.success != true) {
            val action = RetrofitAPI.checkRetrofitResponse(context, response)
            // As in pinMovie, any retry re-sends the unpin with the same hash and reel id, and the
            // outcome value is discarded.
            RetrofitAPI.handleResponseInterceptOutcome(action, response) {
                unpinMovie(campaignUrlHash, reelId)
            }
        }
    }
}
