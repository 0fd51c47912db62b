/*
 * Reads and changes one campaign's settings over the network, implementing PermissionRepository.
 * Each request method builds the standard parameter JSON, adds at most one field, sends it with
 * campaignId through the lazily built CampaignApi service, and returns a field of the response
 * when success is true. Otherwise the response goes to checkRetrofitResponse, and that outcome
 * goes to handleResponseInterceptOutcome together with a lambda that calls the same method again
 * with the same arguments. Every override that takes a Continuation forwards to a suspend function
 * of the same name. The instances share only context, campaignId and the two lazy objects, and no
 * call order is required.
 */
package campaign.api

import android.content.Context
import api2.ApiException
import api.response2.ProjectDefaultsTermsResponse
import api.response2.UploadsDisabledResponse
import api.response2.WaitlistSettingsResponse
import api2.ApiUtils
import api2.BaseResponse
import app.campaign3.CampaignWrapper
import api2.RetrofitAPI
import api2.RetrofitAPI.Companion.checkRetrofitResponse
import api2.RetrofitAPI.Companion.handleResponseInterceptOutcome
import com.cytevo.android.sauce.campaign.Campaign
import com.cytevo.android.sauce.campaign.permissions.Permission
import com.cytevo.android.sauce.campaign.permissions.PermissionType
import app.core2.Base64Utils
import logging.Logger2 as Logger
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import org.json.JSONArray
import settings.PermissionRepository
import app.campaign.api.CampaignWaitlistController

