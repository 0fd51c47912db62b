package app.campaign3

import android.content.Context
import api2.ApiUtils
import api2.RetrofitAPI
import app.campaign.api.CampaignApi
import api.response2.FeedListResponse
import app.core2.Base64Utils
import app.feed.FeedService
import com.cytevo.android.sauce.timeline.EditItem
import logging.Logger2
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * Gets the feed of videos of one campaign from the Retrofit API
 */
class CampaignFeedListNetworkProvider(
    private val context: Context,
    private val campaignId: String
) : FeedService {

    private val TAG = "CampaignFeedListNetworkProvider"

    // this is the Retrofit API for videos
    private val networkClient = RetrofitAPI(context).createService(CampaignApi::class.java)


    /**
     * Fetches one page of the campaign's feed; an unsuccessful response is handed to
     * [RetrofitAPI], which may retry this call
     */
    override suspend fun fetchFeedList(
        startIndex: Int,
        maxResults: Int,
        hint: String?
    ): List<EditItem> {
        Logger2.debug(TAG, "getFeedList: startIndex=$startIndex")

        val standardParams = ApiUtils.getStandardParams(context)
        standardParams.put("maxResults", maxResults)
        standardParams.put("startIndex", startIndex)
        standardParams.put("sortKey", "timestamp")
        // Newest videos come first.
        standardParams.put("asc", "false")
        standardParams.put("objectTypes", "movie")
        standardParams.put("processing_status", "any_status")
        // A null or empty hint is omitted. Otherwise it is sent Base64 URL-safe encoded.
        if (!hint.isNullOrEmpty()) {
            standardParams.put("hint", Base64Utils.encodeUrlSafe(hint))
        }

        val response: FeedListResponse = suspendCoroutineUninterceptedOrReturn { networkClient.getVideos(campaignId, standardParams.toString(), it) }
        // A null success counts as a failure.
        if (response.success == true) {
            return response.editItems
        }

        val outcome = RetrofitAPI.checkRetrofitResponse(context, response)
        // A retry repeats the same page request with identical arguments.
        return RetrofitAPI.handleResponseInterceptOutcome(outcome, response) {
            fetchFeedList(startIndex, maxResults, hint)
        }
    }



}
