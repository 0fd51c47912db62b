/*
 * Gives typed getters and setters for settings and login data, all kept in the shared preferences
 * file "TrickPrefs" through SharedPrefsHelper, with one key per property. Reads turn a missing or
 * unreadable value into a default: an empty string, an empty set, a per-key boolean, or an int the
 * caller supplies. So no getter returns null except getOceServiceUrl. Setters reject null
 * arguments through Kotlin's parameter checks and write through the helper, which logs failures
 * instead of throwing.
 */
package app.prefs;

import android.content.Context;
import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.SetsKt;
import logging.Logger2;

import java.util.Set;

public final class AppPreferences {
    private final Context context;
    /**
     * Used only for the bad-URL log message.
     */
    private final String logTag;

    public AppPreferences(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        this.logTag = "PreferencesWrapper";
    }

    /**
     * appPermissions is one of the nine keys that SharedPrefsHelper.clearLogin removes on logout,
     * along with the user, session, refresh token, name, email, login types and OCE URL keys.
     */
    public final Set<String> getAppPermissions() {
        return readStringSet("appPermissions");
    }

    public final void setAppPermissions(Set<String> value) {
        Intrinsics.checkNotNullParameter(value, "value");
        putStringSet("appPermissions", value);
    }

    public final String getCurrentEmail() {
        return readString("currentEmail");
    }

    public final void setCurrentEmail(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        putString("currentEmail", value);
    }

    public final boolean getEulaAccepted() {
        return readBoolean("eulaAccepted", false);
    }

    public final void setEulaAccepted(boolean z) {
        putBoolean("eulaAccepted", z);
    }

    public final String getFirstName() {
        return readString("firstName");
    }

    public final void setFirstName(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        putString("firstName", value);
    }

    /**
     * lastLoginType is not among the keys clearLogin removes, so it survives logout.
     */
    public final String getLastLoginType() {
        return readString("lastLoginType");
    }

    public final void setLastLoginType(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        putString("lastLoginType", value);
    }

    public final String getLastName() {
        return readString("lastName");
    }

    public final void setLastName(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        putString("lastName", value);
    }

    public final Set<String> getLoginTypes() {
        return readStringSet("loginTypes");
    }

    public final void setLoginTypes(Set<String> value) {
        Intrinsics.checkNotNullParameter(value, "value");
        putStringSet("loginTypes", value);
    }

    /**
     * Kept under a key separate from oceServiceUrl; clearLogin removes only oceServiceUrl, so this
     * value stays after logout.
     */
    public final String getMruOceServiceUrl() {
        return readString("mruOceServiceUrl");
    }

    public final void setMruOceServiceUrl(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        putString("mruOceServiceUrl", value);
    }

    /**
     * A missing key and a stored "" both read as "", which becomes null here; any other text goes
     * to Uri.parse. An exception from parsing is logged and also gives null.
     */
    public final Uri getOceServiceUrl() {
        String serviceUrlString = readString("oceServiceUrl");
        try {
            if (!(serviceUrlString.length() > 0)) {
                serviceUrlString = null;
            }
            if (serviceUrlString != null) {
                return Uri.parse(serviceUrlString);
            }
            return null;
        } catch (Exception e) {
            Logger2.logMessage(this.logTag, "Bad OCE Service URL: " + serviceUrlString + ": " + e);
            return null;
        }
    }

    /**
     * A null Uri is saved as "", which the getter reads back as null; clearing therefore
     * overwrites the key rather than removing it.
     */
    public final void setOceServiceUrl(Uri uri) {
        String uriString;
        if (uri == null || (uriString = uri.toString()) == null) {
            uriString = "";
        }
        putString("oceServiceUrl", uriString);
    }

    /**
     * Also kept across logout, since clearLogin does not list this key.
     */
    public final Set<String> getPrevEmails() {
        return readStringSet("prevEmails");
    }

    public final void setPrevEmails(Set<String> value) {
        Intrinsics.checkNotNullParameter(value, "value");
        putStringSet("prevEmails", value);
    }

    public final String getRefreshToken() {
        return readString("refreshToken");
    }

    public final void setRefreshToken(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        putString("refreshToken", value);
    }

