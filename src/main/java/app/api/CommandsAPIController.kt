/*
 * Sends account and movie commands to the OceApi service for the given Context. Each call starts
 * from ApiUtils.getStandardParams, adds its own fields, sends the JSON text through a
 * callback-style service method that is bridged into a coroutine, and returns the response when
 * its success flag is true. Login uses a client built with addAuth = false and throws ApiException
 * on failure. The other calls pass a failed response to RetrofitAPI.checkRetrofitResponse and
 * handleResponseInterceptOutcome, which either settle the result or run a block that retries or
 * substitutes one. Both clients are created lazily on first use and then reused.
 */
package app.api

import android.content.Context
import api.response2.InsertMovieResponse
import api.response2.LoginResponse
import api2.ApiException
import api2.ApiUtils
import api2.BaseResponse
import api2.RetrofitAPI
import app.core2.Base64Utils
import app.core2.CommonUtils
import com.cytevo.android.sauce.database.DatabaseEditorItem
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import logging.Logger2
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import upload3.StorageUris

class CommandsAPIController(private val context: Context)
{
    private val tag = "CommandsAPIController"

    /**
     * Default RetrofitAPI client, used by insert, logout and unregister.
     */
    private val apiClient: OceApi by lazy {
        RetrofitAPI(context).createService(OceApi::class.java)
    }

    /**
     * Client built without auth, used only by emailLogin.
     */
    private val fallbackApiClient: OceApi by lazy {
        RetrofitAPI(context, addAuth = false).createService(OceApi::class.java)
    }

    private fun getApi(): OceApi {
        return apiClient
    }

    private fun getFallbackApi(): OceApi {
        return fallbackApiClient
    }

    /**
     * A null argument removes its key from the org.json body rather than sending a JSON null. The
     * login response must report success == true; null or false throws ApiException with
     * response.error, with no intercept or retry.
     */
    suspend fun emailLogin(email: String?, password: String?, b64Password: String?, imei: String?): LoginResponse {
        Logger2.i(tag, "emailLogin: $email")
        val jsonObject = ApiUtils.getStandardParams(context)
        jsonObject.put("contactEmail", email)
        jsonObject.put("password", password)
        jsonObject.put("b64Password", b64Password)
        jsonObject.put("imei", imei)

        val body = jsonObject.toString()
        // The continuation is handed to the service method, which resumes this coroutine with the
        // parsed response.
        val response = suspendCoroutineUninterceptedOrReturn<LoginResponse> { getFallbackApi().login(body, it) }
        if(response.success == true) {
            return response
        }
        else {
            throw ApiException(response.error)
        }
    }


    /**
     * Gathers the editor item's fields and converts them to the form insertMovieCore sends.
     */
    private suspend fun insertMovieFromEditorItem(editorItem: DatabaseEditorItem,
                                                  reelVideoId: String,
                                                  mergedVideoClips: JSONArray): InsertMovieResponse {
        val reelId = editorItem.identifier
        val title = editorItem.title
        // Only the id half of the pair is sent; the genre is dropped.
        val musicId = editorItem.musicIdAndGenre.first
        val filterName = getFilterName(editorItem.filter)
        val devInfo = editorItem.deviceInfo
        val locality = editorItem.locality
        val latitude = editorItem.latitude
        val longitude = editorItem.longitude
        // Levels are scaled from percent to a fraction with two decimals, e.g. a videoLevel of 75
        // becomes 0.75.
        val videoVolume = CommonUtils.roundToDecimals(editorItem.videoLevel /  100f, 2)
        val musicVolume = CommonUtils.roundToDecimals(editorItem.musicLevel / 100f, 2)
        val campaignId = editorItem.campaignId
        return insertMovieCore(reelId, reelVideoId, mergedVideoClips, title, musicId, filterName, devInfo, locality, latitude, longitude, videoVolume, musicVolume, campaignId)
    }

    fun insertMovieSync(editorItem: DatabaseEditorItem, reelVideoId: String, mergedVideoClips: JSONArray): InsertMovieResponse {
        // runBlocking holds the calling thread until the upload request, including any retry, has
        // finished. A refused or unsent request gives a reply without a reel id, which the upload
        // service reports as a failed insert.
        return runBlocking() {
            Logger2.i(tag, "insertMovieSync")
            // Only ApiException and IOException become an empty InsertMovieResponse; any other
            // exception propagates out of runBlocking to the caller.
            try {
                return@runBlocking insertMovieFromEditorItem(editorItem, reelVideoId, mergedVideoClips)
            } catch (e: ApiException) {
                return@runBlocking InsertMovieResponse()
            } catch (e: IOException) {
                return@runBlocking InsertMovieResponse()
            }
        }
    }

