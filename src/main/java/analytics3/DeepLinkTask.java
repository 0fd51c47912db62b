/*
 * Two factories build anonymous tasks whose doWork applies a change and returns null, and whose
 * getDebugRecord names that change for debug events. Nothing happens when a factory is called; the
 * change takes effect only when the scheduler runs the task.
 */
package analytics3;

/**
 * Tasks run on the collector's scheduler that change collector state: the session carried by a
 * deep link, or one config value.
 */
abstract class DeepLinkTask extends DebugTask<Void> {

    /**
     * Continues the session given by the link: ora_vtid is the visitor id, ora_vtvs the session
     * start and ora_vt_f_tlh the last event time, both in epoch milliseconds.
     *
     * @param sender   session tracker to update
     * @param deepLink the link's query params
     */
    static DeepLinkTask create(final SessionTracker sender, final Event deepLink) {
        return new DeepLinkTask() {
            @Override
            Void doWork() {
                // The three values are applied in order with no rollback. If parseLong rejects
                // ora_vtvs or ora_vt_f_tlh, null included, it throws NumberFormatException after
                // the earlier setters have already run.
                sender.setVisitorId(deepLink.get("ora_vtid"));
                sender.setSessionStart(Long.parseLong(deepLink.get("ora_vtvs")));
                sender.setLastEventTime(Long.parseLong(deepLink.get("ora_vt_f_tlh")));
                return null;
            }

            @Override
            EventNotifier.EventType getDebugRecord() {
                return EventNotifier.EventType.SET_SESSION_INFO;
            }
        };
    }

    /**
     * Sets one config value through the config, which validates it and notifies its observers.
     */
    static DeepLinkTask createEvent(final BaseConfig config, final String key, final String value,
                                    final boolean notify) {
        return new DeepLinkTask() {
            @Override
            Void doWork() {
                // The notify flag is passed through as given.
                config.setValue(key, value, notify);
                return null;
            }

            @Override
            EventNotifier.EventType getDebugRecord() {
                return EventNotifier.EventType.SET_CONFIG_SETTING;
            }
        };
    }
}
