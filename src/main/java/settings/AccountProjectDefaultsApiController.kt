/*
 * Implements PermissionRepository against account-level defaults held on a remote API, for the
 * account given by accountId. Each interface override receives a raw Continuation and starts a
 * suspend function on it. That function builds the standard params, serializes them with toString,
 * and awaits a callback-style AccountApi call. A response whose success is true yields its data;
 * any other response goes to RetrofitAPI.checkRetrofitResponse and then
 * handleResponseInterceptOutcome, together with a block that repeats the same request. The
 * override names map onto other endpoints here: getDisplayName reads the terms link,
 * resetPermissions deletes it, and the save-uploads pair reads and writes the waitlist flag.
 */
package settings

import android.content.Context
import api.response2.PermissionsResponse
import api.response2.ProjectDefaultsTermsResponse
import api.response2.WaitlistSettingsResponse
import api2.ApiUtils
import api2.BaseResponse
import api2.RetrofitAPI
import app.api.AccountApi
import app.campaign.permissions.PermissionDefaults
import com.cytevo.android.sauce.campaign.permissions.Permission
import com.cytevo.android.sauce.campaign.permissions.PermissionType
import logging.Logger2
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import retrofit2.HttpException

/**
 * Every request is scoped to accountId, which is passed as the first argument of each AccountApi
 * call.
 */
class AccountProjectDefaultsApiController(private val context: Context, private val accountId: String) : PermissionRepository {

    private val logTag = "AccountProjectDefaultsApiController"

    /**
     * Built on first access instead of at construction, so creating the controller does no
     * Retrofit setup; that one service instance then serves every later call.
     */
    private val api: AccountApi by lazy { RetrofitAPI(context).createService(AccountApi::class.java) }

    /**
     * Bridges the continuation-passing interface signature to getDefaultPermissions.
     * startCoroutineUninterceptedOrReturn runs the block on the caller's continuation with no
     * dispatcher hop, and returns either the list or COROUTINE_SUSPENDED, which the caller has to
     * pass up unchanged.
     */
    override fun getPermissions(continuation: Continuation<in List<Permission>>): Any? = suspend { getDefaultPermissions() }.startCoroutineUninterceptedOrReturn(continuation)
    suspend fun getDefaultPermissions(): List<Permission> {
        try {
            Logger2.i(logTag, "getDefaultPermissions")
            val standardParams = ApiUtils.getStandardParams(context)
            // The current continuation goes straight into the AccountApi method. Its return value,
            // either a response or the suspended marker, decides whether this line completes at
            // once or waits until that continuation is resumed.
            val response = suspendCoroutineUninterceptedOrReturn<PermissionsResponse> { api.getPermissions(accountId, standardParams.toString(), it) }
            // Comparing with true makes a null success behave like false, so it falls to the error
            // branch.
            return if (response.success == true) {
                response.permissions
            } else {
                val outcome = RetrofitAPI.checkRetrofitResponse(context, response)
                // The retry block calls getDefaultPermissions again, so a list it produces can
                // become this method's result. The inner return exits directly from the else
                // branch.
                return RetrofitAPI.handleResponseInterceptOutcome(outcome, response) { getDefaultPermissions() }
            }

        } catch (error: HttpException) {
            // Only a 404 becomes a value, PermissionDefaults.revokedPermissions. Every other HTTP
            // status is rethrown, and exceptions other than HttpException are not caught here at
            // all.
            if (error.code() == 404) {
                Logger2.i(logTag, "getDefaultPermissions: 404 response; defaulting to NONE")
                return PermissionDefaults.revokedPermissions
            } else {
                throw error
            }
        }
    }

