/*
 * Runs the first sign-up step. The user enters an email and a password, which are checked locally,
 * and then a check_register_email request asks the server whether that email may register. If it
 * may, RegisterActivityTwo opens with both values as extras. The processing flag blocks a second
 * attempt while a request is pending and is kept in step with the confirm button's busy state by
 * setLoginProcessing. The confirm button and the password field's Enter or Done action both lead
 * to attemptSignup.
 */
package com.cytevo.android.sauce.login

import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.textfield.TextInputLayout
import analytics2.Analytics
import api2.ApiCallback
import api2.ApiMethod
import api2.ApiRequest
import app.core2.CommonUtils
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

class LoginActivityRegister : UploadErrorActivity(), ApiCallback {

    /**
     * Captured by attemptSignup and read back in onAPIServiceResponse. They hold the values that
     * were submitted, not whatever the fields contain when the response arrives.
     */
    private var email: String? = null
    private var password: String? = null

    private var emailField: AutoCompleteTextView? = null
    private var passwordField: EditText? = null

    private var confirmButton: ProgressButton? = null

    /**
     * True from the start of attemptSignup until a response or a local failure clears it. Only
     * setLoginProcessing changes it.
     */
    private var processing: Boolean = false


    override fun onApiResult(requestCode: ApiMethod, success: Boolean, result: JSONObject?) {
        onAPIServiceResponse(requestCode, success, result)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger2.debug(TAG, "# onActivityResult: $requestCode")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger2.debug(TAG, "* onCreate")
        super.onCreate(savedInstanceState)

        setContentView(R.layout.register_activity)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        val supportActionbar = supportActionBar
        if (supportActionbar != null) {
            supportActionbar.setTitle(null)
            supportActionbar.setDisplayHomeAsUpEnabled(true)
        }

        emailField = findViewById(R.id.login_email)
        passwordField = findViewById(R.id.login_pwd)
        val helperTextLayout = findViewById<TextInputLayout>(R.id.login_pwd_layout)
        alignHelperText(helperTextLayout)

        val prev_logins = AppPreferences(this).prevEmails
        val adapterPrevious = LoginPrevEmailsAdapter(applicationContext, R.layout.login_prev_emails_item, prev_logins.toTypedArray())
        emailField?.setAdapter<LoginPrevEmailsAdapter>(adapterPrevious)

        confirmButton = findViewById(R.id.register_button_confirm)
        confirmButton?.setOnClickListener { this.onConfirmClick(it) }
        passwordField?.setOnEditorActionListener { textView : TextView, actionId : Int, keyEvent : KeyEvent? -> this.onPasswordEditorAction(textView, actionId, keyEvent) }
        emailField?.requestFocus()
    }

    /**
     * This method right-aligns the helper text.
     *
     * @param textInputLayout TextInputLayout for an EditText
     */
    private fun alignHelperText(textInputLayout: TextInputLayout) {
        // findViewById returns null when the layout has no view with this id, so the safe call
        // simply leaves the alignment unchanged in that case.
        val textView = textInputLayout.findViewById<TextView>(R.id.textinput_helper_text)
        textView?.gravity = Gravity.END
    }

    override fun onStart() {
        Logger2.debug(TAG, "* onStart")
        super.onStart()
        val analytics = Analytics.getInstance(this)
        analytics.logEmpty(null, getString(R.string.ga_activity_login_two))
    }

    fun onAPIServiceResponse(requestCode: ApiMethod, status: Boolean, result: JSONObject?) {
        Logger2.debug(TAG, "* onAPIServiceResponse")
        when (requestCode) {
            // The try covers the whole branch, so a JSONException from getString ends in
            // showSignUpFailed, which also clears processing.
            ApiMethod.CHECK_REGISTER_EMAIL -> try {
                val mEmail = this.email
                val mPwd = this.password

                if (status) {
                    // A successful check with a null stored email or password counts as a failure
                    // rather than opening the next screen.
                    if (mEmail != null && mPwd != null) {
                        // finish() is not called, so this screen remains below RegisterActivityTwo
                        // and is no longer busy when the user comes back.
                        this.startSignup(mEmail, mPwd)
                        setLoginProcessing(false)
                    } else {
                        Logger2.debug(TAG, "Sign up values null")
                        this.showSignUpFailed()
                    }
                } else {
                    // Checking has("error") first means a missing key goes to the generic failure
                    // message instead of throwing.
                    if (result != null && result.has("error")) {
                        Logger2.debug(TAG, "Sign up error: " + result.getString("error"))
                        val base = getString(R.string.error_msg)
                        val message = String.format(base, result.getString("error"))
                        InfoPresenter.presentCompat(this, message, Message2.MessageLevel.INFO)
                        setLoginProcessing(false)
                    } else {
                        Logger2.debug(TAG, "Sign up error")
                        this.showSignUpFailed()
                    }
                }
            } catch (e: JSONException) {
                Logger2.warn(TAG, "@ JSONException caz of : $e")
                this.showSignUpFailed()
            }

            else -> {}
        }
    }

