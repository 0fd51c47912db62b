/*
 * Tells the campaign server that this controller's campaign has hit its uploader limit or its
 * video limit. Both methods send the standard parameters as one serialized string and return
 * quietly on success. Otherwise the response is checked, and its outcome handler may call the same
 * method again.
 */
package app.campaign.api

import android.content.Context
import api2.ApiUtils
import api2.BaseResponse
import api2.RetrofitAPI
import logging.Logger2
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class CampaignNotifyApiController(
    private val context: Context,
    private val campaignId: String,
) {
    private val tag = "CampaignNotifyAPIController"

    /**
     * Created on the first notify call and then shared by both methods for the life of this
     * controller.
     */
    private val api: CampaignApi by lazy { RetrofitAPI(context).createService(CampaignApi::class.java) }

    suspend fun notifyUploadersLimit() {
        Logger2.i(tag, "notifyUploadersLimit")
        val params = ApiUtils.getStandardParams(context)
        val paramsJson = params.toString()
        val response = suspendCoroutineUninterceptedOrReturn<BaseResponse> { api.notifyUploadersLimit(campaignId, paramsJson, it) }
        // A null success counts as failure, so only an explicit true skips the shared response
        // check.
        if (response.success == true) {
            return
        }
        val intercept = RetrofitAPI.checkRetrofitResponse(context, response)
        // The block is run again when the failed call may be retried
        RetrofitAPI.handleResponseInterceptOutcome(intercept, response) { notifyUploadersLimit() }
    }

    suspend fun notifyVideosLimit() {
        Logger2.i(tag, "notifyVideosLimit")
        val params = ApiUtils.getStandardParams(context)
        val paramsJson = params.toString()
        val response = suspendCoroutineUninterceptedOrReturn<BaseResponse> { api.notifyVideosLimit(campaignId, paramsJson, it) }
        if (response.success == true) {
            return
        }
        val intercept = RetrofitAPI.checkRetrofitResponse(context, response)
        // The block is run again when the failed call may be retried
        RetrofitAPI.handleResponseInterceptOutcome(intercept, response) { notifyVideosLimit() }
    }


}