    /**
     * The key is spelled all lower case, matching the name clearLogin removes; the same holds for
     * usersid.
     */
    public final String getSessionId() {
        return readString("sessionid");
    }

    public final void setSessionId(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        putString("sessionid", value);
    }

    public final boolean getSkipNewUserSetup() {
        return readBoolean("skipNewUserSetup", false);
    }

    public final void setSkipNewUserSetup(boolean z) {
        putBoolean("skipNewUserSetup", z);
    }

    public final String getUsersId() {
        return readString("usersid");
    }

    public final void setUsersId(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        putString("usersid", value);
    }

    /**
     * The caller's default applies only when the key is absent or the read fails.
     */
    public final int getDownloadQuality(int defValue) {
        return readInt("downloadQuality", defValue);
    }

    public final void setDownloadQuality(int i) {
        putInt("downloadQuality", i);
    }

    /**
     * Defaults to true when never set, like analyticsEnabled, firstEditor and firstQuickUpload;
     * the other boolean flags default to false.
     */
    public final boolean getAutoplayVideos() {
        return readBoolean("autoplayVideos", true);
    }

    public final void setAutoplayVideos(boolean z) {
        putBoolean("autoplayVideos", z);
    }

    public final boolean getSaveUploads() {
        return readBoolean("saveUploads", false);
    }

    public final void setSaveUploads(boolean z) {
        putBoolean("saveUploads", z);
    }

    public final int getUploadQuality(int defValue) {
        return readInt("uploadQuality", defValue);
    }

    public final void setUploadQuality(int i) {
        putInt("uploadQuality", i);
    }

    public final boolean getAnalyticsEnabled() {
        return readBoolean("analyticsEnabled", true);
    }

    public final void setAnalyticsEnabled(boolean z) {
        putBoolean("analyticsEnabled", z);
    }

    public final boolean getFirstEditor() {
        return readBoolean("firstEditor", true);
    }

    public final void setFirstEditor(boolean z) {
        putBoolean("firstEditor", z);
    }

    public final boolean getFirstQuickUpload() {
        return readBoolean("firstQuickUpload", true);
    }

    public final void setFirstQuickUpload(boolean z) {
        putBoolean("firstQuickUpload", z);
    }

    /**
     * Treat the returned set as read-only. A missing key or a failed read gives Kotlin's empty
     * set.
     */
    private final Set<String> readStringSet(String key) {
        Set<String> stored = SharedPrefsHelper.getStringSet(this.context, "TrickPrefs", key);
        Set<String> result = stored != null ? stored : SetsKt.emptySet();
        return result;
    }

    /**
     * The helper returns null for both a missing key and a failure, so both read as "", and a
     * stored empty string looks the same as unset.
     */
    private final String readString(String key) {
        String value = SharedPrefsHelper.getString(this.context, "TrickPrefs", key);
        return value != null ? value : "";
    }

    /**
     * A null from the helper covers an absent key, a value of another type and a failed read; all
     * fall back to defValue.
     */
    private final boolean readBoolean(String key, boolean defValue) {
        Boolean value = SharedPrefsHelper.instance.getBoolean(this.context, "TrickPrefs", key);
        return value != null ? value.booleanValue() : defValue;
    }

    private final int readInt(String key, int defValue) {
        Integer value = SharedPrefsHelper.instance.getInt(this.context, "TrickPrefs", key);
        return value != null ? value.intValue() : defValue;
    }

    /**
     * Every write goes through the helper's apply()-based setters, so values show in memory at
     * once and reach disk later, and errors are only logged.
     */
    private final void putStringSet(String key, Set<String> value) {
        SharedPrefsHelper.setStringSet("TrickPrefs", key, value, this.context);
    }

    private final void putString(String key, String value) {
        SharedPrefsHelper.instance.setString("TrickPrefs", key, value, this.context);
    }

    private final void putBoolean(String key, boolean value) {
        SharedPrefsHelper.setBoolean("TrickPrefs", key, value, this.context);
    }

    private final void putInt(String key, int value) {
        SharedPrefsHelper.instance.setInt("TrickPrefs", key, value, this.context);
    }
}
