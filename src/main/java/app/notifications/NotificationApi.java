/*
 * Declares the Retrofit endpoints for notifications: marking all read, the unread count, listing,
 * hiding one notification, and registering or unregistering a device. Every call sends a single
 * string under the key "json". POST calls send it as a form field, while GET and DELETE calls put
 * it in the query string. Each method takes a Kotlin Continuation, so Kotlin code calls it as a
 * suspend function.
 */
package app.notifications;

import api.response2.UnreadResponse;

import api2.BaseResponse;

import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import kotlin.coroutines.Continuation;

import responses.NotificationsResponse;

public interface NotificationApi {
    /**
     * FormUrlEncoded is required here because the Field parameter only works on form-encoded
     * requests.
     */
    @FormUrlEncoded
    @POST("mark_all_notifications_read")
    Object markAllNotificationsRead(@Field("json") String query, Continuation<? super BaseResponse> continuation);

    @GET("notify/unread")
    Object fetchUnreadNotifications(@Query("json") String query, Continuation<? super UnreadResponse> continuation);

    @GET("get_notifications")
    Object getNotifications(@Query("json") String query, Continuation<? super NotificationsResponse> continuation);

    @FormUrlEncoded
    @POST("mark_notification_hidden")
    Object markNotificationHidden(@Field("json") String query, Continuation<? super BaseResponse> continuation);

    @FormUrlEncoded
    @POST("notify/devices/")
    Object registerDevice(@Field("json") String query, Continuation<? super BaseResponse> continuation);

    /**
     * DELETE has no form body, so the payload goes in the query string instead.
     */
    @DELETE("notify/devices/")
    Object unregisterDevice(@Query("json") String query, Continuation<? super BaseResponse> continuation);
}
