/*
 * Stamps each event with visitor and session fields and keeps session start, last event time and
 * visitor id in a PreferenceStore named "ORASession", so a session survives process restarts. The
 * timeout and maximum session length come from ConfigSetting counts. A config observer refreshes
 * them when either setting is announced. applyTo needs every event to carry "wt.ets" as a numeric
 * string.
 */
package analytics3;

import android.content.Context;

import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

final class SessionTracker
{
    private long sessionStart;
    private long maxSessionMillis;
    private long sessionTimeoutMillis;
    private long lastEventTime;
    private String visitorId;
    private final PreferenceStore storage;
    /**
     * When false, the three setters update memory only and nothing is written to storage.
     */
    private boolean persistenceEnabled = true;

    SessionTracker(Context context, BaseConfig config)
    {
        storage = new PreferenceStore("ORASession", context);
        loadSession();

        this.maxSessionMillis = ConfigSetting.MAX_SESSION_MILLIS.getCount();
        this.sessionTimeoutMillis = ConfigSetting.SESSION_TIMEOUT_MILLIS.getCount();

        config.addObserver(new Observer()
        {

            @Override
            public void update(Observable o, Object arg)
            {
                // Settings are matched by identity; notifications with any other argument are
                // ignored.
                if (arg == ConfigSetting.MAX_SESSION_MILLIS)
                {
                    maxSessionMillis = ConfigSetting.MAX_SESSION_MILLIS.getCount();
                }
                else if (arg == ConfigSetting.SESSION_TIMEOUT_MILLIS)
                {
                    sessionTimeoutMillis = ConfigSetting.SESSION_TIMEOUT_MILLIS.getCount();
                }
            }
        });
    }

    /**
     * A sessionStart of 0 means no session yet. Both time keys must be present to restore either
     * one, otherwise both stay 0. A missing visitor id is replaced by a new random UUID, which is
     * stored.
     */
    private void loadSession()
    {
        sessionStart = 0;
        lastEventTime = sessionStart;

        if (storage.contains("session start") &&
            storage.contains("last event"))
        {
            sessionStart = Long.parseLong(storage.getString("session start"));
            lastEventTime = Long.parseLong(storage.getString("last event"));
        }

        if (storage.contains("visitor id"))
        {
            visitorId = storage.getString("visitor id");
        }
        else
        {
            setVisitorId(UUID.randomUUID().toString());
        }
    }

    long getLastEventTime()
    {
        return lastEventTime;
    }

    long getSessionStart()
    {
        return sessionStart;
    }

    String getVisitorId()
    {
        return visitorId;
    }

    void applyTo(Event event)
    {
        if (!event.containsKey("wt.ets"))
        {
            throw new IllegalStateException("Event does not contain wt.ets");
        }

        long eventTime = Long.parseLong(event.get("wt.ets"));

        // The first event ever starts the session and is flagged as a first visit and session
        // start, with no previous hit time.
        if (0 == sessionStart)
        {
            setSessionStart(eventTime);
            event.put("wt.vt_f", "1");
            event.put("wt.vt_f_s", "1");
            event.put("wt.vt_f_tlh", "0");
        }
        else
        {
            // Records the previous event time before it is overwritten at the end of this method.
            event.put("wt.vt_f_tlh", String.valueOf(lastEventTime));
            // Example: timeout 1800000, last event 1000000, event 2900000; the gap is 1900000 ≥
            // 1800000, so a new session starts at 2900000. The maximum length test uses the same ≥
            // rule on the session's age.
            if (((eventTime - lastEventTime) >= sessionTimeoutMillis) ||
                ((eventTime - sessionStart) >= maxSessionMillis))
            {
                setSessionStart(eventTime);
                event.put("wt.vt_f_s", "1");
            }
        }

        setLastEventTime(eventTime);
        event.put("wt.vtvs", String.valueOf(sessionStart));
        // The session id is the visitor id and the session start joined by a dot, so it changes
        // whenever a new session starts.
        event.put("wt.vt_sid", visitorId + "." + sessionStart);
        event.put("wt.co_f", visitorId);
        event.put("wt.vtid", visitorId);
    }

    void setLastEventTime(long time)
    {
        lastEventTime = time;
        if (persistenceEnabled)
        {
            storage.putString("last event", String.valueOf(time));
        }
    }

    void setSessionStart(long start)
    {
        sessionStart = start;
        if (persistenceEnabled)
        {
            storage.putString("session start", String.valueOf(start));
        }
    }

    void setPersistenceEnabled(boolean enabled)
    {
        persistenceEnabled = enabled;
    }

    void setVisitorId(String id)
    {
        visitorId = id;
        if (persistenceEnabled)
        {
            storage.putString("visitor id", id);
        }
    }
}
