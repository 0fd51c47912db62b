/*
 * Moves values kept by older app versions into AppPreferences and deletes the old entries. migrate
 * runs the steps oldest first. Each step acts only if its legacy entry still exists and removes
 * that entry afterwards, so a second run after a successful one changes nothing.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import logging.Logger2;
import app.login.SignInMethod;
import app.prefs.AppPreferences;
import app.prefs.SharedPrefsHelper;

/** Migrates preferences stored by older app versions to their current keys and storage. */
public final class SettingsMigrator {

    private final Context context;
    private final String tag;
    /**
     * One AppPreferences instance, built in the constructor, is shared by both steps.
     */
    private final AppPreferences prefs;


    /** --------------------------------------------------------------------------------------------
        Construction
     */
    public SettingsMigrator(Context context) {
        tag = "SettingsMigrater";
        prefs = new AppPreferences(context);
        this.context = context;
    }

    /**
     * Reads the old email-login flag from the legacy preferences file. If it is true, the login
     * types become just EMAIL and EMAIL becomes the last login type. If it is false, the flag is
     * only deleted and the login types are left as they were.
     */
    private void migrateTo1_12_0() {
        Logger2.i(tag, "updateTo_1_12_0");

        // Load emailLogin boolean from SharedPrefs
        final SharedPrefsHelper sph = SharedPrefsHelper.instance;
        final Boolean emailLogin = sph.getBoolean(context, "TrickPrefs", "emailLogin");
        if (emailLogin != null) {

            Logger2.i(tag, "Migrating PrefKeys.PREF_KEY_EMAIL_LOGIN preference");
            if (emailLogin) {
                prefs.setLoginTypes(kotlin.collections.SetsKt.setOf(SignInMethod.EMAIL.getTag()));
                prefs.setLastLoginType(SignInMethod.EMAIL.getTag());
            }
            sph.removeItem(context, "TrickPrefs", "emailLogin");
        }

        // The old login object is only checked for presence and then deleted; its contents are not
        // carried over.
        String loginData = SharedPrefsHelper.getString(context, "TrickPrefs", "CytevoLoginObj");
        if (loginData != null) {
            sph.removeItem(context, "TrickPrefs", "CytevoLoginObj");
        }
    }


    /**
     * Reads the old upload-quality string from the default shared preferences. For example, "3"
     * becomes setUploadQuality(3), while a non-numeric string makes toIntOrNull return null, so
     * nothing is stored but the old key is still removed.
     */
    private void migrateTo1_6_0() {
        Logger2.i(tag, "updateTo_1_6_0");
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String v_before_1_6_0 = "pref_key_upload_quality_v2";

        String qualityStr = sp.getString(v_before_1_6_0, null);
        if (qualityStr != null) {

            Logger2.i(tag, "Migrating Upload Quality preference: was " + qualityStr);

            Integer quality = kotlin.text.StringsKt.toIntOrNull(qualityStr);
            if (quality != null) {
                prefs.setUploadQuality(quality.intValue());
            }
            // A failed removal is logged, not thrown, so migrate still goes on to the next step;
            // the key would then be read again on the next run.
            try {
                sp.edit().remove(v_before_1_6_0).apply();
            } catch (Exception e) {
                Logger2.error(tag, "update: error removing " + v_before_1_6_0 + ": " + e);
            }
        }
    }


    /**
     * Runs the 1.6.0 step before the 1.12.0 step.
     */
    public void migrate() {
        migrateTo1_6_0();
        migrateTo1_12_0();
    }



}
