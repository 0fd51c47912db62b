package app.notifications

import android.content.Context
import api2.ApiUtils
import api2.BaseResponse
import api2.RetrofitAPI
import api.response2.UnreadResponse
import app.core2.CommonUtils
import com.cytevo.android.sauce.notifications.NotificationItem
import java.util.Locale
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import logging.Logger2

class NotificationsApiController(context: Context) {
  private val context: Context = context
  /**
   * The service is built on first request rather than at construction, so creating this controller
   * does no Retrofit setup.
   */
  private val apiLazy: Lazy<NotificationApi> = lazy {
    RetrofitAPI(context).createService(NotificationApi::class.java)
  }
  private val api by apiLazy

  suspend fun getNotifications(startIndex: Int, maxResults: Int): NotificationsResponse {

    Logger2.debug(TAG, "getNotifications: startIndex=$startIndex; maxResults=$maxResults")

    val params = ApiUtils.getStandardParams(context)
    params.put("startIndex", startIndex)
    params.put("maxResults", maxResults)
    // The JSON is serialized once here, so any put after this line would not be sent.
    val jsonStr = params.toString()

    val response = suspendCoroutineUninterceptedOrReturn<responses.NotificationsResponse> { api.getNotifications(jsonStr, it) }

    // isSuccess is compared with true, so both null and false take the failure path.
    if (response.success == true) {
      return NotificationsResponse.fromResponse(context, response)
    }

    // Failed call: let the shared handler decide how to go on
    val retryOutcome = RetrofitAPI.checkRetrofitResponse(context, response)

    // Repeats the request when the handler asks for a retry
    return RetrofitAPI.handleResponseInterceptOutcome(retryOutcome, response) {
      // The retry calls this method again, so the standard params are built afresh. Only
      // handleResponseInterceptOutcome decides whether and how often this happens.
      getNotifications(startIndex, maxResults)
    }
  }

  suspend fun getUnreadCount(): Int {

    Logger2.info(TAG, "getUnreadCount")

    val params = ApiUtils.getStandardParams(context)
    val jsonStr = params.toString()

    val response = suspendCoroutineUninterceptedOrReturn<UnreadResponse> { api.fetchUnreadNotifications(jsonStr, it) }

    if (response.success == true) {
      return response.unread
    }

    // Failed call: let the shared handler decide how to go on
    val retryOutcome = RetrofitAPI.checkRetrofitResponse(context, response)

    // Repeats the request when the handler asks for a retry
    return RetrofitAPI.handleResponseInterceptOutcome(retryOutcome, response) {
      getUnreadCount()
    }
  }

  suspend fun markAllNotificationsRead(): Unit {

    Logger2.info(TAG, "markAllNotificationsRead")

    val params = ApiUtils.getStandardParams(context)
    val jsonStr = params.toString()

    val response = suspendCoroutineUninterceptedOrReturn<BaseResponse> { api.markAllNotificationsRead(jsonStr, it) }

    if (response.success == true) {
      return Unit
    }

    // Failed call: let the shared handler decide how to go on
    val retryOutcome = RetrofitAPI.checkRetrofitResponse(context, response)

    // Repeats the request when the handler asks for a retry
    RetrofitAPI.handleResponseInterceptOutcome(retryOutcome, response) {
      markAllNotificationsRead()
    }
  }

  suspend fun markNotificationHidden(notificationId: String): Unit {
    Logger2.info(TAG, "markNotificationHidden: $notificationId")

    // An invalid id returns without any network call, and the caller sees the same normal return
    // as a success.
    if (!NotificationItem.companion.isNotFakeId(notificationId)) {
      Logger2.info(TAG, "markNotificationHidden: ignoring notificationId $notificationId")
      return
    }

    val params = ApiUtils.getStandardParams(context)
    // The device id goes with the hide, register and unregister calls; the read calls send only
    // the standard params.
    params.put("imei", CommonUtils.getUniqueId(context))
    params.put("notificationId", notificationId)
    val jsonStr = params.toString()

    val response = suspendCoroutineUninterceptedOrReturn<BaseResponse> { api.markNotificationHidden(jsonStr, it) }

    if (response.success == true) {
      return Unit
    }

    // Failed call: let the shared handler decide how to go on
    val retryOutcome = RetrofitAPI.checkRetrofitResponse(context, response)

    // Repeats the request when the handler asks for a retry
    RetrofitAPI.handleResponseInterceptOutcome(retryOutcome, response) {
      markNotificationHidden(notificationId)
    }
  }

  suspend fun registerDevice(identifier: String): Unit {

    Logger2.info(TAG, "registerDevice: $identifier")

    val params = ApiUtils.getStandardParams(context)
    params.put("identifier", identifier)
    // Only the language code is sent, so a locale such as en-US is sent as "en".
    params.put("locale", Locale.getDefault().language)
    params.put("imei", CommonUtils.getUniqueId(context))
    val jsonStr = params.toString()

    val response = suspendCoroutineUninterceptedOrReturn<BaseResponse> { api.registerDevice(jsonStr, it) }

    if (response.success == true) {
      return Unit
    }

    // Failed call: let the shared handler decide how to go on
    val retryOutcome = RetrofitAPI.checkRetrofitResponse(context, response)

    // Repeats the request when the handler asks for a retry
    RetrofitAPI.handleResponseInterceptOutcome(retryOutcome, response) {
      registerDevice(identifier)
    }
  }

  suspend fun unregisterDevice(identifier: String): Unit {

    Logger2.info(TAG, "unregisterDevice: $identifier")

    val params = ApiUtils.getStandardParams(context)
    params.put("identifier", identifier)
    params.put("imei", CommonUtils.getUniqueId(context))
    val jsonStr = params.toString()

    val response = suspendCoroutineUninterceptedOrReturn<BaseResponse> { api.unregisterDevice(jsonStr, it) }

    if (response.success == true) {
      return Unit
    }

    // Failed call: let the shared handler decide how to go on
    val retryOutcome = RetrofitAPI.checkRetrofitResponse(context, response)

    // Repeats the request when the handler asks for a retry
    RetrofitAPI.handleResponseInterceptOutcome(retryOutcome, response) {
      unregisterDevice(identifier)
    }
  }

  companion object {
    private const val TAG: String = "NotificationsAPIController"
  }
}
