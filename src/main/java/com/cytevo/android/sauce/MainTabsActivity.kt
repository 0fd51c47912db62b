/*
 * Runs the app's main tabbed screen. On a first create it checks Google Play services, registers
 * the stored notification token, requests the user summary and an app-version check, hosts a
 * CampaignTabsFragment built from the launch intent's extras, applies default preferences and a
 * settings migration, and makes sure the EULA is accepted. Each resume checks Play services again,
 * runs the update check and listens for unread-count changes that redraw the toolbar badge;
 * onPause stops listening. API replies arrive through two callbacks: the activity itself for the
 * version check and responseListener for the summary, which writes user info to AppPreferences.
 * The companion flag HAS_GOOGLE_PLAY_SERVICES holds the latest Play services check.
 */
package com.cytevo.android.sauce

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import app.campaign.list.CampaignTabsFragment
import app.core.ConfigStore
import app.core.StatusListener
import app.core2.CommonUtils
import app.core2.UploadErrorActivity
import app.login.EulaManager
import app.notifications.NotificationsApiController
import app.permission.Action
import app.permission.AppPermissions
import app.permission.AppUtils
import app.prefs.AppPreferences
import app.prefs.SharedPrefsHelper
import analytics2.Analytics
import api.ApiCommands
import api2.ApiCallback
import api2.ApiMethod
import feedback.InfoPresenter
import feedback.Message2
import notifications.CountBadgeDrawable
import notifications.NotificationsManager
import settings.SettingsMigrator
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.cytevo.android.sauce.login.EulaActivity
import com.cytevo.android.sauce.notifications.NotificationsActivity
import com.cytevo.android.sauce.profile.AvatarImageView
import com.cytevo.android.sauce.profile.PersonItem
import com.cytevo.android.sauce.profile.ProfileNavActivity
import com.cytevo.android.sauce.settings.ChangePasswordActivity
import kotlinx.coroutines.launch
import logging.Logger2
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.CancellationException

private const val TAG = "MainTabsActivity"

/**
 * Request codes that onActivityResult dispatches on; they must differ from one another so each
 * result reaches the right branch.
 */
private const val REQUEST_CODE_GOOGLE_PLAY_SERVICES = 1254
private const val MY_REQUEST_CODE_UPDATE_GOOGLE_PLAY_SERVICES = 1259
private const val MY_REQUEST_CODE_UPDATE_APP = 1260
private const val REQUEST_CODE_EULA = 1264

/**
 * openNotifications cancels the system notification posted under this id.
 */
private const val NOTIFICATION_ID = 1

/**
 * Intent extra keys read in firstCreate and passed to the fragment factory; KEY_SUCCESS and
 * KEY_ERROR are JSON fields of API responses.
 */
private const val KEY_NAME_CODE = "code"
private const val KEY_CAMPAIGN_ID = "campaign_id"
private const val KEY_SUGGESTED_CAMPAIGN = "suggested_campaign"
private const val KEY_NOTIFICATION_ID = "notification_id"
private const val KEY_SUCCESS = "success"
private const val KEY_ERROR = "error"

/**
 * Preference group and key from which getRegistrationId reads the stored notification token.
 */
private const val REG_ID_PREFS_KEY_GROUP = "TrickPrefs"
private const val REG_ID_PREFS_KEY_NAME = "registration_id"

class MainTabsActivity : UploadErrorActivity(), ApiCallback, StatusListener, NotificationsManager.UnreadCountListener {

