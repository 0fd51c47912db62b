/*
 * Keeps an OCE connection's service URL, busy flag, error message and connection state as lazily
 * created LiveData for the settings UI. On creation it seeds the URL from AppPreferences, then
 * asks the server for the current connection. fetchConnection and disconnect each set busy, call
 * OceCommandsApi with a listener, and clear busy when the listener fires. A call made while busy
 * is ignored, so at most one of these requests runs at a time. Responses become state changes
 * through saveConnectionInfo or setOceServiceUrl, which saves a changed URL and clears the
 * database data tied to the connection.
 */
package settings

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import api.response2.GetOceConnectionResponse
import results.ResultCompat
import api2.ApiResponse
import api2.BaseResponse
import api2.RetrofitAPI
import app.api.OceApi
import app.oce.OceCommandsApi
import app.oce.db.OCERoom
import app.prefs.AppPreferences
import com.cytevo.android.sauce.R
import feedback.Message2
import kotlinx.coroutines.launch
import logging.Logger2

class OceConnectionViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The state starts at INITIALISING and leaves it only when a response maps to one of the other
     * three values.
     */
    enum class ConnectionState {
        INITIALISING,
        CONNECTED,
        NOT_CONFIGURED,
        TOKEN_EXPIRED
    }

    // UI communication
    val serviceUrl: LiveData<Uri>
        get() = urlLiveData()

    /**
     * Each lazy holder creates its LiveData on first access, and every later getter call returns
     * that same instance.
     */
    private val serviceUrlState = lazy { MutableLiveData<Uri>() }

    val busy: LiveData<Boolean>
        get() = busyLiveData()

    private val busyState = lazy { MutableLiveData(false) }

    val error: LiveData<Message2>
        get() = errorLiveData()

    private val errorState = lazy { MutableLiveData<Message2>() }
    var errorMessage: CharSequence? = null

    /**
     * A failed fetch posts no state, so the state can stay INITIALISING after the first request
     * ends.
     */
    private val connectionState = lazy { MutableLiveData<ConnectionState>(ConnectionState.INITIALISING) }

    var tokenRefreshPending = false

    // Network, database and shared preferences helpers
    private val appContext = getApplication<Application>().applicationContext

    /**
     * Built on first use, which is the fetch started from init.
     */
    private val client: OceApi by lazy {
        RetrofitAPI(appContext).createService(OceApi::class.java)
    }

    init {
        Logger2.i(LOG_TAG, "init: new instance created")

        // Cache OCE service URL value.
        val prefs = AppPreferences(appContext)

        // The cached URL is set before fetching so the change check in setOceServiceUrl compares
        // against it. Without it the current value would be null, and any URL from the server
        // would look new, which would clear the connection data on every launch.
        urlLiveData().setValue(prefs.getOceServiceUrl())

        // Request updated value from server.
        fetchConnection()
    }

    private fun urlLiveData(): MutableLiveData<Uri> = serviceUrlState.value

    private fun connectionLiveData(): MutableLiveData<ConnectionState> = connectionState.value

    private fun busyLiveData(): MutableLiveData<Boolean> = busyState.value

    private fun errorLiveData(): MutableLiveData<Message2> = errorState.value

    fun getConnectionState(): LiveData<ConnectionState> {
        return connectionLiveData()
    }

    fun isConnected(): Boolean {
        return getConnectionState().value === ConnectionState.CONNECTED
    }

    /**
     * True only while the first answer is still pending; after a failed first fetch busy is false,
     * so this becomes false.
     */
    val isInitialising: Boolean
        get() = getConnectionState().value === ConnectionState.INITIALISING && busyLiveData().value == true

    private fun saveConnectionInfo(response: GetOceConnectionResponse?, httpStatus: Int) {
        Logger2.i(LOG_TAG, "saveOCEConnectionInfo: HTTP status $httpStatus")
        // A null response, from a failed call, makes every success comparison false and falls
        // through to the final else. For example, null leads to an INFO error and no state change.
        if (response?.success == false && response?.error == "TokenNotFound") {
            Logger2.i(LOG_TAG, "saveOCEConnectionInfo: no connection found")

            setOceServiceUrl(null)
            connectionLiveData().postValue(ConnectionState.NOT_CONFIGURED)
        } else if (response?.success == false && response?.error == "TokenExpired") {
            Logger2.i(LOG_TAG, "saveOCEConnectionInfo: token expired")

            // Save the service URL.
            val serviceUrl = response?.serviceUrl

            Logger2.i(LOG_TAG, "saveOCEConnectionInfo: token expired: serviceUrl=$serviceUrl")
            setOceServiceUrl(Uri.parse(serviceUrl))
            connectionLiveData().postValue(ConnectionState.TOKEN_EXPIRED)
        } else if (response?.success == true) {
            val serviceUrl = response?.serviceUrl
            Logger2.i(LOG_TAG, "saveOCEConnectionInfo: connection found: serviceUrl=$serviceUrl")

            // Save new connection info
            setOceServiceUrl(Uri.parse(serviceUrl))
            connectionLiveData().postValue(ConnectionState.CONNECTED)
        } else {
            Logger2.i(
                LOG_TAG,
                "saveOCEConnectionInfo: failure: " + response?.error
            )

            errorLiveData().setValue(
                Message2(
                    appContext.getString(R.string.oce_problem_connecting),
                    Message2.MessageLevel.INFO
                )
            )
        }
    }

    /**
     * The URL LiveData is always updated. Preferences are written and connection data cleared only
     * when the URL differs, so calling with null when the URL is already null writes nothing and
     * clears nothing.
     */
    fun setOceServiceUrl(url: Uri?, state: ConnectionState? = null) {
        Logger2.i(LOG_TAG, "setOceServiceUrl: $url")

        // Is the URL different?
        if (serviceUrl.value != url) {
            // Yes! Save the new URL and clear data that depends on the connection.
            val prefs = AppPreferences(appContext)

            prefs.setOceServiceUrl(url)

            // The clear runs in viewModelScope, so it is tied to this ViewModel's lifetime.
            viewModelScope.launch {
                OCERoom(appContext).clearConnectionDependentData()
            }
        }

        urlLiveData().setValue(url)
        // The state is posted while the URL is set directly, so observers can see the new URL
        // before the new state.
        if (state != null) connectionLiveData().postValue(state)
    }

    fun clearError() {
        // Skipping the update when the value is already null avoids notifying observers of a
        // repeated null.
        if (error.value != null) errorLiveData().setValue(null)
    }

    fun disconnect() {
        Logger2.i(LOG_TAG, "disconnect")

        if (busy.value == true) {
            Logger2.i(LOG_TAG, "disconnect: Already busy; ignoring")
            return
        }

        busyLiveData().setValue(true)
        OceCommandsApi
            .instance
            .removeOceConnection(
                appContext,
                client,
                object : ApiResponse.ResponseListener<BaseResponse> {
                    override fun onEvent(response: Any?, httpStatus: Int) {
                        // setValue needs the main thread, so this listener must be called there.
                        // Busy is cleared first so that a follow-up request made from the handling
                        // below is not ignored.
                        busyLiveData().setValue(false)
                        // ResultCompat failures become null, which takes the failure branch and
                        // logs a null error.
                        val baseResponse = (if (ResultCompat.isFailure(response)) null else response) as BaseResponse?
                        if (baseResponse?.success == true) {
                            Logger2.i(LOG_TAG, "onDisconnect: Disconnected")

                            setOceServiceUrl(null)
                            connectionLiveData().postValue(ConnectionState.NOT_CONFIGURED)
                        } else {
                            Logger2.i(
                                LOG_TAG,
                                "onDisconnect: Failed to disconnect: " + baseResponse?.error
                            )

                            // Disconnect failures use ACKNOWLEDGE, while fetch failures use INFO.
                            errorLiveData().setValue(
                                Message2(
                                    appContext.getString(R.string.oce_disconnecting_fail),
                                    Message2.MessageLevel.ACKNOWLEDGE
                                )
                            )
                        }
                    }
                }
            )
    }

    fun fetchConnection() {
        Logger2.i(LOG_TAG, "fetchConnection")

        // Already busy?
        if (busy.value == true) {
            Logger2.i(LOG_TAG, "fetchConnection: Already busy; ignoring")
            return
        }

        // No. Send request to server and listen for the response
        busyLiveData().setValue(true)
        OceCommandsApi
            .instance
            .getOceConnection(
                appContext,
                client,
                object : ApiResponse.ResponseListener<GetOceConnectionResponse> {
                    override fun onEvent(response: Any?, httpStatus: Int) {
                        busyLiveData().setValue(false)
                        // httpStatus is passed through but is only logged by saveConnectionInfo.
                        val oceConnectionResponse = (if (ResultCompat.isFailure(response)) null else response) as GetOceConnectionResponse?
                        saveConnectionInfo(oceConnectionResponse, httpStatus)
                    }
                }
            )
    }

    companion object {
        private const val LOG_TAG = "OCEConnectionViewModel"
    }
}
