/*
 * Loads the limitations set for a campaign and wraps a successful response in a
 * CampaignLimitations object. A failed response goes through the shared response check, whose
 * handler may repeat the whole request.
 */
package app.campaign.api

import android.content.Context
import api.response2.CampaignLimitationsResponse
import api2.ApiUtils
import api2.RetrofitAPI
import com.cytevo.android.sauce.campaign.limits.CampaignLimitations
import logging.Logger2
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class VallaNiaApiController(private val context: Context) {
    private val tag = "VallaNiaAPIController"

    /**
     * Created lazily on the first request and reused after that.
     */
    private val api: CampaignApi by lazy { RetrofitAPI(context).createService(CampaignApi::class.java) }

    suspend fun getLimitations(campaignId: String): CampaignLimitations {
        Logger2.i(tag, "getLimitations: campaignId=$campaignId")
        val params = ApiUtils.getStandardParams(context)
        val paramsJson = params.toString()
        val response = suspendCoroutineUninterceptedOrReturn<CampaignLimitationsResponse> { api.getLimitations(campaignId, paramsJson, it) }
        // Only an explicit true success reaches the wrapper. A null or false flag is treated as
        // failure.
        if (response.success == true) {
            return CampaignLimitations(response)
        }
        val intercept = RetrofitAPI.checkRetrofitResponse(context, response)
        // The block is run again when the failed call may be retried
        return RetrofitAPI.handleResponseInterceptOutcome(intercept, response) { getLimitations(campaignId) }
    }


}
