package app.oce

import android.content.Context
import android.net.Uri
import api.response.CountApi
import api.response.GetApiResponse
import api2.RetrofitAPI
import logging.Logger2
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * Checks if the specified OCE server URL is valid and contains OCE data.
 * @property appContext Used for the HTTP communication.
 * @param proposedUrl The OCE server URL to validate.
 * @property serverUri The sanitized version of proposedUrl, if this is valid.
 */
class OceServerValidator(context: Context, proposedUrl: String) {

    internal companion object {
        private val TAG = "OCEServerValidator"

        /**
         * Returns the server/api base URL for the given server uri.
         * We know the server URL, but the actual API is a few layers deep.
         * This function builds the path for this API.
         *
         * @param serverUrl The general OCE server address.
         */
        fun buildApiBaseUrl(serverUrl: Uri) : String {
            Logger2.i(TAG, "apiBaseUrl: $serverUrl")

            // encodedPath replaces any existing path with the fixed API path. For example, a
            // server with path "/x" ends up with path "/content/published/".
            return serverUrl
                .buildUpon()
                .encodedPath("content/published/")
                .toString()
        }
    }

    private val appContext: Context = context
    /**
     * Lazy, so serverUri!! is first read in validate, after its null check.
     */
    private val api: CountApi by lazy {
        RetrofitAPI(
            appContext,
            buildApiBaseUrl(serverUri!!),
            false
        ).createService(CountApi::class.java)
    }

    /** The input, turned into a valid url, or null if it's invalid */
    var serverUri: Uri? = null
        private set

    init {
        // Validate the Uri
        val uri = Uri.parse(proposedUrl.lowercase().trim())
        when {
            // A missing scheme or host leaves serverUri null, so validate returns null without any
            // network call. For example, "example.com" parses with no scheme.
            uri.scheme.isNullOrBlank() -> {
                Logger2.i(TAG, "init: $proposedUrl has no scheme")
            }
            uri.host.isNullOrBlank() -> {
                Logger2.i(TAG, "init: $proposedUrl has no host")
            }
            else -> {
                // Remove the path and query params.
                serverUri = uri.buildUpon()
                    .path("")
                    .query("")
                    .build()
            }
        }
    }

    /**
     * Verifies the proposedUrl leads to a valid OCE server.
     * @return The sanitized server address, or null if the input does not lead to a valid
     * OCE server API.
     */
    suspend fun validate() : String? {
        Logger2.i(TAG, "validate: serverUri=$serverUri")
        if (serverUri == null)
            return null

        // Try to call the API
        var count : GetApiResponse? = null
        // Any failure of the call is logged and then treated like a missing answer.
        try {
            count = suspendCoroutineUninterceptedOrReturn<GetApiResponse> { api.fetchCount(it) }
        }
        catch (e : Throwable) {
            Logger2.error(TAG, "validate: getApi error:", e)
        }

        // The server is accepted only if it answers with a non-null count.
        if (count == null || count.count==null) {
            Logger2.i(TAG, "validate: failed")
            return null
        } else {
            Logger2.i(TAG, "validate: success")
            return serverUri?.toString()
        }
    }
} // end class OceServerValidator
