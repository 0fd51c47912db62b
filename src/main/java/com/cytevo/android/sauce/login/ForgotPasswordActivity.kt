/*
 * Lets a user request a password-reset email. Reading the submit property checks the typed
 * address, builds a JSON body with operation forgot_password, and sends it through an ApiRequest
 * that calls back into this activity. Both the submit button and the keyboard's Enter or Done
 * action read submit. The button stays busy from submit until either a local failure or
 * onAPIServiceResponse clears it. On success a message is shown whose callback finishes the
 * activity, and on failure the server's error text is shown.
 */
package com.cytevo.android.sauce.login

import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import analytics2.Analytics
import api2.ApiCallback
import api2.ApiMethod
import api2.ApiRequest
import app.core2.UploadErrorActivity
import app.login.LoginPrevEmailsAdapter
import app.prefs.AppPreferences
import com.cytevo.android.sauce.R
import com.cytevo.android.sauce.view.ProgressButton
import feedback.InfoPresenter
import feedback.Message2
import org.json.JSONException
import org.json.JSONObject
import logging.Logger2

class ForgotPasswordActivity : UploadErrorActivity(), ApiCallback {

    private var submitButton: ProgressButton? = null
    private var emailField: AutoCompleteTextView? = null

    /**
     * A getter with side effects: every read of submit starts a new attempt. It sets the button
     * busy first, so each exit path below has to clear it, either directly or through the API
     * response.
     */
    private val submit: Unit
        get() {
            submitButton?.setBusy(true)

            val contactEmail = emailField!!.text.toString().trim { it <= ' ' }
            // An empty or malformed address shows invalid_email and sends no request.
            if (contactEmail != "" && Patterns.EMAIL_ADDRESS.matcher(contactEmail.trim { it <= ' ' })
                    .matches()) {
                val jsonObject = JSONObject()
                try {
                    jsonObject.put("operation", "forgot_password")
                    jsonObject.put("contactEmail", contactEmail)
                } catch (e: JSONException) {
                    Logger2.error(TAG, "# parseForgotPassword: JSONException", e)
                    submitButton?.setBusy(false)
                    return
                }

                // The FORGOT_PASSWORD tag comes back as requestCode, which is how
                // onAPIServiceResponse picks its branch.
                val apiRequest = ApiRequest(jsonObject, ApiMethod.FORGOT_PASSWORD, this)
                apiRequest.setCallback(this)
                apiRequest.run()
            } else {
                InfoPresenter.presentCompatById(this, R.string.invalid_email)
                submitButton?.setBusy(false)
            }

        }

    private fun finishScreen() {
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger2.debug(TAG, "# onActivityResult: $requestCode")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger2.debug(TAG, "* onCreate")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.forgot_password)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        val supportActionbar = supportActionBar
        if (supportActionbar != null) {
            supportActionbar.setTitle(null)
            supportActionbar.setDisplayHomeAsUpEnabled(true)
        }

        submitButton = findViewById(R.id.forgot_password_button)
        submitButton?.setOnClickListener { this.onClickSubmit(it) }

        emailField = findViewById(R.id.forgot_password_email)

        // Stored previous emails fill the autocomplete dropdown of the email field.
        val prev_logins = AppPreferences(this).prevEmails
        val adapterPrevious = LoginPrevEmailsAdapter(applicationContext, R.layout.login_prev_emails_item, prev_logins.toTypedArray())
        emailField?.setAdapter<LoginPrevEmailsAdapter>(adapterPrevious)
        emailField?.setOnEditorActionListener { textView : TextView, actionId : Int, keyEvent : KeyEvent? ->
            if ((keyEvent == null || keyEvent.keyCode != KeyEvent.KEYCODE_ENTER) && actionId != EditorInfo.IME_ACTION_DONE) {
                return@setOnEditorActionListener false
            }

            submit
            false
        }
        emailField?.requestFocus()

    }

    override fun onStart() {
        super.onStart()
        val analytics = Analytics.getInstance(this)
        analytics.logEmpty(null, getString(R.string.ga_activity_forgot_password))
    }

    private fun onClickSubmit(v: View) {
        this.submit
    }

    override fun onApiResult(requestCode: ApiMethod, success: Boolean, result: JSONObject?) {
        onAPIServiceResponse(requestCode, success, result)
    }

    fun onAPIServiceResponse(requestCode: ApiMethod, status: Boolean, result: JSONObject?) {
        Logger2.info(TAG, "# onAPIServiceResponse")
        when (requestCode) {
            ApiMethod.FORGOT_PASSWORD -> {

                // Busy is cleared before either message, so the button is usable again whatever
                // the outcome.
                submitButton?.setBusy(false)

                if (status) {
                    // finishScreen is handed to InfoPresenter as a callback instead of being
                    // called here.
                    InfoPresenter.presentCompatById(this, R.string.forgot_pwd_success, Message2.MessageLevel.INFO, null) { this.finishScreen() }
                } else {
                    // A null result, or a missing "error" key (getString throws JSONException),
                    // leaves error as "", and that empty text is what gets formatted.
                    var error = ""
                    if (result != null) {
                        try {
                            error = result.getString("error")
                        } catch (e: JSONException) {
                            Logger2.info(TAG, "# onAPIServiceResponse: JSONException: error")
                        }

                    }
                    val base = getString(R.string.error_msg)
                    // The server error text is placed into the error_msg format string.
                    val message = String.format(base, error)

                    InfoPresenter.presentCompat(this, message, Message2.MessageLevel.INFO)
                }
            }
            else -> {}
        }
    }

    companion object {

        private val TAG = "ForgotPasswordActivity"
    }
}
