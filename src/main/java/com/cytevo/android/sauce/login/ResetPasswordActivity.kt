/*
 * Runs the last step of a password reset: it takes the contact email and reset token from intent
 * extras, reads the new password twice, and sends a reset_password request through ApiRequest with
 * this activity as its callback. onApiResult forwards every response to
 * handleResetPasswordResponse. On success that method sends the user to LoginActivity, and on
 * failure it shows a generic error. newPasswordProcessing marks an in-flight request and mirrors
 * the confirm button's busy state. It is set before the fields are validated, then cleared on each
 * validation failure and when a response arrives.
 */
package com.cytevo.android.sauce.login

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import analytics2.Analytics
import api2.ApiCallback
import api2.ApiMethod
import api2.ApiRequest
import app.core2.Base64Utils
import app.core2.HashUtils
import app.core2.UploadErrorActivity
import com.cytevo.android.sauce.R
import com.cytevo.android.sauce.view.ProgressButton
import feedback.InfoPresenter
import feedback.Message2
import org.json.JSONException
import org.json.JSONObject
import logging.Logger2

/**
 * View for allowing a user to reset their password.
 *
 * This is the 'new password' dialog of the recover/reset password workflow.
 */
class ResetPasswordActivity : UploadErrorActivity(), ApiCallback
{
  private var newPasswordEdit: EditText? = null
  private var confirmPasswordEdit: EditText? = null
  private var confirmButton: ProgressButton? = null
  // Read from the extras in onCreate and copied into the request body unchanged.
  private var contactEmail: String? = null
  private var token: String? = null
  private var newPasswordProcessing: Boolean = false

  // The button is changed only when the state really flips, so repeated calls with the same value
  // do nothing.
  private fun setNewPasswordProcessing(processing: Boolean)
  {
    Logger2.info(_TAG, "# setNewPasswordProcessing: $processing")
    if (newPasswordProcessing != processing)
    {
      newPasswordProcessing = processing
      confirmButton?.setBusy(processing)
    }
  }

