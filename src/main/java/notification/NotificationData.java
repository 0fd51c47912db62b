/*
 * Wraps the inner NotificationDetails under the JSON key data, and two instances are equal exactly
 * when their inner objects are equal.
 */
package notification;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class NotificationData {
    @SerializedName("data")
    private NotificationDetails data;

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return (other instanceof NotificationData) && Intrinsics.areEqual(this.data, ((NotificationData) other).data);
    }

    @Override
    public int hashCode() {
        // Equal to the inner object's hash, or 0 when it is null, which keeps it consistent with
        // equals.
        NotificationDetails notificationDetails = this.data;
        if (notificationDetails == null) {
            return 0;
        }
        return notificationDetails.hashCode();
    }

    @Override
    public String toString() {
        return "NotificationData(data=" + this.data + ")";
    }

    public final NotificationDetails getData() {
        return this.data;
    }
}