    /**
     * Kept by onCreateOptionsMenu; while it is null, badge updates and onStateChanged do nothing.
     */
    private var optionsMenu: Menu? = null
    /**
     * Created only in firstCreate after Play services pass the check, so on a recreated instance
     * it stays null and the null checks skip update handling.
     */
    private var playServicesHelper: AppUpdateChecker? = null
    /**
     * Set by onLoaded and run by onBackPressed before the default back handling.
     */
    private var backPressListener: Action? = null
    /**
     * Read from preferences in commonCreate, then used by the summary request and the toolbar
     * avatar.
     */
    private var userId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        val isRecreatingActivity = (savedInstanceState != null)
        Logger2.i(TAG, "onCreate: isRecreatingActivity=" + isRecreatingActivity)
        // The orientation is fixed before super.onCreate and before any layout is inflated.
        requestedOrientation = CommonUtils.getScreenOrientation(this, true)
        super.onCreate(savedInstanceState)
        // Layout and toolbar setup runs for every instance. The network calls and the fragment
        // transaction run only on a first create, because the fragment manager restores the
        // fragment from saved state.
        commonCreate()
        if (savedInstanceState == null) {
            firstCreate()
        } else {
            onRecreate(savedInstanceState)
        }
    }

    override fun setTitle(titleId: Int) {
        title = getString(titleId)
    }

    /**
     * Kotlin's `title = ...` calls this overload, so setTitle(Int) also reaches it and the
     * collapsing toolbar always shows the same title.
     */
    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        // Needs setContentView to have run; without the layout, findViewById returns null and the
        // cast throws.
        val toolBarLayout = findViewById<View>(R.id.toolbar_layout) as CollapsingToolbarLayout
        toolBarLayout.title = title
    }

    /**
     * Shared code for first-create and recreate.
     */
    private fun commonCreate() {
        Logger2.i(TAG, "commonCreate")
        setContentView(R.layout.activity_main_tabs)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val toolbarLayout = findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout)
        toolbarLayout.title = title
        val prefs = AppPreferences(this)
        userId = prefs.usersId
    }

    /**
     * A new instance of this activity is being created.
     */
    private fun firstCreate() {
        Logger2.i(TAG, "firstCreate")

        // Without Play services, the method returns here, so this instance gets no device
        // registration, summary, update checker, tab fragment or EULA check.
        HAS_GOOGLE_PLAY_SERVICES = AppUtils.checkGooglePlayServices(this)
        if (!HAS_GOOGLE_PLAY_SERVICES) {
            Logger2.debug(TAG, "onCreate: !HAS_GOOGLE_PLAY_SERVICES")
            return
        }

        registerDevice()
        ApiCommands.getSummary(this, responseListener, userId)

        // Falls back to "1.0" when the package lookup throws or versionName is null.
        var versionName: String? = null
        try {
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            versionName = pInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            Logger2.exception(TAG, "NameNotFoundException", e)
        }

        // The activity is its own callback, so the reply reaches onApiResult.
        ApiCommands.checkAppVersion(this, this, versionName ?: "1.0")
        // Update checker
        playServicesHelper = AppUpdateChecker(this,
            MY_REQUEST_CODE_UPDATE_GOOGLE_PLAY_SERVICES,
            MY_REQUEST_CODE_UPDATE_APP)

        // When there are no extras, each of the four values is null and the fragment gets nulls.
        val extras = intent.extras
        val code = extras?.getString(KEY_NAME_CODE)
        val campaignId = extras?.getString(KEY_CAMPAIGN_ID)
        val suggestedCampaign = extras?.getString(KEY_SUGGESTED_CAMPAIGN)
        val notificationId = extras?.getString(KEY_NOTIFICATION_ID)
        val fragment = CampaignTabsFragment.factory.newInstance(
            code,
            campaignId,
            suggestedCampaign,
            notificationId
        )
        // Runs only on a first create; on recreation the fragment manager restores the fragment it
        // already holds.
        supportFragmentManager.beginTransaction()
            .replace(R.id.content, fragment)
            .commit()

        if (extras != null) {
            Logger2.i(TAG, "bundledMsg: " + extras.getString("extraKey"))

            // The key's presence alone triggers the prompt and the ChangePasswordActivity launch;
            // its value is not read.
            if (extras.containsKey("change_password")) {
                InfoPresenter.presentCompatById(
                    this,
                    R.string.please_change_pwd,
                    Message2.MessageLevel.INFO_PROMINENT
                )
                val intent = Intent(this, ChangePasswordActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        }

        // Set the default preference values (only sets defaults the first time)
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false)
        val migrator = SettingsMigrator(this)
        migrator.migrate()

        // Ensure the EULA has been accepted.
        ensureEulaAccepted()
    }

    /**
     * An existing instance of this activity is being re-created.
     */
    private fun onRecreate(savedInstanceState: Bundle) {
        Logger2.i(TAG, "reCreate")
    }

    /**
     * Ensure the EULA has been accepted.
     */
    private fun ensureEulaAccepted() {
        Logger2.i(TAG, "ensureEulaAccepted")

        // The dialog's callback opens EulaActivity for a result. onActivityResult then calls this
        // method again, so the dialog returns until the manager reports acceptance.
        val manager = EulaManager(this)
        if (!manager.isAccepted) {
            manager.createDialog().show { showEula() }
        }
    }

    override fun onStart() {
        Logger2.debug(TAG, "onStart")
        super.onStart()
        Analytics.getInstance(this).logEmpty(null, getString(R.string.ga_activity_main_tabs))
    }

    override fun onResume() {
        super.onResume()
        Logger2.i(TAG, "onResume")

        // The early return skips both the update check and the unread-count listener, so no badge
        // updates arrive while services are unavailable.
        HAS_GOOGLE_PLAY_SERVICES = AppUtils.checkGooglePlayServices(this)
        Logger2.i(TAG, "onResume: HAS_GOOGLE_PLAY_SERVICES: $HAS_GOOGLE_PLAY_SERVICES")
        if (!HAS_GOOGLE_PLAY_SERVICES) {
            return
        }

        // Check for app updates.
        if (playServicesHelper != null) {
            playServicesHelper!!.checkAppUpdateStatus()
        }

        // Registered here and removed in onPause, so counts are delivered only while the activity
        // is in the foreground.
        NotificationsManager.addUnreadCountListener(this)
    }

    override fun onPause() {
        super.onPause()
        Logger2.debug(TAG, "onPause")
        NotificationsManager.removeUnreadCountListener(this)
    }

    override fun onDestroy() {
        Logger2.debug(TAG, "onDestroy: isFinishing=" + isFinishing)
        super.onDestroy()
        // destroy is called before the field is cleared, so later result callbacks find null and
        // are skipped.
        if (playServicesHelper != null) {
            playServicesHelper!!.destroy()
        }
        playServicesHelper = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger2.debug(TAG, "# onActivityResult: requestCode=$requestCode, resultCode=$resultCode")

        when (requestCode) {
            REQUEST_CODE_EULA -> ensureEulaAccepted()
            // A failed result only re-runs the check without updating the flag; the next onResume
            // stores a fresh value.
            REQUEST_CODE_GOOGLE_PLAY_SERVICES -> if (resultCode == RESULT_OK) {
                HAS_GOOGLE_PLAY_SERVICES = true
            } else {
                AppUtils.checkGooglePlayServices(this)
            }
            MY_REQUEST_CODE_UPDATE_APP, MY_REQUEST_CODE_UPDATE_GOOGLE_PLAY_SERVICES -> if (playServicesHelper != null) {
                playServicesHelper!!.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    private fun showEula() {
        Logger2.debug(TAG, "showEula")
        val intent = Intent(this, EulaActivity::class.java)
        startActivityForResult(intent, REQUEST_CODE_EULA)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        Logger2.i(TAG, "onCreateOptionsMenu")
        // Stored before updateNotificationBadge, which reads optionsMenu to find the item.
        optionsMenu = menu
        menuInflater.inflate(R.menu.main_tabs_menu, menu)
        updateNotificationBadge()
        val profileMenuItem = menu.findItem(R.id.profile_menu_item)
        // The profile item uses a custom action view. Clicks on it are forwarded to
        // onOptionsItemSelected by hand, because a custom action view does not trigger that
        // callback itself.
        var avatarImageView = profileMenuItem.actionView.findViewById<AvatarImageView>(R.id.avatar_image_view)
        if (null != avatarImageView) {
            avatarImageView.setUserId(userId)
        }
        profileMenuItem.actionView.setOnClickListener { onOptionsItemSelected(profileMenuItem) }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Update the notification's number
     */
    private fun updateNotificationBadge() {
        Logger2.i(TAG, "updateNotificationBadgeCount")
        // Returns when the menu has not been created yet or has no notifications item.
        val item = optionsMenu?.findItem(R.id.notifications_menu_item) ?: return
        val icon = item.icon
        // The badge can only be applied if the menu icon is a LayerDrawable; any other drawable
        // makes this cast throw.
        val ucIcon = icon as LayerDrawable
        // Badge text comes from ConfigStore.configValue: 0 gives "", 7 gives "7", 12 gives "9+".
        val badgeText = when {
            ConfigStore.configValue == 0 -> ""
            ConfigStore.configValue < 10 -> ConfigStore.configValue.toString()
            else -> "9+"
        }
        CountBadgeDrawable.companion.applyBadge(this, ucIcon, badgeText)

        // Content description for screen readers
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            item.contentDescription = when (ConfigStore.configValue) {
                0 -> null
                1 -> getString(R.string.content_description_new_notification)
                else -> getString(R.string.content_description_new_notification_plural, ConfigStore.configValue)
            }
        }
    }

    /**
     * Redraws the badge, which takes its number from ConfigStore.configValue.
     */
    override fun onUnreadCountChanged(count: Int) {
        Logger2.debug(TAG, "onUnreadCountUpdated")
        updateNotificationBadge()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Logger2.debug(TAG, "onOptionsItemSelected: " + item.itemId)
        // Both branches fall through to the superclass result.
        when (item.itemId) {
            R.id.notifications_menu_item -> {
                Logger2.debug(TAG, "onOptionsItemSelected: Notifications")
                openNotifications()
            }

            R.id.profile_menu_item -> {
                Logger2.debug(TAG, "onOptionsItemSelected: Profile")
                openProfile()
            }

        }
        return super.onOptionsItemSelected(item)
    }

    private fun openNotifications() {
        Logger2.debug(TAG, "* onNotificationsSelected")
        // Cancels the matching system notification before opening the list.
        val mgr = NotificationManagerCompat.from(this)
        mgr.cancel(NOTIFICATION_ID)
        val intent = Intent(this, NotificationsActivity::class.java)
        startActivity(intent)
    }

    private fun openProfile() {
        Logger2.debug(TAG, "* onProfileSelected")
        val intent = Intent(this, ProfileNavActivity::class.java)
        startActivity(intent)
    }

    /**
     * A missing or empty stored token is normalized to "", which registerDevice takes as "nothing
     * stored".
     */
    private fun getRegistrationId(context: Context): String {
        var registrationId = SharedPrefsHelper.getString(
            context,
            REG_ID_PREFS_KEY_GROUP,
            REG_ID_PREFS_KEY_NAME
        )
        if (null == registrationId || registrationId.isEmpty()) {
            Logger2.i(TAG, "getRegistrationId: Registration not found.")
            registrationId = ""
        }
        return registrationId
    }

    /**
     * Registers the device's stored notification token with the notifications server.
     */
    private fun registerDevice() {
        val deviceToken = getRegistrationId(applicationContext)
        if (deviceToken.isEmpty()) {
            Logger2.w(TAG, "registerDevice: No Fcm token stored; unable to register for notifications")
            return
        }
        Logger2.i(TAG, "registerDevice: registrationId found")

        val notificationsApiController = NotificationsApiController(this)
        // lifecycleScope cancels the call when the activity is destroyed. That cancellation is
        // swallowed, while any other throwable is logged and does not crash the app.
        lifecycleScope.launch {
            try {
                notificationsApiController.registerDevice(deviceToken)
                Logger2.i(TAG, "registerDevice: success")
            } catch (e: CancellationException) {
                // Cancellation is not reported as an error
            } catch (e: Throwable) {
                Logger2.error(TAG, "registerDevice: error", e)
            }
        }
    }

    /**
     * Handles API responses; only the app version check is processed.
     */
    fun onApiServiceResponse(
        requestCode: ApiMethod, success: Boolean, jsonObj: JSONObject?
    ) {
        Logger2.i(TAG, "onAPIServiceResponse")
        // Only CHECK_APP_VERSION replies are handled. On success a non-null body goes to
        // AppPermissions; on failure the "error" field, or "", is logged.
        if (requestCode == ApiMethod.CHECK_APP_VERSION) {
            if (success) {
                Logger2.i(TAG, "onAPIServiceResponse: Check app version success")
                jsonObj?.let { AppPermissions.applyAppPermissionsJson(applicationContext, it) }
            } else {
                var errMsg = ""
                if (jsonObj != null) {
                    errMsg = jsonObj.optString(KEY_ERROR, "")
                }
                Logger2.i(TAG, "onAPIServiceResponse: Check app version: error: $errMsg")
            }
        }
    }

    override fun onApiResult(requestCode: ApiMethod, success: Boolean, jsonObj: JSONObject?) {
        onApiServiceResponse(requestCode, success, jsonObj)
    }

    /**
     * Callback for the summary request.
     */
    private val responseListener = ApiCallback { requestCode, success, jsonObj ->
        if (requestCode == ApiMethod.GET_SUMMARY) {
            applySummary(jsonObj)
        }
    }

    /**
     * The fragment's action runs first, and the default back handling still always follows.
     */
    override fun onBackPressed() {
        if (null != backPressListener) {
            backPressListener!!.perform()
        }
        super.onBackPressed()
    }

    /**
     * Shows or hides the notifications and profile items together; does nothing before the menu
     * exists.
     */
    override fun onStateChanged(isOn: Boolean) {
        if (optionsMenu != null) {
            val notificationMenuItem = optionsMenu!!.findItem(R.id.notifications_menu_item)
            notificationMenuItem.isVisible = isOn
            val profileMenuItem = optionsMenu!!.findItem(R.id.profile_menu_item)
            profileMenuItem.isVisible = isOn
        }
    }

    /**
     * A later call replaces any earlier action.
     */
    override fun onLoaded(listener: Action) {
        backPressListener = listener
    }

    /**
     * Stores the summary's user info in the preferences.
     */
    private fun applySummary(feedItem: JSONObject?) {
        Logger2.i(TAG, "returnSummary")
        if (feedItem == null) {
            Logger2.i(TAG, "summary == null")
            return
        }
        try {
            val success = feedItem.getBoolean(KEY_SUCCESS)
            if (success) {
                val item = PersonItem(feedItem)
                val prefs = AppPreferences(this)
                prefs.setUsersId(item.usersId ?: "")
                prefs.setFirstName(item.firstName ?: "")
                prefs.setLastName(item.lastName ?: "")
            } else {
                val error = feedItem.getString(KEY_ERROR)
                Logger2.i(TAG, "Server error: $error")
            }
        } catch (e: JSONException) {
            Logger2.exception(TAG, "returnSummary - JSONException", e)
        }
    }

    companion object {

        /**
         * Whether Google Play services are available; checked again on each resume.
         */
        @JvmField
        var HAS_GOOGLE_PLAY_SERVICES = false
    }
}