class CampaignProjectSettingsApi(
    private val context: Context,
    private val campaignId: String
): PermissionRepository {

    private val logTag = "CampaignProjectSettingsApiController"

    /**
     * Built on first use, so an instance that only calls getQualityLevel never creates the
     * service.
     */
    private val settingsApi by lazy { RetrofitAPI(context).createService(CampaignApi::class.java) }

    /**
     * Used only by getQualityLevel.
     */
    private val permissionsController by lazy { CampaignWaitlistController(context, campaignId) }

    /**
     * Runs the suspend version on the caller's continuation; startCoroutineUninterceptedOrReturn
     * returns either the value at once or the suspended marker, which is the contract of a
     * compiled suspend signature.
     */
    override fun getPermissions(continuation: Continuation<in List<Permission>>): Any? = suspend { getPermissions() }.startCoroutineUninterceptedOrReturn(continuation)
    @JvmName("getPermissionsSuspend") suspend fun getPermissions(): List<Permission>
    {
        Logger.i(logTag, "getDefaultPermissions")

        val params = ApiUtils.getStandardParams(context).toString()
        // The service method receives the continuation directly, and whatever it returns, a
        // CampaignWrapper or the suspended marker, is passed back unchanged.
        val response = suspendCoroutineUninterceptedOrReturn<CampaignWrapper> { settingsApi.getCampaign(campaignId, params, it) }

        // success is compared with true, so null counts as failure; on success a null campaign
        // throws NullPointerException.
        return if (response.success == true) response.campaign!!.defaultPermissions
        else {
            val intercept = checkRetrofitResponse(context, response)
            // The retry lambda rebuilds the parameters and repeats the whole request.
            return handleResponseInterceptOutcome(intercept, response) { getPermissions() }
        }
    }

    override fun setDisplayName(link: String, continuation: Continuation<in Unit>): Any? = suspend { setDisplayName(link) }.startCoroutineUninterceptedOrReturn(continuation)
    @JvmName("setDisplayNameSuspend") suspend fun setDisplayName(link: String)
    {
        Logger.i(logTag, "addTermsUrl")

        val params = ApiUtils.getStandardParams(context)
        // The argument is sent under the key "link" to the terms endpoint.
        params.put("link", link)

        val paramsString = params.toString()
        val result = suspendCoroutineUninterceptedOrReturn<BaseResponse> { settingsApi.postTerms(campaignId, paramsString, it) }

        // There is nothing to return, so success ends the call and only failure goes through the
        // intercept handling.
        if (result.success != true) {
            val intercept = checkRetrofitResponse(context, result)
            handleResponseInterceptOutcome(intercept, result) { setDisplayName(link) }
        }
    }

    override fun isSaveUploadsEnabled(continuation: Continuation<in Boolean>): Any? = suspend { isSaveUploadsEnabled() }.startCoroutineUninterceptedOrReturn(continuation)
    @JvmName("isSaveUploadsEnabledSuspend") suspend fun isSaveUploadsEnabled(): Boolean
    {
        Logger.i(logTag, "getWaitlistEnabled")

        val params = ApiUtils.getStandardParams(context).toString()
        val response = suspendCoroutineUninterceptedOrReturn<WaitlistSettingsResponse> { settingsApi.getWaitlistSettings(campaignId, params, it) }

        // A missing flag in a successful response yields false.
        return if (response.success == true) response.creatorWaitlistEnabled ?: false
        else {
            val intercept = checkRetrofitResponse(context, response)
            return handleResponseInterceptOutcome(intercept, response) { isSaveUploadsEnabled() }
        }
    }

    override fun resetPermissions(continuation: Continuation<in Unit>): Any? = suspend { resetPermissions() }.startCoroutineUninterceptedOrReturn(continuation)
    @JvmName("resetPermissionsSuspend") suspend fun resetPermissions()
    {
        Logger.i(logTag, "removeTermsUrl")

        val params = ApiUtils.getStandardParams(context).toString()
        // Only the standard parameters are sent, so the endpoint and campaignId alone select what
        // is deleted.
        val result = suspendCoroutineUninterceptedOrReturn<BaseResponse> { settingsApi.deleteTerms(campaignId, params, it) }

        if (result.success != true) {
            val intercept = checkRetrofitResponse(context, result)
            handleResponseInterceptOutcome(intercept, result) { resetPermissions() }
        }
    }

    override fun requestPermission(type: PermissionType, continuation: Continuation<in Unit>): Any? = suspend { requestPermission(type) }.startCoroutineUninterceptedOrReturn(continuation)
    @JvmName("requestPermissionSuspend") suspend fun requestPermission(type: PermissionType)
    {
        Logger.i(logTag, "addPermission")

        // Construct params
        val params = ApiUtils.getStandardParams(context)
        // Wraps the single permission name in a one-element JSON array, for example ["name"] for a
        // type whose jsonName is "name".
        params.put("add_permissions", JSONArray(listOf(type.jsonName)))

        // Execute add
        val paramsString = params.toString()
        // revokePermission uses this same endpoint, and only the key, add_permissions or
        // remove_permissions, tells the two apart.
        val result = suspendCoroutineUninterceptedOrReturn<BaseResponse> { settingsApi.postDefaultPermissions(campaignId, paramsString, it) }

        if (result.success != true) {
            val intercept = checkRetrofitResponse(context, result)
            handleResponseInterceptOutcome(intercept, result) { requestPermission(type) }
        }
    }

    override fun getDisplayName(continuation: Continuation<in String>): Any? = suspend { getDisplayName() }.startCoroutineUninterceptedOrReturn(continuation)
    @JvmName("getDisplayNameSuspend") suspend fun getDisplayName(): String
    {
        Logger.i(logTag, "getTermsUrl")

        // The try also covers the retry lambda, so an ApiException raised while retrying is
        // handled by the same catch.
        try {
            val params = ApiUtils.getStandardParams(context).toString()
            val response = suspendCoroutineUninterceptedOrReturn<ProjectDefaultsTermsResponse> { settingsApi.getTerms(campaignId, params, it) }

            // A missing terms object or link becomes an empty string.
            return if (response.success == true) response.terms?.link ?: ""
            else {
                val intercept = checkRetrofitResponse(context, response)
                return handleResponseInterceptOutcome(intercept, response) { getDisplayName() }
            }
        } catch (apiException: ApiException) {
            // Example message on ApiException: No terms set
            if (apiException.message != "No terms set") {
                // Only the exact message "No terms set" is turned into an empty result, and any
                // other ApiException propagates to the caller.
                throw apiException
            } else {
                Logger.i(logTag, "getTermsUrl: defaulting to empty link")
                return ""
            }
        }
    }

    override fun isPendingSync(continuation: Continuation<in Boolean>): Any? = suspend { isPendingSync() }.startCoroutineUninterceptedOrReturn(continuation)
    @JvmName("isPendingSyncSuspend") suspend fun isPendingSync(): Boolean
    {
        Logger.i(logTag, "getUploadsDisabled")

        val params = ApiUtils.getStandardParams(context).toString()
        val response = suspendCoroutineUninterceptedOrReturn<UploadsDisabledResponse> { settingsApi.getUploadDisable(campaignId, params, it) }

        // The disabled field is returned as-is without any defaulting.
        return if (response.success == true) response.disabled
        else {
            val intercept = checkRetrofitResponse(context, response)
            return handleResponseInterceptOutcome(intercept, response) { isPendingSync() }
        }
    }

    override fun setAutoplayEnabled(disabled: Boolean, continuation: Continuation<in Unit>): Any? = suspend { setAutoplayEnabled(disabled) }.startCoroutineUninterceptedOrReturn(continuation)
    @JvmName("setAutoplayEnabledSuspend") suspend fun setAutoplayEnabled(disabled: Boolean)
    {
        Logger.i(logTag, "setUploadsDisabled: disabled=$disabled")

        val params = ApiUtils.getStandardParams(context)
        // The flag is posted unchanged under "disabled" to the upload-disable endpoint, so passing
        // true sends "disabled": true.
        params.put("disabled", disabled)

        val paramsString = params.toString()
        val result = suspendCoroutineUninterceptedOrReturn<BaseResponse> { settingsApi.postUploadDisable(campaignId, paramsString, it) }

        if (result.success != true) {
            val intercept = checkRetrofitResponse(context, result)
            handleResponseInterceptOutcome(intercept, result) { setAutoplayEnabled(disabled) }
        }
    }

    override fun setSaveUploadsEnabled(enabled: Boolean, continuation: Continuation<in Unit>): Any? = suspend { setSaveUploadsEnabled(enabled) }.startCoroutineUninterceptedOrReturn(continuation)
    @JvmName("setSaveUploadsEnabledSuspend") suspend fun setSaveUploadsEnabled(enabled: Boolean)
    {
        Logger.i(logTag, "setWaitlistEnabled: $enabled")

        // Construct params
        val params = ApiUtils.getStandardParams(context)
        // The boolean is posted under "enabled" to the waitlist settings endpoint, the same
        // settings isSaveUploadsEnabled reads back.
        params.put("enabled", enabled)

        // Execute enable
        val paramsString = params.toString()
        val result = suspendCoroutineUninterceptedOrReturn<BaseResponse> { settingsApi.postWaitlistSettings(campaignId, paramsString, it) }

        if (result.success != true) {
            val intercept = checkRetrofitResponse(context, result)
            handleResponseInterceptOutcome(intercept, result) { setSaveUploadsEnabled(enabled) }
        }
    }

    override fun getQualityLevel(continuation: Continuation<in Int>): Any? = suspend { getQualityLevel() }.startCoroutineUninterceptedOrReturn(continuation)
    /**
     * Sends no request of its own; the value is whatever the waitlist controller's
     * getWaitlistCount returns.
     */
    @JvmName("getQualityLevelSuspend") suspend fun getQualityLevel(): Int = permissionsController.getWaitlistCount()

    override fun revokePermission(type: PermissionType, continuation: Continuation<in Unit>): Any? = suspend { revokePermission(type) }.startCoroutineUninterceptedOrReturn(continuation)
    @JvmName("revokePermissionSuspend") suspend fun revokePermission(type: PermissionType)
    {
        Logger.i(logTag, "removePermission")

        // Construct params
        val params = ApiUtils.getStandardParams(context)
        // Same request shape as requestPermission, with the name placed under remove_permissions
        // instead.
        params.put("remove_permissions", JSONArray(listOf(type.jsonName)))

        // Execute removal
        val paramsString = params.toString()
        val result = suspendCoroutineUninterceptedOrReturn<BaseResponse> { settingsApi.postDefaultPermissions(campaignId, paramsString, it) }

        if (result.success != true) {
            val intercept = checkRetrofitResponse(context, result)
            handleResponseInterceptOutcome(intercept, result) { revokePermission(type) }
        }
    }

    /**
     * Not part of the interface, so it has no continuation bridge and can only be called from a
     * coroutine.
     */
    suspend fun copyCampaign(title: String): Campaign
    {
        Logger.i(logTag, "copyCampaign: copiedTitle=$title")

        val params = ApiUtils.getStandardParams(context)
        // The title is sent Base64 URL-safe encoded, so characters outside the URL-safe set reach
        // the server encoded.
        params.put("title", Base64Utils.encodeUrlSafe(title))

        val response = suspendCoroutineUninterceptedOrReturn<CampaignWrapper> { settingsApi.postCopyCampaign(campaignId, params.toString(), it) }

        // Returns the campaign from the response; a null campaign on success throws
        // NullPointerException.
        return if (response.success == true) response.campaign!!
        else {
            val intercept = checkRetrofitResponse(context, response)
            // The retry encodes the original title again, so it is never encoded twice.
            return handleResponseInterceptOutcome(intercept, response) { copyCampaign(title) }
        }
    }
}