    override fun requestPermission(type: PermissionType, continuation: Continuation<in Unit>): Any? = suspend { addDefaultPermission(type) }.startCoroutineUninterceptedOrReturn(continuation)
    suspend fun addDefaultPermission(type: PermissionType) {
        Logger2.i(logTag, "addDefaultPermission")
        val standardParams = ApiUtils.getStandardParams(context)
        // The permission is sent as type.jsonName. On success nothing is returned; a failed
        // response goes to the intercept handler with a block that repeats this same add.
        val response = suspendCoroutineUninterceptedOrReturn<BaseResponse> { api.updatePermissions(accountId, type.jsonName, standardParams.toString(), it) }
        if (response.success == true) {
            // OK!
        } else {
            val outcome = RetrofitAPI.checkRetrofitResponse(context, response)
            RetrofitAPI.handleResponseInterceptOutcome(outcome, response) { addDefaultPermission(type) }
        }
    }

    override fun revokePermission(type: PermissionType, continuation: Continuation<in Unit>): Any? = suspend { removeDefaultPermission(type) }.startCoroutineUninterceptedOrReturn(continuation)
    /**
     * This mirrors addDefaultPermission but uses deletePermissions. Neither method catches
     * HttpException, so any HTTP error status reaches the caller.
     */
    suspend fun removeDefaultPermission(type: PermissionType) {
        Logger2.i(logTag, "removeDefaultPermission")
        val standardParams = ApiUtils.getStandardParams(context)
        val response = suspendCoroutineUninterceptedOrReturn<BaseResponse> { api.deletePermissions(accountId, type.jsonName, standardParams.toString(), it) }
        if (response.success == true) {
            // OK!
        } else {
            val outcome = RetrofitAPI.checkRetrofitResponse(context, response)
            RetrofitAPI.handleResponseInterceptOutcome(outcome, response) { removeDefaultPermission(type) }
        }
    }

    override fun getDisplayName(continuation: Continuation<in String>): Any? = suspend { getTermsUrl() }.startCoroutineUninterceptedOrReturn(continuation)
    suspend fun getTermsUrl(): String {
        try {
            Logger2.i(logTag, "getTermsUrl")
            val standardParams = ApiUtils.getStandardParams(context)
            val response = suspendCoroutineUninterceptedOrReturn<ProjectDefaultsTermsResponse> { api.getTerms(accountId, standardParams.toString(), it) }
            return if (response.success == true) {
                // A missing terms object and a missing link both become an empty string. That is
                // the same value a 404 produces below, so callers cannot tell the two cases apart.
                response.terms?.link ?: ""
            } else {
                val outcome = RetrofitAPI.checkRetrofitResponse(context, response)
                return RetrofitAPI.handleResponseInterceptOutcome(outcome, response) { getTermsUrl() }
            }
        } catch (error: HttpException) {
            if (error.code() == 404) {
                Logger2.i(logTag, "getTermsUrl: 404 response; defaulting to empty link")
                return ""
            } else {
                throw error
            }
        }
    }

    override fun setDisplayName(link: String, continuation: Continuation<in Unit>): Any? = suspend { addTermsUrl(link) }.startCoroutineUninterceptedOrReturn(continuation)
    suspend fun addTermsUrl(link: String) {
        Logger2.i(logTag, "addTermsUrl: $link")
        val standardParams = ApiUtils.getStandardParams(context)
        // The link is written into the params object before it is serialized, so it travels in the
        // same string as the standard fields.
        standardParams.put("link", link)
        val response = suspendCoroutineUninterceptedOrReturn<BaseResponse> { api.updateTerms(accountId, standardParams.toString(), it) }
        if (response.success == true) {
            // OK!
        } else {
            val outcome = RetrofitAPI.checkRetrofitResponse(context, response)
            RetrofitAPI.handleResponseInterceptOutcome(outcome, response) { addTermsUrl(link) }
        }
    }

