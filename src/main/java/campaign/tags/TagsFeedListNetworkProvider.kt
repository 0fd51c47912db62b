/*
 * Fetches a campaign's tagged videos page by page, and all of its shots, through one Retrofit
 * service created per instance. Each request starts from the standard parameters, adds its own
 * keys and sends them as a string. A response with success true yields its items; any other goes
 * to RetrofitAPI's shared handler with a lambda that repeats the call.
 */
package campaign.tags

import android.content.Context
import api2.ApiUtils
import api2.RetrofitAPI
import api.response2.FeedListResponse
import app.campaign.shots.CampaignShotsApi
import app.campaign.shots.CampaignShotsResponse
import app.core2.Base64Utils
import app.feed.FeedService
import com.cytevo.android.sauce.campaign.shots.Shot
import com.cytevo.android.sauce.timeline.EditItem
import logging.Logger2
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class TagsFeedListNetworkProvider (private val context: Context, private val campaignId: String, private val tag: String) :
    FeedService {

  private val logTag = "TagsFeedListNetworkProvider"
  private val api = RetrofitAPI(context).createService(CampaignShotsApi::class.java)

  /**
   * Returns newest first, because sortKey is timestamp and asc is false, and only movie objects.
   */
  override suspend fun fetchFeedList(startIndex: Int, maxResults: Int, query: String?): List<EditItem> {
    Logger2.i(logTag, "getFeedList: startIndex=$startIndex")
    val params = ApiUtils.getStandardParams(context)
    params.put("maxResults", maxResults)
    params.put("startIndex", startIndex)
    params.put("sortKey", "timestamp")
    params.put("asc", "false")
    params.put("objectTypes", "movie")
    // A null or empty query sends no hint, so the list is not filtered.
    if (!query.isNullOrEmpty()) {
      params.put("hint", Base64Utils.encodeUrlSafe(query))
    }
    // Passes this coroutine's continuation straight to the API method, which either returns the
    // response at once or suspends until the continuation is resumed.
    val result = suspendCoroutineUninterceptedOrReturn<FeedListResponse> { api.getShotVideos(campaignId, tag, params.toString(), it) }
    // A null success flag counts as failure.
    return if (result.success == true) {
      result.editItems
    } else
      // The shared response handler decides how to react to the failure and may retry the request
      RetrofitAPI.handleResponseInterceptOutcome(RetrofitAPI.checkRetrofitResponse(context, result), result) {
        fetchFeedList(startIndex, maxResults, query)
      }
  }

  suspend fun getCampaignShots(): List<Shot> {
    Logger2.i(logTag, "getCampaignShots")
    val params = ApiUtils.getStandardParams(context)
    val result = suspendCoroutineUninterceptedOrReturn<CampaignShotsResponse> { api.getShotsSuspend(campaignId, params.toString(), it) }
    return if (result.success == true) {
      // A successful response without shots gives an empty list rather than null.
      result.shots ?: emptyList()
    } else
      RetrofitAPI.handleResponseInterceptOutcome(RetrofitAPI.checkRetrofitResponse(context, result), result) {
        getCampaignShots()
      }
  }
}
