package analytics3;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import analytics.EventCategories;
import analytics.EventKey;
import app.sync.Session;
import app.util.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Provides public APIs to track activity, application, custom, screen and push notification events, deep links and
 * campaign referrers
 */
public class DataCollector {

    /**
     * Set once by initialize and read through getInstance. Both are synchronized on the class.
     */
    private static DataCollector instance;


    private HashMap<String, ArrayList<EventKey>> listeners;
    private EventSender dispatcher;
    private SessionTracker sender;
    private EventStore store;
    protected BaseConfig config;

    /**
     * Single thread, so submitted tasks run one at a time in the order they were submitted. After
     * shutdown, submitTask drops every task.
     */
    private ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    /**
     * Created lazily by submitRequest and used only to run mutation listeners. It is recreated if
     * it was shut down.
     */
    private ExecutorService executor;

    /**
     * InitTask is queued before config is loaded, but it runs on the scheduler thread, ahead of
     * any task submitted later. RequestFactory.config is assigned last, so requests built before
     * that point get no mask flag or extra params.
     */
    private DataCollector(Context appContext) {
        submitTask(new InitTask(appContext));
        initConfig(appContext);
        initComponents(appContext);
        RequestFactory.config = config;
    }

    /**
     * Adds common parameters and defaults to an event and processes it on the calling thread without running the
     * event mutation listeners
     *
     * @param custom event to process
     * @return params of the event
     */
    @NonNull
    private Map<String, String> sendProcessed(@NonNull Event custom) {
        // Runs entirely on the calling thread. It skips the scheduler queue and the mutation
        // listeners, and the event is stored before this returns.
        addCommonParams(custom);
        addTimestampAndDefaults(custom);
        new ProcessEventTask(custom, config, getSender(), getStore(), getDispatcher()).doWork();
        return custom.getParams();
    }

