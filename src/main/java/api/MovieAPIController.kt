/*
 * Fetches a reel from the remote API as an EditItem. getReel puts the reel id and extras into the
 * standard parameters, sends them as one JSON string through a lazily built ReelApi service, and
 * suspends until the response arrives. On success it builds the EditItem from the response's JSON
 * object. Otherwise RetrofitAPI's check and intercept handling takes over, with a lambda that
 * repeats the call.
 */
package api

import android.content.Context
import api.response2.GetReelResponse
import api2.ApiException
import api2.ApiUtils
import api2.RetrofitAPI
import app.api.ReelApi
import com.cytevo.android.sauce.timeline.EditItem
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import org.json.JSONArray
import org.json.JSONException
import logging.Logger2

class MovieAPIController(private val context: Context) {

    private val tag = "MovieAPIController"

    /**
     * Built on first use, so constructing the controller does no network setup.
     */
    private val service by lazy { RetrofitAPI(context).createService(ReelApi::class.java) }


    suspend fun getReel(reelId: String, extras: List<String>): EditItem {
        Logger2.info(tag, "getReel: reelId=$reelId; extras=$extras")
        var params = ApiUtils.getStandardParams(context)
        params.put("reelId", reelId)
        params.put("extras", JSONArray(extras))

        val json = params.toString()
        val response = suspendCoroutineUninterceptedOrReturn<GetReelResponse> { service.getReel(json, it) }
        // A null success flag counts as failure, not success.
        if(response.success == true) {
            return getReelResponseToEditItem(response)
        }
        // Fall through for failure cases (maybe try recovery)
        return RetrofitAPI.checkRetrofitResponse(context, response).let {
            RetrofitAPI.handleResponseInterceptOutcome(it, response) {
                getReel(reelId, extras)
            }
        }
    }

    @Throws(ApiException::class, JSONException::class)
    private fun getReelResponseToEditItem(response: GetReelResponse): EditItem {
        Logger2.debug(tag, "getReelResponseToEditItem")
        val json = response.asJSONObject
            ?: throw ApiException("GetReelResponse reelAsJSON property missing")
        return EditItem(json)
    }

}
