package app.campaign.api

import android.content.Context
import api.response2.WaitlistResponse
import api.response2.WaitlistResponse.WaitlistItem
import api2.ApiUtils
import api2.RetrofitAPI
import app.core2.Base64Utils
import app.permission.EndlessScrollListener
import logging.Logger2

class CampaignWaitlistController(private val context: Context, private val campaignId: String) {
    private val tag = "CampaignWaitlistAPIController"

    /**
     * The service is built on first use, not when the controller is constructed.
     */
    private val api by lazy { RetrofitAPI(context).createService(CampaignApi::class.java) }

    suspend fun approveWaitlistRequest(usersId: String) {
        Logger2.i(tag, "approveWaitlistRequest: usersId=$usersId")
        val params = ApiUtils.getStandardParams(context).toString()
        val resp = api.approveWaitlistUser(campaignId = campaignId, enrollUsersId = usersId, params = params)

        // A null isSuccess counts as failure too. The failure handler gets a lambda that repeats
        // this same request with the same usersId.
        if (resp.isSuccess != true)
            RetrofitAPI.handleResponseInterceptThrow(RetrofitAPI.checkRetrofitResponseSuspending(context, resp), resp) {
                approveWaitlistRequest(usersId)
            }
    }

    suspend fun getWaitlist(
        startIndex: Int = 0,
        maxResults: Int = EndlessScrollListener.defaultPageSize(),
        searchTerm: String? = null
    ): List<WaitlistItem> {
        Logger2.i(tag, "getWaitlist: startIndex=$startIndex; maxResults=$maxResults; searchTerm='$searchTerm'")
        val params = ApiUtils.getStandardParams(context)
            .apply {
                put("start_index", startIndex)
                put("max_results", maxResults)
                // A null or empty search term sends no "hint" at all. Otherwise the term goes out
                // Base64-encoded.
                if (!searchTerm.isNullOrEmpty()) put("hint", Base64Utils.encode(searchTerm))
            }.toString()
        val resp: WaitlistResponse = api.getWaitlist(campaignId, params)

        // Only an explicit true is success. Otherwise the handler's result is returned, and its
        // lambda repeats the query with the same paging and search arguments.
        return if (resp.isSuccess == true)
            // A successful response without a list yields an empty list, never null.
            resp.waitlist ?: emptyList()
        else
            RetrofitAPI.handleResponseInterceptThrow(RetrofitAPI.checkRetrofitResponseSuspending(context, resp), resp) {
                getWaitlist(startIndex, maxResults, searchTerm)
            }
    }

    suspend fun getWaitlistCount(): Int {
        Logger2.i(tag, "getWaitlistCount")
        val params = ApiUtils.getStandardParams(context).toString()
        val resp = api.getWaitlistCount(campaignId, params)

        return if (resp.isSuccess == true)
            // A successful response without a count reads as zero waiting.
            resp.waitingCount ?: 0
        else
            RetrofitAPI.handleResponseInterceptThrow(RetrofitAPI.checkRetrofitResponseSuspending(context, resp), resp) {
                getWaitlistCount()
            }
    }

    suspend fun rejectWaitlistRequest(usersId: String) {
        Logger2.i(tag, "rejectWaitlistRequest: usersId=$usersId")
        val params = ApiUtils.getStandardParams(context).toString()
        val resp = api.rejectWaitlistUser(campaignId = campaignId, enrollUsersId = usersId, params = params)

        if (resp.isSuccess != true)
            RetrofitAPI.handleResponseInterceptThrow(RetrofitAPI.checkRetrofitResponseSuspending(context, resp), resp) {
                rejectWaitlistRequest(usersId)
            }
    }
}
