/*
 * Builds Retrofit services and turns server error messages into a retry decision. An instance
 * builds one client with connect and read timeouts, the ApiConfig interceptors and an optional
 * auth interceptor, and createService builds service interfaces from it. The companion maps an
 * error string to a RetryOutcome: a not-logged-in error starts a session refresh, a missing or
 * logged-out session goes to ApiConfig.clientFactory, and anything else counts as complete. The
 * suspending overload waits for the refresh result. handleResponseInterceptOutcome then reruns the
 * call, cancels it or throws ApiException.
 */
package api2

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import logging.Logger2
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

class RetrofitAPI

    constructor(
        private val context: Context,
        baseUrl: String = ApiConfig.baseUrl+ "/",
        addAuth: Boolean = true,
        timeout: Long = defaultTimeout,

    ){

    // Same as calling the primary constructor with its default base URL, auth on and
    // defaultTimeout.
    constructor(context: Context) : this(context, ApiConfig.baseUrl + "/", true, defaultTimeout)

    private val retrofit: Retrofit

    // RETRY and CANCEL both count as still processing; only COMPLETE reports complete.
    enum class RetryOutcome {
        RETRY,
        CANCEL,
        COMPLETE,

        ;

        fun isComplete(): Boolean {
            return this == COMPLETE
        }

        fun isProcessing(): Boolean {
            return this != COMPLETE
        }
    }

    init {
        val loggingInterceptor = HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BASIC }

        // The timeout is in seconds; with the default of 30, connecting and reading may each take
        // up to 30 seconds.
        val clientBuilder = OkHttpClient.Builder().apply {
            connectTimeout(timeout, TimeUnit.SECONDS)
            readTimeout(timeout, TimeUnit.SECONDS)
        }
        ApiConfig.interceptors?.forEach {
            clientBuilder.addInterceptor(it)
        }
        // With addAuth false the client carries only the ApiConfig interceptors.
        if(addAuth) {
            RetrofitUtils.addAuthInterceptor(clientBuilder, context)
        }

        retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(clientBuilder.build())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    fun checkRetrofitResponse(error: String?, callback: RetryCallback?): RetryOutcome {
        Logger2.i(TAG, "checkRetrofitResponse: error=${error}")

        return checkErrorMessage(context, error, callback)
    }

    fun <T> createService(service: Class<T>): T {
        return retrofit.create(service)
    }


    companion object {
        private val TAG = "RetrofitAPI"

        val defaultTimeout = 30L

        fun checkRetrofitResponse(context: Context, response: BaseResponse?, callback: RetryCallback?): RetryOutcome {
            return checkErrorMessage(context, response?.error, callback)
        }

        fun checkErrorMessage(
            context: Context,
            error: String?,
            callback: RetryCallback?
        ): RetryOutcome {
            Logger2.i(TAG, "checkRetrofitResponse: error=${error}")

            // The match is on exact strings, so a null or any other message gives COMPLETE; for
            // example "Session logged out" calls the client factory and returns CANCEL.
            return when (error) {
                "User / session not logged in" -> {
                    // The refresh runs in the background and RETRY is returned at once, before its
                    // result is known; the retry itself comes later through the callback.
                    refreshSessionAsync(context, callback)
                    RetryOutcome.RETRY
                }

                "Session doesn't exist" -> { ApiConfig.clientFactory?.invoke(context, true); RetryOutcome.CANCEL}
                "Session logged out" -> { ApiConfig.clientFactory?.invoke(context, true); RetryOutcome.CANCEL}

                else -> RetryOutcome.COMPLETE
            }
        }

        /**
         * A new RefreshSessionManager is created here, but the refresh is still shared with other
         * callers through that class's companion state.
         */
        private fun refreshSessionAsync(context: Context, callback: RetryCallback?)  = GlobalScope.launch {
                Logger2.i(TAG, "refreshSessionAsync")

                // Execute refreshSession
                val success = RefreshSessionManager(context).refreshSession()

                Logger2.i(TAG, "refreshSessionAsync: success=${success}")

                // On failure the callback is never called, so the caller that received RETRY hears
                // nothing further.
                if (success) {
                    withContext(Dispatchers.Main) {
                        callback?.onRetry()
                    }
                }

        }

        /**
         * Unlike checkErrorMessage, this variant suspends until the refresh ends, so RETRY here
         * means the session tokens were already renewed, while a failed refresh gives CANCEL.
         */
        suspend fun checkRetrofitResponse(context: Context, response: BaseResponse?): RetryOutcome {
            val error = response?.error

            Logger2.i(TAG, "checkRetrofitResponse [suspending]: error=${error}")

            return when (error) {
                "User / session not logged in" -> {

                    val refreshSessionResponse = RefreshSessionManager(context).refreshSession()

                    Logger2.i(TAG, "checkRetrofitResponse [suspending]: refreshSession() -> success=${refreshSessionResponse}")

                    if (refreshSessionResponse) {
                        RetryOutcome.RETRY
                    } else {
                        RetryOutcome.CANCEL
                    }
                }

                "Session doesn't exist" -> { ApiConfig.clientFactory?.invoke(context, true); RetryOutcome.CANCEL}
                "Session logged out" -> { ApiConfig.clientFactory?.invoke(context, true); RetryOutcome.CANCEL}

                else -> RetryOutcome.COMPLETE
            }
        }

        /**
         * Meant to be passed the outcome of the suspending checkRetrofitResponse, with block being
         * the request to run again.
         */
        suspend fun <T> handleResponseInterceptOutcome(
            outcome: RetryOutcome,
            response: BaseResponse,
            block: suspend () -> T) : T {

            Logger2.i(TAG, "handleResponseInterceptOutcome")

            return when(outcome){
                RetryOutcome.RETRY -> {
                    block()
                }

                RetryOutcome.CANCEL -> {
                    // On the JVM this is the exception type coroutines use for cancellation, so an
                    // enclosing coroutine treats it as cancellation rather than a failure.
                    throw CancellationException()
                }

                RetryOutcome.COMPLETE -> {
                    val errorDesc = response.error
                    Logger2.i(TAG, "handleResponseInterceptOutcome: error ${errorDesc}")
                    // COMPLETE always throws, carrying the response's error text even when that
                    // text is null.
                    throw ApiException(errorDesc)
                }
            }
        }
    }



}
