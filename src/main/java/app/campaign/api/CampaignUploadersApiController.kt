/*
 * Fetches one page of a campaign's uploaders, optionally filtered by a search term. The paging
 * values and the encoded term are added to the standard parameters, which are then serialized and
 * sent. A successful response is returned as is, and a failure goes through the shared response
 * check and retry handler.
 */
package app.campaign.api

import android.content.Context
import api2.ApiUtils
import api2.RetrofitAPI
import app.campaign.uploaders.CampaignUploadersResponse
import app.core2.Base64Utils
import logging.Logger2
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class CampaignUploadersApiController(private val context: Context) {
    private val tag = "CampaignUploadersAPIController"

    private val api: CampaignApi by lazy { RetrofitAPI(context).createService(CampaignApi::class.java) }

    suspend fun getCampaignUploaders(campaignId: String, startIndex: Int, maxResults: Int, searchTerm: String?): CampaignUploadersResponse {
        Logger2.i(tag, "getCampaignUploaders: campaignId=$campaignId; startIndex=$startIndex; maxResults=$maxResults; searchTerm='$searchTerm'")
        val params = ApiUtils.getStandardParams(context)
        params.put("start_index", startIndex)
        params.put("max_results", maxResults)
        // A null or empty term leaves out the hint parameter entirely. Any other term is sent
        // URL-safe Base64 encoded.
        if (!searchTerm.isNullOrEmpty()) {
            params.put("hint", Base64Utils.encodeUrlSafe(searchTerm))
        }
        val paramsJson = params.toString()
        // The continuation goes straight to the Retrofit method, and the block's value is either
        // the finished response or the suspension marker.
        val response = suspendCoroutineUninterceptedOrReturn<CampaignUploadersResponse> { api.getCampaignUploaders(campaignId, paramsJson, it) }
        if (response.success == true) {
            return response
        }
        val intercept = RetrofitAPI.checkRetrofitResponse(context, response)
        // The block is run again when the failed call may be retried
        return RetrofitAPI.handleResponseInterceptOutcome(intercept, response) {
            getCampaignUploaders(campaignId, startIndex, maxResults, searchTerm)
        }
    }


}
