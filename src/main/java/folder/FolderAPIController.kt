/*
 * Wraps a Retrofit folder service in suspend functions that add a campaign to the "favourite" or
 * "recent" folder, remove one from "favourite", and fetch a page of a folder's campaigns. Each
 * call builds a JSON body from the standard params plus its own fields, suspends on the service
 * method and returns on success. Otherwise the response goes to RetrofitAPI.checkRetrofitResponse,
 * and that outcome goes to handleResponseInterceptOutcome together with a lambda that calls the
 * same method again with the same arguments.
 */
package folder

import android.content.Context
import api2.ApiUtils
import api2.BaseResponse
import api2.RetrofitAPI
import com.cytevo.android.sauce.campaign.Campaign
import logging.Logger2 as Logger
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import org.json.JSONArray
import retrofit2.HttpException

class FolderAPIController(private val context: Context) {
    
    companion object {
    }
    
    private val TAG = "FolderAPIController"
    /**
     * Built on first use from the held context and reused by every later call.
     */
    private val api: FolderService by lazy { RetrofitAPI(context).createService(FolderService::class.java) }
    
    suspend fun addFavoriteCampaign(campaignId: String) {
        Logger.i(TAG, "addFavoriteCampaign: campaignId=$campaignId")
        val body = ApiUtils.getStandardParams(context)
        body.put("campaign_id", campaignId)
        val strBody = body.toString()
        
        // The current continuation is passed as the service method's last argument, so the block
        // returns either the response itself or the suspension marker.
        val response = suspendCoroutineUninterceptedOrReturn<BaseResponse> { api.addToFolder("favourite", strBody, it) }
        // success is nullable, so a null flag is treated the same as false.
        if (response.success == true) {
            return
        }
        val retryOutcome = RetrofitAPI.checkRetrofitResponse(context, response)
        // A retry runs the whole method again, so the body and its standard params are rebuilt
        // rather than reused.
        RetrofitAPI.handleResponseInterceptOutcome(retryOutcome, response) { 
            addFavoriteCampaign(campaignId) 
        }
    }

    suspend fun addRecentCampaign(campaignId: String) {
        Logger.i(TAG, "addRecentCampaign: campaignId=$campaignId")
        val body = ApiUtils.getStandardParams(context)
        body.put("campaign_id", campaignId)
        val strBody = body.toString()
        
        val response = suspendCoroutineUninterceptedOrReturn<BaseResponse> { api.addToFolder("recent", strBody, it) }
        if (response.success == true) {
            return
        }
        val retryOutcome = RetrofitAPI.checkRetrofitResponse(context, response)
        RetrofitAPI.handleResponseInterceptOutcome(retryOutcome, response) { 
            addRecentCampaign(campaignId) 
        }
    }

    suspend fun getFolderCampaigns(folderId: String, startIndex: Int, maxResults: Int): List<Campaign> {
        Logger.i(TAG, "getFolderCampaigns: folderId=$folderId")
        return try {
            val body = ApiUtils.getStandardParams(context)
            // The body carries extras as a one-element JSON array, plus the paging fields, for
            // example start_index 20 and max_results 10.
            body.put("extras", JSONArray(listOf("isFavourite")))
            body.put("start_index", startIndex)
            body.put("max_results", maxResults)
            val strBody = body.toString()
            val response = suspendCoroutineUninterceptedOrReturn<FolderCampaignListResponse> { api.getFolderCampaigns(folderId, strBody, it) }
            if (response.success == true) {
                val list = response.toCampaigns()
                Logger.i(TAG, "getFolderCampaigns: success; ${list.size} campaigns found")
                return list
            }
            val retryOutcome = RetrofitAPI.checkRetrofitResponse(context, response)
            // This call's value becomes the result of the try expression, so it must yield the
            // campaign list.
            RetrofitAPI.handleResponseInterceptOutcome(retryOutcome, response) { getFolderCampaigns(folderId, startIndex, maxResults) }
        } catch (hre: HttpException) {
            // Only HTTP 404 is turned into an empty list. Other HTTP codes are rethrown, and other
            // exception types are not caught here.
            if (hre.code() == 404) {
                Logger.i(TAG, "getFolderCampaigns: 404 response; defaulting to empty list")
                emptyList()
            } else {
                throw hre
            }
        }

    }

    suspend fun removeFavoriteCampaign(campaignId: String) {
        Logger.i(TAG, "removeFavoriteCampaign: campaignId=$campaignId")
        val body = ApiUtils.getStandardParams(context)
        body.put("campaign_id", campaignId)
        val strBody = body.toString()

        val response = suspendCoroutineUninterceptedOrReturn<BaseResponse> { api.removeFromFolder("favourite", strBody, it) }
        if (response.success == true) {
            return
        }
        val retryOutcome = RetrofitAPI.checkRetrofitResponse(context, response)
        RetrofitAPI.handleResponseInterceptOutcome(retryOutcome, response) { 
            removeFavoriteCampaign(campaignId) 
        }
    }

    /**
     * Items whose campaign is null are dropped, so three items with one null campaign give a list
     * of two.
     */
    private fun FolderCampaignListResponse.toCampaigns(): List<Campaign> {
        Logger.i(TAG, "campaignsFromFolderCampaignListResponse")
        val list = arrayListOf<Campaign>()
        for (fci in this.items) {
            fci.campaign?.let { list.add(it) }
        }
        return list
    }

}
