/*
 * A process-wide singleton that passes notification events to registered listeners on the main
 * thread. Registering an unread-count listener first replays the stored count. It then fetches the
 * server count in a coroutine, stores it, and tells every listener. A push arrival is posted to
 * the main thread and reaches new-notification listeners before count listeners, with the count
 * the service already stored. Stored-list edits go through NotificationInfoStore, and the hide
 * edit also reaches the server.
 */
package notifications

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.core.ConfigStore
import app.notifications.NotificationsApiController
import com.cytevo.android.sauce.App
import com.cytevo.android.sauce.notifications.NotificationItem
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logging.Logger2
import java.util.concurrent.CancellationException
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Hands new notifications and the unread count (kept in ConfigStore.configValue) to the screens
 * that listen for them, and keeps the stored notification list in step. Listeners are called on
 * the main thread.
 */
object NotificationsManager {
    private const val TAG = "NotificationsManager"

    interface UnreadCountListener {
        fun onUnreadCountChanged(count: Int)
    }

    interface NewNotificationListener {
        fun onNotificationReceived(data: Map<String, String>)
    }

    /**
     * Listener calls and the configValue write in this object all go through this handler, so
     * listeners see them in posting order on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Copy-on-write sets let the main-thread loops iterate while other threads add or remove
     * listeners; adding the same listener twice keeps one entry.
     */
    private val unreadCountListeners = CopyOnWriteArraySet<UnreadCountListener>()
    private val newNotificationListeners = CopyOnWriteArraySet<NewNotificationListener>()

    /**
     * The listener is told the current count right away, so a badge drawn while it was not
     * listening is brought up to date, and again once the server's count (notify/unread) is in.
     */
    fun addUnreadCountListener(listener: UnreadCountListener) {
        unreadCountListeners.add(listener)
        // The contains check skips the replay for a listener removed before the post runs, e.g. a
        // screen torn down right after registering.
        mainHandler.post {
            if (unreadCountListeners.contains(listener)) listener.onUnreadCountChanged(ConfigStore.configValue)
        }
        // Every registration starts its own server fetch, and the result goes to all current
        // listeners, not only the new one.
        val controller = NotificationsApiController(App.context)
        GlobalScope.launch {
            try {
                val count = controller.getUnreadCount()
                mainHandler.post {
                    // The count is stored on the main thread, so it stays in order with the
                    // replays posted above.
                    ConfigStore.configValue = count
                    for (each in unreadCountListeners) each.onUnreadCountChanged(count)
                }
            } catch (e: CancellationException) {
                // Cancellation is not reported as an error
            } catch (e: Throwable) {
                // After a failed fetch, listeners keep the replayed count and configValue is
                // unchanged.
                Logger2.error(TAG, "getUnreadCount: error", e)
            }
        }
    }

    fun removeUnreadCountListener(listener: UnreadCountListener) {
        unreadCountListeners.remove(listener)
    }

    fun addNewNotificationListener(listener: NewNotificationListener) {
        newNotificationListeners.add(listener)
    }

    fun removeNewNotificationListener(listener: NewNotificationListener) {
        newNotificationListeners.remove(listener)
    }

    /**
     * Called by the FCM service (on its worker thread) after it has counted the message in
     * ConfigStore.configValue.
     */
    fun onFcmNotificationArrived(data: Map<String, String>) {
        Logger2.i(TAG, "onFcmNotificationArrived")
        // Posted so listeners run on the main thread even though the caller is on a worker thread.
        mainHandler.post {
            for (listener in newNotificationListeners) {
                listener.onNotificationReceived(data)
            }
            // Read inside the post, so it reflects the count the service stored before calling.
            val count = ConfigStore.configValue
            for (listener in unreadCountListeners) {
                listener.onUnreadCountChanged(count)
            }
        }
    }

    /**
     * Puts the item at the front of the stored notification list.
     */
    fun prependNotification(notificationItem: NotificationItem) {
        Logger2.i(TAG, "prependNotification")
        NotificationInfoStore.instance.prependStoredNotification(App.context, notificationItem)
    }

    /**
     * Drops the notification from the stored list and hides it on the server.
     */
    fun markNotificationHidden(notificationId: String) {
        Logger2.i(TAG, "markNotificationHidden: $notificationId")
        val context = App.context
        // The local copy is removed at once, before the server call starts, and it is not put back
        // if that call throws.
        NotificationInfoStore.instance.removeStoredNotification(context, notificationId)
        val controller = NotificationsApiController(context)
        GlobalScope.launch {
            try {
                controller.markNotificationHidden(notificationId)
            } catch (e: CancellationException) {
                // Cancellation is not reported as an error
            } catch (e: Throwable) {
                Logger2.error(TAG, "markNotificationHidden: error", e)
            }
        }
    }

    /**
     * The text of a notification: the string resource named by bodyLocKey, formatted with
     * bodyLocArgs, or defaultMessage when there is no such resource.
     */
    fun resolveMessageText(
        context: Context,
        bodyLocKey: String?,
        bodyLocArgs: List<String>?,
        defaultMessage: String?
    ): String? {
        if (!bodyLocKey.isNullOrEmpty()) {
            // getIdentifier returns 0 when no string resource has that name in this package.
            val resId = context.resources.getIdentifier(bodyLocKey, "string", context.packageName)
            if (resId != 0) {
                return if (bodyLocArgs.isNullOrEmpty()) {
                    context.getString(resId)
                } else {
                    // The args fill the resource's format placeholders in order.
                    context.getString(resId, *bodyLocArgs.toTypedArray())
                }
            }
        }
        // Reached for a null or empty key or an unknown resource name; the result is null when
        // defaultMessage is null.
        return defaultMessage
    }
}
