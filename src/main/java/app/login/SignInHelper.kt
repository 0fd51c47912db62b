package app.login

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import analytics2.Analytics
import api.response2.LoginResponse
import androidx.appcompat.app.AppCompatActivity
import app.campaign.api.CampaignCRUDAPIController
import app.prefs.AppPreferences
import com.cytevo.android.sauce.MainTabsActivity
import com.cytevo.android.sauce.R
import feedback.InfoPresenter
import logging.Logger2 as Logger

private const val TAG = "SignInHelper"

object SignInHelper {
    /**
     * Check whether the device is connected to the internet.
     * Log a warning to `Logger` if connection unavailable.
     */
    fun hasInternetConnectivity(parent: AppCompatActivity): Boolean {
        Logger.i(TAG, "hasInternetConnectivity")

        // check for a basic internet connection
        val connectivityManager =
            parent.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivityManager.activeNetwork
        val capabilities = connectivityManager.getNetworkCapabilities(network)
        // With no active network, capabilities is null and the result is false.
        val hasConnectivity = capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ?: false

        if (!hasConnectivity) {
            Logger.w(TAG, "hasInternetConnectivity: Internet access not detected")
        }

        return hasConnectivity
    }

    /**
     * Check that the user logged in via OCE **and** that OCE is their only
     * login type.
     */
    fun isOceOnly(context: Context): Boolean {
        val loginTypes: Set<String> = AppPreferences(context).loginTypes
        // Both conditions are needed: a set holding OCE plus EMAIL is not OCE-only.
        return (loginTypes.contains(SignInMethod.OCE.tag)) && (loginTypes.size == 1)
    }

    /**
     * Extract user data from the [loginResponse], store it as user preferences,
     * show the login success message, and create an [Intent] to navigate to
     * the main page.
     *
     * A valid [email] should be passed if the user performed an email log in,
     * or `null` if the user logged in via OCE.
     */
    fun createPostLoginIntent(
        parent: AppCompatActivity,
        loginResponse: LoginResponse,
        email: String?,
    ): Intent {
        Logger.i(TAG, "onSuccessfulLogin")

        val applicationContext = parent.applicationContext
        val prefs = AppPreferences(parent)
        // An empty email is treated the same as null, so it counts as an OCE login.
        val isEmailLogin = !email.isNullOrEmpty()

        prefs.apply {
            usersId = loginResponse.usersId ?: ""
            sessionId = loginResponse.sessionId ?: ""
            currentEmail = email ?: ""
            refreshToken = loginResponse.refreshToken ?: ""
            firstName = loginResponse.firstName ?: ""
            lastName = loginResponse.lastName ?: ""
            // A null list is stored as an empty set, and duplicate entries collapse.
            loginTypes = (loginResponse.loginTypes ?: emptyList()).toSet()
            appPermissions = (loginResponse.appPermissions ?: emptyList()).toSet()

            lastLoginType = if (isEmailLogin) SignInMethod.EMAIL.tag
            else SignInMethod.OCE.tag

            if (isEmailLogin) {
                // The non-null assertion holds because isEmailLogin is true only for a non-null,
                // non-empty email.
                prevEmails = prevEmails + email!!
            }
        }

        val isNewUser = loginResponse.isNewUser ?: false
        // The flag is read and then cleared, so it is used up by this login. A later new-user
        // login goes through setup again unless the flag is set again.
        val skipNewUserSetup = prefs.skipNewUserSetup
        prefs.skipNewUserSetup = false

        if (!isNewUser || skipNewUserSetup) {
            InfoPresenter.presentCompatById(parent, R.string.login_success)
        } else {
            // return success message with optional warning
            Analytics.getInstance(applicationContext).trackEvent(
                applicationContext.getString(R.string.ga_category_signup),
                applicationContext.getString(if (isEmailLogin) R.string.ga_action_first_login else R.string.ga_action_first_login_oce)
            )

            // Any failure while copying the demo project is logged and reported to the user, and
            // the intent is still built. A failed copy never blocks navigation.
            try {
                CampaignCRUDAPIController(parent).copyDemoProjectSync()
                InfoPresenter.presentCompatById(parent, R.string.login_success)
            } catch (e: Throwable) {
                Logger.error(TAG, "onSuccessfulLogin: copyDemoProjectSync failed", e)
                InfoPresenter.presentCompatById(parent, R.string.problem_creating_demo_project)
            }
        }

        val intent = Intent(applicationContext, MainTabsActivity::class.java)
        // Clearing the task removes the login screens, so Back does not return to them.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK

        if (loginResponse.requireChangePassword ?: false) {
            intent.putExtra("change_password", true)
        }

        // A missing userInfo counts as zero campaigns.
        if ((loginResponse.userInfo?.numberOfCampaigns ?: 0) == 0)
            intent.putExtra("noCampaigns", true)

        loginResponse.usersId?.let { Analytics.getInstance(applicationContext).logUser(it) }

        return intent
    }

    /**
     * Check whether the user has ever logged in by email before.
     */
    fun hasEmailLogin(context: Context): Boolean {
        val loginTypes: Set<String> = AppPreferences(context).loginTypes
        return loginTypes.contains(SignInMethod.EMAIL.tag)
    }
}
