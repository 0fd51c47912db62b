/*
 * Turns the server's notifications response into the client model of NotificationItem objects plus
 * an unread count. Each server notification is wrapped with the Context, and missing values get
 * defaults. An absent list becomes an empty list, and an absent unread value becomes 0. Equality
 * and hashing compare both the list and the count, so two results built from the same data compare
 * equal.
 */
package app.notifications;

import android.content.Context;

import com.cytevo.android.sauce.notifications.NotificationItem;

import notification.Notification2;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class NotificationsResponse {
    public static final Companion Companion = new Companion(null);

    /**
     * Static entry point for Java callers. It hands the work to the Companion.
     */
    public static NotificationsResponse fromResponse(Context context, responses.NotificationsResponse response) {
        return Companion.fromServerResponse(context, response);
    }
    private final List<NotificationItem> notifications;
    private final int unread;

    public NotificationsResponse(List<NotificationItem> items, int unread) {
        this.notifications = items;
        this.unread = unread;
    }

    public final List<NotificationItem> getNotifications() {
        return notifications;
    }

    public final int getUnread() {
        return unread;
    }

    /**
     * Combines the list hash and the unread hash with the factor 31. Equal instances therefore
     * always get equal hashes, as equals requires.
     */
    public int hashCode() {
        return (this.notifications.hashCode() * 31) + Integer.hashCode(this.unread);
    }

    public String toString() {
        return "NotificationsClientResponse(notifications=" + this.notifications + ", unread=" + this.unread + ")";
    }

    public boolean equals(Object response) {
        if (this == response) {
            return true;
        }
        if (!(response instanceof NotificationsResponse)) {
            return false;
        }
        NotificationsResponse clientResponse = (NotificationsResponse) response;
        // Intrinsics.areEqual handles a null on either side, then compares the lists element by
        // element.
        return Intrinsics.areEqual(this.notifications, clientResponse.notifications) && this.unread == clientResponse.unread;
    }

    public static final class Companion {
        private Companion() {
        }

        public final NotificationsResponse fromServerResponse(Context context, responses.NotificationsResponse response) {
            Iterable<Notification2> serverNotifications = response.getNotifications();
            List<NotificationItem> mapped = null;
            if (serverNotifications != null) {
                // Size the list from the source when it is a collection, otherwise start with room for 10
                mapped = new ArrayList<NotificationItem>(serverNotifications instanceof Collection ? ((Collection<?>) serverNotifications).size() : 10);

                // Keeps the server's order. For example, three server items give a list of three
                // NotificationItem objects, in the same order.
                for (Notification2 item : serverNotifications) {
                    mapped.add(new NotificationItem(item, context));
                }
            }

            // When the server sends no list, the result gets an immutable empty list, so callers
            // never see null.
            if (mapped == null)
                mapped = Collections.emptyList();

            // A missing unread field counts as 0. For example, an unread value of 5 gives 5, and
            // null gives 0.
            Integer isUnread = response.getUnread();
            int unread = 0;
            if (isUnread != null)
                unread = isUnread;

            return new NotificationsResponse(mapped, unread);
        }

        /**
         * Only the static Companion field uses this constructor, and it passes null for the
         * marker.
         */
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
