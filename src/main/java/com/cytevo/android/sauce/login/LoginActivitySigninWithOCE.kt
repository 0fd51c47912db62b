/*
 * Signs a user in through an OCE server. The entered URL gets an https scheme when it has none and
 * is validated on the IO dispatcher. A valid URL opens an SSO dialog fragment, which calls back
 * with success, failure or cancel. On success the tokens and name parts are sent to an API login,
 * and the post-login intent is started, or held until onResume if the activity is paused. The
 * loginInFlight flag blocks repeat submissions until setLoginProcessing(false) clears it.
 * validatedUrl links the validation step to the success callback.
 */
package com.cytevo.android.sauce.login

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import app.api.UserAuthAPIController
import app.core2.UploadErrorActivity
import app.login.SignInHelper
import app.oce.OceServerValidator
import app.oce.OceSsoDialogFragment
import app.oce.OceUtils
import app.prefs.AppPreferences
import com.cytevo.android.sauce.R
import com.cytevo.android.sauce.view.ProgressButton
import feedback.InfoPresenter
import feedback.MessageDialog
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger2

class LoginActivitySigninWithOCE : UploadErrorActivity(), OceSsoDialogFragment.LoginCallback {

    private var urlField: EditText? = null
    private var signInButton: ProgressButton? = null
    /**
     * Written by the validation coroutine and read in onSuccess, which dereferences it with !!, so
     * a success callback is expected only after a validation returned a non-null URL.
     */
    private var validatedUrl: String? = null
    /**
     * True between onPause and onResume; onSuccess uses it to choose between starting the next
     * screen now and parking its intent.
     */
    private var paused = false
    /**
     * Intent parked while paused; onResume consumes it once and finishes this activity.
     */
    private var pendingPostLoginIntent: Intent? = null
    private var sessionExpired = false
    private var loginInFlight = false

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger2.info(TAG, "* onCreate")
        super.onCreate(savedInstanceState)

