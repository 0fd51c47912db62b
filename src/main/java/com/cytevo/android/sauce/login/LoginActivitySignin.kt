/*
 * Signs a user in with email and password. onCreate wires the fields and buttons, and the button
 * or the keyboard action calls submitEmailLogin, which validates the input and calls the login API
 * in a coroutine on the activity's lifecycle scope. On success it builds a post-login intent and
 * either starts it at once or, if the screen is paused, keeps it in pendingPostLoginIntent for
 * onResume to start. The loginProcessing flag blocks a new submission while a request is running,
 * and onPause and onResume keep the paused flag current. Intent extras can prefill the email and
 * ask for a one-time session-expired dialog in onStart.
 */
package com.cytevo.android.sauce.login

import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import analytics2.Analytics
import app.api.CommandsAPIController
import app.core2.Base64Utils
import app.core2.CommonUtils
import app.core2.HashUtils
import app.core2.UploadErrorActivity
import app.login.LoginPrevEmailsAdapter
import app.login.SignInHelper
import app.prefs.AppPreferences
import com.cytevo.android.sauce.R
import com.cytevo.android.sauce.view.ProgressButton
import feedback.InfoPresenter
import feedback.MessageDialog
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger2

class LoginActivitySignin : UploadErrorActivity() {

	private var emailField: AutoCompleteTextView? = null

	private var passwordField: EditText? = null

	private var submitButton: ProgressButton? = null

	/**
	 * True while a login request runs; it is changed only through setLoginProcessing, so the
	 * button's busy state follows it.
	 */
	private var loginProcessing = false

	private var paused = false
	/**
	 * Set only when login succeeds while the screen is paused; onResume starts it and clears it.
	 */
	private var pendingPostLoginIntent: Intent? = null

	/**
	 * Read from the extras in onCreate and cleared in onStart once the dialog is shown, so a later
	 * onStart does not show the dialog again.
	 */
	private var sessionExpired = false

	private var contactEmail: String? = null

	private fun showLoginFailed() {
		InfoPresenter.presentCompatById(this, R.string.login_failed)
	}

	/**
	 * The button is updated only when the value really changes, and the update goes through
	 * runOnUiThread so this can be called from any thread.
	 */
	private fun setLoginProcessing(processing: Boolean) {
		Logger2.info(TAG, "# setLoginProcessing: $processing")
		if (loginProcessing != processing) {
			loginProcessing = processing
			runOnUiThread {
				submitButton?.setBusy(processing)
			}
		}
	}

	private fun submitEmailLogin() {
		Logger2.info(TAG, "submitEmailLogin")
		if (loginProcessing) {
			InfoPresenter.presentCompatById(this, R.string.connecting)
			return
		}
		if (!SignInHelper.hasInternetConnectivity(this)) {
			InfoPresenter.presentCompatById(this, R.string.no_internet)
			return
		} else {
			val email = emailField!!.text.toString().trim()
			if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
				InfoPresenter.presentCompatById(this, R.string.invalid_email)
				return
			} else {
				val pwd = passwordField!!.text.toString().trim()
				if (pwd.isEmpty()) {
					InfoPresenter.presentCompatById(this, R.string.passwords_cannot_be_empty)
					return
				} else {
					val api = CommandsAPIController(this)
					// The coroutine runs on the main dispatcher, and lifecycleScope cancels it if
					// the activity is destroyed.
					lifecycleScope.launch(Dispatchers.Main) {
						setLoginProcessing(true)
						contactEmail = email
						try {
							// The password is sent in two forms, an MD5 hash and URL-safe Base64,
							// together with the device's unique id.
							val pwdHash = HashUtils.hashStringMd5(pwd)
							val pwdB64 = Base64Utils.encodeUrlSafe(pwd)
							val udid = CommonUtils.getUniqueId(this@LoginActivitySignin)
							val user = api.emailLogin(email, pwdHash, pwdB64, udid)
							// While the screen is paused, the result waits for onResume
							val intent = SignInHelper.createPostLoginIntent(this@LoginActivitySignin, user, email)
							if (!paused) {
								startActivity(intent)
								finish()
							} else {
								pendingPostLoginIntent = intent
							}
						} catch (ce: CancellationException) {
							// ignore
						} catch (e: Throwable) {
							Logger2.error(TAG, "submitEmailLogin: emailLogin error", e)
							showLoginFailed()
						} finally {
							// The flag is reset on every path, success or failure, so the user can
							// submit again once the request ends.
							setLoginProcessing(false)
						}
					}
				}
			}
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		Logger2.debug(TAG, "# onActivityResult: $requestCode")
	}

