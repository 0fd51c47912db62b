/*
 * Builds the Event for each kind of tracked call. Each builder passes a fixed path, the name in
 * two slots, a kind word and a fixed code string to the Event constructor, then applyConfig adds
 * config-driven params. The static config is assigned by the DataCollector constructor; until then
 * applyConfig does nothing and events carry only their own fields. Error events also get wt.err,
 * and screen events get wt.cg_n set after the config params.
 */
package analytics3;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class RequestFactory {
    /**
     * Shared by all builders; null until a DataCollector has been constructed.
     */
    static BaseConfig config;

    static Event buildPauseRequest(String activityName, Map<String, String> extraParams) {
        Event event = new Event("/activity/pause", activityName, activityName, "pause", "61", extraParams);
        applyConfig(event);
        return event;
    }

    static Event buildResumeRequest(String activityName, Map<String, String> extraParams) {
        Event event = new Event("/activity/resume", activityName, activityName, "resume", "61", extraParams);
        applyConfig(event);
        return event;
    }

    static Event buildStartRequest(String activityName, Map<String, String> extraParams) {
        Event event = new Event("/activity/start", activityName, activityName, "start", "61", extraParams);
        applyConfig(event);
        return event;
    }

    static Event buildEndRequest(String activityName, @Nullable Map<String, String> extraParams) {
        Event event = new Event("/activity/end", activityName, activityName, "end", "61", extraParams);
        applyConfig(event);
        return event;
    }

    static Event buildBackgroundRequest(String activityName, Map<String, String> extraParams) {
        Event event = new Event("/application/background", activityName, activityName, "background", "61", extraParams);
        applyConfig(event);
        return event;
    }

    static Event buildForegroundRequest(String activityName, Map<String, String> extraParams) {
        Event event = new Event("/application/foreground", activityName, activityName, "foreground", "61", extraParams);
        applyConfig(event);
        return event;
    }

    static Event buildErrorRequest(String activityName, String error, @Nullable Map<String, String> extraParams) {
        // Uses code "64" instead of the "61" of the activity and application builders, and the
        // error text is added under wt.err before the config params.
        Event event = new Event("/application/error", activityName, activityName, "error", "64", extraParams);
        event.put("wt.err", error);
        applyConfig(event);
        return event;
    }

    static Event buildStartupRequest(String viewName, @Nullable Map<String, String> extraParams) {
        Event event = new Event("/application/start", viewName, viewName, "startup", "61", extraParams);
        applyConfig(event);
        return event;
    }

    /**
     * Sets dcsipa to 1 only when the mask-ip setting's text parses as true (case-insensitive
     * "true"), and merges the extra params when the map is non-empty; the extra params value must
     * be a HashMap for the cast to succeed.
     */
    private static void applyConfig(Event event) {
        if (config == null) {
            return;
        }
        if (Boolean.parseBoolean(config.getValue("ora_dc_mask_ip_enabled").toString())) {
            event.put("dcsipa", "1");
        }
        //noinspection unchecked
        HashMap<String, String> commonParams = (HashMap<String, String>) config.getValue("ora_dc_extra_params");
        if (commonParams != null && !commonParams.isEmpty()) {
            event.putAll(commonParams);
        }
    }

    static Event buildCustomRequest(@NonNull CustomEvent customEvent) {
        // The default applies only to a null path; an empty path "" is kept as "".
        String path = orDefault(customEvent.getPath(), "/custom");
        String name = customEvent.getName();
        Event event =
                new Event(path, name, name, "custom", "0", customEvent.getCategory(), customEvent.getParams());
        applyConfig(event);
        return event;
    }

    static Event buildPushOpenRequest(String signature,
                                      String message,
                                      @Nullable Map<String, String> extraParams) {
        // Here the signature and the message fill the two name slots that the other builders fill
        // with one name twice.
        Event event = new Event("/application/notification", signature, message, "push_open", "1", extraParams);
        applyConfig(event);
        return event;
    }

    static Event buildScreenRequest(@NonNull CustomEvent screen, @NonNull String screenType) {
        String path = orDefault(screen.getPath(), "/screen/view");
        String name = screen.getName();
        Event event = new Event(path, name, name, "screen", "0", screen.getCategory(), screen.getParams());
        applyConfig(event);
        // Set after applyConfig, so this value is written last.
        event.put("wt.cg_n", screenType);
        return event;
    }

    private static String orDefault(String path, String aDefault) {
        return path == null ? aDefault : path;
    }
}
