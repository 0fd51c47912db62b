/*
 * Enriches one tracked event and hands it to storage or sending. doWork adds app info from the
 * config's context, lets the session tracker apply its data, and adds referrer query params to
 * conversion events. Then, depending on the immediate flag, it either sends the event at once or
 * stores it and asks the sender to push extra events. DataCollector runs it on the calling thread
 * with immediate false, while ProcessListenersTask runs it after mutation listeners may have
 * replaced the event.
 */
package analytics3;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.util.AppLog;

import java.util.Map;

class ProcessEventTask extends DebugTask {
    private final Event request;
    private final BaseConfig config;
    private final SessionTracker sender;
    private final EventStore store;
    private final EventSender dispatcher;
    private final boolean immediate;

    ProcessEventTask(@NonNull Event event, @NonNull BaseConfig config, @NonNull SessionTracker sender, @NonNull
            EventStore store, @NonNull EventSender dispatcher, boolean immediate) {
        this.request = event;
        this.config = config;
        this.sender = sender;
        this.store = store;
        this.dispatcher = dispatcher;
        this.immediate = immediate;
    }

    ProcessEventTask(@NonNull Event event, @NonNull BaseConfig config, @NonNull SessionTracker sender, @NonNull
            EventStore store, @NonNull EventSender dispatcher) {
        this(event, config, sender, store, dispatcher, false);
    }

    /**
     * Only events carrying wt.conv get referrer data; the referrer is read from the same
     * preference store that DataCollector.checkReferrer fills, and an empty or missing value adds
     * nothing.
     */
    private void addReferrerParams(Event event) {
        if (event.containsKey("wt.conv")) {
            PreferenceStore referrerStore = new PreferenceStore("ORAReferrerStore", config.getContext());
            String referrer = referrerStore.getString("referrer");
            if (!TextUtils.isEmpty(referrer)) {
                event.putAll(OraUtils.getQueryParams(referrer));
                event.put("wt.fr", referrer);
            }
        }
    }

    private void storeAndFlush() {
        store.addEvent(request);
        dispatcher.sendExtraEvents();
    }

    /**
     * When the client can't send, the event is kept only if the storing flag reads "true"; an
     * absent setting becomes "null" through String.valueOf, parses as false, and the event is then
     * neither sent nor stored.
     */
    private void processImmediate() {
        if (dispatcher.getHttpClient().canSend()) {
            dispatcher.sendEvent(request);
        } else if (Boolean.parseBoolean(String.valueOf(config.getValue("ora_dc_immediate_event_storing_enabled")))) {
            storeAndFlush();
        }
    }

    @Override
    protected EventNotifier.EventType getDebugRecord() {
        return EventNotifier.EventType.PROCESS_EVENT;
    }

    @Override
    protected Void doWork() {
        try {
            Context context = config.getContext();
            Map<String, String> appInfo = AppInfo.getInfo(context);
            request.putAll(appInfo);
            sender.applyTo(request);
            addReferrerParams(request);
            if (immediate) {
                processImmediate();
            } else {
                storeAndFlush();
            }
        } catch (RuntimeException e) {
            AppLog.error("ORATaskEvent",
                         OraUtils.joinStrings(".runTask() RuntimeException while processing event: ",
                                              request.toString(), e.getMessage()));
        }
        return null;
    }

    @Override
    protected boolean isSkipped() {
        return true;
    }
}
