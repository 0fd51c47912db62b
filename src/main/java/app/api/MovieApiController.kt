/*
 * Fetches one reel through the ReelApi Retrofit service and builds an EditItem from it. The
 * request JSON is the standard params plus the reel id and a JSON array of field names. On
 * failure, RetrofitAPI first checks the response, then handleResponseInterceptOutcome decides the
 * result, given a lambda that calls getReel again with the same arguments.
 */
package app.api

import android.content.Context
import api.response2.GetReelResponse
import api2.ApiException
import api2.ApiUtils
import api2.RetrofitAPI
import com.cytevo.android.sauce.timeline.EditItem
import logging.Logger2
import org.json.JSONArray
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/** Loads one reel (movie) from the server. */
class MovieApiController(private val context: Context) {

    private val tag = "MovieApiController"

    /**
     * Built on first use, so the Retrofit setup waits until a reel is first requested.
     */
    private val service by lazy { RetrofitAPI(context).createService(ReelApi::class.java) }

    /**
     * Fetches the reel with the given id. [fields] names the optional parts of the reel to include,
     * for example "trickList".
     */
    suspend fun getReel(reelId: String, fields: List<String>): EditItem {
        Logger2.info(tag, "getReel: reelId=$reelId; fields=$fields")
        val params = ApiUtils.getStandardParams(context)
        params.put("reelId", reelId)
        params.put("fields", JSONArray(fields))

        val json = params.toString()
        // Calls the suspend getReel of the service with this coroutine's continuation and resumes
        // with the parsed GetReelResponse.
        val response = suspendCoroutineUninterceptedOrReturn<GetReelResponse> { service.getReel(json, it) }
        // success is a nullable Boolean, so a missing flag is handled as a failure.
        if (response.success == true) {
            // A successful reply without a reel throws ApiException instead of returning.
            val reelJson = response.asJSONObject ?: throw ApiException("get_reel: no reel")
            return EditItem(reelJson)
        }
        // Fall through for failure cases (maybe try recovery)
        return RetrofitAPI.checkRetrofitResponse(context, response).let {
            // The lambda is the retry path; whether it runs or the failure is surfaced is up to
            // handleResponseInterceptOutcome.
            RetrofitAPI.handleResponseInterceptOutcome(it, response) {
                getReel(reelId, fields)
            }
        }
    }
}
