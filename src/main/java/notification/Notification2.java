/*
 * Holds one notification as mapped by Gson from JSON: the nested payload in a NotificationData,
 * plus the date, hidden and read flags, the notification id and the user id. No code in this class
 * assigns the fields, so their values come from deserialization. Only the payload and the id have
 * getters, while equals, hashCode and toString cover all six fields.
 */
package notification;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class Notification2 {
    @SerializedName("data")
    private NotificationData data;
    @SerializedName("date")
    private String date;
    @SerializedName("hidden")
    private boolean hidden;
    @SerializedName("notificationId")
    private String notificationId;
    @SerializedName("read")
    private boolean read;
    @SerializedName("usersid")
    private String usersId;

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Notification2)) {
            return false;
        }
        Notification2 notification = (Notification2) other;
        return Intrinsics.areEqual(this.data, notification.data) && Intrinsics.areEqual(this.date, notification.date) && this.hidden == notification.hidden && Intrinsics.areEqual(this.notificationId, notification.notificationId) && this.read == notification.read && Intrinsics.areEqual(this.usersId, notification.usersId);
    }

    @Override
    public int hashCode() {
        NotificationData notificationData = this.data;
        // Folds each field into the hash in declaration order and multiplies by 31 after each
        // step, counting null as 0 and booleans as 1 or 0. Example: all references null, hidden
        // true and read false give 0, 0, 31, 961, 29791, and finally 29791.
        int result = (notificationData != null ? notificationData.hashCode() : 0) * 31;
        String date = this.date;
        result = (result + (date != null ? date.hashCode() : 0)) * 31;
        result = (result + (this.hidden ? 1 : 0)) * 31;
        String notificationId = this.notificationId;
        result = (result + (notificationId != null ? notificationId.hashCode() : 0)) * 31;
        result = (result + (this.read ? 1 : 0)) * 31;
        String usersId = this.usersId;
        return result + (usersId != null ? usersId.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "Notification(data=" + this.data + ", date=" + this.date + ", hidden=" + this.hidden + ", notificationId=" + this.notificationId + ", read=" + this.read + ", usersid=" + this.usersId + ")";
    }

    public final NotificationData getData() {
        return this.data;
    }

    public final String getNotificationId() {
        return this.notificationId;
    }
}