    private suspend fun insertMovieCore(reelId: String,
                                        reelVideoId: String,
                                        mergedVideoClips: JSONArray,
                                        title: String?,
                                        musicId: String?,
                                        filterName: String?,
                                        devInfo: JSONObject,
                                        locality: String,
                                        latitude: Double,
                                        longitude: Double,
                                        videoVolume: Float,
                                        musicVolume: Float,
                                        campaignId: String
    ): InsertMovieResponse {
        Logger2.i(tag, "insertMovie")

        val jsonObject = ApiUtils.getStandardParams(context)
        // The reelVideoId field carries only the path of StorageUris, while storage_type carries
        // its scheme.
        val storageUris = StorageUris(reelVideoId)
        val campaignIdList = JSONArray()
        // The single campaign id is sent as a one-element array.
        campaignIdList.put(campaignId)
        jsonObject.put("operation", "insert_movie")
        jsonObject.put("campaign_id_list", campaignIdList)
        jsonObject.put("reelId", reelId)
        jsonObject.put("reelVideoId", storageUris.path)
        jsonObject.put("storage_type", storageUris.scheme)
        jsonObject.put("videos", mergedVideoClips)
        jsonObject.put("deviceInfo", devInfo)
        // The imei comes from CommonUtils.getUniqueId, not from the editor item.
        jsonObject.put("imei", CommonUtils.getUniqueId(context))
        if(!title.isNullOrEmpty()) {
            // The title is sent base64 URL-safe encoded; a null or empty title omits the key.
            jsonObject.put("title", Base64Utils.encodeUrlSafe(title))
        }

        if(!filterName.isNullOrEmpty()) {
            // getFilterName returns an empty string for unmapped codes, so those send no
            // color_effect.
            jsonObject.put("color_effect", filterName)
        }

        // -999.0 marks an unknown position
        if(latitude != -999.0 && longitude != -999.0) {
            // If either coordinate is -999.0, the whole location object, locality included, is
            // left out.
            val location = JSONObject()
            location.put("locality", locality)
            // coordinates are sent as [longitude, latitude]
            val coordinates = JSONArray()
            coordinates.put(longitude)
            coordinates.put(latitude)
            location.put("coordinates", coordinates)
            jsonObject.put("location", location)
        }

        // Video volume is always sent, but music_volume only accompanies a non-empty music id.
        jsonObject.put("video_volume", videoVolume)

        if(!musicId.isNullOrEmpty()) {
            jsonObject.put("music", musicId)
            jsonObject.put("music_volume", musicVolume)
        }

        val response = suspendCoroutineUninterceptedOrReturn<InsertMovieResponse> { getApi().insertMovie(jsonObject.toString(), it) }
        val success = response.success == true

        if(success) {
            return response
        }
        else {
            // let the client inspect the failed response, then retry the request if needed
            val interceptResult = RetrofitAPI.checkRetrofitResponse(context, response)
            // The retry block calls insertMovieCore again with identical arguments, so each retry
            // goes through the same success check and intercept, with no count limit here.
            return RetrofitAPI.handleResponseInterceptOutcome(interceptResult, response) {
                val success2 = insertMovieCore(reelId, reelVideoId, mergedVideoClips, title, musicId, filterName, devInfo, locality, latitude, longitude, videoVolume, musicVolume, campaignId)
                success2
            }
        }
    }

    suspend fun logout(): BaseResponse {
        Logger2.i(tag, "logout")
        val jsonObject = ApiUtils.getStandardParams(context)
        val response = suspendCoroutineUninterceptedOrReturn<BaseResponse> { getApi().logout(jsonObject.toString(), it) }
        if(response.success == true) {
            return response
        }
        else {
            val interceptResult = RetrofitAPI.checkRetrofitResponse(context, response)
            return RetrofitAPI.handleResponseInterceptOutcome(interceptResult, response) {
                // Instead of resending, logout's block supplies a successful BaseResponse with
                // null remaining fields.
                BaseResponse(true, null, null)
            }
        }
    }


    suspend fun unregisterAccount(): BaseResponse {
        Logger2.i(tag, "unregister")
        val jsonObject = ApiUtils.getStandardParams(context)
        val response = suspendCoroutineUninterceptedOrReturn<BaseResponse> { getApi().unregister(jsonObject.toString(), it) }
        if(response.success == true) {
            return response
        }
        else {
            val interceptResult = RetrofitAPI.checkRetrofitResponse(context, response)
            return RetrofitAPI.handleResponseInterceptOutcome(interceptResult, response) {
                // Unregister retries by calling itself, so a repeated failure is intercepted again
                // on each pass.
                val success2 = unregisterAccount()
                success2
            }
        }
    }

    /**
     * Maps filter codes 1 to 12 to effect names, e.g. 4 gives "hudson"; 0 or any other code gives
     * an empty string.
     */
    private fun getFilterName(filter: Int): String {
        var filterName = ""
        when(filter) {
            1 -> {
                filterName = "aden"
            }
            2 -> {
                filterName = "willow"
            }
            3 -> {
                filterName = "walden"
            }
            4 -> {
                filterName = "hudson"
            }
            5 -> {
                filterName = "brooklyn"
            }
            6 -> {
                filterName = "rise"
            }
            7 -> {
                filterName = "brannan"
            }
            8 -> {
                filterName = "kelvin"
            }
            9 -> {
                filterName = "lofi"
            }
            10 -> {
                filterName = "mayfair"
            }
            11 -> {
                filterName = "sierra"
            }
            12 -> {
                filterName = "valencia"
            }
        }

        return filterName
    }
}
