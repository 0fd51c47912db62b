/*
 * Sends sign-in and registration requests and turns their replies into a LoginResponse or an
 * ApiException. Each call starts from the standard parameter set for the context and adds its own
 * fields. It serializes the result to a string and passes it to the UserAuthApi service built on
 * the long-timeout client. Success is judged from the response's success flag.
 */
package app.api

import android.content.Context
import api.response2.LoginResponse
import api2.ApiException
import api2.RetrofitAPI
import api2.ApiUtils.getStandardParams
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import org.json.JSONObject
import logging.Logger2

class UserAuthAPIController(private val context: Context) {
    private val tag = "UserAuthAPIController"

    private val shortTimeoutService by lazy {
        RetrofitAPI(context).createService(UserAuthApi::class.java)
    }
    /**
     * Built on first access with timeout = 60 passed to RetrofitAPI, then reused by every later
     * request through getLongTimeoutService.
     */
    private val longTimeoutService by lazy {
        RetrofitAPI(context, timeout = 60).createService(UserAuthApi::class.java)
    }
    @JvmName("longTimeoutServiceOrNew") private fun getLongTimeoutService() = longTimeoutService

    suspend fun oceLogin(accessToken: String?, expiresIn: Int, firstName: String?, lastName: String?, refreshToken: String?, serviceUrl: String?): LoginResponse {
        Logger2.i(tag, "oceLogin: $firstName $lastName on $serviceUrl")
        val params = getStandardParams(context).apply {
            put("access_token", accessToken)
            put("expires_in", expiresIn)
            put("first_name", firstName)
            put("last_name", lastName)
            put("refresh_token", refreshToken)
            put("service_url", serviceUrl)
        }
        // The continuation goes straight to the service method, so this line either gets a
        // LoginResponse back at once or suspends until the service resumes it.
        val response = suspendCoroutineUninterceptedOrReturn<LoginResponse> { getLongTimeoutService().loginOce(params.toString(), it) }
        // Only an explicit true counts as success; false or a null flag both throw, carrying
        // whatever error text the response holds, possibly null.
        if (response.success == true) {
            return response
        } else {
            throw ApiException(errorMessage = response.error)
        }
    }
    suspend fun register(contactEmail: String?, password: String?, b64Password: String?, firstName: String?, lastName: String?, imei: String?, addDemoProjects: Boolean): LoginResponse {
        Logger2.i(tag, "register: $contactEmail")

        // These keys are camelCase except add_demo_projects, whereas oceLogin uses snake_case
        // throughout.
        val params = getStandardParams(context).apply {
            put("contactEmail", contactEmail)
            put("password", password)
            put("b64Password", b64Password)
            put("firstName", firstName)
            put("lastName", lastName)
            put("imei", imei)
            put("add_demo_projects", addDemoProjects)
        }
        // Same request pattern and success check as oceLogin, only with the register endpoint.
        val response = suspendCoroutineUninterceptedOrReturn<LoginResponse> { getLongTimeoutService().register(params.toString(), it) }
        if (response.success == true) {
            return response
        } else {
            throw ApiException(errorMessage = response.error)
        }
    }

}
