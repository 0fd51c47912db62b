/*
 * Wraps Context.getSharedPreferences with get, set and remove calls on a named file, opening it in
 * mode 0 (private) on every call. Each call catches any Throwable and logs it, then either skips
 * the write or returns null, so callers see failures only as missing values. Writes use apply(),
 * which updates the in-memory copy at once and saves to disk in the background. Some methods are
 * static and others are reached through the single instance. Setters take (file, key, value,
 * context) while getters take (context, file, key).
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;
import logging.Logger2;

import java.util.Set;

public final class SharedPrefsHelper {
    public static final SharedPrefsHelper instance = new SharedPrefsHelper();

    private SharedPrefsHelper() {
    }

    public static final void setBoolean(String sPrefFileName, String sPrefKey, boolean bValue, Context oContext) {
        Intrinsics.checkNotNullParameter(sPrefFileName, "sPrefFileName");
        Intrinsics.checkNotNullParameter(sPrefKey, "sPrefKey");
        Intrinsics.checkNotNullParameter(oContext, "oContext");
        try {
            // apply() reports no disk errors, so only exceptions thrown while opening or editing
            // reach this catch.
            oContext.getSharedPreferences(sPrefFileName, 0).edit().putBoolean(sPrefKey, bValue).apply();
        } catch (Throwable ex) {
            Logger2.logThrowable("PreferenceManager", "setSharedPreferencesBoolean: " + sPrefKey + "; Exception", ex);
        }
    }

    public final void setInt(String sPrefFileName, String sPrefKey, int iValue, Context oContext) {
        Intrinsics.checkNotNullParameter(sPrefFileName, "sPrefFileName");
        Intrinsics.checkNotNullParameter(sPrefKey, "sPrefKey");
        Intrinsics.checkNotNullParameter(oContext, "oContext");
        try {
            oContext.getSharedPreferences(sPrefFileName, 0).edit().putInt(sPrefKey, iValue).apply();
        } catch (Throwable ex) {
            Logger2.logThrowable("PreferenceManager", "setSharedPreferencesInt: " + sPrefKey + "; Exception", ex);
        }
    }

    public final void setString(String sPrefFileName, String sPrefKey, String sValue, Context oContext) {
        Intrinsics.checkNotNullParameter(sPrefFileName, "sPrefFileName");
        Intrinsics.checkNotNullParameter(sPrefKey, "sPrefKey");
        // A null value is rejected here, so through this class a string key can only be removed,
        // never stored as null.
        Intrinsics.checkNotNullParameter(sValue, "sValue");
        Intrinsics.checkNotNullParameter(oContext, "oContext");
        try {
            oContext.getSharedPreferences(sPrefFileName, 0).edit().putString(sPrefKey, sValue).apply();
        } catch (Throwable ex) {
            Logger2.logThrowable("PreferenceManager", "setSharedPreferencesString: " + sPrefKey + "; Exception", ex);
        }
    }

    public static final void setStringSet(String sPrefFileName, String sPrefKey, Set<String> sValue, Context oContext) {
        Intrinsics.checkNotNullParameter(sPrefFileName, "sPrefFileName");
        Intrinsics.checkNotNullParameter(sPrefKey, "sPrefKey");
        Intrinsics.checkNotNullParameter(sValue, "sValue");
        Intrinsics.checkNotNullParameter(oContext, "oContext");
        try {
            oContext.getSharedPreferences(sPrefFileName, 0).edit().putStringSet(sPrefKey, sValue).apply();
        } catch (Throwable ex) {
            Logger2.logThrowable("PreferenceManager", "setSharedPreferencesStringSet: " + sPrefKey + "; Exception", ex);
        }
    }

    /**
     * contains() is checked first so an absent key returns null rather than false, letting callers
     * pick their own default. If the key holds another type, getBoolean throws ClassCastException,
     * which is caught and also yields null.
     */
    public final Boolean getBoolean(Context oContext, String sPrefFileName, String sPrefKey) {
        Intrinsics.checkNotNullParameter(oContext, "oContext");
        Intrinsics.checkNotNullParameter(sPrefFileName, "sPrefFileName");
        Intrinsics.checkNotNullParameter(sPrefKey, "sPrefKey");
        try {
            SharedPreferences oPref = oContext.getSharedPreferences(sPrefFileName, 0);
            if (oPref.contains(sPrefKey)) {
                return Boolean.valueOf(oPref.getBoolean(sPrefKey, false));
            }
            return null;
        } catch (Throwable ex) {
            Logger2.logThrowable("PreferenceManager", "getSharedPreferencesBoolean: " + sPrefKey + "; Exception", ex);
            return null;
        }
    }

    /**
     * Same scheme as getBoolean: an absent key gives null, never the 0 placeholder.
     */
    public final Integer getInt(Context oContext, String sPrefFileName, String sPrefKey) {
        Intrinsics.checkNotNullParameter(oContext, "oContext");
        Intrinsics.checkNotNullParameter(sPrefFileName, "sPrefFileName");
        Intrinsics.checkNotNullParameter(sPrefKey, "sPrefKey");
        try {
            SharedPreferences oPref = oContext.getSharedPreferences(sPrefFileName, 0);
            if (oPref.contains(sPrefKey)) {
                return Integer.valueOf(oPref.getInt(sPrefKey, 0));
            }
            return null;
        } catch (Throwable ex) {
            Logger2.logThrowable("PreferenceManager", "getSharedPreferencesInt: " + sPrefKey + "; Exception", ex);
            return null;
        }
    }

    public static final String getString(Context oContext, String sPrefFileName, String sPrefKey) {
        Intrinsics.checkNotNullParameter(oContext, "oContext");
        Intrinsics.checkNotNullParameter(sPrefFileName, "sPrefFileName");
        Intrinsics.checkNotNullParameter(sPrefKey, "sPrefKey");
        try {
            SharedPreferences oPref = oContext.getSharedPreferences(sPrefFileName, 0);
            // No contains() check is needed here, because the null default already marks an absent
            // key.
            return oPref.getString(sPrefKey, null);
        } catch (Throwable ex) {
            Logger2.logThrowable("PreferenceManager", "getSharedPreferencesString: " + sPrefKey + "; Exception", ex);
            return null;
        }
    }

    public static final Set<String> getStringSet(Context oContext, String sPrefFileName, String sPrefKey) {
        Intrinsics.checkNotNullParameter(oContext, "oContext");
        Intrinsics.checkNotNullParameter(sPrefFileName, "sPrefFileName");
        Intrinsics.checkNotNullParameter(sPrefKey, "sPrefKey");
        try {
            SharedPreferences oPref = oContext.getSharedPreferences(sPrefFileName, 0);
            Set<String> aSet = oPref.getStringSet(sPrefKey, null);
            return aSet;
        } catch (Throwable ex) {
            Logger2.logThrowable("PreferenceManager", "getSharedPreferencesStringSet: " + sPrefKey + "; Exception", ex);
            return null;
        }
    }

    /**
     * Drops the nine login keys from "TrickPrefs" in one edit so they go together. Other keys such
     * as prevEmails, lastLoginType, mruOceServiceUrl and the quality and flag settings stay. A new
     * login key must be listed here to be cleared on logout.
     */
    public final void clearLogin(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        try {
            context.getSharedPreferences("TrickPrefs", 0).edit().remove("usersid").remove("sessionid").remove("refreshToken").remove("appPermissions").remove("firstName").remove("lastName").remove("currentEmail").remove("oceServiceUrl").remove("loginTypes").apply();
        } catch (Throwable ex) {
            Logger2.logThrowable("PreferenceManager", "onLogout: Exception", ex);
        }
    }

    public final void removeItem(Context oContext, String sPrefFileName, String sPrefKey) {
        Intrinsics.checkNotNullParameter(oContext, "oContext");
        Intrinsics.checkNotNullParameter(sPrefFileName, "sPrefFileName");
        Intrinsics.checkNotNullParameter(sPrefKey, "sPrefKey");
        try {
            // Removing a key that is not present changes nothing, and apply() still runs.
            oContext.getSharedPreferences(sPrefFileName, 0).edit().remove(sPrefKey).apply();
        } catch (Throwable ex) {
            Logger2.logThrowable("PreferenceManager", "removeSharedPreferencesItem: " + sPrefKey + "; Exception", ex);
        }
    }
}
