/*
 * Sends reel-likes queries and title edits to the remote API. Each of the three calls follows the
 * same path: the standard parameters plus its own fields are serialized to one JSON string, sent
 * through a lazily built ReelEditApi service, and the coroutine suspends until the response
 * arrives. A response whose success is exactly true ends the call. Anything else goes to
 * RetrofitAPI's check, whose outcome is handed with the response to
 * handleResponseInterceptOutcome, along with a lambda that repeats the same call with the same
 * arguments.
 */
package api

import android.content.Context
import api2.ApiUtils
import api2.RetrofitAPI
import app.api.ReelEditApi
import app.comments.Like
import api.response2.GetReelLikesResponse
import api2.BaseResponse
import app.core2.Base64Utils
import logging.Logger2
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import org.json.JSONException

class PlayableAPIController(private val context: Context) {

    private val tag = "PlayableAPIController"

    private val service by lazy { RetrofitAPI(context).createService(ReelEditApi::class.java) }

    suspend fun getReelLikes(reelId: String, startIndex: Int, maxResults: Int): List<Like> {
        Logger2.info(tag, "getReelLikes: reelId=$reelId; startIndex=$startIndex" )
        var params = ApiUtils.getStandardParams(context)
        params.put("reelId", reelId)
        params.put("startIndex", startIndex)
        params.put("maxResults", maxResults)

        val json = params.toString()
        val response = suspendCoroutineUninterceptedOrReturn<GetReelLikesResponse> { service.getReelLikes(json, it) }
        if(response.success == true) {
            // Each raw like becomes a Like, and a missing list yields an empty list rather than
            // null.
            return response.likes?.map{ Like(it) }.orEmpty()
        }
        // Fall through for failure cases (maybe try recovery)
        return RetrofitAPI.checkRetrofitResponse(context, response).let {
            // The lambda re-invokes getReelLikes itself, so a retry rebuilds the parameters and
            // reruns the whole request.
            RetrofitAPI.handleResponseInterceptOutcome(it, response) {
                getReelLikes(reelId, startIndex, maxResults)
            }
        }
    }

    @Throws(JSONException::class)
    suspend fun setEditTitle(reelId: String, title: String) {
        Logger2.info(tag, "setEditTitle: id=$reelId; title=$title" )
        var params = ApiUtils.getStandardParams(context)
        params.put("reelId", reelId)
        // The title is sent URL-safe Base64 encoded rather than as raw text, and setTrickTitle
        // encodes it the same way.
        params.put("title", Base64Utils.encodeUrlSafe(title))

        val json = params.toString()
        val response = suspendCoroutineUninterceptedOrReturn<BaseResponse> { service.editReel(json, it) }
        if(response.success == true) {
            return
        }
        // Fall through for failure cases (maybe try recovery)
        return RetrofitAPI.checkRetrofitResponse(context, response).let {
            RetrofitAPI.handleResponseInterceptOutcome(it, response) {
                setEditTitle(reelId, title)
            }
        }
    }

    suspend fun setTrickTitle(trickId: String, title: String) {
        Logger2.info(tag, "setTrickTitle: id=$trickId; title=$title" )
        var params = ApiUtils.getStandardParams(context)
        params.put("trickId", trickId)
        params.put("title", Base64Utils.encodeUrlSafe(title))

        val json = params.toString()
        // Only the success flag is read here, because the call has no data to return.
        val response = suspendCoroutineUninterceptedOrReturn<BaseResponse> { service.setTrickTitle(json, it) }
        if(response.success == true) {
            return
        }
        // Fall through for failure cases (maybe try recovery)
        return RetrofitAPI.checkRetrofitResponse(context, response).let {
            RetrofitAPI.handleResponseInterceptOutcome(it, response) {
                setTrickTitle(trickId, title)
            }
        }
    }

}