  /**
   * Attempts to submit a password change for a user whose password was lost.
   */
  private fun submitNewPassword()
  {
    Logger2.info(_TAG, "submitNewPassword")

    // Is the new password is processing?
    if (newPasswordProcessing)
    {
      InfoPresenter.presentCompatById(this, R.string.connecting)
      return
    }

    // Is the user connected?
    val connMgr = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
    // A null activeNetworkInfo means there is no default network, which is treated like a
    // disconnected one.
    val networkInfo = connMgr.activeNetworkInfo
    if (networkInfo == null || !networkInfo.isConnected)
    {
      Logger2.debug(_TAG, "submitNewPassword: Internet access not detected")
      InfoPresenter.presentCompatById(this, R.string.no_internet)
      return
    }

    // Indicate that we're starting
    setNewPasswordProcessing(true)

    // Get Password and Confirm Password from User's Input
    val newPassword = newPasswordEdit!!.text.toString()
    val confirmPassword = confirmPasswordEdit!!.text.toString()
    if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword))
    {
      InfoPresenter.presentCompatById(this, R.string.passwords_cannot_be_empty,
        Message2.MessageLevel.INFO_PROMINENT)
      setNewPasswordProcessing(false)
      return
    }

    // If both passwords match, ask the server to change the password
    val passwordsMatch = newPassword.compareTo(confirmPassword) == 0
    if (passwordsMatch)
    {
      try
      {
        // Use the API server to reset the password
        val requestData = JSONObject()
        requestData.put("operation", "reset_password")
        requestData.put("contactEmail", contactEmail)
        requestData.put("token", token)
        requestData.put("new_value", HashUtils.hashStringMd5(newPassword))
        requestData.put("b64NewValue", Base64Utils.encodeUrlSafe(newPassword))
        sendRequest(requestData, ApiMethod.RESET_PASSWORD)
      }
      catch (je: JSONException)
      {
        Logger2.exception(_TAG, "# onClick - submitNewPassword - JSONException", je)
      }
    }
    else
    {
      // Password do not match
      val msg = getString(R.string.two_passwords_must_matched)
      InfoPresenter.presentCompat(this, msg, Message2.MessageLevel.INFO_PROMINENT)
      setNewPasswordProcessing(false)
    }
  }

  override fun onApiResult(method: ApiMethod, success: Boolean,
                               resultObj: JSONObject?)
  {
    this.handleResetPasswordResponse(method, success, resultObj)
  }

  public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
  {
    super.onActivityResult(requestCode, resultCode, data)
    when (requestCode)
    {
      else ->
      {
        Logger2.debug(_TAG, "# onActivityResult: $requestCode")
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?)
  {
    Logger2.debug(_TAG, "* onCreate")
    super.onCreate(savedInstanceState)
    setContentView(R.layout.reset_password_activity)


    // Set up the toolbar
    setSupportActionBar(findViewById(R.id.toolbar))
    val ab = supportActionBar
    if (ab != null)
    {
      ab.setTitle(null)
      ab.setDisplayHomeAsUpEnabled(true)
    }

    // Get the data from the incoming intent
    val bundle = intent.extras!!
    contactEmail = bundle.getString("ResetPasswordActivity-contactEmail")
    token = bundle.getString("ResetPasswordActivity-token")

    // Get the edit texts
    newPasswordEdit = findViewById(R.id.new_password_edit)
    confirmPasswordEdit = findViewById(R.id.confirm_new_password_edit)

    // Set the confirm button and associated listener
    confirmButton = findViewById(R.id.newpwd_button_confirm)
    confirmButton?.setOnClickListener{ submitNewPassword() }

    // Allow for a new high level parameter input listener vs the standard listener
    confirmPasswordEdit?.setOnEditorActionListener { _, actionId, event ->
      if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER
          || actionId == EditorInfo.IME_ACTION_DONE)
      {
        submitNewPassword()
      }

      false
    }

    // Request focus on the new password input field so we can
    // get the keyboard right away when the user starts this activity
    newPasswordEdit?.requestFocus()
  }

  override fun onStart()
  {
    Logger2.debug(_TAG, "* onStart")
    super.onStart()
    Analytics.getInstance(this).logEmpty(null,
      getString(R.string.ga_activity_reset_password))
  }

  /**
   * Handles an API response for a reset password request.
   * @param requestCode the API method the response belongs to.
   * @param success Boolean indicates the call status (true=success)
   * @param resultObj JSONObject containing the API resultObj.
   *
   */
  fun handleResetPasswordResponse(requestCode: ApiMethod,
                                          success: Boolean, resultObj: JSONObject?)
  {
    Logger2.debug(_TAG, "* onAPIServiceResponse")

    // Only RESET_PASSWORD responses are acted on; any other method is ignored.
    when (requestCode)
    {
      ApiMethod.RESET_PASSWORD ->
      {
        if(success)
        {
          Logger2.debug(_TAG, "* onAPIServiceResponse: new password setting is success")
          setNewPasswordProcessing(false)

          // Let the user know that we've successfully changed their password
          InfoPresenter.presentCompatById(this,
            R.string.you_changed_password_success,
            Message2.MessageLevel.INFO_PROMINENT)

          // Navigate to the login page to show the password change was successful.
          val intent = Intent(this, LoginActivity::class.java)
          // CLEAR_TOP brings an existing LoginActivity in the task to the front and removes the
          // activities above it.
          intent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP
              or Intent.FLAG_ACTIVITY_NEW_TASK)
          startActivity(intent)

        }
        else
        {
          // The server's error text is only logged, and it stays null when reading it fails; the
          // user always sees the same generic failure message.
          if (resultObj != null)
          {
            if (resultObj.has("error"))
            {
              var error: String? = null
              try
              {
                error = resultObj.getString("error")
              }
              catch (je: JSONException)
              {
                Logger2.debug(_TAG, "Json error reading error $je")
              }

              Logger2.debug(_TAG, "New password setting error: $error")
            }
          }

          setNewPasswordProcessing(false)

          // Let user know that an error occurred
          InfoPresenter.presentCompatById(this,
            R.string.error_occured_during_newpassword,
            Message2.MessageLevel.INFO_PROMINENT)
        }
      }
      else -> {}
    }
  }

  // The !! on each argument throws on null input; the request gets this activity as its callback
  // before run is called.
  fun sendRequest(data: JSONObject?, method: ApiMethod?)
  {
    val request = ApiRequest(data!!, method!!, this)
    request.setCallback(this)
    request.run()
  }

  /**
   * Static Members
   */
  companion object
  {
    private const val _TAG = "ResetPasswordActivity"
  }
}
