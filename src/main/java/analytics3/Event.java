package analytics3;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class Event {
    /**
     * Keys are stored lower-cased with Locale.ENGLISH, so "WT.ti" and "wt.ti" are the same param.
     * getParams exposes this live map, which bypasses that rule.
     */
    private Map<String, String> params = new HashMap<>();

    public Event() {}

    /**
     * Return a copy of this event object.
     *
     * @return a copy of this event object
     */
    Event copy() {
        final Event copy = new Event();
        // A shallow clone gives an independent map; keys and values are immutable strings.
        copy.params = (Map<String, String>) ((HashMap<String, String>)
                this.params).clone();
        return copy;
    }

    /**
     * Determine whether the keys collection contains the given key.
     *
     * @param key key to look for in the collection
     * @return true if the key is in the collection, false otherwise
     */
    boolean containsKey(final Object key) {
        return (null != key) && params.containsKey(key.toString().toLowerCase(Locale.ENGLISH));
    }

    /**
     * Return the value for the given key from the params map. Null if key is empty or not found.
     *
     * @param key key in params map
     */
    String get(final String key) {
        return (TextUtils.isEmpty(key))
                ?
                null
                :
                params.get(key.toLowerCase(Locale.ENGLISH));
    }

    public Map<String, String> getParams() {
        return params;
    }

    /**
     * Put the key (in lower case) and value in the params map.
     *
     * @param key   param key, ignored if null
     * @param value param value
     */
    public void put(final String key, final String value) {
        if (null == key) {
            return;
        }
        // A null value is stored as is.
        params.put(key.toLowerCase(Locale.ENGLISH), value);
    }

    /**
     * Puts all the entries from the given map into the event.
     *
     * @param mapping map containing entries to be added to the map in this event object
     */
    void putAll(final Map<String, String> mapping) {
        if (null == mapping) {
            return;
        }

        for (final Map.Entry<String, String> entry : mapping.entrySet()) {
            // String.valueOf turns a null value into the text "null".
            put(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    /**
     * Remove the given key and its associated value from the params map.
     *
     * @param key key in the params map to remove
     */
    void remove(final String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        params.remove(key.toLowerCase(Locale.ENGLISH));
    }

    public Event(final String sessionId, final String pageName,
                 final String mediaId, final String mediaType,
                 final String streamId,
                 final Map<String, String> additionalInfo) {

        // wt.ets is epoch milliseconds at construction. additionalInfo is applied last, so it can
        // override any of these fields.
        put("wt.ets", String.valueOf(System.currentTimeMillis()));
        put("dcsuri", sessionId);
        put("wt.ti", pageName);
        put("wt.pi", mediaId);
        put("wt.sys", mediaType);
        put("wt.dl", streamId);
        put("user-agent", OraUtils.getUserAgent());

        putAll(additionalInfo);
    }

    public Event(final String sessionId, final String pageName,
                 final String mediaId, final String mediaType, final String streamId,
                 final String eventName, Map<String, String> additionalInfo) {
        this(sessionId, pageName, mediaId, mediaType, streamId, additionalInfo);
        // Put after additionalInfo, so eventName wins over any wt.ev entry there.
        put("wt.ev", eventName);
    }
}
