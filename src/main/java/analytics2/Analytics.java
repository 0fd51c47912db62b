/*
 * Sends app usage events to an analytics tracker and tags crash reports with a user ID, through
 * one lazily created instance per process. Companion.getInstance builds that instance once from
 * the application context. createInstance turns on Crashlytics collection, then runs the analytics
 * setup steps in a fixed order and keeps the RetryCallback singleton as the tracker. trackEvent
 * and trackWithLabel both end in trackWithExtras, which checks the user's preference on every
 * call, builds a lowercase path from category and action, and dispatches a CustomEvent. If any
 * setup step throws, tracker stays null and events are logged but never dispatched.
 */
package analytics2;

import android.app.Application;
import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import cxsettings.CoreSettings;
import cxsettings.SettingsLoader;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Locale;
import java.util.Map;

import logging.Logger2;

import app.prefs.AppPreferences;

import kotlin.text.StringsKt;

import kotlin.TuplesKt;

import kotlin.collections.MapsKt;

import analytics3.ConfigSetting;
import analytics3.CustomEvent;
import analytics3.DataCollector;
import analytics3.RetryCallback;

public final class Analytics {
    public static final Companion Companion = new Companion(null);
    /**
     * Volatile so that the unlocked first read in getInstance sees a fully built instance
     * published by another thread.
     */
    private static volatile Analytics instance;
    private final Context appContext;
    private FirebaseCrashlytics crashlytics;
    /**
     * Set only at the end of a setup that did not throw; while null, trackWithExtras still builds
     * the event but sends nothing.
     */
    private RetryCallback tracker;

    /**
     * Static bridges that let the nested Companion read and write the private fields and the
     * shared instance.
     */
    public static final /* synthetic */ FirebaseCrashlytics access$getCrashlytics$p(Analytics $this) {
        return $this.crashlytics;
    }

    public static final /* synthetic */ Analytics access$getInstance$cp() {
        return instance;
    }

    public static final /* synthetic */ void access$setCrashlytics$p(Analytics $this, FirebaseCrashlytics crashlytics) {
        $this.crashlytics = crashlytics;
    }

    public static final /* synthetic */ void access$setTracker$p(Analytics $this, RetryCallback tracker) {
        $this.tracker = tracker;
    }

    public static final /* synthetic */ void access$setInstance$cp(Analytics analytics) {
        instance = analytics;
    }

    public Analytics(Context applicationContext) {
        Intrinsics.checkNotNullParameter(applicationContext, "applicationContext");
        this.appContext = applicationContext;
    }

    private final boolean isEnabled() {
        // Read fresh from preferences on every call, so turning analytics off takes effect on the
        // next event without rebuilding the singleton.
        return new AppPreferences(this.appContext).getAnalyticsEnabled();
    }

    public final void logUser(String usersId) {
        Intrinsics.checkNotNullParameter(usersId, "usersId");
        Logger2.info("Analytics", "logUser: " + usersId);
        FirebaseCrashlytics crashlytics = this.crashlytics;
        if (crashlytics != null) {
            crashlytics.setUserId(usersId);
        }
    }

    public final void logEmpty(String name, String metadata) {
    }

    public final void trackEvent(String category, String action) {
        Intrinsics.checkNotNullParameter(category, "category");
        Intrinsics.checkNotNullParameter(action, "action");
        trackWithLabel$default(this, category, action, null, 4, null);
    }

    /**
     * Fills in omitted arguments: bit 4 of mask marks the label as left out, which makes it null;
     * marker is unused.
     */
    public static /* synthetic */ void trackWithLabel$default(Analytics analytics, String category, String action, String label, int mask, Object marker) {
        if ((mask & 4) != 0) {
            label = null;
        }
        analytics.trackWithLabel(category, action, label);
    }

    public final void trackWithLabel(String category, String action, String label) {
        Intrinsics.checkNotNullParameter(category, "category");
        Intrinsics.checkNotNullParameter(action, "action");
        Logger2.info("Analytics", "track: category=" + category + "; action=" + action + "; label=" + label);
        // A null label gives an empty map, so no "label" key is sent; otherwise the extras hold
        // exactly {"label": label}.
        trackWithExtras(category, action, label != null ? MapsKt.mapOf(TuplesKt.to("label", label)) : MapsKt.emptyMap());
    }