    private fun showSignUpFailed() {
        InfoPresenter.presentCompatById(this, R.string.sign_up_failed)
        setLoginProcessing(false)
    }

    private fun startSignup(email: String, password: String) {
        Logger2.debug(TAG, "* nextSignup")
        val intent = Intent(this, RegisterActivityTwo::class.java)
        intent.putExtra("contactEmail", email)
        intent.putExtra("password", password)
        startActivity(intent)
    }

    private fun onConfirmClick(v: View) {
        this.attemptSignup()
    }

    private fun onPasswordEditorAction(textView: TextView, actionId: Int, keyEvent: KeyEvent?): Boolean {
        // The Enter key or IME Done triggers sign-up, and any other action is left to the system.
        // Both paths return false, so the event is never consumed.
        if ((keyEvent == null || keyEvent.keyCode != KeyEvent.KEYCODE_ENTER) && actionId != EditorInfo.IME_ACTION_DONE) {
            return false
        }

        attemptSignup()
        return false
    }

    private fun attemptSignup() {

        // While a check is in flight, a new attempt only shows the connecting message and sends
        // nothing.
        if (processing) {
            InfoPresenter.presentCompatById(this, R.string.connecting)
            return
        }

        // Processing is set before validation, so every failing branch below has to clear it
        // again.
        setLoginProcessing(true)
        // Only the email is trimmed. The password is taken exactly as typed, so spaces count
        // toward its length.
        this.email  = emailField!!.text.toString().trim { it <= ' ' }
        this.password = passwordField!!.text.toString()

        // email was just assigned a non-null String, so the !! here cannot throw.
        if (email != "" && Patterns.EMAIL_ADDRESS.matcher(email!!.trim { it <= ' ' }).matches()) {

            val mPwd = this.password
            // Password rules: empty shows invalid_password, 1 to 7 characters shows
            // invalid_password_too_short, and 8 or more sends the request. For example, "abc1234"
            // has 7 characters and is rejected as too short.
            if (mPwd == null || mPwd.isEmpty()) {
                InfoPresenter.presentCompatById(this, R.string.invalid_password)
                setLoginProcessing(false)
            } else if (mPwd.length >= 8) {
                try {
                    val json = JSONObject()
                    json.put("operation", "check_register_email")
                    json.put("contactEmail", email)
                    // The device identifier from CommonUtils.getUniqueId goes with the email. The
                    // password is not part of this request.
                    json.put("imei", CommonUtils.getUniqueId(this))

                    val apiRequest = ApiRequest(json, ApiMethod.CHECK_REGISTER_EMAIL, this)
                    apiRequest.setCallback(this)
                    apiRequest.run()
                } catch (e: JSONException) {
                    Logger2.error(TAG, "# onClick - parseSignup - JSONException", e)
                    setLoginProcessing(false)
                }

            } else {
                InfoPresenter.presentCompatById(this, R.string.invalid_password_too_short)
                setLoginProcessing(false)
            }
        } else {
            InfoPresenter.presentCompatById(this, R.string.invalid_email)
            setLoginProcessing(false)
        }

    }

    /**
     * Acts only on a real change, so calling it with false when already false just logs and leaves
     * the button as it is.
     */
    private fun setLoginProcessing(processing: Boolean) {
        Logger2.info(TAG, "# setLoginProcessing: $processing")

        if (this.processing != processing) {
            this.processing = processing
            if (confirmButton != null) {
                confirmButton!!.setBusy(processing)
            }
        }
    }

    companion object {

        private val TAG = "LoginActivityRegister"
    }

}
