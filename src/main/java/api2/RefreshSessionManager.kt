/*
 * Refreshes the user's session by posting the stored user id, session id, device id and refresh
 * token to RefreshSessionService, then saving the new session id and refresh token when the server
 * reports success. Callers enter through refreshSession, which uses the companion's mutex and
 * pending Deferred so that concurrent callers share one refresh. The lazy job runs
 * actualRefreshSession, and that writes into AppPreferences. A refusal reporting a missing or
 * logged-out session is passed to ApiConfig.clientFactory with true.
 */
package api2

import android.content.Context
import app.core2.CommonUtils
import app.prefs.AppPreferences
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONException
import logging.Logger2
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RefreshSessionManager(private val context: Context) {

    private val TAG = "RefreshSessionManager"

    private val baseUrl: String = ApiConfig.baseUrl+ "/"
    private val retrofit: Retrofit

    /**
     * The client gets only the interceptors listed in ApiConfig; no auth interceptor is added
     * here, unlike the addAuth path in RetrofitAPI.
     */
    init {
        val loggingInterceptor = HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BASIC }

        val clientBuilder = OkHttpClient.Builder()
        ApiConfig.interceptors?.forEach {
            clientBuilder.addInterceptor(it)
        }

        retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(clientBuilder.build())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /**
     * Returns true only when the server answers success == true and both tokens have been saved; a
     * JSON error, a failed call or a refusal all return false.
     */
    private suspend fun actualRefreshSession(): Boolean {
        Logger2.i(TAG, "actualRefreshSession")

        var json = ApiUtils.getStandardParams(context)

        val appPrefs = AppPreferences(context)

        try {
            json.put("usersId", appPrefs.usersId)
            json.put("sessionId", appPrefs.sessionId)
            json.put("imei", CommonUtils.getUniqueId(context))
            json.put("refreshToken", appPrefs.refreshToken)
        }catch (e: JSONException) {
            Logger2.error(TAG, "JSONException", e)
            return false
        }

        val service = retrofit.create(RefreshSessionService::class.java)

        // The service method is called directly with this coroutine's continuation, so it either
        // returns the response at once or resumes this coroutine later; any thrown error ends the
        // refresh with false.
        val response = try { suspendCoroutineUninterceptedOrReturn<RefreshSessionResponse> { service.refreshSession(json.toString(), it) } } catch (e: Throwable) {
            Logger2.error(TAG, "actualRefreshSession: onFailure", e)
            return false
        }

        return try {

            if(response.success == true){

                // Missing tokens in a successful response are stored as empty strings rather than
                // keeping the old values.
                appPrefs.sessionId = response.sessionId ?: ""
                appPrefs.refreshToken = response.refreshToken ?: ""

                Logger2.i(TAG, "actualRefreshSession: Updated session tokens")
                true
            } else {

                Logger2.i(TAG, "actualRefreshSession: !response.isSuccess(): ${response.error}")

                checkRefreshSessionResponse(response)

                false
            }
        } catch (e: Throwable) {
            Logger2.error(TAG, "actualRefreshSession: onFailure", e)
            false
        }
    }

    /**
     * Only the two session-ending messages trigger the client factory; every other error,
     * including null, is ignored here.
     */
    private fun checkRefreshSessionResponse(response: BaseResponse) {
        Logger2.i(TAG, "checkRefreshSessionResponse")

        when(response.error){
            "Session doesn't exist" -> { ApiConfig.clientFactory?.invoke(context, true) }
            "Session logged out" -> { ApiConfig.clientFactory?.invoke(context, true) }

            else -> {}
        }
    }

    /**
     * Refreshes the session, sharing one pending refresh among concurrent callers.
     * Returns true if the session was refreshed and the last command can be triggered again.
     */
    suspend fun refreshSession(): Boolean {
        Logger2.i(TAG, "refreshSession")

        // Reading and setting pendingRefresh under the mutex means that callers arriving together
        // get the same Deferred instead of each starting a request.
        refreshMutex.lock()
        val sessionRefreshJob= try {
            if(pendingRefresh == null) {
                Logger2.v(TAG, "refreshSession: creating new actualRefreshSessionCoroutine")
                // LAZY start means the request begins only when the first caller awaits it.
                pendingRefresh = GlobalScope.async(start = CoroutineStart.LAZY) { actualRefreshSession() }
            }

            pendingRefresh!!
        }finally {
            refreshMutex.unlock()
        }

        val session = withContext(Dispatchers.IO) {
            Logger2.v(TAG, "refreshSession: awaiting actualRefreshSessionCoroutine")

            // Every caller sharing the job receives the same Boolean result from this single
            // request.
            val res = sessionRefreshJob.await()

            Logger2.v(TAG, "refreshSession: await finished. canRetry=${res}")
            res
        }

        refreshMutex.lock()
        try {
            Logger2.v(TAG, "refreshSession: releasing actualRefreshSessionCoroutine")
            // Whichever caller finishes first clears the slot, so a later refreshSession call
            // starts a new request instead of reusing this finished result.
            pendingRefresh = null
        }finally {
            refreshMutex.unlock()
        }

        return session
    }

    /**
     * Both fields belong to the companion, so they are shared across all instances, including the
     * new manager that RetrofitAPI creates for each refresh.
     */
    companion object {
        private val refreshMutex = Mutex()
        private var pendingRefresh: Deferred<Boolean>? = null
    }

}
