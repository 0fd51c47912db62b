/*
 * Fetches the suggested campaign list by sending the standard request parameters as one JSON
 * string to a lazily created Retrofit service. Any response whose success flag is not true goes
 * through RetrofitAPI's check and outcome handler, which may run this method again as the retry.
 */
package app.campaign.suggested

import android.content.Context
import api2.ApiUtils
import api2.RetrofitAPI
import logging.Logger2
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class SuggestedCampaignApiController(
    private val context: Context
) {

    private val tag = "SuggestedCampaignAPIController"

    private val apiLazy = lazy {
        RetrofitAPI(context).createService(SuggestedCampaignApi::class.java)
    }

    private val api get() = apiLazy.value

    suspend fun getSuggestedCampaigns(): SuggestedCampaignListResponse {
        Logger2.i(tag, "getSuggestedCampaigns")
        val jsonObject = ApiUtils.getStandardParams(context)
        val jsonString = jsonObject.toString()
        // Calls the service method with this coroutine's continuation directly, so the result
        // either returns at once or arrives when the service resumes the continuation.
        val response = suspendCoroutineUninterceptedOrReturn<SuggestedCampaignListResponse> { api.fetchSuggestedCampaigns(jsonString, it) }
        // A null success flag counts as failure, the same as false.
        if (response.success == true) return response
        return RetrofitAPI.checkRetrofitResponse(context, response).let { outcome ->
            // Retries the request once the interceptor has handled the failed response
            RetrofitAPI.handleResponseInterceptOutcome<SuggestedCampaignListResponse>(outcome, response) {
                getSuggestedCampaigns()
            }
        }
    }



}
