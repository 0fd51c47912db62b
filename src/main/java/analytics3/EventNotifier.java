package analytics3;

import java.util.Observable;

/**
 * Process-wide Observable for debug notifications, created lazily under the class lock.
 */
public final class EventNotifier extends Observable {
    private static EventNotifier instance;

    private EventNotifier() {
    }

    public static synchronized EventNotifier getInstance() {
        if (null == instance) {
            instance = new EventNotifier();
        }
        return instance;
    }

    /**
     * If debugging is enabled, notifies observers of the event. Passes the eventType and optional
     * data param.
     *
     * @param eventType type of the event
     * @param eventData data of the event (optional)
     */
    public void notifyEvent(EventType eventType, Object eventData) {
        // Nothing is sent unless DEBUG is enabled. setChanged is required because Observable skips
        // notifyObservers otherwise. Observers run on the calling thread.
        if (ConfigSetting.DEBUG.isEnabled()) {
            setChanged();
            EventNotifier.Notification2 notif = new EventNotifier.Notification2(eventType, eventData);
            notifyObservers(notif);
            clearChanged();
        }
    }

    public static class Notification2 {

        private final EventType type;
        private final Object data;

        public Notification2(EventType type, Object eventData) {
            this.type = type;
            this.data = eventData;
        }
    }

    public enum EventType {
        INITIATE_EVENT_SEND,
        APPEND_SESSION_INFO,
        SET_CONFIG_SETTING,
        SET_SESSION_INFO,
        SET_RCS_METADATA,
        REFERRER_CHECK,
        PROCESS_EVENT,
        HTTP_POST,
        RESET,
        UNKNOWN
    }

}
