package analytics3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLog;

/**
 * Container for a batch of events.
 */
final class EventBatch {

    /**
     * Keyed by the value given to addEvent, so iteration and getEvent follow ascending key order.
     * Adding under an existing key replaces that event.
     */
    private final SortedMap<Long, Event> events = new TreeMap<>();
    /**
     * Adds a shared param to the event if it's in each event in the batch and all values are
     * the same.
     *
     * @param eventParams - params to check for in the batch
     * @param paramCounts - map of param counts
     * @param event       - the event to which to add the param to if present/consistent across batch
     */
    private void addConstantParams(final Map<String, Set<String>> eventParams,
                                   final Map<String, Integer> paramCounts, final Event event) {
        Set<String> value;
        String param;
        for (final Map.Entry<String, Set<String>> entry : eventParams.entrySet()) {
            value = eventParams.get(entry.getKey());
            param = entry.getKey();
            // A param is common only if it has one distinct value and appears in every event. For
            // example, wt.sys="video" in all three of three events is common. If one event lacks
            // it or has a different value, it stays per event.
            if (1 == value.size() &&
                    paramCounts.get(param) == events.size()) {
                event.put(param, (String) value.toArray()[0]);
            }
        }
    }

    /**
     * Adds an event to the batch under the given key.
     */
    void addEvent(final long timestamp, final Event event) {
        events.put(timestamp, event);
    }

    /**
     * Returns the event at the given position in key order.
     */
    Event getEvent(int index) {
        // Copies the values on every call. An index outside 0..size-1 throws.
        final List<Event> list = new LinkedList<>(events.values());
        return list.get(index);
    }


    /**
     * Shape: {"static":{common params},"events":[remaining params per event, in key order]}. On a
     * JSON error, the partly built root is returned. The indented form is only logged.
     */
    String toJsonString() {
        final Event staticEvent = getCommonParams();

        final List<Event> stripedEvent = stripCommonParams(staticEvent);

        final JSONObject root = new JSONObject();
        try {
            final JSONObject staticParams = new JSONObject();
            for (final Map.Entry<String, String> entry : staticEvent.getParams().entrySet()) {
                staticParams.put(entry.getKey(), entry.getValue());
            }
            root.put("static", staticParams);

            final JSONArray jsonEvents = new JSONArray();

            for (final Event event : stripedEvent) {
                jsonEvents.put(OraUtils.mapToJson(event.getParams()));
            }
            root.put("events", jsonEvents);
            AppLog.info("ORAEventBatch", "json payload: \n" + root.toString(3));
        } catch (final JSONException jse) {
            AppLog.error("ORAEventBatch", "Unable to convert events to JSON", jse);
        } catch (final RuntimeException re) {
            AppLog.error("ORAEventBatch", "RuntimeException: Unable to convert events to JSON",
                    re);
        }
        return root.toString();
    }

    /**
     * Given params we know exist inside the event batch, construct a static event.
     *
     * @return event holding the params shared with the same value by all events in the batch
     */
    Event getCommonParams() {
        // With one event every param is common, so all of them move to "static" and the event
        // becomes empty. An empty batch gives an empty static event.
        final Map<String, Set<String>> eventParams = new HashMap<>();
        final Map<String, Integer> paramCounts = new HashMap<>();
        String param;
        String value;
        final Event staticEvent = new Event();

        // Identify all the parameters and values for each parameter present in the batch.
        for (final Map.Entry<Long, Event> batchedEvent : events.entrySet()) {
            for (final Map.Entry<String, String> eventParam : batchedEvent.getValue().getParams().entrySet()) {
                param = eventParam.getKey();
                value = eventParam.getValue();
                if (eventParams.containsKey(param)) {
                    eventParams.get(param).add(value);
                    paramCounts.put(param, paramCounts.get(param) + 1);
                } else {
                    final Set<String> set = new HashSet<>();
                    set.add(value);
                    eventParams.put(param, set);
                    paramCounts.put(param, 1);
                }
            }
        }
        addConstantParams(eventParams, paramCounts, staticEvent);
        return staticEvent;
    }

    /**
     * Generate a copy of the current event batch with the "shared"/common fields
     * from all events removed.
     *
     * @param staticEvent Common or "static" event.
     * @return copies of the batched events without the common params
     */
    List<Event> stripCommonParams(final Event staticEvent) {
        final List<Event> stripedEvents = new ArrayList<>();
        Event event;
        for (final Map.Entry<Long, Event> entry : events.entrySet()) {
            // Works on copies so the batched events keep their common params.
            event = entry.getValue().copy();
            for (final Map.Entry<String, String> constants : staticEvent.getParams().entrySet()) {
                event.remove(constants.getKey());
            }

            stripedEvents.add(event);
        }
        return stripedEvents;
    }

    void clear() {
        events.clear();
    }

    int size() {
        return events.size();
    }

}
