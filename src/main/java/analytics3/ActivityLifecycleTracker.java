/*
 * Turns Android activity lifecycle callbacks into automatic analytics calls on DataCollector. It
 * reports activity start, pause, resume and end events, app foreground and background transitions,
 * push opens and deep links, and runs one-time setup on the first activity start. The
 * configurationChanged field is shared across callbacks so that recreation after a configuration
 * change sends no events. For a rotation the trace is: pause sets it true, save-state writes it to
 * the bundle, stop skips, destroy clears it, create restores true from the bundle, and then start
 * and resume skip. The inBackground field is set in onActivityStopped and cleared in
 * onActivityResumed, so each transition is reported once.
 */
package analytics3;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import app.util.AppLog;

import java.util.List;

final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks
{
  /**
   * Lazily created in getInstance under the class lock, so every caller shares one tracker and its
   * flags.
   */
  private static ActivityLifecycleTracker instance;
  /**
   * True while the current activity transition comes from a configuration change; while set,
   * automatic tracking in the start, pause, resume and stop callbacks is skipped.
   */
  private boolean configurationChanged;
  /**
   * Starts false, so the first resume after launch does not report a foreground transition.
   */
  private boolean inBackground;
  /**
   * Guards the crash-handler installation and the initialize call in onActivityStarted so they run
   * on the first start only.
   */
  private volatile boolean firstStart = true;

  private ActivityLifecycleTracker() {}

  static synchronized ActivityLifecycleTracker getInstance() {
    if (instance == null) {
      instance = new ActivityLifecycleTracker();
    }
    return instance;
  }

  /**
   * Starts the referrer fetch, then sends a startup event only when the config value parses as
   * "true" (ignoring case); a null or any other value gives false.
   */
  private void initialize(Context ctx)
  {
    DataCollector.getInstance().fetchReferrerAsync(ctx);
    String appName = AppInfo.getAppName(ctx);
    DataCollector dc = DataCollector.getInstance();
    if (Boolean.parseBoolean(dc.getConfigValue("ora_dc_app_start_auto_enabled"))) {
      dc.trackStartup(appName, null);
    }
  }

  /**
   * True if any package in the process's package list equals this context's package name.
   */
  private boolean isProcessOfThisApp(Context context, ActivityManager.RunningAppProcessInfo process) {
    for (String appPkg : process.pkgList) {
      if (appPkg.equals(context.getPackageName())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Runs when the app goes to background without flushing: starts HttpManager when the background
   * HTTP setting is off and pauses the event dispatcher if it is running.
   */
  private void startBackgroundTasks()
  {
    if (!ConfigSetting.HTTP_BACKGROUND_TASK_ENABLED.isEnabled()) {
      HttpManager.getInstance().start();
    }

    EventSender d = DataCollector.getInstance().getDispatcher();
    if (!d.isPaused())
    {
      // Marks that this tracker did the pause, so stopBackgroundTasks only resumes a pause it made
      // itself.
      d.configured = Boolean.TRUE.booleanValue();
      d.pause();
    }
  }

  /**
   * Runs on return to foreground and undoes startBackgroundTasks; a dispatcher paused while
   * configured is false is left paused.
   */
  private void stopBackgroundTasks()
  {
    if (!ConfigSetting.HTTP_BACKGROUND_TASK_ENABLED.isEnabled()) {
      HttpManager.getInstance().stop();
    }

    EventSender d = DataCollector.getInstance().getDispatcher();
    if ((d.isPaused()) && (d.configured == Boolean.TRUE.booleanValue()))
    {
      d.configured = Boolean.FALSE.booleanValue();
      d.resume();
    }
  }

  private void trackEnterBackground(String activityName)
  {
    if (ConfigSetting.FOREGROUND_AUTO_ENABLED.isEnabled()) {
      DataCollector.getInstance().trackAppBackground(activityName, null);
    }
    AppLog.info("ORAActivityLifecycle", OraUtils.joinStrings(new String[]{" .AppEnterBackground(", activityName, "), isConfigurationChanged: ", String.valueOf(this.configurationChanged) }));
  }

  private void trackEnterForeground(String activityName)
  {
    DataCollector dc = DataCollector.getInstance();
    if (ConfigSetting.FOREGROUND_AUTO_ENABLED.isEnabled()) {
      dc.trackAppForeground(activityName, null);
    }
    AppLog.info("ORAActivityLifecycle", OraUtils.joinStrings(new String[] { " .AppEnterForeground(", activityName, "), isConfigurationChanged: ", String.valueOf(this.configurationChanged) }));
  }

  /**
   * Defaults to true: it returns false only when a running process with importance 100 lists this
   * package. A null manager, a null process list or an exception all leave the answer as
   * background.
   */
  boolean isInBackground(Context context)
  {
    boolean inBackground = true;

    ActivityManager activityManager = (ActivityManager)context.getSystemService("activity");
    if (activityManager != null)
    {
      List<ActivityManager.RunningAppProcessInfo> processes = null;
      try {
        processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
          AppLog.info("ORAActivityLifecycle", "getRunningAppProcesses() returning null");
        }
      }
      catch (Exception e) {
        AppLog.error("ORAActivityLifecycle", "Exception in getting running processes", e);
      }
      if (processes != null) {
        // importance 100 is a foreground process
        for (ActivityManager.RunningAppProcessInfo process : processes) {
          if ((process.importance == 100) && (isProcessOfThisApp(context, process))) {
            inBackground = false;
            break;
          }
        }
      }
    }
    return inBackground;
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState)
  {
    // Reset first, so an activity created without a saved bundle never inherits a stale true.
    configurationChanged = false;
    String activityName = activity.getClass().getSimpleName();
    if (savedInstanceState != null) {
      // Reads the value written by onActivitySaveInstanceState before the previous instance was
      // destroyed.
      configurationChanged = savedInstanceState.getBoolean("isConfigurationChanged");
      AppLog.info("ORAActivityLifecycle", OraUtils.joinStrings(new String[] { " .onActivityCreated retrieved isConfigurationChanged: ", String.valueOf(configurationChanged) }));
    }
    AppLog.info("ORAActivityLifecycle", OraUtils.joinStrings(new String[] { " .onActivityCreated(", activityName, "), isConfigurationChanged: ", String.valueOf(this.configurationChanged) }));
  }

  @Override
  public void onActivityDestroyed(Activity activity)
  {
    // Cleared so the flag does not carry over to the next activity unless it is restored from a
    // bundle.
    configurationChanged = false;
    String activityName = activity.getClass().getSimpleName();
    AppLog.info("ORAActivityLifecycle", OraUtils.joinStrings(new String[] { " .onActivityDestroyed(", activityName, "), isConfigurationChanged: ", String.valueOf(this.configurationChanged) }));
  }

  @Override
  public void onActivityPaused(Activity activity)
  {
    String activityName = activity.getClass().getSimpleName();
    // isChangingConfigurations is true when the activity is being destroyed only to be recreated;
    // this value then governs the stop and the recreated activity's callbacks.
    configurationChanged = activity.isChangingConfigurations();
    DataCollector dc = DataCollector.getInstance();
    // The config value is parsed even on the skip path; only the non-configuration-change branch
    // uses it.
    boolean activityEndAutoRequired = Boolean.parseBoolean(dc.getConfigValue("ora_dc_activity_auto_enabled"));
    if (configurationChanged) {
      AppLog.info("ORAActivityLifecycle", OraUtils.joinStrings(new String[] { " .onActivityPaused(", activityName, ") automatic DC skipped due to a configuration change event." }));
    }
    else
    {
      if (activityEndAutoRequired) {
        dc.trackActivityPause(activityName, null);
      }
    }
    AppLog.info("ORAActivityLifecycle", OraUtils.joinStrings(new String[] { " .onActivityPaused(", activityName, "), isConfigurationChanged: ", String.valueOf(this.configurationChanged) }));
  }

  @Override
  public void onActivityResumed(Activity activity)
  {
    String activityName = activity.getClass().getSimpleName();
    // While the flag is set, inBackground is not cleared here either, so a pending foreground
    // transition is reported on a later resume.
    if (configurationChanged) {
      AppLog.info("ORAActivityLifecycle", OraUtils.joinStrings(new String[] { " .onActivityResumed(", activityName, ") automatic DC skipped due to the configuration change event." }));
    }
    else
    {
      if (ConfigSetting.ACTIVITY_AUTO_ENABLED.isEnabled()) {
        DataCollector.getInstance().trackActivityResume(activityName, null);
      }
      // Resumes the dispatcher before sending the foreground event, then clears the flag so later
      // resumes do not repeat the transition.
      if (inBackground)
      {
        stopBackgroundTasks();
        trackEnterForeground(activityName);
        inBackground = false;
      }
    }
    AppLog.info("ORAActivityLifecycle", OraUtils.joinStrings(new String[] { " .onActivityResumed(", activityName, "), isConfigurationChanged: ", String.valueOf(this.configurationChanged) }));
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState)
  {
    String activityName = activity.getClass().getSimpleName();
    // Written into outState so that onActivityCreated of the recreated instance can restore it.
    configurationChanged = activity.isChangingConfigurations();
    outState.putBoolean("isConfigurationChanged", configurationChanged);
    AppLog.info("ORAActivityLifecycle", OraUtils.joinStrings(new String[] { " .onActivitySaveInstanceState(", activityName, ", outState) retrieved isConfigurationChanged: ", String.valueOf(configurationChanged) }));
  }

  @Override
  public void onActivityStarted(Activity activity)
  {
    DataCollector dc = DataCollector.getInstance();
    String activityName = activity.getClass().getSimpleName();
    // A push open is tracked only when the intent carries this extra and the push config value is
    // "true".
    String payload = activity.getIntent().getStringExtra("ora_notification");
    boolean pushEndAutoRequired = Boolean.parseBoolean(dc.getConfigValue("ora_dc_push_auto_enabled"));
    boolean activityEndAutoRequired = Boolean.parseBoolean(dc.getConfigValue("ora_dc_activity_auto_enabled"));
    if ((payload != null) && (pushEndAutoRequired)) {
      dc.trackPushOpen(payload, activityName, null);
      AppLog.info("ORAActivityLifecycle", OraUtils.joinStrings(new String[] { " .triggerNotificationEvent(", activityName, ") ", "notification message:", payload }));
    }
    Uri deepLinkUri = activity.getIntent().getData();
    // A deep link is handled only when the intent's data URI, as a string, starts with "ora".
    if ((deepLinkUri != null) && (deepLinkUri.toString().startsWith("ora"))) {
      dc.handleDeepLink(activity);
    }
    if (firstStart)
    {
      // The crash handler is installed before initialize, and the flag is cleared before
      // initialize runs.
      Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(activity.getApplicationContext()));
      firstStart = false;
      initialize(activity.getBaseContext());
    }
    if (configurationChanged) {
      AppLog.info("ORAActivityLifecycle", OraUtils.joinStrings(new String[] { " .onActivityStarted(", activityName, ") ", "automatic DC skipped due to the configuration change event." }));
    } else {
      if (activityEndAutoRequired) {
        dc.trackActivityStart(activityName, null);
      }
    }
    AppLog.info("ORAActivityLifecycle", OraUtils.joinStrings(new String[] { " .onActivityStarted(", activityName, "), isConfigurationChanged: ", String.valueOf(this.configurationChanged) }));
  }

  @Override
  public void onActivityStopped(Activity activity)
  {
    String activityName = activity.getClass().getSimpleName();
    if (configurationChanged) {
      AppLog.info("ORAActivityLifecycle", OraUtils.joinStrings(new String[] { " .onActivityStopped(", activityName, ") automatic DC skipped due to a configuration change event." }));
    }
    else
    {
      if (ConfigSetting.ACTIVITY_AUTO_ENABLED.isEnabled()) {
        DataCollector.getInstance().trackActivityEnd(activityName, null);
      }
      // The process check runs only if the app is not already marked background, so one background
      // event is sent per transition. Flushing pending events and startBackgroundTasks are
      // alternatives chosen by the flush setting.
      if ((!inBackground) && (isInBackground(activity.getApplicationContext())))
      {
        if (ConfigSetting.FLUSH_EVENTS_IN_APP_BACKGROUND.isEnabled()) {
          DataCollector.getInstance().flushPending();
        }
        else {
          startBackgroundTasks();
        }
        trackEnterBackground(activityName);
        inBackground = true;
      }
    }
    AppLog.info("ORAActivityLifecycle", OraUtils.joinStrings(new String[] { " .onActivityStopped(", activityName, "), isConfigurationChanged: ", String.valueOf(this.configurationChanged) }));
  }
}
