/*
 * Receives Firebase Cloud Messaging callbacks and turns them into app state and system
 * notifications. A refreshed token is sent to the server when a user is signed in, and it is
 * always saved to shared preferences. A data message goes from onMessageReceived to
 * processMessage, which resolves the display text and then branches on the "action" value. Most
 * branches build a tap target with TaskStackBuilder, create a builder through buildNotification,
 * may add a downloaded image through addUrlImage or addProfileImage, and post it through
 * showNotification. Every notification is posted under one id, so each new one replaces the last.
 * Most branches also increment ConfigStore.configValue, and the raw data is then forwarded to
 * NotificationsManager.
 */
package com.cytevo.android.sauce.fcm

import analytics2.Analytics
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.TaskStackBuilder
import app.notifications.NotificationsApiController
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.cytevo.android.sauce.App
import com.cytevo.android.sauce.R
import com.cytevo.android.sauce.campaign.single.CampaignActivity
import com.cytevo.android.sauce.notifications.NotificationsActivity
import com.cytevo.android.sauce.player.PlayerActivity
import contactus.ContactUsRequest
import app.core.ConfigStore
import app.core.ImageUrls
import app.core2.JsonUtils
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger2 as TbLogger
import notifications.NotificationsManager
import app.prefs.AppPreferences
import app.prefs.SharedPrefsHelper
import upload3.StorageUris
import transform.ImageTransformation
import app.permission.AppPermissions
import app.permission.AppUtils
import java.io.IOException

/**
 * Log tag shared by the service methods and the companion helpers, since it sits at file scope.
 */
private const val TAG = "FcmMessagingService"

/**
 * Service to handle messages sent by Firebase Cloud Messaging.
 */