    public final void trackWithExtras(String category, String action, Map<String, String> extras) {
        Intrinsics.checkNotNullParameter(category, "category");
        Intrinsics.checkNotNullParameter(action, "action");
        Intrinsics.checkNotNullParameter(extras, "extras");
        Logger2.info("Analytics", "track: category=" + category + "; action=" + action + "; extras=" + extras);
        if (!isEnabled()) {
            Logger2.info("Analytics", "track: Analytics disabled");
            return;
        }
        // Example: category "Video Export" and action "Save Done" give the path
        // "/video_export/save_done"; the params keep the original spaced text.
        String eventRoot = StringsKt.replace(category, " ", "_", false);
        String eventAction = StringsKt.replace(action, " ", "_", false);
        Map baseParams = MapsKt.mutableMapOf(TuplesKt.to("category", category), TuplesKt.to("action", action));
        // Extras are added after the base pair, so an extras key "category" or "action" overwrites
        // the real value.
        baseParams.putAll(extras);
        // Locale.ROOT keeps the lowercasing the same on every device locale, for example no
        // dotless i under a Turkish locale.
        String path = ("/" + eventRoot + "/" + eventAction).toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(path, "this as java.lang.String).toLowerCase(Locale.ROOT)");
        CustomEvent event = new CustomEvent(path, action, baseParams);
        RetryCallback tracker = this.tracker;
        if (tracker != null) {
            tracker.dispatch(event);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        private final Analytics createInstance(Context context) {
            Analytics analytics = new Analytics(context);
            // Crash collection is switched on before the try block, so crash reports work even
            // when the analytics setup below fails.
            Analytics.access$setCrashlytics$p(analytics, FirebaseCrashlytics.getInstance());
            FirebaseCrashlytics crashlytics = Analytics.access$getCrashlytics$p(analytics);
            if (crashlytics != null) {
                crashlytics.setCrashlyticsCollectionEnabled(true);
            }
            try {
                // The cast holds because getInstance passes the application context; a failed cast
                // would be caught below like any other error.
                Application application = (Application) context;
                DataCollector.setApplication(application);
                configureCore(new CoreSettings(context));
                RetryCallback.init(application);
                configureInfinity(new SettingsLoader(context));
                // The tracker is fetched last, so it is set only when every earlier step finished
                // without throwing.
                Analytics.access$setTracker$p(analytics, RetryCallback.getInstance());
            } catch (Throwable throwable) {
                // Any Throwable is swallowed and the half-set-up instance is still returned and
                // cached, so setup is never retried in this process.
                Logger2.critical("Analytics", "buildAnalytics error:", throwable);
            }
            return analytics;
        }

        private final void configureCore(CoreSettings settings) {
            Logger2.info("Analytics", "configureOracleCXCore");
            settings.init();
            // A false result throws, which skips the remaining steps in createInstance and leaves
            // the tracker null.
            boolean applied = settings.applyValue(ConfigSetting.ENABLED, String.valueOf(true));
            if (!applied) {
                throw new RuntimeException("Failed to configure: ORABaseConfigSettings.ENABLED");
            }
        }

        private final void configureInfinity(SettingsLoader settings) {
            Logger2.info("Analytics", "configureOracleCXInfinity");
            settings.init();
        }

        /**
         * Double-checked locking on the Companion: only the first call creates the instance, and
         * contexts passed later are ignored; a null context throws IllegalArgumentException.
         */
        public final Analytics getInstance(Context context) {
            if (!(context != null)) {
                throw new IllegalArgumentException("Analytics: with: context is null".toString());
            }
            Analytics instance = Analytics.access$getInstance$cp();
            if (instance == null) {
                synchronized (this) {
                    instance = Analytics.access$getInstance$cp();
                    if (instance == null) {
                        Companion companion = Analytics.Companion;
                        // The application context is used so the long-lived singleton never holds
                        // on to an Activity.
                        Context appContext = context.getApplicationContext();
                        Intrinsics.checkNotNullExpressionValue(appContext, "context.applicationContext");
                        instance = companion.createInstance(appContext);
                        Analytics.access$setInstance$cp(instance);
                    }
                }
            }
            return instance;
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public static final Analytics getInstance(Context context) {
        return Companion.getInstance(context);
    }
}
