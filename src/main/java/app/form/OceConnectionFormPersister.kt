/*
 * Connects the user to a server entered in a form: it reads the URL, validates it in the
 * background, runs an SSO login dialog, then registers the resulting tokens and reports one
 * outcome to the form. Data flows from persist to processServiceUrl, then into the dialog, which
 * calls back into onCancel, onFailure or onSuccess. onSuccess hands the tokens to
 * addOceConnection, whose reply goes to saveServiceResponse. The serviceUrl and callback fields
 * are shared across these steps, so persist must run first and sets both.
 */
package app.form

import android.content.Context
import android.net.Uri
import androidx.fragment.app.FragmentManager
import analytics2.Analytics
import api.response2.AddOceConnectionResponse
import api2.ApiResponse
import api2.RetrofitAPI
import app.api.OceApi
import logging.Logger2
import app.oce.OceCommandsApi
import app.oce.OceServerValidator
import app.oce.OceSsoDialogFragment
import app.oce.OceUtils
import app.prefs.AppPreferences
import results.ResultCompat
import com.cytevo.android.sauce.R
import feedback.Message2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OceConnectionFormPersister(val context: Context, val fragmentManager: FragmentManager) : FormSpec.FormPersister,
    OceSsoDialogFragment.LoginCallback {
    private val logTag = "OCEConnectionFormPersister"
    /**
     * Built on first use, which is only in onSuccess, so no service is created if validation or
     * SSO fails.
     */
    private val viewModel: OceApi by lazy { RetrofitAPI(context).createService(OceApi::class.java) }
    /**
     * Assigned in persist and replaced by the validated form in processServiceUrl; reading it
     * before persist throws UninitializedPropertyAccessException.
     */
    private lateinit var serviceUrl: String
    /**
     * Kept from persist so that the asynchronous dialog and network callbacks can report later;
     * when null, outcomes are only logged.
     */
    private var callback: FormSpec.FormPersister.PersistCallback? = null

    /**
     * Runs validation on GlobalScope, off the main thread, and switches to Dispatchers.Main for
     * both the failure report and showing the dialog, since UI work belongs on the main thread.
     */
    private fun processServiceUrl(): Job {
        return GlobalScope.launch {
            Logger2.i(logTag, "processServiceUrl: serviceUrl=$serviceUrl")
            val validatedUrl = OceServerValidator(context, serviceUrl).validate()
            Logger2.i(logTag, "processServiceUrl: validatedUrl=$validatedUrl")
            if (validatedUrl == null) {
                withContext(Dispatchers.Main) {
                    onFailure(
                        context.getString(R.string.oce_server_url_invalid, serviceUrl)
                    )
                }
                return@launch
            }

            // All is good, record the validated serviceUrl and start SSO.
            serviceUrl = validatedUrl
            // Passing this persister as the LoginCallback is what routes the SSO result to
            // onCancel, onFailure or onSuccess below.
            val dialogFragment = OceSsoDialogFragment.COMPANION.newInstance(serviceUrl, this@OceConnectionFormPersister)
            withContext(Dispatchers.Main) { dialogFragment.show(fragmentManager, "OCESSODialogFragment") }
        }
    }

    private fun saveServiceResponse(response: AddOceConnectionResponse?) {
        Logger2.i(logTag, "saveServiceResponse")
        val accessToken = response?.accessToken
        // Success needs both the flag and a non-empty token; a null response, which is what a
        // failed result becomes, falls to the else branch.
        if (response?.success == true && !accessToken.isNullOrEmpty()) {
            // Success!
            // Save the new service url in preferences.
            val prefs: AppPreferences = AppPreferences(context)
            prefs.setMruOceServiceUrl(serviceUrl)
            prefs.setOceServiceUrl(Uri.parse(serviceUrl))
            Logger2.i(logTag, "saveServiceResponse: success")
            callback?.run {
                onComplete(true, null)
            }
        } else {
            // The server returned a problem code. Put together a message to show to the user.
            val problemCode: String? = if (response?.error != null) {
                OceUtils.getProblemCode(response.error)
            } else null
            // For example, a problem code of "OCEAccountAlreadyTaken" selects the
            // already-connected message, while a missing error or an unknown code gives the
            // generic message.
            val resId = when (problemCode) {
                "VideoPlusDisabled" -> R.string.oce_problem_connecting_video_plus
                "OCEAccountAlreadyTaken" -> R.string.oce_account_already_connected_to_other_user
                else -> R.string.oce_problem_connecting
            }
            val message = Message2(context.getString(resId), Message2.MessageLevel.ACKNOWLEDGE)
            Logger2.i(logTag, "saveServiceResponse: failure: $message (${response?.error})")
            callback?.run {
                onComplete(false, message)
            }
        }
    }

    override fun persist(data: FormData, callback: FormSpec.FormPersister.PersistCallback?) {
        Logger2.i(logTag, "persist:")
        this.callback = callback

        // Throws IllegalStateException if field 9 is missing or is not a TextFormField.
        val serviceUrlField = checkNotNull(data.findFieldById(9) as? TextFormField)
        this@OceConnectionFormPersister.serviceUrl = serviceUrlField.value
        if (!serviceUrl.contains("://")) {
            serviceUrl = "https://$serviceUrl"
        }

        val analytics = Analytics.getInstance(context)
        analytics.trackWithExtras(context.getString(R.string.ga_category_player),
            context.getString(R.string.ga_activity_oce_connection_added), emptyMap())

        processServiceUrl()
    }

    // OCESSODialogFragment.LoginCallback
    override fun onCancel() {
        Logger2.i(logTag, "onSSOCancelled")
        callback?.apply {
            onComplete(false, null)
        }
    }

    override fun onFailure(reason: String) {
        Logger2.i(logTag, "onSSOFailure: reason=$reason")
        val message = Message2(reason, Message2.MessageLevel.ACKNOWLEDGE)
        callback?.apply {
            onComplete(false, message)
        }
    }

    /**
     * Uses the serviceUrl validated in processServiceUrl, because the dialog is only shown after
     * that assignment.
     */
    override fun onSuccess(accessToken: String, refreshToken: String, accessTokenExpireSeconds: Int, userName: String) {
        Logger2.i(logTag, "onSSOSuccess")

        //region Save the access token to the user's profile on the server.
        Logger2.i(logTag, "persist: Starting addOCEConnection")
        OceCommandsApi.instance.addOceConnection(
            context,
            viewModel,
            serviceUrl,
            accessToken,
            refreshToken,
            accessTokenExpireSeconds,
            object : ApiResponse.ResponseListener<AddOceConnectionResponse> {
                override fun onEvent(data: Any?, status: Int) {
                    Logger2.i(logTag, "persist: add complete: status=$status")
                    // Failure results are turned into null before the cast, so they take the
                    // error-message branch rather than throwing ClassCastException.
                    saveServiceResponse((if (ResultCompat.isFailure(data)) null else data) as AddOceConnectionResponse?)
                }
            })
        //endregion
    }
}
