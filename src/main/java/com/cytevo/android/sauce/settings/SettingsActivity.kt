/*
 * Hosts the settings screen: a single SettingsFragment in a collapsing-toolbar layout, with nested
 * preference screens pushed onto the fragment back stack and the toolbar title kept in step. It
 * also handles logout and account deletion requested by the fragment. For each, it runs device
 * push unregistration and then the server call inside lifecycleScope, and on failure it shows a
 * message and tells the fragment. Form submissions open a form dialog.
 */
package com.cytevo.android.sauce.settings

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat

import com.google.android.material.appbar.CollapsingToolbarLayout

import app.core2.UploadErrorActivity
import app.form.FormDialogFragment
import app.form.FormSpec
import app.api.CommandsAPIController
import app.notifications.NotificationsApiController
import app.prefs.SharedPrefsHelper
import analytics2.Analytics
import api2.ApiException
import feedback.InfoPresenter
import settings.SettingsFragment
import settings.SettingsUtil
import logging.Logger2

import com.cytevo.android.sauce.R

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

class SettingsActivity :
    UploadErrorActivity(),
        PreferenceFragmentCompat.OnPreferenceStartFragmentCallback,
        FormSpec.SubmitListener,
        SettingsFragment.AccountActionListener {

    private var preferencesFragment: SettingsFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger2.i(TAG, "onCreate")
        super.onCreate(savedInstanceState)

        // Kept so the back stack listener can restore it; it is read before setTitle below
        // replaces it with the settings title.
        originalTitle = title

        setContentView(R.layout.activity_single_fragment_collapsing)

        Logger2.i(TAG, "onCreate")

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        // Runs the overridden setTitle, which needs the content view set above to find the
        // collapsing toolbar.
        setTitle(R.string.settings)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // After recreation the framework has already re-added the fragment under its tag. It is
        // reused and only given callbacks for this new activity instance; otherwise a fresh one is
        // added.
        val restoredFragment = savedInstanceState?.let {
            supportFragmentManager.findFragmentByTag(SETTINGS_FRAGMENT_TAG) as? SettingsFragment
        }
        this@SettingsActivity.preferencesFragment = restoredFragment?.also { it.setCallbacks(this@SettingsActivity) }
            ?: SettingsFragment().also { newFragment ->
            newFragment.setCallbacks(this@SettingsActivity)
            supportFragmentManager.beginTransaction().replace(R.id.activity_single_fragment_content, newFragment, SETTINGS_FRAGMENT_TAG).commit()
        }

        supportFragmentManager.addOnBackStackChangedListener {
            // restores the activity title once all pushed preference screens are gone
            if (supportFragmentManager.backStackEntryCount == 0) {
                title = originalTitle ?: ""
            }
        }

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

    }

    override fun onStart() {
        Logger2.i(TAG, "onStart")
        super.onStart()
        Analytics.getInstance(this)
            .logEmpty(null, getString(R.string.ga_activity_settings))
    }

    /**
     * Pops one pushed preference screen if there is one; only when the back stack is already empty
     * does it finish the activity and return true. With one nested screen open, the first Up pops
     * it and returns false.
     */
    override fun onSupportNavigateUp(): Boolean {
        val result = !supportFragmentManager.popBackStackImmediate()
        if (result) {
            finish()
        }
        return result
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger2.i(TAG, "onActivityResult: $requestCode")
    }

    /**
     * Opens the fragment class named by the preference, with the preference extras as its
     * arguments. It replaces the content and adds to the back stack, so Up or back returns to the
     * caller. The preference must declare both a fragment and a title, otherwise the !! throws.
     */
    override fun onPreferenceStartFragment(caller: PreferenceFragmentCompat, pref: Preference): Boolean {
        Logger2.i(TAG, "onPreferenceStartFragment")
        // Instantiate the new Fragment
        val args = pref.extras
        val fragment =
            supportFragmentManager.fragmentFactory.instantiate(
                classLoader,
                pref.fragment!!
            )
                .apply {
                    arguments = args
                    setTargetFragment(caller, 0)
                }

        supportFragmentManager
            .beginTransaction()
            .replace(R.id.activity_single_fragment_content, fragment)
            .addToBackStack(null)
            .commit()
        title = pref.title!!
        return true
    }

    override fun onDeleteAccount() {
        Logger2.i(TAG, "onDeleteAccount")

        val controller = CommandsAPIController(this)


        // Device unregistration runs first, and if it fails the account call is skipped.
        // Cancellation, such as from the activity being destroyed, is swallowed so no failure
        // message appears; any other error shows the message and notifies the fragment.
        lifecycleScope.launch {
            try {
                unregisterDevice()
                controller.unregisterAccount()
                Logger2.i(TAG, "onDeleteAccount: success")
                SettingsUtil.onDeleteAccount(this@SettingsActivity)
            } catch (e: CancellationException) {
              // ignore
            } catch (t: Throwable) {
                Logger2.e(TAG, "onDeleteAccount: error", t)
                showDeleteAccountFailed()
            }
        }
    }

    private fun showDeleteAccountFailed() {
        Logger2.i(TAG, "onDeleteAccountFailed")

        val message = getString(R.string.delete_account_failed_msg)
        InfoPresenter.presentForActivity(this, message)

        preferencesFragment?.onDeleteAccountFailed()
    }

    override fun onLogout() {
        Logger2.i(TAG, "onLogout")

        val controller = CommandsAPIController(this)

        // Same sequence as account deletion, with logout as the server call and false passed to
        // SettingsUtil.onLogout.
        lifecycleScope.launch {
            try {
                unregisterDevice()
                controller.logout()
                Logger2.i(TAG, "onLogout: success")
                SettingsUtil.onLogout(this@SettingsActivity, false)
            } catch (e: CancellationException) {
                // ignore
            } catch (t: Throwable) {
                Logger2.e(TAG, "onLogout: error", t)
                showLogoutFailed()
            }
        }

    }

    private fun showLogoutFailed() {
        Logger2.i(TAG, "onLogoutFailed")

        val message = getString(R.string.logout_failed_msg)
        InfoPresenter.presentForActivity(this, message)

        preferencesFragment?.onLogoutFailed()
    }


    override fun onSubmit(form: FormSpec) {
        Logger2.i(TAG, "showForm: $form")
        val fragment = FormDialogFragment.factory.newInstance(form)
        fragment.show(
            supportFragmentManager,
            "Form"
        )
    }

    /**
     * Does nothing when no registration id is stored in the TrickPrefs preferences. An
     * ApiException whose message is Unknown regId counts as success. Every other error, including
     * cancellation, is rethrown, so the calling logout or deletion stops.
     */
    private suspend fun unregisterDevice() {
        Logger2.i(TAG, "unregisterDevice")

        // if a registration id is stored, the registration is removed on the server.

        val storedRegistrationId = SharedPrefsHelper
                .getString(this, "TrickPrefs", "registration_id")
        if (storedRegistrationId.isNullOrEmpty()) {
            return
        }

        Logger2.i(TAG, "unregisterDevice: Registration found.")

        val controller = NotificationsApiController(this)
        try {
            controller.unregisterDevice(storedRegistrationId)
            Logger2.i(TAG, "unregisterDevice: success")
        } catch (e: Throwable) {
            Logger2.e(TAG, "unregisterDevice: error", e)
            val cause = if (e is ApiException) e.message else "null"
            when (cause) {
                "Unknown regId" -> Unit // log and treat as success.
                else -> throw e
            }
        }
    }

    override fun setTitle(titleId: Int) {
        title = getString(titleId)
    }

    /**
     * Also pushes the title into the collapsing toolbar, since that layout shows its own title.
     * This covers the id overload above and the title set when a preference screen opens.
     */
    override fun setTitle(title: CharSequence) {
        super.setTitle(title)
        findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout)
            .apply { setTitle(title) }
    }



    private var originalTitle: CharSequence? = null

    companion object {
        private const val TAG = "SettingsActivity"
        private const val SETTINGS_FRAGMENT_TAG = "SettingsFragment"
    }
}
