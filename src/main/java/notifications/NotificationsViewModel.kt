/*
 * Holds the notification list for a screen as LiveData, first from a local store and then from the
 * network, one page at a time. fetchNotifications runs the request in viewModelScope and sets the
 * loading state. It passes the response to handleNotificationsResponse, which replaces the list
 * for page 0 and appends later pages. Failures become an error message. Page 0 is also cached, and
 * it triggers markAllNotificationsRead when the response reports unread items. Hiding or
 * prepending an item edits the LiveData directly and also calls NotificationsManager.
 */
package notifications

import android.app.Application
import androidx.annotation.StringRes
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import app.core.ConfigStore
import app.notifications.NotificationsApiController
import app.notifications.NotificationsResponse
import app.permission.EndlessScrollListener
import com.cytevo.android.sauce.R
import com.cytevo.android.sauce.notifications.NotificationItem
import feedback.Message2 as Message
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import logging.Logger2 as Logger

class NotificationsViewModel(
    application: Application,
) : AndroidViewModel(application) {
    private val logTag = "NotificationsViewModel"

    private val context = getApplication<Application>().applicationContext

    private val notificationsData by lazy { MutableLiveData<List<NotificationItem>>() }
    private val loadingData by lazy { MutableLiveData<Boolean>(false) }
    private val errorData by lazy { MutableLiveData<Message?>() }

    /**
     * Becomes true only once a network response has been handled, so the cached items published in
     * init do not count as loaded.
     */
    private var loaded = false
    val isLoaded: Boolean get() = loaded

    private lateinit var notifications: List<NotificationItem>
    var hasMore = false
        private set

    init {
        Logger.i(logTag, "init")
        // The stored list is shown at once, and then page 0 is requested at offset 0 so fresh data
        // replaces it.
        notifications = NotificationInfoStore.instance.getStoredNotifications(context)
        notificationsData.setValue(notifications)

        // Populate the first page
        fetchNotifications(0, 0, false)
    }


    val loadingState: LiveData<Boolean> get() = loadingData
    val errorMessage: LiveData<Message?> get() = errorData

    private fun postErrorMessage(@StringRes stringRes: Int) {
        Logger.i(logTag, "setErrorMessage")
        errorData.setValue(buildErrorMessage(stringRes))
    }

    private fun buildErrorMessage(@StringRes stringRes: Int): Message {
        return Message(context.getString(stringRes), Message.MessageLevel.INFO_PROMINENT)
    }


    private fun handleNotificationsResponse(
        requestPage: Int,
        notificationsResponse: NotificationsResponse,
        pageSize: Int
    ) {
        val fetchedNotifications = notificationsResponse.notifications
        val numNotificationsReturned = fetchedNotifications.size
        Logger.i(
            logTag,
            "processNotificationsResponse: page=" + requestPage + "; " + "numNotificationsFound=" + numNotificationsReturned
        )
        loaded = true

        // A full page suggests more may follow: with a limit of 20, 20 items gives true and 13
        // gives false.
        hasMore = numNotificationsReturned == pageSize
        if (requestPage == 0) {
            notificationsData.setValue(fetchedNotifications)
            // Mark everything read once the first page reports unread items
            if (notificationsResponse.unread > 0) markAllNotificationsRead()
        } else {
            // Append the new page to the known notifications
            val notifications = notificationsData.value
            // If nothing has been published yet, the fetched page becomes the whole list.
            val unionedNotifications = notifications?.let {
                it + fetchedNotifications
            } ?: fetchedNotifications

            notificationsData.setValue(unionedNotifications)
        }

        // Cache the first page of the notifications
        if (requestPage == 0) {
            // Only page 0 is stored, replacing the previously stored list.
            NotificationInfoStore.instance.putStoredNotifications(context, fetchedNotifications)
        }
    }

    override fun onCleared() {
        Logger.i(logTag, "onCleared")
        super.onCleared()
    }

    fun clearErrorMessage() {
        // Clears only when a message is set, so observers get no extra null emission.
        if (errorMessage.value != null) {
            errorData.setValue(null)
        }
    }

    fun loadMoreNotifications(page: Int) {
        Logger.i(logTag, "getMoreKnownNotifications: page=$page")
        val knownNotifications = notificationsData.value ?: emptyList()
        // Starts from the size of the full unfiltered list. If the last supported item is found in
        // that list, startIndex becomes its position plus one. For example, with 30 known items
        // and the last supported key at index 27, startIndex is 28.
        var startIndex = knownNotifications.size
        getNotifications().value?.let { notifications ->
            notifications.asReversed().firstOrNull()?.notificationKey?.let { lastKey ->
                val index = knownNotifications.indexOfFirst { it.notificationKey == lastKey }
                if (index != -1) startIndex = index + 1
            }
        }
        fetchNotifications(page, startIndex, false)
    }

    fun fetchNotifications(page: Int, startIndex: Int, silent: Boolean) {
        Logger.i(logTag, "getNotifications: page=$page; startIndex=$startIndex")

        // Page 0 uses startIndex as it is, and later pages add the ConfigStore value: startIndex
        // 20 with a value of 3 gives an offset of 23.
        val offset = if (page > 0) startIndex + ConfigStore.getConfigValue() else startIndex

        val appNotificationsController =
            NotificationsApiController(context)


        val limit = EndlessScrollListener.pageSize()

        // viewModelScope runs on the main dispatcher, so the setValue calls inside this coroutine
        // stay on the main thread.
        viewModelScope.launch {
            try {
                if (!silent) loadingData.setValue(true)
                val notificationsResponse =
                    appNotificationsController.getNotifications(offset, limit)
                Logger.i(logTag, "getNotifications: success")
                handleNotificationsResponse(page, notificationsResponse, limit)
            } catch (ignored: CancellationException) {
                // Cancelled together with the scope; nothing to report
            } catch (throwable: Throwable) {
                Logger.logError(logTag, "getNotifications: error", throwable)
                postErrorMessage(R.string.problem_getting_notifications)
            } finally {
                // Loading is reset even for silent fetches and after cancellation, so a spinner
                // never stays on.
                loadingData.setValue(false)
            }
        }
    }

    /**
     * Each call builds a new derived LiveData that emits only the supported items whenever
     * notificationsData changes.
     */
    fun getNotifications(): LiveData<List<NotificationItem>> = notificationsData.switchMap { list ->
        // Filter the list
        val result = list
            .filter { it.isSupported }
        MutableLiveData(result)
    }

    fun markAllNotificationsRead() {
        Logger.i(logTag, "markAllNotificationsRead")
        val appNotificationsController =
            NotificationsApiController(context)

        viewModelScope.launch {
            try {
                appNotificationsController.markAllNotificationsRead()
                // The ConfigStore value is reset only after the server call succeeds, so
                // later-page offsets stop adding it to startIndex.
                ConfigStore.setConfigValue(0)
            } catch (ignored: CancellationException) {
                // Cancelled together with the scope; nothing to report
            } catch (throwable: Throwable) {
                Logger.logError(logTag, "markAllNotificationsRead: error", throwable)
            }
        }
    }

    fun hideNotification(notificationId: String) {
        Logger.i(logTag, "markNotificationHidden")
        // Returns early unless isNotFakeId accepts the id.
        if (!NotificationItem.companion.isNotFakeId(notificationId)) {
            Logger.i(logTag, "markNotificationHidden: ignoring notificationId $notificationId")
            return
        }
        // Remove the notification from the list
        val oldValues = notificationsData.getValue()
        val newValues = notificationsData.getValue()?.filter { it.notificationKey != notificationId }
        // The list is published and NotificationsManager is told only when the filter removed at
        // least one item. A null list gives two null sizes, so nothing happens.
        if (newValues?.size != oldValues?.size) {
            notificationsData.setValue(newValues)
            NotificationsManager.markNotificationHidden(notificationId)
        }
    }

    fun prependNewNotification(notificationItem: NotificationItem) {
        Logger.i(logTag, "prependNewNotification")
        // A null or empty list becomes a one-item list. Otherwise the item goes at index 0 of a
        // copy, and the published list is never mutated in place.
        if (notificationsData.value.isNullOrEmpty()) {
            notificationsData.setValue(listOf(notificationItem))
        } else {
            val oldValues = notificationsData.value!!
            val copy = oldValues.toMutableList()
            copy.add(0, notificationItem)
            notificationsData.setValue(copy)
        }
        // NotificationsManager is informed in both branches.
        NotificationsManager.prependNotification(notificationItem)
    }
}
