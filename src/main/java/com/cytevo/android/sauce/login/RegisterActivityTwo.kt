/*
 * Finishes a signup by collecting a first and last name, registering them with the email and
 * password passed in as intent extras, and then opening the post-login screen. onCreate reads the
 * extras and wires the button and keyboard listeners, validateAndSubmit checks the names, and
 * submitSignup sends the request on an IO coroutine. loginProcessing blocks repeat submissions and
 * drives the confirm button's busy state. The paused flag and pendingPostLoginIntent hold back
 * navigation when the result arrives while the activity is in the background, and onResume
 * delivers it later.
 */
package com.cytevo.android.sauce.login

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.lifecycle.lifecycleScope
import analytics2.Analytics
import app.api.UserAuthAPIController
import app.core2.Base64Utils
import app.core2.CommonUtils
import app.core2.HashUtils
import app.core2.UploadErrorActivity
import app.login.SignInHelper
import com.cytevo.android.sauce.R
import com.cytevo.android.sauce.view.ProgressButton
import feedback.InfoPresenter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger2
import java.util.concurrent.CancellationException

class RegisterActivityTwo : UploadErrorActivity()
{
  /**
   * True from the start of a submission until the coroutine's finally block runs; submitSignup
   * reads it to ignore repeats.
   */
  private var loginProcessing: Boolean = false
  private var confirmButton: ProgressButton? = null
  private var firstNameEdit: EditText? = null
  private var lastNameEdit: EditText? = null
  /**
   * Starts true, so a result that arrives before the first onResume is held in
   * pendingPostLoginIntent instead of being started.
   */
  private var paused = true
  /**
   * Set only when a registration result arrives while paused; onResume starts it once and clears
   * it.
   */
  private var pendingPostLoginIntent: Intent? = null
  /**
   * Both credentials come from the intent extras in onCreate and stay empty strings when a key is
   * missing.
   */
  private var contactEmail: String = ""
  private var password: String = ""

  private fun showRegisterFailed()
  {
    InfoPresenter.presentCompatById(this, R.string.register_failed)
  }

  /**
   * The busy change is posted to the UI thread because the coroutine's finally block calls this
   * from Dispatchers.IO; nothing happens when the state is unchanged.
   */
  private fun setLoginProcessing(processing: Boolean)
  {
    Logger2.info(_TAG, "# setLoginProcessing: $processing")
    if (loginProcessing != processing)
    {
      loginProcessing = processing
      runOnUiThread { confirmButton?.setBusy(processing) }
    }
  }

  private fun submitSignup(contactEmail: String, password: String, firstName: String,
                           lastName: String)
  {
    Logger2.info(_TAG, "# submitSignup")
    // Enter (down and up) or a second tap while the request runs submits nothing more.
    if (loginProcessing) return

    // Is the internet available?
    if (!SignInHelper.hasInternetConnectivity(this))
    {
      InfoPresenter.presentCompatById(this, R.string.no_internet)
      return
    }

    // Start the login
    val api = UserAuthAPIController(this)
    setLoginProcessing(true)
    // Launched in lifecycleScope, so destroying the activity cancels the request and lands in the
    // CancellationException branch without an error message.
    lifecycleScope.launch(Dispatchers.IO) {
      try {
        // The password is sent twice, once as an MD5 hash and once URL-safe Base64 encoded.
        val response = api.register(
            contactEmail, HashUtils.hashStringMd5(password),
          Base64Utils.encodeUrlSafe(password),
            firstName, lastName, CommonUtils.getUniqueId(this@RegisterActivityTwo), false
            )

        val intent = SignInHelper.createPostLoginIntent(
          this@RegisterActivityTwo, response, contactEmail)
        // Back on the main thread, paused is read in the same thread as onPause and onResume, so
        // the choice between starting now and deferring follows the lifecycle.
        runOnUiThread {
          if (!this@RegisterActivityTwo.paused) {
            startActivity(intent)
            finish()
          } else {
            pendingPostLoginIntent = intent
          }
        }
      }
      catch(ce: CancellationException) {
        // Cancelled; nothing to report
      }
      catch (t: Throwable)
      {
        Logger2.error(_TAG, "submitEmailLogin: emailLogin error", t)
        this@RegisterActivityTwo.showRegisterFailed()
      }
      finally {
        // Runs after success, failure or cancellation, so the button always leaves its busy state.
        this@RegisterActivityTwo.setLoginProcessing(false)
      }
    }
  }

  /**
   * Reads both name fields; when both are empty, only the first-name message appears because that
   * check comes first.
   */
  private fun validateAndSubmit()
  {
    // Get the first and last name data
    val firstName = firstNameEdit!!.text.toString()
    val lastName = lastNameEdit!!.text.toString()

    // Ensure that both fields have data in them
    if (TextUtils.isEmpty(firstName))
    {
      InfoPresenter.presentCompatById(this, R.string.no_first_name)
      return
    }
    else if (TextUtils.isEmpty(lastName))
    {
      InfoPresenter.presentCompatById(this, R.string.no_last_name)
      return
    }
    submitSignup(this.contactEmail, this.password, firstName, lastName)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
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

    setContentView(R.layout.register_two)

    // Set up the toolbar
    setSupportActionBar(findViewById(R.id.toolbar))
    val ab = supportActionBar
    if (ab != null)
    {
      ab.setTitle(null)
      ab.setDisplayHomeAsUpEnabled(true)
    }

    // Get the bundle data
    val bundle = intent.extras
    // The button and editor listeners are wired only when extras exist, so validateAndSubmit never
    // runs without them.
    if (bundle != null)
    {
      this.contactEmail = bundle.getString("contactEmail") ?: ""
      this.password = bundle.getString("password") ?: ""

      // Set the confirm button and associated listener
      confirmButton = findViewById(R.id.register_two_button_confirm)
      confirmButton?.setOnClickListener{ validateAndSubmit() }

      // Get the input text and set the high level listener
      firstNameEdit = findViewById(R.id.signup_first_name)
      lastNameEdit = findViewById(R.id.signup_last_name)
      // Returning false leaves the key event or IME action to its default handling after
      // submitting.
      lastNameEdit?.setOnEditorActionListener{ _, actionId, event ->
        // We can allow the user to just hit enter instead of clicking the 'done' button
        if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER
            || actionId == EditorInfo.IME_ACTION_DONE)
        {
          this.validateAndSubmit()
        }

        false
      }
    }
    else
    {
      // The bundle is invalid. Go back to login
      val intent = Intent(this, LoginActivity::class.java)
      intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
      startActivity(intent)
    }
  }

  override fun onPause()
  {
    super.onPause()
    paused = true
  }

  /**
   * Delivers a post-login intent that arrived while paused, then finishes this screen.
   */
  override fun onResume()
  {
    super.onResume()
    paused = false
    pendingPostLoginIntent?.let {
      pendingPostLoginIntent = null
      startActivity(it)
      finish()
    }
  }

  override fun onStart()
  {
    super.onStart()
    Analytics.getInstance(this).logEmpty(null, getString(
      R.string.ga_activity_signup_two))
  }

  /**
   * Static Members
   */
  companion object
  {
    private const val _TAG = "RegisterActivityTwo"

  }
}