class FcmMessagingService : FirebaseMessagingService() {
    /**
     * Companion members are shared by every instance of the service. The image helpers block while
     * downloading, so they rely on being called off the main thread; that holds for processMessage
     * because FirebaseMessagingService delivers onMessageReceived on a background thread.
     */
    companion object {
        /**
         * The IO scope is created on the first access to .value and then reused for the rest of
         * the process. Registrations launched from separate service instances therefore share it,
         * and nothing here cancels it, so a launched registration is not tied to the lifetime of
         * the service that started it.
         */
        private val scope = lazy { CoroutineScope(Dispatchers.IO) }

        /**
         * Fetches the sender's user image at medium quality and, when it loads, uses it both as
         * the large icon and as the wearable background. usersId must be non-null, as the !! below
         * requires. The two callers pass the "usersid" value only after containsKey has confirmed
         * it is present.
         */
        private fun addProfileImage(context: Context, builder: NotificationCompat.Builder, usersId: String?) {
            try {
                // Picasso's get() loads and transforms synchronously on the calling thread. The
                // caller therefore posts the notification only after the download has finished or
                // failed.
                val bitmap = App.picasso
                    .load(ImageUrls.buildUserImageUrl(usersId!!, ImageUrls.ImageQuality.MEDIUM))
                    .transform(ImageTransformation())
                    .get()

                // A null bitmap leaves the builder untouched, and the notification still shows
                // with text only.
                if (bitmap != null) {
                    TbLogger.info(TAG, "addProfileImage: icon")
                    setLargeIcon(context, builder, bitmap)
                    setBigPicture(builder, bitmap)
                }
            } catch (e: IOException) {
                // The failure is logged and swallowed, so the caller still posts the notification,
                // just without a picture.
                TbLogger.warn(TAG, "addProfileImage: icon exception", e)
            }
        }

        @JvmStatic
        fun addUrlImage(context: Context, mBuilder: NotificationCompat.Builder, imageUrl: String?) {
            TbLogger.info(TAG, "addUrlImage: " + imageUrl)
            try {
                val bitmap = App.picasso
                    .load(imageUrl)
                    .transform(ImageTransformation(context, 5))
                    .get()

                // Same success path as addProfileImage: one bitmap feeds both the large icon and
                // the wearable background, each scaled separately.
                if (bitmap != null) {
                    TbLogger.info(TAG, "addUrlImage: icon")
                    setLargeIcon(context, mBuilder, bitmap)
                    setBigPicture(mBuilder, bitmap)
                }
            } catch (e: IOException) {
                TbLogger.warn(TAG, "addUrlImage: icon exception", e)
            }
        }

        /**
         * Creates the common text notification used by every branch except "link". It uses the app
         * name as the title and the message both as the collapsed text and as the expanded
         * BigTextStyle text. It returns the builder unbuilt so callers can attach images before
         * showNotification calls build().
         */
        @JvmStatic
        fun buildNotification(context: Context, message: String?, contentIntent: PendingIntent?): NotificationCompat.Builder {
            // On Android 8.0 and later the notification goes to the channel with id "default", and
            // that channel's importance governs it; PRIORITY_LOW only applies on earlier versions.
            // setAutoCancel removes the notification once it is tapped.
            return NotificationCompat.Builder(context, "default")
                .setSmallIcon(R.drawable.ic_logo_notification)
                .setContentTitle(context.getString(R.string.app_name))
                .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
        }

        /**
         * Resizes the downloaded bitmap to the platform's large-icon dimensions instead of passing
         * it at its download resolution.
         */
        private fun setLargeIcon(context: Context, builder: NotificationCompat.Builder, bitmap: Bitmap) {
            // getDimension returns pixels for the current density as a float, and toInt truncates.
            // For example, a 64dp dimension on a screen with density 2.625 gives 168.0, which
            // becomes 168.
            val notificationLargeIconHeight = context.resources.getDimension(android.R.dimen.notification_large_icon_height).toInt()
            val notificationLargeIconWidth = context.resources.getDimension(android.R.dimen.notification_large_icon_width).toInt()

            // Passing false as the filter argument means no bilinear filtering is applied while
            // scaling.
            val scaledBitmap = Bitmap.createScaledBitmap(bitmap, notificationLargeIconWidth, notificationLargeIconHeight, false)
            builder.setLargeIcon(scaledBitmap)
        }

        /**
         * Takes the same bitmap as setLargeIcon but produces a separate copy for the wearable
         * extender.
         */
        private fun setBigPicture(builder: NotificationCompat.Builder, bitmap: Bitmap) {
            // The output is always exactly 400 by 400 pixels, whatever the source aspect ratio. A
            // 640×360 thumbnail has its width scaled by 0.625 and its height by about 1.11.
            val scaledWidth = 400
            val scaledHeight = 400
            val bitmap2 = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false)

            // Used as the background on wearables
            builder.extend(NotificationCompat.WearableExtender().setBackground(bitmap2))
        }
    }

    /**
     * FCM calls this when the token is created or rotated. Server registration is launched
     * asynchronously, and the local save at the end runs synchronously right away. The token is
     * therefore stored even when no user is signed in or the registration later fails.
     */
    override fun onNewToken(token: String) {
        TbLogger.info(TAG, "onNewToken")
        // If you want to send messages to this application instance or
        // manage this apps subscriptions on the server side, send the
        // Instance ID token to your app server.

        // If there is a user logged in, register device
        val prefs = AppPreferences(this)
        // With an empty usersId the server call is skipped entirely, and only the local save below
        // happens.
        val usersId = prefs.usersId
        if (usersId.isNotEmpty()) {
            // The controller is created on the calling thread with the service as its context, and
            // it is captured by the coroutine.
            val notificationsApiController = NotificationsApiController(this)
            scope.value.launch {
                try {
                    // Runs on Dispatchers.IO with the token passed in directly, so it does not
                    // depend on storeRegistrationId having run first.
                    notificationsApiController.registerDevice(token)
                    TbLogger.info(TAG, "onNewToken: registerDevice: success")
                } catch (e: CancellationException) {
                    // Cancellation ends the coroutine quietly, so it is not logged as a
                    // registration error by the catch-all below.
                    return@launch
                } catch (e: Throwable) {
                    // Any other failure is only logged. Nothing in this method retries the
                    // registration.
                    TbLogger.error(TAG, "onNewToken: registerDevice: error", e)
                }
            }
        } else {
            TbLogger.info(TAG, "onNewToken: no user logged in; skipping registration")
        }

        // Runs whether or not the registration above has started, finished or failed.
        storeRegistrationId(token)
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        TbLogger.info(TAG, "onMessageReceived: from: {${remoteMessage}.from}")

        // Check if data is set, log it and process if so.
        if (remoteMessage.data.isNotEmpty()) {
            // A message that carries only a notification payload and no data reaches this method
            // with an empty map. It is neither logged here nor processed.
            TbLogger.info(TAG, "onMessageReceived: data: " + remoteMessage.data)
            processMessage(remoteMessage.data)
        }
    }

    /**
     * Resolves the text first, then acts on "action". For example, {action: "joined_campaign",
     * campaign_id: "42", message: "Hi"} leads to showCampaignNotification("42", resolved text) and
     * then onFcmNotificationArrived(data). Each branch checks its own required keys. A missing key
     * means nothing is posted for that branch, but the data is still forwarded afterwards.
     */
    private fun processMessage(data: Map<String, String>) {
        TbLogger.debug(TAG, "processMessage")

        // Text can come from a localization key with arguments, from a plain "message", or from
        // both. All of them are handed to NotificationsManager.resolveMessageText, which produces
        // the final string or null.
        val bodyLocKey = data["body_loc_key"]
        val bodyLocArgs = data["body_loc_args"]
        val message = data["message"]

        // body_loc_args arrives as a single string. A missing or empty value gives null arguments
        // without calling JsonUtils; otherwise JsonUtils unpacks the string into an array.
        val unpackStringArray =
            if (bodyLocArgs == null || bodyLocArgs.isEmpty())
                null
            else
                JsonUtils.instance.unpackStringArray(bodyLocArgs)

        // The application context is passed, not the service, so the resolver is not tied to this
        // service instance.
        val resolveMessageText = NotificationsManager.resolveMessageText(
            applicationContext,
            bodyLocKey,
            unpackStringArray?.toList(),
            message
        )

        // Both conditions must hold for any branch to run. This includes "update_app_permissions",
        // which posts nothing yet still needs resolvable text.
        if (data.containsKey("action") && resolveMessageText != null) {
            val action = data["action"]
            TbLogger.info(TAG, "processMessage: message: " + resolveMessageText)

            // Each branch tests its keys with containsKey before reading them. FCM data values are
            // non-null strings, so the !! on a key that has been checked cannot fail.
            when (action) {
                null -> {
                    TbLogger.debug(TAG, "processMessage: action==null")
                    return
                }
                "new_reel" -> {
                    // Require reelId and videoId
                    if (data.containsKey("reelId") && data.containsKey("videoId")) {
                        // videoId is used only to build the thumbnail URL. reelId is the only
                        // extra the player receives.
                        val reelId = data["reelId"]
                        val videoId = data["videoId"]
                        // storage_type chooses the storage used for the thumbnail URL. When the
                        // key is absent, the value falls back to "yt".
                        val storageType = if (data.containsKey("storage_type"))
                            StorageUris.fromStorageName(data["storage_type"])
                        else StorageUris.fromStorageName("yt")
                        TbLogger.debug(TAG, "processMessage: New reel: reelId: $reelId")

                        // Create player intent
                        val playerIntent = Intent(this, PlayerActivity::class.java)
                        playerIntent.putExtra("reelId", reelId)
                        playerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                        // Pseudo-back intent for Notifications Intent
                        val taskStackBuilder = TaskStackBuilder.create(this)
                        // addParentStack places the parent activities declared for PlayerActivity
                        // in the manifest beneath the player. Back from the player then returns
                        // into the app instead of leaving it.
                        taskStackBuilder.addParentStack(PlayerActivity::class.java)
                        taskStackBuilder.addNextIntent(playerIntent)
                        // Every PendingIntent in this file uses request code 0.
                        // FLAG_CANCEL_CURRENT cancels an earlier matching one, so new extras such
                        // as a different reelId take effect instead of stale ones. FLAG_IMMUTABLE
                        // satisfies the explicit mutability flag that Android 12 and later
                        // require.
                        val contentPendingIntent =
                            taskStackBuilder.getPendingIntent(
                                0, PendingIntent.FLAG_CANCEL_CURRENT
                                        or PendingIntent.FLAG_IMMUTABLE
                            )

                        // Build notification
                        val notificationBuilder = buildNotification(this, resolveMessageText, contentPendingIntent)
                        // The thumbnail is fetched before the notification is posted, so the
                        // notification appears only after the download attempt ends.
                        addUrlImage(this, notificationBuilder, ImageUrls.getVideoThumbnailUrl(this, videoId!!, storageType))
                        showNotification(notificationBuilder)

                        // Cause update check for new notifications
                        ConfigStore.configValue++

                        // Cancel reel upload notification
                        NotificationManagerCompat.from(this).cancel(16)
                    } else {
                        // Nothing is posted here, but the data is still forwarded to
                        // NotificationsManager after the switch.
                        TbLogger.debug(TAG, "processMessage: New reel: No reelId or videoId")
                    }
                }
                "link" -> {
                    // "message" must be present as a key even though the collapsed text shown is
                    // the resolved text, which may come from the localization key instead.
                    if (data.containsKey("message")
                        && data.containsKey("bigMessage")
                        && data.containsKey("imageUrl")
                        && data.containsKey("link")
                    ) {
                        TbLogger.debug(TAG, "processMessage: Link")

                        // Extract params
                        val bigMessage = data["bigMessage"]
                        val imageUrl = data["imageUrl"]
                        val link = data["link"]
                        TbLogger.debug(
                            TAG,
                            "processMessage: Link: " +
                                    "message: $resolveMessageText, " +
                                    "bigMessage: $bigMessage, " +
                                    "imageUrl: $imageUrl, " +
                                    "link: $link"
                        )

                        // Create link intent
                        val linkIntent = Intent(Intent.ACTION_VIEW, Uri.parse(link))

                        // Pseudo-back intent for Notifications Intent
                        val taskStackBuilder = TaskStackBuilder.create(this)
                        // No parent stack is added, so the task holds only the VIEW intent for the
                        // link, and the link opens in whichever app handles its URI.
                        taskStackBuilder.addNextIntent(linkIntent)
                        val contentPendingIntent =
                            taskStackBuilder.getPendingIntent(
                                0, PendingIntent.FLAG_CANCEL_CURRENT
                                        or PendingIntent.FLAG_IMMUTABLE
                            )

                        // Built directly instead of through buildNotification because the expanded
                        // text is bigMessage while the collapsed text is the resolved message.
                        val builder =
                            NotificationCompat.Builder(
                                this,
                                "default"
                            )
                                .setSmallIcon(R.drawable.ic_logo_notification)
                                .setContentTitle(getString(R.string.app_name))
                                .setStyle(
                                    NotificationCompat.BigTextStyle()
                                        .bigText(bigMessage)
                                )
                                .setContentText(resolveMessageText)
                                .setPriority(NotificationCompat.PRIORITY_LOW)
                                .setAutoCancel(true)
                                .setContentIntent(contentPendingIntent)

                        // The image URL comes straight from the payload, and a failed download
                        // falls back to text only.
                        addUrlImage(this, builder, imageUrl)
                        showNotification(builder)

                        // Track in GA
                        val analytics = Analytics.getInstance(this)
                        // The analytics event is sent after posting. Unlike the other posting
                        // branches, this one does not increment ConfigStore.configValue.
                        analytics.trackEvent(
                            getString(R.string.ga_category_player),
                            getString(R.string.ga_action_receive_custom_notification)
                        )
                    } else {
                        TbLogger.debug(TAG, "processMessage: Link: No params")
                    }
                }
                "new_reel_comment" -> {
                    // Require reelId and usersid
                    if (data.containsKey("reelId") && data.containsKey("usersid")) {
                        // Same flow as "new_reel", except the picture is the sender's profile
                        // image and no upload notification is cancelled.
                        val reelId = data["reelId"]
                        val usersid = data["usersid"]
                        TbLogger.debug(TAG, "processMessage: New reel comment: reelId: $reelId, usersid: $usersid")

                        // Create playerActivity intent
                        val playerIntent = Intent(this, PlayerActivity::class.java)

                        // Put data extras for reel id
                        playerIntent.putExtra("reelId", reelId)

                        playerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                        // Pseudo-back intent for Notifications Intent
                        val taskStackBuilder = TaskStackBuilder.create(this)
                        taskStackBuilder.addParentStack(PlayerActivity::class.java)
                        taskStackBuilder.addNextIntent(playerIntent)
                        val contentPendingIntent =
                            taskStackBuilder.getPendingIntent(
                                0, PendingIntent.FLAG_CANCEL_CURRENT
                                        or PendingIntent.FLAG_IMMUTABLE
                            )

                        // Build notification
                        val notificationBuilder = buildNotification(this, resolveMessageText, contentPendingIntent)
                        // Passes the sender's "usersid", which containsKey has already confirmed.
                        addProfileImage(this, notificationBuilder, usersid)
                        showNotification(notificationBuilder)

                        // Cause update check for new notifications
                        ConfigStore.configValue++
                    } else {
                        TbLogger.debug(TAG, "processMessage: New reel comment: No reelId")
                    }
                }
                "new_reel_like" -> {
                    // Require reelId and usersid
                    if (data.containsKey("reelId") && data.containsKey("usersid")) {
                        // This branch matches "new_reel_comment" step for step; only its log text
                        // differs.
                        val reelId = data["reelId"]
                        val usersid = data["usersid"]
                        TbLogger.debug(
                            TAG,
                            "processMessage: New reel like: reelId: $reelId, usersId: $usersid"
                        )

                        // Create player intent
                        val playerIntent = Intent(this, PlayerActivity::class.java)
                        playerIntent.putExtra("reelId", reelId)
                        playerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                        // Pseudo-back intent for Notifications Intent
                        val taskStackBuilder = TaskStackBuilder.create(this)
                        taskStackBuilder.addParentStack(PlayerActivity::class.java)
                        taskStackBuilder.addNextIntent(playerIntent)
                        val contentPendingIntent =
                            taskStackBuilder.getPendingIntent(
                                0, PendingIntent.FLAG_CANCEL_CURRENT
                                        or PendingIntent.FLAG_IMMUTABLE
                            )

                        // Build notification
                        val notificationBuilder = buildNotification(this, resolveMessageText, contentPendingIntent)
                        addProfileImage(this, notificationBuilder, usersid)
                        showNotification(notificationBuilder)

                        // Cause update check for new notifications
                        ConfigStore.configValue++
                    } else {
                        TbLogger.debug(TAG, "processMessage: New reel like: No reelId")
                    }
                }
                "contact_us" -> {
                    // Require contactus reason and campaignId
                    if (data.containsKey("reason") && data.containsKey("campaign_id")) {
                        // campaign_id is required but is only logged; the notification depends
                        // only on reason and the resolved text.
                        val reason = data["reason"]
                        val campaignId = data["campaign_id"]
                        TbLogger.debug(
                            TAG,
                            "processMessage: Contact us: reason: $reason, campaignId: $campaignId"
                        )

                        // Create Email Intent
                        val contactUsRequest = ContactUsRequest.Companion.forNotificationReason(this, reason ?: "")
                        // ContactUsRequest turns the reason into an email intent, and tapping the
                        // notification launches that intent.
                        val emailIntent = contactUsRequest.createEmailIntent(this)

                        // Pseudo-back intent for Notifications Intent
                        val taskStackBuilder = TaskStackBuilder.create(this)
                        // The manifest parents of NotificationsActivity sit beneath the email
                        // intent in the built task.
                        taskStackBuilder.addParentStack(NotificationsActivity::class.java)
                        taskStackBuilder.addNextIntent(emailIntent)
                        val contentPendingIntent =
                            taskStackBuilder.getPendingIntent(
                                0, PendingIntent.FLAG_CANCEL_CURRENT
                                        or PendingIntent.FLAG_IMMUTABLE
                            )

                        // Build notification
                        val notificationBuilder = buildNotification(this, resolveMessageText, contentPendingIntent)
                        showNotification(notificationBuilder)

                        // Cause update check for new notifications
                        ConfigStore.configValue++
                    } else {
                        TbLogger.debug(TAG, "processMessage: Contact us: No reason or campaignId")
                    }
                }
                "invited_to_campaign" -> {
                    // Require campaignId and code
                    if (data.containsKey("campaign_id") && data.containsKey("code")) {
                        // code is required but is only logged. This branch opens the notifications
                        // screen with the campaign image, not the campaign screen.
                        val campaignId = data["campaign_id"]
                        val code = data["code"]
                        TbLogger.debug(
                            TAG,
                            "processMessage: Invited to join campaign: " +
                                    "campaignId=$campaignId; " +
                                    "code=$code"
                        )

                        // Create Intent
                        showInvitationNotification(resolveMessageText, ImageUrls.getCampaignImageUrl(campaignId!!))
                    } else {
                        TbLogger.debug(
                            TAG,
                            "processMessage: INVITED_TO_CAMPAIGN: No campaignId or code"
                        )
                    }
                }
                "joined_campaign" -> {
                    // Require campaignId
                    if (data.containsKey("campaign_id")) {
                        // "joined_campaign", "join_campaign_approved", "join_campaign_rejected"
                        // and "message_campaign" all go through showCampaignNotification, which
                        // opens the campaign screen.
                        val campaignId = data["campaign_id"]
                        TbLogger.debug(TAG, "processMessage: Joined campaign: campaignId: $campaignId")

                        // Build notification
                        showCampaignNotification(campaignId!!, resolveMessageText)
                    } else {
                        TbLogger.debug(TAG, "processMessage: JOINED_CAMPAIGN: No campaignId")
                    }
                }
                "join_campaign_approved" -> {
                    // Require campaignId
                    if (data.containsKey("campaign_id")) {
                        val campaignId = data["campaign_id"]
                        TbLogger.debug(
                            TAG, "processMessage: " +
                                    "Join request approved for campaign: " +
                                    "campaignId: " + campaignId
                        )

                        // Create Intent
                        showCampaignNotification(campaignId!!, resolveMessageText)
                    } else {
                        TbLogger.debug(
                            TAG,
                            "processMessage: JOIN_CAMPAIGN_APPROVED: No campaignId"
                        )
                    }
                }
                "join_campaign_rejected" -> {
                    // Require campaignId
                    if (data.containsKey("campaign_id")) {
                        val campaignId = data["campaign_id"]
                        TbLogger.debug(
                            TAG, "processMessage: " +
                                    "Join request rejected for campaign: " + campaignId
                        )

                        // Create Intent
                        showCampaignNotification(campaignId!!, resolveMessageText)
                    } else {
                        TbLogger.debug(
                            TAG,
                            "processMessage: JOIN_CAMPAIGN_REJECTED: No campaignId"
                        )
                    }
                }
                "join_campaign_waitlisted" -> {
                    // Require campaignId and usersId
                    if (data.containsKey("campaign_id") && data.containsKey("users_id")) {
                        // users_id is required but is only logged. Like an invitation, the
                        // notification opens the notifications screen with the campaign image.
                        val campaignId = data["campaign_id"]
                        val usersId = data["users_id"]
                        TbLogger.debug(
                            TAG,
                            "processMessage: " +
                                    "Join request waitlisted for campaign: $campaignId" +
                                    "; usersId: $usersId"
                        )

                        // Create Intent
                        showInvitationNotification(
                            resolveMessageText,
                            ImageUrls.getCampaignImageUrl(campaignId!!)
                        )
                    } else {
                        TbLogger.debug(
                            TAG,
                            "processMessage: JOIN_CAMPAIGN_WAITLISTED: No campaignId or usersId"
                        )
                    }
                }
                "message_campaign" -> {
                    // Require campaignId
                    if (data.containsKey("campaign_id")) {
                        val campaignId = data["campaign_id"]
                        TbLogger.debug(
                            TAG,
                            "processMessage: Message campaign: campaignId: $campaignId"
                        )

                        // Create Intent
                        showCampaignNotification(campaignId!!, resolveMessageText)
                    } else {
                        TbLogger.debug(TAG, "processMessage: MESSAGE_CAMPAIGN: No campaignId")
                    }
                }
                "reel_flagged" -> {
                    // Require reelId and videoId
                    if (data.containsKey("reelId") && data.containsKey("videoId")) {
                        // Same flow as "new_reel", including the cancel of notification 16.
                        val reelId = data["reelId"]
                        val videoId = data["videoId"]
                        val storageType = if (data.containsKey("storage_type"))
                            StorageUris.fromStorageName(data["storage_type"])
                        else StorageUris.fromStorageName("yt")
                        TbLogger.debug(TAG, "processMessage: Reel flagged: reelId: $reelId")

                        // Create player intent
                        val playerIntent = Intent(this, PlayerActivity::class.java)
                        playerIntent.putExtra("reelId", reelId)
                        playerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                        // Pseudo-back intent for Notifications Intent
                        val taskStackBuilder = TaskStackBuilder.create(this)
                        taskStackBuilder.addParentStack(PlayerActivity::class.java)
                        taskStackBuilder.addNextIntent(playerIntent)
                        val contentPendingIntent =
                            taskStackBuilder.getPendingIntent(
                                0, PendingIntent.FLAG_CANCEL_CURRENT
                                        or PendingIntent.FLAG_IMMUTABLE
                            )

                        // Build notification
                        val notificationBuilder = buildNotification(this, resolveMessageText, contentPendingIntent)
                        addUrlImage(this, notificationBuilder, ImageUrls.getVideoThumbnailUrl(this, videoId!!, storageType))
                        showNotification(notificationBuilder)

                        // Cause update check for new notifications
                        ConfigStore.configValue++

                        // Cancel reel upload notification
                        NotificationManagerCompat.from(this).cancel(16)
                    } else {
                        TbLogger.debug(TAG, "processMessage: Reel flagged: No reelId or videoId")
                    }
                }
                "comment_flagged" -> {
                    // Require reelId and videoId
                    if (data.containsKey("reelId") && data.containsKey("videoId")) {
                        // Same flow as "new_reel" and "reel_flagged", including the cancel of
                        // notification 16.
                        val reelId = data["reelId"]
                        val videoId = data["videoId"]
                        val storageType = if (data.containsKey("storage_type"))
                            StorageUris.fromStorageName(data["storage_type"])
                        else StorageUris.fromStorageName("yt")
                        TbLogger.debug(TAG, "processMessage: Comment flagged: reelId: $reelId")

                        // Create player intent
                        val playerIntent = Intent(this, PlayerActivity::class.java)
                        playerIntent.putExtra("reelId", reelId)
                        playerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                        // Pseudo-back intent for Notifications Intent
                        val taskStackBuilder = TaskStackBuilder.create(this)
                        taskStackBuilder.addParentStack(PlayerActivity::class.java)
                        taskStackBuilder.addNextIntent(playerIntent)
                        val contentPendingIntent =
                            taskStackBuilder.getPendingIntent(
                                0, PendingIntent.FLAG_CANCEL_CURRENT
                                        or PendingIntent.FLAG_IMMUTABLE
                            )

                        // Build notification
                        val notificationBuilder = buildNotification(this, resolveMessageText, contentPendingIntent)
                        addUrlImage(this, notificationBuilder, ImageUrls.getVideoThumbnailUrl(this, videoId!!, storageType))
                        showNotification(notificationBuilder)

                        // Cause update check for new notifications
                        ConfigStore.configValue++

                        // Cancel reel upload notification
                        NotificationManagerCompat.from(this).cancel(16)
                    } else {
                        TbLogger.debug(TAG, "processMessage: Reel flagged: No reelId or videoId")
                    }
                }
                "update_app_permissions" -> {
                    // Requires usersId and appPermissions
                    if (data.containsKey("app_permissions") && data.containsKey("usersid")) {
                        // Update permissions if this user is me
                        val usersId = data["usersid"]
                        // The "usersid" from the payload is compared with the signed-in user, so
                        // permissions are applied only to that user.
                        val myUsersId = AppPreferences(this).usersId
                        if (usersId != null && usersId == myUsersId) {
                            // The whole data map is passed, so applyAppPermissions reads the
                            // "app_permissions" value itself.
                            AppPermissions.applyAppPermissions(applicationContext, data)
                        } else {
                            TbLogger.debug(TAG, "processMessage: Update app permissions: Not me")
                            // This return exits processMessage and skips onFcmNotificationArrived.
                            // Invalid inputs in the else below instead fall through to that call.
                            return
                        }
                    } else {
                        TbLogger.debug(TAG, "processMessage: Update app permissions: Invalid inputs")
                    }
                }
                "oce_send_success" -> {
                    // Require taskId and videoId
                    if (data.containsKey("taskId") && data.containsKey("videoId")) {
                        // taskId and videoId are required but are only logged. The notification
                        // opens the notifications screen without an image.
                        val taskId = data["taskId"]
                        val videoId = data["videoId"]
                        TbLogger.debug(
                            TAG,
                            "processMessage: OCE Send success: taskId: $taskId, videoId: $videoId"
                        )

                        // Build notification
                        showInvitationNotification(resolveMessageText)
                    } else {
                        TbLogger.debug(
                            TAG,
                            "processMessage: OCE Send success: no taskId or videoId"
                        )
                    }
                }
                "oce_send_error" -> {
                    // Require taskId
                    if (data.containsKey("taskId")) {
                        // taskId is only logged. As with a success, the notification opens the
                        // notifications screen without an image.
                        val taskId = data["taskId"]
                        TbLogger.debug(TAG, "processMessage: OCE Send error: taskId: $taskId")

                        // Build notification
                        showInvitationNotification(resolveMessageText)
                    } else {
                        TbLogger.debug(TAG, "processMessage: OCE Send error: no taskId")
                    }
                }

                else -> {
                    // Unknown actions post nothing, but their data is still forwarded below.
                    TbLogger.debug(TAG, "processMessage: Unknown action")
                }
            }

            // Forward processed data to notifications manager in case it's a new notification
            NotificationsManager.onFcmNotificationArrived(data)
        } else {
            TbLogger.debug(TAG, "processMessage: No action")
        }
    }

    /**
     * Show a given notification that was built via a builder.
     *
     * @param notificationBuilder The builder to use to construct the notification.
     */
    private fun showNotification(notificationBuilder: NotificationCompat.Builder) {
        val notificationManager = NotificationManagerCompat.from(this)

        //
        // NOTE: Using the same notification ID each time will just update the existing notification
        //
        val notificationId = 1
        // Every posting path ends here, so a newly arrived link notification replaces a pending
        // reel notification, and so on. This is the only place build() is called.
        notificationManager.notify(notificationId, notificationBuilder.build())
    }


    /**
     * Persist the registration token and the current app version in the shared preferences.
     *
     * @param token The new FCM token.
     */
    private fun storeRegistrationId(token: String) {
        // Stores the token and the version code it was received under, side by side in the
        // "TrickPrefs" preferences.
        TbLogger.info(TAG, "storeRegistrationId")
        // Reads the version code of the installed app at the moment the token arrives.
        val appVersion = AppUtils.getVersionCode(this)
        TbLogger.info(TAG, "storeRegistrationId: Saving regId on app version $appVersion")
        // The token is saved under "registration_id", overwriting any earlier token.
        SharedPrefsHelper.instance.setString(
            "TrickPrefs",
            "registration_id",
            token,
            this
        )
        // Written by a separate call after the token, so the two values are not stored as one
        // step.
        SharedPrefsHelper.instance.setInt(
            "TrickPrefs",
            "appVersion",
            appVersion,
            this
        )
    }

    /**
     * Show a campaign notification (campaign image plus a custom message).
     *
     * @param campaignId The id of the campaign.
     * @param message    The custom message to include in the notification.
     */
    private fun showCampaignNotification(campaignId: String, message: String) {
        // Create the campaign intent
        val campaignIntent = Intent(this, CampaignActivity::class.java)
        // The campaign id is the only extra CampaignActivity gets from this notification.
        campaignIntent.putExtra("campaign_id", campaignId)

        // campaignIntent has no FLAG_ACTIVITY_NEW_TASK of its own. TaskStackBuilder adds the
        // new-task flags to the root intent of the stack when it builds the PendingIntent.
        val stackBuilder = TaskStackBuilder.create(this)

        // addParentStack adds stack of activities to the top of the specified activity.
        stackBuilder.addParentStack(CampaignActivity::class.java)

        // Add the intent to the task stack.
        stackBuilder.addNextIntent(campaignIntent)

        // Get pending intent from the stack builder (only applies to the contentIntent of the
        // notification).
        val contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        // Create the notification
        val notificationBuilder = buildNotification(this, message, contentIntent)
        // The same campaign id both feeds the tap target and selects the notification image.
        addUrlImage(this, notificationBuilder, ImageUrls.getCampaignImageUrl(campaignId))

        // Show the notification
        showNotification(notificationBuilder)

        // Cause update of notifications
        ConfigStore.configValue++
    }

    /**
     * Show a generic notification that opens the notifications screen, with an optional image.
     *
     * @param message    The message to include in the notification.
     * @param imageUrl  Url of the image to show in the notification. Can be null, in that case
     *                   no picture will be set.
     */
    private fun showInvitationNotification(message: String, imageUrl: String? = null) {
        // Create the intent to use when the notification is touched
        val notificationsIntent = Intent(this, NotificationsActivity::class.java)

        // Start the activity in a new task.
        notificationsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        // Used for invitations, waitlist notices and OCE results. Tapping opens
        // NotificationsActivity with its manifest parents beneath it.
        val stackBuilder = TaskStackBuilder.create(this)

        // addParentStack adds stack of activities to the top of the specified activity.
        stackBuilder.addParentStack(NotificationsActivity::class.java)

        // Add the intent to the task stack.
        stackBuilder.addNextIntent(notificationsIntent)

        // Get pending intent from the stack builder (only applies to the contentIntent of the
        // notification).
        val contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        // Create the notification
        val notificationBuilder = buildNotification(this, message, contentIntent)

        // Only the invitation and waitlist branches pass an image. The OCE branches rely on the
        // null default and get a text-only notification.
        if (imageUrl != null) {
            addUrlImage(this, notificationBuilder, imageUrl)
        }

        // Show the notification
        showNotification(notificationBuilder)

        // Cause update of notifications
        ConfigStore.configValue++
    }

}
