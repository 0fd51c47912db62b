/*
 * Loads one page of feed items for a single user id by building a JSON request and sending it
 * through the OceApi service. A successful response yields its edit items. On failure, the
 * response goes to the shared RetrofitAPI handler together with a callback that repeats the same
 * request.
 */
package app.ralbelor

import android.content.Context
import api2.ApiUtils
import api2.RetrofitAPI
import app.api.OceApi
import app.feed.FeedService
import api.response2.FeedListResponse
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import logging.Logger2
import com.cytevo.android.sauce.timeline.EditItem
import org.json.JSONArray

class RalbeLorListNetworkProvider(private val context: Context, private val usersId: String) : FeedService {

    private val TAG = "RalbeLorListNetworkProvider"
    private val client = RetrofitAPI(context).createService(OceApi::class.java)

    override suspend fun fetchFeedList(startIndex: Int, maxResults: Int, key: String?): List<EditItem> {
        Logger2.i(TAG, "getFeedList: startIndex=$startIndex")
        val param = ApiUtils.getStandardParams(context)

        param.put("searchId", usersId)
        param.put("maxResults", maxResults)
        param.put("startIndex", startIndex)
        param.put("sortKey", "timestamp")
        // With timestamp as the sort key and asc set to false, the results come newest first, so
        // startIndex counts back from the most recent item.
        param.put("asc", "false")
        param.put("processing_status", "any_status")
        param.put("extras", JSONArray(listOf("campaign_id")))

        val jsonRequest= param.toString()

        // The raw continuation is passed to getUserReels, which either returns the response at
        // once or resumes this coroutine with it later.
        val response = suspendCoroutineUninterceptedOrReturn<FeedListResponse> { client.getUserReels(jsonRequest, it) }
        if (response.getSuccess() == true) {
            return response.getEditItems()
        }

        // Let the shared response handler decide whether to retry the request
        return RetrofitAPI.handleResponseInterceptOutcome(
            RetrofitAPI.checkRetrofitResponse(context, response), response
        ) {
            // The retry calls this method again with the same arguments, so each retry rebuilds
            // the request from fresh standard params.
            fetchFeedList(startIndex, maxResults, key)
        }
    }
}
