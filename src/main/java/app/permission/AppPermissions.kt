/*
 * Turns a JSON array of permission strings into a set and hands it to
 * AppPreferences.setAppPermissions. The array comes either as JSON text under the app_permissions
 * key of a string map or as the app_permissions field of an already parsed object. Both entry
 * points log a JSONException and return without saving.
 */
package app.permission

import android.content.Context
import app.prefs.AppPreferences
import logging.Logger2
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.HashSet

object AppPermissions {

    fun applyAppPermissions(context: Context, data: Map<String, String>) {
        try {
            // A missing key returns before any parsing, leaving stored permissions untouched.
            val permissions = JSONArray(data["app_permissions"] ?: return)
            // The HashSet drops duplicates, so ["a","a","b"] is saved as two entries.
            val appPermissions: MutableSet<String> = HashSet()
            val length = permissions.length()
            for (i in 0 until length) {
                appPermissions.add(permissions[i] as String)
            }
            saveAppPermissions(context, appPermissions)
        } catch (e: JSONException) {
            Logger2.warn("AppPermissions", "updateAppPermissions: JSONException", e)
        }
    }


    fun applyAppPermissionsJson(context: Context, appSettings: JSONObject) {
        try {
            if (appSettings.has("app_permissions")) {
                val permissions = appSettings.getJSONArray("app_permissions")
                val appPermissions: MutableSet<String> = HashSet()
                val length = permissions.length()
                for (i in 0 until length) {
                    appPermissions.add(permissions[i] as String)
                }
                saveAppPermissions(context, appPermissions)
            }
        } catch (e: JSONException) {
            Logger2.warn("AppPermissions", "updateAppPermissions: JSONException", e)
        }
    }


    private fun saveAppPermissions(context: Context, permissions: Set<String>) {
        AppPreferences(context).setAppPermissions(permissions)
        Logger2.info("AppPermissions", "updateAppPermissions: Saved")
    }


}