    /**
     * This method will wait for the referrer to be retrieved and tried to sleep for 10ms x number of attempts in
     * referrerCheckTimeout / 10
     *
     * @param referrerStore the preference store which stores the referrer value
     */
    private void waitForReferrer(@NonNull PreferenceStore referrerStore) {
        // The loop runs while attempts is 0 or more, which gives one more pass than attempts. For
        // a 100 ms timeout, attempts is 11 and the loop makes up to 12 sleeps of 10 ms, about 120
        // ms. It stops early as soon as the referrer key appears.
        int attempts = ConfigSetting.REFERRER_CHECK_TIMEOUT_MILLIS.getCount() / 10 + 1;
        while (!referrerStore.contains("referrer") && attempts-- >= 0) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                AppLog.error("ORABaseDataCollector", "InterruptedException when Thread sleep in waitForReferrer: ", e);
                // The interrupt flag is restored, so each later sleep throws at once. The
                // remaining passes then only log and end the wait quickly.
                Thread.currentThread().interrupt();
            } catch (RuntimeException e) {
                AppLog.error("ORABaseDataCollector", "RuntimeException when Thread sleep in waitForReferrer: ", e);
            }
        }
    }

    /**
     * Adds common parameters to event which includes the mask ip flag and the extra params in configuration values
     *
     * @param request to process
     */
    private void addCommonParams(@NonNull Event request) {
        // Before config is loaded, no common params are added.
        if (config == null) {
            return;
        }
        // parseBoolean is case-insensitive, so only the text "true" in any case sets dcsipa to
        // "1".
        if (Boolean.parseBoolean(config.getValue("ora_dc_mask_ip_enabled").toString())) {
            request.put("dcsipa", "1");
        }
        //noinspection unchecked
        HashMap<String, String> commonParams = (HashMap<String, String>) config.getValue("ora_dc_extra_params");
        // A null or empty map adds nothing.
        if (commonParams != null && !commonParams.isEmpty()) {
            request.putAll(commonParams);
        }
    }

    /**
     * Gets the Application Lifecycle callbacks
     *
     * @return callbacks
     */
    @NonNull
    private static synchronized Application.ActivityLifecycleCallbacks getLifecycleCallbacks() {
        // setApplication unregisters and then registers this object. If the same instance is
        // returned each time, repeated setApplication calls leave it registered only once.
        return ActivityLifecycleTracker.getInstance();
    }

    /**
     * Gets the DataCollector by returning the instance if present or throwing an IllegalStateException
     *
     * @return instance of the data collector
     */
    @NonNull
    public static synchronized DataCollector getInstance() {
        // Throws until setApplication has run at least once.
        if (instance == null) {
            throw new IllegalStateException(
                    "Oracle must be initialized with a call to ORABaseDataCollector.setApplication(Application)");
        } else {
            return instance;
        }
    }

    /**
     * Lazily initializes the DataCollector by setting the instance if null
     *
     * @param applicationContext application context
     */
    private static synchronized void initialize(@NonNull Context applicationContext) {
        // Only the first call creates the collector. Contexts passed in later calls are ignored.
        if (instance == null) {
            instance = new DataCollector(applicationContext);
        }
    }

    /**
     * Initializes the components of the ORABaseDataCollector such as app info, SessionTracker, EventStore,
     * EventSender and Listeners for event mutation
     *
     * @param appContext application context
     */
    private void initComponents(@NonNull Context appContext) {
        // Must run after initConfig, because every component below receives config. The dispatcher
        // also needs the store and the shared scheduler, so they are created first.
        AppInfo.initialize(appContext);
        sender = new SessionTracker(appContext, config);
        store = new EventStore(appContext, config);
        HealthChecker healthChecker = new HealthChecker(appContext, config);
        dispatcher = new EventSender(config, store, healthChecker, scheduler);
        dispatcher.configured = false;
        // initListeners also assigns the field itself.
        listeners = initListeners();
    }

    /**
     * Initializes the config values for collectors
     *
     * @param appContext application context
     */
    private void initConfig(@NonNull Context appContext) {
        BaseConfig baseConfig = new BaseConfig(appContext);
        baseConfig.loadAllSettings();
        config = baseConfig;
    }

    /**
     * Initializes the mutation listeners
     *
     * @return a map keyed by event category
     */
    @NonNull
    private HashMap<String, ArrayList<EventKey>> initListeners() {
        listeners = new HashMap<>();
        // Each known category starts with an empty list. A lookup for any other category returns
        // null, and ProcessListenersTask treats that as no listeners.
        for (String type : analytics.EventCategories.categories()) {
            listeners.put(type, new ArrayList<EventKey>());
        }
        return listeners;
    }

    /**
     * Sends the campaign referrer event with the referrer's query parameters and the full referrer
     *
     * @param referrer the complete referrer value
     */
    private void sendReferrerCampaign(@NonNull String referrer) {
        // The referrer's own query parameters go in first, then the fixed referrer fields. The
        // whole event goes through trackCustom, so it is queued like any other custom event.
        Event referrerParams = new Event();
        referrerParams.putAll(OraUtils.getQueryParams(referrer));
        referrerParams.put("wt.dl", "61");
        referrerParams.put("wt.sys", "referrer");
        referrerParams.put("dcsref", referrer);
        referrerParams.put("wt.fr", referrer);
        trackCustom(new CustomEvent("/CampaignReferrer", "Campaign Referrer", "Referrer Check",
                                    referrerParams.getParams()));
    }

    /**
     * Sets the application and registers lifecycle callbacks for the DataCollector
     *
     * @param application application
     */
    public static void setApplication(@NonNull Application application) {
        // Initialize before registering callbacks, so getInstance no longer throws by the time any
        // callback fires.
        initialize(application.getApplicationContext());
        application.unregisterActivityLifecycleCallbacks(getLifecycleCallbacks());
        application.registerActivityLifecycleCallbacks(getLifecycleCallbacks());
    }

    /**
     * Checks if event time is set and if not will set it to current time.  Also will make sure wt.dl set to 61 if not
     * present
     *
     * @param custom event that's being processed
     */
    private void addTimestampAndDefaults(@NonNull Event custom) {
        // Fills values only when they are missing, so a caller-supplied wt.ets or wt.dl is kept.
        // wt.ets is epoch milliseconds.
        if (!custom.containsKey("wt.ets")) {
            custom.put("wt.ets", String.valueOf(System.currentTimeMillis()));
        }
        if (!custom.containsKey("wt.dl")) {
            custom.put("wt.dl", "61");
        }
    }

    /**
     * Tracks the start of an activity by sending an activity start event and automatically generates a screen view if
     * automatic screen views are enabled
     *
     * @param activityName the activity name
     * @param extraParams  extra params
     * @return params of the event
     */
    @NonNull
    public Map<String, String> trackActivityStart(@NonNull String activityName, @NonNull Map<String, String> extraParams) {
        Event request = RequestFactory.buildStartRequest(activityName, extraParams);
        submitRequest(request);
        // For activity "Main" the screen path is "/screen/view/Main". An empty name gives
        // "/screen/view/". The screen type "triggered by automatic event" ends up in wt.cg_n.
        if (ConfigSetting.SEND_SCREEN_VIEW_WITH_ACTIVITY_VIEW_ENABLED.isEnabled()) {
            StringBuilder path = new StringBuilder("/screen/view/");
            if (!TextUtils.isEmpty(activityName)) {
                path.append(activityName);
            }
            CustomEvent customEvent = new CustomEvent(path.toString(), activityName, "screen View", extraParams);
            trackScreen(customEvent, "triggered by automatic event");
        }
        return request.getParams();
    }

    /**
     * Tracks the end of an activity by sending an activity end event
     *
     * @param activityName the activity name
     * @param extraParams  extra params
     * @return params of the event
     */
    @NonNull
    public Map<String, String> trackActivityEnd(@NonNull String activityName,
                                                @Nullable Map<String, String> extraParams) {
        Event request = RequestFactory.buildEndRequest(activityName, extraParams);
        submitRequest(request);
        return request.getParams();
    }

    /**
     * Tracks the backgrounding of the application by sending an application background event
     *
     * @param activityName the activity name
     * @param extraParams  extra params
     * @return params of the event
     */
    @NonNull
    public Map<String, String> trackAppBackground(@NonNull String activityName,
                                                  @Nullable Map<String, String> extraParams) {
        Event request = RequestFactory.buildBackgroundRequest(activityName, extraParams);
        submitRequest(request);
        return request.getParams();
    }

    /**
     * Tracks the foregrounding of the application by sending an application foreground event
     *
     * @param activityName the activity name
     * @param extraParams  extra params
     * @return params of the event
     */
    @NonNull
    public Map<String, String> trackAppForeground(@NonNull String activityName,
                                                  @Nullable Map<String, String> extraParams) {
        Event request = RequestFactory.buildForegroundRequest(activityName, extraParams);
        submitRequest(request);
        return request.getParams();
    }

    /**
     * Tracks an error by sending the activity name and error
     *
     * @param activityName name of the activity
     * @param error        the error that occurred
     * @param extraParams  extra params
     * @return params of the event
     */
    @NonNull
    public Map<String, String> trackError(@NonNull String activityName, @NonNull String error,
                                          @Nullable Map<String, String> extraParams) {
        Event request = RequestFactory.buildErrorRequest(activityName, error, extraParams);
        // Errors are processed synchronously on the caller's thread instead of being queued.
        return sendProcessed(request);
    }

    /**
     * Tracks the startup of the Android application by sending the view name and extra params
     *
     * @param viewName    name of the view
     * @param extraParams extra params
     * @return params of the event
     */
    @NonNull
    public Map<String, String> trackStartup(@NonNull String viewName, @Nullable Map<String, String> extraParams) {
        Event request = RequestFactory.buildStartupRequest(viewName, extraParams);
        submitRequest(request);
        return request.getParams();
    }

    /**
     * Tracks custom event with user defined view name and extra params
     *
     * @param customEvent the custom event object that wraps up the path, name, params and category
     * @return params of the event
     */
    @NonNull
    public Map<String, String> trackCustom(@NonNull CustomEvent customEvent) {
        Event request = RequestFactory.buildCustomRequest(customEvent);
        submitRequest(request);
        return request.getParams();
    }

    /**
     * Adds common parameters and defaults to an incoming request and submits it for processing.  Listeners will be
     * processed for event mutation before the event is processed.
     *
     * @param request to process and send
     * @return the parameters of the request
     */
    @NonNull
    public Map<String, String> submitRequest(@NonNull Event request) {
        // Common params and defaults are added before queuing, so the returned map already
        // contains them. Listeners replace the task's own reference to the request, so their
        // changes need not show up in the returned map.
        addCommonParams(request);
        addTimestampAndDefaults(request);
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        // immediate is false, so after the listeners run the event is stored and then flushed.
        submitTask(new ProcessListenersTask(request, config, getSender(), getStore(), getDispatcher(), executor,
                                            listeners, false));
        return request.getParams();
    }

    /**
     * Tracks when a push notification is opened by generating an event of the right type
     *
     * @param signature   the id for the push notification
     * @param message     the message of the push notification
     * @param extraParams extra params to add to the data collection call
     * @return params of the generated event
     */
    @NonNull
    public Map<String, String> trackPushOpen(@NonNull String signature, @NonNull String message,
                                             @Nullable Map<String, String> extraParams) {
        Event request = RequestFactory.buildPushOpenRequest(signature, message, extraParams);
        submitRequest(request);
        return request.getParams();
    }

    /**
     * Tracks a custom event that simulates the view of a native screen
     *
     * @param customEvent the customEvent that contains screen name and map of parameters
     * @param screenType  the screen type that will be the value to param.wt.cg_n
     * @return params of the event
     */
    @NonNull
    public Map<String, String> trackScreen(@NonNull CustomEvent customEvent, @NonNull String screenType) {
        Event request = RequestFactory.buildScreenRequest(customEvent, screenType);
        submitRequest(request);
        return request.getParams();
    }

    void enqueue(DebugTask task) {
        submitTask(task);
    }

    EventSender getDispatcher() {
        return dispatcher;
    }

    EventStore getStore() {
        return store;
    }

    SessionTracker getSender() {
        return sender;
    }

    /**
     * Returns a config value based on passed in key
     *
     * @param key key for a config value
     * @return config value
     */
    public String getConfigValue(@NonNull String key) {
        try {
            // String.valueOf turns a missing value into the text "null". A real null is returned
            // only when a RuntimeException occurs, for example when config is null.
            return String.valueOf(config.getValue(key));
        } catch (RuntimeException e) {
            AppLog.error("ORABaseDataCollector", "RuntimeException to get config value", e);
            return null;
        }
    }

    void fetchReferrerAsync(final Context context) {
        // Runs on its own thread because checkReferrer can block for the whole referrer timeout.
        Thread referrerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                checkReferrer(context);
            }
        });
        referrerThread.start();
    }

    public void flushEvents() {
        // Asks the dispatcher to flush all pending events.
        dispatcher.flush(true, true);
    }

    void checkReferrer(Context context) {
        PreferenceStore referrerStore = new PreferenceStore("ORAReferrerStore", context);
        waitForReferrer(referrerStore);
        if (referrerStore.contains("referrer")) {
            String referrer = referrerStore.getString("referrer");
            String lastReferrerSent = referrerStore.getString("lastReferrerSent");
            // The "unknown" marker is never sent. A referrer equal to lastReferrerSent is also
            // skipped, so each referrer is sent at most once.
            if (!referrer.equals("unknown") && !referrer.equals(lastReferrerSent)) {
                // The referrer is recorded before sending, so a second check that starts meanwhile
                // does not send it again.
                referrerStore.putString("lastReferrerSent", referrer);
                sendReferrerCampaign(referrer);
            }
        } else {
            // When no referrer arrives within the wait, "unknown" is stored. Later checks then
            // find the key at once and send nothing until the value changes.
            referrerStore.putString("referrer", "unknown");
        }
    }

    /**
     * Returns null once the scheduler is shut down, and the task is silently dropped. Callers must
     * allow for a null Future.
     */
    Future submitTask(final DebugTask task) {
        if (!scheduler.isShutdown()) {
            return scheduler.submit((Callable) task);
        }
        return null;
    }

    /**
     * Flushes all pending events.
     */
    public void flushPending() {
        dispatcher.flush(true, true);
    }

    public void handleDeepLink(Activity activity) {
        Intent intent = activity.getIntent();
        Uri data = intent.getData();
        // An intent without a data URI is ignored.
        if (data == null) {
            return;
        }
        String query = data.getQuery();
        Event custom = new Event();
        Map<String, String> queryParams = OraUtils.parseQueryString(query);
        custom.putAll(queryParams);
        // Only links carrying all three keys start a DeepLinkTask. Any other link is ignored.
        if (custom.containsKey("ora_vtvs") && custom.containsKey("ora_vt_f_tlh")
                && custom.containsKey("ora_vtid")) {
            DeepLinkTask task = DeepLinkTask.create(sender, custom);
            submitTask(task);
        }
    }

    public void trackEvent(String key, String value) {
        trackEventWithFlag(key, value, true);
    }

    public boolean trackEventWithFlag(String key, String value, boolean storeValue) {
        Session setting = ConfigSetting.fromKey(key);
        boolean valid = true;
        // Only keys known to ConfigSetting are validated. Any other key counts as valid.
        if (setting != null) {
            valid = setting.isValid(value);
        }
        // The task is submitted even when the value is invalid. The return value only reports
        // validity.
        DebugTask task = DeepLinkTask.createEvent(config, key, value, storeValue);
        submitTask(task);
        return valid;
    }

    void shutdown() {
        // Queued tasks that have not started are discarded. Later tracking calls still return
        // params but are never processed.
        scheduler.shutdownNow();
    }

    /**
     * Tracks when an Activity loses focus.
     *
     * @param simpleClassName classname of the activity
     * @return The generated map of parameters for the event
     */
    @NonNull
    public Map<String, String> trackActivityPause(@NonNull String simpleClassName, Map<String, String> extraParams) {
        Event request = RequestFactory.buildPauseRequest(simpleClassName, extraParams);
        submitRequest(request);
        return request.getParams();
    }

    /**
     * Tracks when an Activity gains focus.
     *
     * @param simpleClassName classname of the activity
     * @return The generated map of parameters for the event
     */
    @NonNull
    public Map<String, String> trackActivityResume(@NonNull String simpleClassName, Map<String, String> extraParams) {
        Event request = RequestFactory.buildResumeRequest(simpleClassName, extraParams);
        submitRequest(request);
        return request.getParams();
    }
}
