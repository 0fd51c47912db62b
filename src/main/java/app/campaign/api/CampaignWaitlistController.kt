/*
 * Wraps the waitlist endpoints of CampaignApi as suspend functions for one campaign id: approve or
 * reject a user, page through the waitlist, and count it. Each method builds the standard
 * parameters, adds its own fields and calls the service with its continuation. On a response that
 * is not successful, it passes the checked response to RetrofitAPI.handleResponseInterceptOutcome,
 * with a lambda that repeats the same call with the same arguments.
 */
package app.campaign.api

import android.content.Context
import api.response2.WaitlistResponse
import api.response2.WaitlistResponse.WaitlistItem
import api.response2.WaitlistCountResponse
import api2.ApiUtils
import api2.BaseResponse
import api2.RetrofitAPI
import app.core2.Base64Utils
import app.permission.EndlessScrollListener
import logging.Logger2
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class CampaignWaitlistController(private val context: Context, private val campaignId: String) {
    private val tag = "CampaignWaitlistAPIController"

    /**
     * Built on first use, so constructing the controller does no network setup.
     */
    private val api by lazy { RetrofitAPI(context).createService(CampaignApi::class.java) }

    suspend fun approveWaitlistRequest(usersId: String) {
        Logger2.i(tag, "approveWaitlistRequest: usersId=$usersId")
        val params = ApiUtils.getStandardParams(context).toString()
        // Hands this coroutine's continuation straight to the service method, so its response
        // resumes here.
        val resp = suspendCoroutineUninterceptedOrReturn<BaseResponse> { api.approveWaitlistUser(campaignId, usersId, params, it) }

        // A null success counts as failure, just like false.
        if (resp.success != true)
            // Whether the repeat lambda runs is left to handleResponseInterceptOutcome.
            RetrofitAPI.handleResponseInterceptOutcome(RetrofitAPI.checkRetrofitResponse(context, resp), resp) {
                approveWaitlistRequest(usersId)
            }
    }

    suspend fun getWaitlist(
        startIndex: Int = 0,
        maxResults: Int = EndlessScrollListener.pageSize(),
        searchTerm: String? = null
    ): List<WaitlistItem> {
        Logger2.i(tag, "getWaitlist: startIndex=$startIndex; maxResults=$maxResults; searchTerm='$searchTerm'")
        // Paging is by offset: for example, startIndex 20 with the page size asks for the next
        // page after the first 20 items.
        val params = ApiUtils.getStandardParams(context)
            .apply {
                put("start_index", startIndex)
                put("max_results", maxResults)
                // The hint is sent only for a non-empty term, so null and "" both mean no filter.
                if (!searchTerm.isNullOrEmpty()) put("hint", Base64Utils.encodeUrlSafe(searchTerm))
            }.toString()
        val resp: WaitlistResponse = suspendCoroutineUninterceptedOrReturn { api.getWaitlist(campaignId, params, it) }

        return if (resp.success == true)
            // A successful response without a list gives an empty list, not null.
            resp.waitlist ?: emptyList()
        else
            RetrofitAPI.handleResponseInterceptOutcome(RetrofitAPI.checkRetrofitResponse(context, resp), resp) {
                getWaitlist(startIndex, maxResults, searchTerm)
            }
    }

    suspend fun getWaitlistCount(): Int {
        Logger2.i(tag, "getWaitlistCount")
        val params = ApiUtils.getStandardParams(context).toString()
        val resp = suspendCoroutineUninterceptedOrReturn<WaitlistCountResponse> { api.getWaitlistCount(campaignId, params, it) }

        return if (resp.success == true)
            // A successful response without a count reads as 0.
            resp.waitingCount ?: 0
        else
            RetrofitAPI.handleResponseInterceptOutcome(RetrofitAPI.checkRetrofitResponse(context, resp), resp) {
                getWaitlistCount()
            }
    }

    suspend fun rejectWaitlistRequest(usersId: String) {
        Logger2.i(tag, "rejectWaitlistRequest: usersId=$usersId")
        val params = ApiUtils.getStandardParams(context).toString()
        val resp = suspendCoroutineUninterceptedOrReturn<BaseResponse> { api.rejectWaitlistUser(campaignId, usersId, params, it) }

        // Failure handling matches approveWaitlistRequest.
        if (resp.success != true)
            RetrofitAPI.handleResponseInterceptOutcome(RetrofitAPI.checkRetrofitResponse(context, resp), resp) {
                rejectWaitlistRequest(usersId)
            }
    }
}