        setContentView(R.layout.sign_in_with_oce)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setTitle(null)
            setDisplayHomeAsUpEnabled(true)
        }

        // A missing extra or absent extras bundle leaves sessionExpired false.
        intent.extras?.let {
            sessionExpired = it.getBoolean("sessionExpired", false)
        }

        urlField = findViewById(R.id.oce_service_url)
        // Prefills the field with the most recently used URL that onSuccess saved.
        AppPreferences(this).mruOceServiceUrl?.let { mruUrl ->
            urlField?.setText(mruUrl)
        }
        // Submits on an Enter key event or the IME Done action. Returning false leaves the event
        // unconsumed. A second trigger for the same press returns early because loginInFlight is
        // already set.
        urlField?.setOnEditorActionListener { _, actionId, event ->
            if ((event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) ||
                actionId == EditorInfo.IME_ACTION_DONE
            ) {
                submitOceLogin()
            }
            false
        }

        signInButton = findViewById(R.id.oce_signin_button)
        signInButton?.setOnClickListener {
            submitOceLogin()
        }
        urlField?.requestFocus()
    }

    override fun onStart() {
        Logger2.i(TAG, "onStart")
        super.onStart()

        // Cleared before the dialog is shown, so the notice appears only once even though onStart
        // runs again after each stop.
        if (sessionExpired) {
            sessionExpired = false
            MessageDialog(
                this,
                R.string.session_expired,
                R.string.sign_back_in,
                null, R.string.ok, null, false
            ).show(null)
        }
    }

    override fun onPause() {
        Logger2.info(TAG, "onPause")
        super.onPause()
        paused = true
    }

    override fun onResume() {
        Logger2.i(TAG, "onResume")
        super.onResume()
        paused = false
        // The field is cleared before startActivity so the same intent cannot be started twice.
        pendingPostLoginIntent?.let {
            pendingPostLoginIntent = null
            startActivity(it)
            finish()
        }
    }

    private fun submitOceLogin() {
        Logger2.i(TAG, "submitOCELogin")
        if (loginInFlight) {
            return
        }
        val url = urlField?.text?.toString()
        if (url.isNullOrEmpty()) {
            InfoPresenter.presentForActivity(this, getString(R.string.url_cant_be_empty))
            return
        }
        if (!SignInHelper.hasInternetConnectivity(this)) {
            InfoPresenter.presentForActivityById(this, R.string.no_internet)
            return
        }

        val serverUrl = if (url.contains("://")) url else "https://$url"
        val validator = OceServerValidator(this, serverUrl)
        // Set synchronously on the main thread before the coroutine starts, so a second tap in the
        // same frame returns early.
        loginInFlight = true
        lifecycleScope.launch(Dispatchers.IO) {
            setLoginProcessing(true)
            validatedUrl = validator.validate()
            Logger2.i(TAG, "submitOCELogin: validatedUrl=$validatedUrl")
            // A null result means the server is invalid. On success the busy state stays on until
            // a callback from the dialog clears it.
            validatedUrl?.let { mValidatedUrl ->
                withContext(Dispatchers.Main) {
                    val fragment = OceSsoDialogFragment.COMPANION.newInstance(mValidatedUrl, this@LoginActivitySigninWithOCE)
                    fragment.show(supportFragmentManager, "OCESSODialogFragment")
                }
            } ?: run {
                withContext(Dispatchers.Main) {
                    InfoPresenter.presentForActivity(
                        this@LoginActivitySigninWithOCE,
                        getString(R.string.oce_server_url_invalid, serverUrl)
                    )
                }
                setLoginProcessing(false)
            }
        }
    }

    /**
     * Both failure and cancel end the attempt by clearing the busy state.
     */
    override fun onFailure(reason: String) {
        Logger2.i(TAG, "onSSOFailure: $reason")
        showLoginFailed()
        setLoginProcessing(false)
    }

    override fun onCancel() {
        Logger2.i(TAG, "onSSOCancelled")
        setLoginProcessing(false)
    }

    override fun onSuccess(accessToken: String, refreshToken: String, expiry: Int, userName: String) {
        Logger2.i(TAG, "onSSOSuccess: userName=$userName")
        val nameInfo = OceUtils.INSTANCE.splitFullName(userName)
        // An empty name part is sent as a single space rather than an empty string.
        val firstName = if (nameInfo.first.isEmpty()) " " else nameInfo.first
        val lastName = if (nameInfo.second.isEmpty()) " " else nameInfo.second
        // Writes the normalized, validated URL back to the field and saves it as both the most
        // recently used URL and the active service URL.
        urlField?.setText(validatedUrl)
        AppPreferences(this).apply {
            mruOceServiceUrl = validatedUrl!!
            oceServiceUrl = Uri.parse(validatedUrl)
        }

        val apiController = UserAuthAPIController(this)
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val authResult = apiController.oceLogin(
                    accessToken,
                    expiry,
                    firstName,
                    lastName,
                    refreshToken,
                    validatedUrl ?: "")
                // While paused, a finished login waits for onResume. The button is still reset in
                // the finally block.
                val intent = SignInHelper.createPostLoginIntent(
                    this@LoginActivitySigninWithOCE,
                    authResult,
                    null
                )
                // Runs on the main thread, so reading paused and writing pendingPostLoginIntent
                // happen on the same thread as onPause and onResume.
                runOnUiThread {
                    if (!paused) {
                        startActivity(intent)
                        finish()
                    } else {
                        pendingPostLoginIntent = intent
                    }
                }
            } catch (_: CancellationException) {
                // Cancellation is not reported as a login failure
            } catch (ex: Throwable) {
                Logger2.error(TAG, "onSSOSuccess: oceLogin error", ex)
                showLoginFailed()
            } finally {
                // Runs on success, error and cancellation alike, so the button never stays busy
                // after this coroutine ends.
                setLoginProcessing(false)
            }
        }
    }

    /**
     * Can be called from IO coroutines because the flag and the button are updated on the main
     * thread. When it is called off the main thread, the update is posted and takes effect later.
     */
    private fun setLoginProcessing(loginProcessing: Boolean) {
        Logger2.i(TAG, "setLoginProcessing: $loginProcessing")
        runOnUiThread {
            loginInFlight = loginProcessing
            signInButton?.isBusy = loginProcessing
        }
    }

    private fun showLoginFailed() {
        InfoPresenter.presentForActivityById(this, R.string.login_failed)
    }

    companion object {
        private const val TAG = "LoginActivitySigninWithOCE"
    }
}