	override fun onCreate(savedState: Bundle?) {
		Logger2.debug(TAG, "* onCreate")
		super.onCreate(savedState)
		setContentView(R.layout.sign_in_activity)
		val toolbar = findViewById<Toolbar>(R.id.toolbar)
		setSupportActionBar(toolbar)
		val ab = supportActionBar
		if (ab != null) {
			ab.setTitle(null)
			ab.setDisplayHomeAsUpEnabled(true)
		}

		val extras = intent.extras
		if (extras != null) {
			sessionExpired = extras.getBoolean("sessionExpired", false)
			contactEmail = extras.getString("contactEmail")
		}

		emailField = findViewById(R.id.login_email)
		passwordField = findViewById(R.id.login_pwd)

		// Previously used emails fill the autocomplete list, and the adapter gets the application
		// context.
		val prevEmails = AppPreferences(this).prevEmails
		val prevEmails2 = applicationContext
		val array = prevEmails.toTypedArray()
		emailField?.setAdapter(LoginPrevEmailsAdapter(prevEmails2, R.layout.login_prev_emails_item, array))

		// An email passed in the extras prefills the field.
		if (contactEmail != null) {
			Logger2.info(TAG, "onCreate: contactEmail: $contactEmail")
			emailField?.setText(contactEmail)
		}

		submitButton = findViewById(R.id.signin_button_confirm)
		submitButton?.setOnClickListener {
			submitEmailLogin()
		}

		findViewById<TextView>(R.id.forgot_pw_button).setOnClickListener {
			Logger2.info(TAG, "# onClick - Forgot password")
			startActivity(Intent(this, ForgotPasswordActivity::class.java))
		}

		findViewById<View>(R.id.register_button).setOnClickListener {
			Logger2.info(TAG, "# onClick - Register")
			startActivity(Intent(this, LoginActivityRegister::class.java))
		}

		// Submits on the IME Done action or a hardware Enter key; returning false leaves the event
		// unconsumed, so default handling still runs.
		passwordField?.setOnEditorActionListener { _, actionId, keyEvent ->
			val imeAction = actionId == EditorInfo.IME_ACTION_DONE
			val enterKey = keyEvent != null && keyEvent.keyCode == KeyEvent.KEYCODE_ENTER

			if (enterKey || imeAction) {
				submitEmailLogin()
			}

			false
		}

		emailField?.requestFocus()
	}

	override fun onResume() {
		Logger2.debug(TAG, "* onResume")
		super.onResume()
		// The flag is cleared first, so a login that finishes after this point starts its intent
		// directly.
		paused = false
		// The intent is cleared before it is started, so it can start only once.
		pendingPostLoginIntent?.let {
			pendingPostLoginIntent = null
			startActivity(it)
			finish()
		}
	}

	override fun onPause() {
		Logger2.debug(TAG, "* onPause")
		super.onPause()
		paused = true
	}

	override fun onStart() {
		Logger2.debug(TAG, "* onStart")
		super.onStart()
		// Logs an analytics event for this screen every time the activity starts.
		Analytics.getInstance(this).logEmpty(null, getString(R.string.ga_activity_login_two))

		if (sessionExpired) {
			sessionExpired = false
			MessageDialog(this, R.string.session_expired, R.string.sign_back_in, null,
					R.string.ok, null, false).show(null)
		}
	}

	companion object {

		private const val TAG = "LoginActivitySignin"
	}
}
