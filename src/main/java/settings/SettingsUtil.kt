package settings

import android.content.Context
import android.content.Intent
import app.permission.AppDirectories
import app.prefs.SharedPrefsHelper
import com.cytevo.android.sauce.login.LoginActivity
import com.cytevo.android.sauce.room.LocalStorage
import editor.storage.UploadDownloadLists
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import logging.Logger2

/**
 * Helper methods for logging out and clearing account data.
 */
object SettingsUtil {
    /**
     * The logout is launched asynchronously on MainScope. The file caches and upload lists are
     * cleared without waiting for it.
     */
    private fun clearAccountData(context: Context) {
        Logger2.log(LOG_TAG, "clearAccountData")

        // Clear locally stored data.
        MainScope().launch {
            LocalStorage.getOrCreate(context).onLogout()
        }

        // Cached files
        AppDirectories.INSTANCE.clearApiCachesStorageDir(context)

        // Uploads/downloads
        UploadDownloadLists.instance.deleteAllEditorItems(context)
    }

    /**
     * Logs out the current user.
     *
     * @param context A `Context`.
     * @param sessionExpired Whether the session has expired.
     */
    @JvmStatic
    fun onLogout(context: Context, sessionExpired: Boolean) {
        Logger2.i(LOG_TAG, "onLogout")

        // Reset the stored login information.
        SharedPrefsHelper.instance.clearLogin(context)

        // We don't clear the data when the session has expired.
        if (!sessionExpired) {
            clearAccountData(context)
        }

        // Go to the login page.
        val loginActivity = Intent(context, LoginActivity::class.java)

        // NEW_TASK is needed because the context may not be an Activity. CLEAR_TASK removes
        // existing activities, so Back cannot return to them.
        loginActivity.setFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or
            Intent.FLAG_ACTIVITY_CLEAR_TASK
        )

        loginActivity.putExtra("sessionExpired", sessionExpired)

        context.startActivity(loginActivity)
    }

    /**
     * Clears the current user's local data and logs them out.
     *
     * @param context A `Context`.
     */
    fun onDeleteAccount(context: Context) {
        Logger2.i(LOG_TAG, "onDeleteAccount")
        // Deleting an account locally means a logout that also clears account data.
        onLogout(context, false)
    }

    private const val LOG_TAG = "SettingsUtil"
}