    override fun resetPermissions(continuation: Continuation<in Unit>): Any? = suspend { removeTermsUrl() }.startCoroutineUninterceptedOrReturn(continuation)
    /**
     * Deletes the account's terms link. Like the other writers, it has no HttpException handling.
     */
    suspend fun removeTermsUrl() {
        Logger2.i(logTag, "removeTermsUrl")
        val standardParams = ApiUtils.getStandardParams(context)
        val response = suspendCoroutineUninterceptedOrReturn<BaseResponse> { api.deleteTerms(accountId, standardParams.toString(), it) }
        if (response.success == true) {
            // OK!
        } else {
            val outcome = RetrofitAPI.checkRetrofitResponse(context, response)
            RetrofitAPI.handleResponseInterceptOutcome(outcome, response) { removeTermsUrl() }
        }
    }

    override fun isSaveUploadsEnabled(continuation: Continuation<in Boolean>): Any? = suspend { getWaitlistEnabled() }.startCoroutineUninterceptedOrReturn(continuation)
    suspend fun getWaitlistEnabled(): Boolean {
        Logger2.i(logTag, "getWaitlistEnabled")
        val standardParams = ApiUtils.getStandardParams(context)
        // Unlike the two getters above, this read has no 404 fallback, so an HttpException of any
        // status propagates.
        val response = suspendCoroutineUninterceptedOrReturn<WaitlistSettingsResponse> { api.getWaitlistSettings(accountId, standardParams.toString(), it) }
        return if (response.success == true) {
            // A null creatorWaitlistEnabled reads as false.
            response.creatorWaitlistEnabled ?: false
        } else {
            val outcome = RetrofitAPI.checkRetrofitResponse(context, response)
            return RetrofitAPI.handleResponseInterceptOutcome(outcome, response) { getWaitlistEnabled() }
        }
    }

    override fun setSaveUploadsEnabled(enabled: Boolean, continuation: Continuation<in Unit>): Any? = suspend { setWaitlistEnabled(enabled) }.startCoroutineUninterceptedOrReturn(continuation)
    suspend fun setWaitlistEnabled(enabled: Boolean) {
        Logger2.i(logTag, "setWaitlistEnabled: $enabled")
        val standardParams = ApiUtils.getStandardParams(context)
        // The flag is added under "enabled" before serialization. A retry re-enters
        // setWaitlistEnabled, which rebuilds the params, so the flag is sent again.
        standardParams.put("enabled", enabled)
        val response = suspendCoroutineUninterceptedOrReturn<BaseResponse> { api.updateWaitlistSettings(accountId, standardParams.toString(), it) }
        if (response.success == true) {
            // OK!
        } else {
            val outcome = RetrofitAPI.checkRetrofitResponse(context, response)
            RetrofitAPI.handleResponseInterceptOutcome(outcome, response) { setWaitlistEnabled(enabled) }
        }
    }

    override fun isPendingSync(continuation: Continuation<in Boolean>): Any? = suspend { getUploadsDisabled() }.startCoroutineUninterceptedOrReturn(continuation)
    suspend fun getUploadsDisabled(): Boolean {
        // error() throws IllegalStateException on every call, so isPendingSync never completes
        // normally for this repository.
        error("getUploadsDisabled cannot be used with Account Defaults")
    }

    override fun setAutoplayEnabled(disabled: Boolean, continuation: Continuation<in Unit>): Any? = suspend { setUploadsDisabled(disabled) }.startCoroutineUninterceptedOrReturn(continuation)
    suspend fun setUploadsDisabled(disabled: Boolean) {
        // This always throws IllegalStateException, whatever the value of disabled, so
        // setAutoplayEnabled cannot succeed here.
        error("setUploadsDisabled cannot be used with Account Defaults")
    }

    override fun getQualityLevel(continuation: Continuation<in Int>): Any? = suspend { getWaitlistCount() }.startCoroutineUninterceptedOrReturn(continuation)
    suspend fun getWaitlistCount(): Int {
        // This always throws IllegalStateException, so getQualityLevel never yields an Int from
        // this repository.
        error("getWaitlistCount cannot be used with Account Defaults")
    }
}
