/*
 * Adds the notification list and unread count to BaseResponse. Integer rather than int keeps a
 * missing count apart from zero.
 */
package responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import api2.BaseResponse;
import notification.Notification2;

/**
 * Gson model of the get_notifications reply. A field absent from the reply stays null.
 */
public final class NotificationsResponse extends BaseResponse {
    @SerializedName("notifications")
    private List<Notification2> notifications;
    @SerializedName("unread")
    private Integer unread;

    public final List<Notification2> getNotifications() { return notifications; }

    public final Integer getUnread() { return unread; }
}
