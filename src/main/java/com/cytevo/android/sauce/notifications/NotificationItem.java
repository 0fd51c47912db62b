/*
 * Builds one in-app notification entry from either a server notification record or a push payload
 * map, and passes it between components as a Parcelable. Both public constructors lead into
 * populate, which copies fields from a NotificationDetails, gets the message text, parses the
 * date, decodes the comment, and picks an icon and supported flag from the action. The push-map
 * constructor first packs the map into a NotificationDetails and gives the item a random key with
 * a fixed prefix, which FakeIdChecker later recognises. writeToParcel and the Parcel constructor
 * must write and read the same fields in the same order.
 */
package com.cytevo.android.sauce.notifications;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.cytevo.android.common.upload.StorageType;
import com.cytevo.android.sauce.R;

import app.core2.Base64Utils;
import app.core2.JsonUtils;
import app.oce.OceUtils;
import notification.Notification2;
import notification.NotificationData;
import notification.NotificationDetails;
import upload3.StorageUris;

import org.jetbrains.annotations.NotNull;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import logging.Logger2;
import notifications.NotificationsManager;

import kotlin.collections.ArraysKt;

public final class NotificationItem implements Parcelable {

    /**
     * Shared checker that tells keys made by generateFakeId apart from real notification ids;
     * callers reach it as NotificationItem.companion.
     */
    public static final FakeIdChecker companion = new FakeIdChecker();

    private String action;
    /**
     * Stays empty unless the action is oce_send_error, which fills it from a string resource.
     */
    private String actionLabel = "";
    private Date date;
    private int iconRes;
    private String message;
    private String notificationKey;
    /**
     * Keeps -1 only when populate never ran, for example when the server record has no key or no
     * details.
     */
    private int trickCount = -1;
    private String campaignId;
    private String campaignTitle;
    private String commentMessage;
    private String imageUrl;
    private String link;
    private String userName;
    private String reason;
    private String reelId;
    private String taskId;
    private String title;
    private String trickId;
    /**
     * Cleared by populate when the action is null or matches none of the switch cases; an item
     * whose constructor returned early keeps true.
     */
    private boolean supported = true;
    private StorageType storageType;
    private String usersId;
    private String userId;

    public String getUserId() {
        return userId;
    }

    public String getCommentMessage() {
        return commentMessage;
    }

    public Date getDate() {
        return date;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getLink() {
        return link;
    }

    public String getUserName() {
        return userName;
    }

    public String getMessage() { return message; }

    public String getNotificationKey() {
        return notificationKey;
    }

    public String getReason() {
        return reason;
    }

    public String getReelId() {
        return reelId;
    }

    public StorageType getStorageType() {
        return storageType;
    }

    public String getActionLabel() {
        return actionLabel;
    }

    public String getUsersId() {
        return usersId;
    }

    public String getTitle() { return title; }

    public String getTrickId() {
        return trickId;
    }

    public boolean isSupported() {
        return supported;
    }

    public String getAction() {
        return action;
    }

    /**
     * Compares 19 fields; actionLabel, campaignTitle and supported take no part in equality.
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof NotificationItem)) return false;

        NotificationItem item = (NotificationItem) other;


        if (! (
                Objects.equals(item.action,              action) &&
                Objects.equals(item.date,                date) &&
                item.iconRes == iconRes &&
                Objects.equals(item.message,             message) &&
                Objects.equals(item.notificationKey,     notificationKey) &&
                item.trickCount == trickCount &&
                Objects.equals(item.campaignId, campaignId) &&
                Objects.equals(item.commentMessage,      commentMessage) &&
                Objects.equals(item.imageUrl,            imageUrl) &&
                Objects.equals(item.link,                link) &&
                Objects.equals(item.userName,            userName) &&
                Objects.equals(item.reason,              reason) &&
                Objects.equals(item.reelId,              reelId) &&
                Objects.equals(item.taskId,              taskId) &&
                Objects.equals(item.title,               title) &&
                Objects.equals(item.trickId,             trickId) &&
                item.storageType == storageType &&
                Objects.equals(item.usersId,             usersId) &&
                Objects.equals(item.userId,              userId)
        )) {
            return false;
        }

        return true;
    }

    public String getCampaignId() {
        return campaignId;
    }

    /**
     * Hashes exactly the 19 fields that equals compares, so equal items always produce the same
     * hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(action, date, iconRes, message, notificationKey, trickCount,
                campaignId, commentMessage, imageUrl, link, userName, reason, reelId,
                taskId, title, trickId, storageType, usersId, userId);
    }

    public String getCampaignTitle() {
        return campaignTitle;
    }

    /**
     * Parcel values are read back by position, so this order must match the Parcel constructor
     * field for field; date and storageType go through Java serialization, and a null there is
     * written and read back as null.
     */
    @Override
    public void writeToParcel(@NotNull Parcel dest, int flags) {
        dest.writeString(action);
        dest.writeSerializable(date);
        dest.writeInt(iconRes);
        dest.writeString(message);
        dest.writeString(notificationKey);
        dest.writeInt(trickCount);
        dest.writeString(campaignId);
        dest.writeString(commentMessage);
        dest.writeString(imageUrl);
        dest.writeString(link);
        dest.writeString(userName);
        dest.writeString(reason);
        dest.writeString(reelId);
        dest.writeString(taskId);
        dest.writeString(title);
        dest.writeString(trickId);
        dest.writeSerializable(storageType);
        dest.writeString(usersId);
        dest.writeString(userId);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Lets Android rebuild items from a Parcel, for example one carried in an Intent or Bundle,
     * through the private Parcel constructor.
     */
    public static final Parcelable.Creator<NotificationItem> CREATOR =
            new Parcelable.Creator<NotificationItem>() {
                public NotificationItem createFromParcel(Parcel in) {
                    return new NotificationItem(in);
                }

                public NotificationItem[] newArray(int size) {
                    return new NotificationItem[size];
                }
            };

    /**
     * Builds an item from a server record; when the notification id is null or empty, or the
     * record has no details, it logs and returns, so every field keeps its initial value (action
     * null, trickCount -1, supported true).
     */
    public NotificationItem(@NotNull Notification2 json, @NotNull Context context) {
        super();

        String notificationKey = json.getNotificationId();
        NotificationData data = json.getData();

        // Details sit two levels down, so a missing data wrapper is handled the same as missing
        // details.
        final NotificationDetails details = data != null ? data.getData() : null;
        final boolean dataMissing = notificationKey == null || notificationKey.length() == 0;

        if (dataMissing || details == null) {
            Logger2.info("NotificationItem", "constructor: Missing data");
            return;
        }

        populate(context, notificationKey, details);
    }

    /**
     * Sets notificationKey first, then copies the details; runs at most once per constructor.
     */
    private void populate(@NotNull final Context context,
                          @NotNull final String notificationKey,
                          @NotNull final NotificationDetails details
    ) {

        this.notificationKey = notificationKey;

        action = details.getAction();

        String bodyLocKey = details.getBodyLocKey();
        List<String> bodyLocArgs = details.getBodyLocArgs();
        String defaultMessage = details.getMessage();
        NotificationsManager notificationsManager = NotificationsManager.INSTANCE;
        // The localization key, its arguments and the plain message all go to
        // NotificationsManager, which returns the text that is stored.
        message = notificationsManager.resolveMessageText(context, bodyLocKey, bodyLocArgs,
                defaultMessage);

        String dateString = details.getDate();
        // Parsed in the device's default locale and time zone; a null string or a ParseException
        // leaves date null, and the exception is logged as a warning.
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        if (dateString != null) {
            try {
                date = sdf.parse(dateString);
            } catch (ParseException e) {
                Logger2.warn("NotificationItem", "Date ParseException: dateString: "
                        + dateString, e);
            }
        }

        String users_id = details.getUsersId();
        // Takes the alternate users-id value only when the first one is null.
        if (users_id == null) users_id = details.getUsersIdAlt();
        title = users_id;

        imageUrl = details.getFirstName();
        userName = details.getLink();
        link = details.getImageUrl();
        reelId = details.getReelId();
        taskId = details.getTrickId();
        trickId = details.getVideoId();
        // Without a storage type in the details, AVS is used; otherwise the name is mapped through
        // StorageUris.fromStorageName.
        storageType = details.getStorageType() != null ?
            StorageUris.fromStorageName(details.getStorageType()) :
            StorageType.AVS;
        trickCount = details.getNoOfTricks();
        campaignId = details.getCampaignId();
        campaignTitle = details.getCampaignTitle();
        reason = details.getReason();

        String commentMessage = details.getCommentMessage();
        // The comment text arrives as URL-safe Base64 and is decoded here; when it is absent,
        // commentMessage stays null.
        if (commentMessage != null) {
            this.commentMessage = Base64Utils.decodeUrlSafe$default(commentMessage, null, 2, null);
        }

        usersId = details.getTaskId();
        userId = details.getCode();

        // A missing action is treated like an unknown one
        if (action == null) {
            this.iconRes = R.drawable.ic_noti_antix_icon;
            this.supported = false;
            return;
        }

        // Each known action picks an icon; the default branch also marks the item unsupported and
        // uses the same fallback icon as a null action.
        switch (action) {
            case "oce_send_success":
                this.iconRes = R.drawable.ic_noti_antix_icon;
                break;
            case "oce_send_error":
                // Maps the failure reason to a string resource for the action label; a null reason
                // makes requireNonNull throw NullPointerException, which escapes the server-record
                // constructor but is caught in the push-map one.
                int failureActionId = OceUtils.getFailureActionId(Objects.requireNonNull(reason));
                actionLabel = context.getString(failureActionId);
                this.iconRes = R.drawable.ic_basic_error_white_on_red;
                break;
            // All of these actions share the generic app icon and stay supported.
            case "joined_campaign":
            case "join_campaign_approved":
            case "invited_to_campaign":
            case "join_campaign_waitlisted":
            case "join_campaign_rejected":
            case "message_campaign":
            case "contact_us":
            case "link":
                this.iconRes = R.drawable.ic_noti_antix_icon;
                break;
            case "new_reel_like":
                this.iconRes = R.drawable.ic_noti_new_like;
                break;
            case "new_reel_comment":
                this.iconRes = R.drawable.ic_noti_new_comment;
                break;
            case "new_reel":
                this.iconRes = R.drawable.ic_noti_new_video;
                break;
            case "reel_flagged":
                this.iconRes = R.drawable.ic_noti_new_video;
                break;
            case "comment_flagged":
                this.iconRes = R.drawable.ic_noti_new_video;
                break;
            default:
                this.iconRes = R.drawable.ic_noti_antix_icon;
                this.supported = false;
        }
    }

    /**
     * Builds an item from a push message's data map, reading each key by name; no id is read from
     * the map, so the item gets a generated key. Any Throwable, such as one from malformed
     * body_loc_args JSON, is logged and swallowed, and the fields set before the failure stay in
     * place.
     */
    public NotificationItem(@NotNull final Map<String, String> fcmData,
                            @NotNull final Context context) {
        super();

        try {
            final String notificationKey = generateFakeId();
            final String[] bodyLocArgs;

            String bodyLocArgsJson = fcmData.get("body_loc_args");

            // A missing or empty body_loc_args entry yields no argument list rather than an empty
            // one.
            if (bodyLocArgsJson == null || bodyLocArgsJson.length() == 0) {
                bodyLocArgs = null;
            } else {
                bodyLocArgs = JsonUtils.instance.unpackStringArray(bodyLocArgsJson);
            }

            // noOfTricks arrives as text: "3" becomes 3, a missing value becomes 0, and a
            // non-numeric value throws NumberFormatException into the catch below.
            String noOfTricks = fcmData.get("noOfTricks");

            // Values are passed in NotificationDetails' constructor order; the argument array is
            // turned into a List to match the shape a server record provides.
            NotificationDetails details = new NotificationDetails(
                    fcmData.get("action"),
                    bodyLocArgs != null ? ArraysKt.toList(bodyLocArgs) : null,
                    fcmData.get("body_loc_key"),
                    fcmData.get("campaign_id"),
                    fcmData.get("campaign_title"),
                    fcmData.get("code"),
                    fcmData.get("comment_message"),
                    fcmData.get("date"),
                    fcmData.get("firstName"),
                    fcmData.get("imageUrl"),
                    fcmData.get("link"),
                    fcmData.get("message"),
                    noOfTricks != null ? Integer.parseInt(noOfTricks) : 0,
                    fcmData.get("reason"),
                    fcmData.get("reelId"),
                    fcmData.get("storage_type"),
                    fcmData.get("taskId"),
                    fcmData.get("trickId"),
                    fcmData.get("usersid"),
                    fcmData.get("users_id"),
                    fcmData.get("videoId")
            );
            populate(context, notificationKey, details);
        } catch (Throwable e) {
            Logger2.error("NotificationItem", "constructor: Error", e);
        }
    }

    /**
     * Reads fields in the same order writeToParcel wrote them; actionLabel, campaignTitle and
     * supported are not in the parcel, so they keep their field initializer values.
     */
    private NotificationItem(@NotNull Parcel in) {
        super();

        action = in.readString();
        date = (Date) in.readSerializable();
        iconRes = in.readInt();
        message = in.readString();
        notificationKey = in.readString();
        trickCount = in.readInt();
        campaignId = in.readString();
        commentMessage = in.readString();
        imageUrl = in.readString();
        link = in.readString();
        userName = in.readString();
        reason = in.readString();
        reelId = in.readString();
        taskId = in.readString();
        title = in.readString();
        trickId = in.readString();
        storageType = (StorageType) in.readSerializable();
        usersId = in.readString();
        userId = in.readString();
    }

    /**
     * The prefix is what FakeIdChecker looks for; the random UUID keeps generated keys distinct
     * from each other.
     */
    private String generateFakeId() {
        String uid = UUID.randomUUID().toString();
        return "FCM_FAKE_ID_" + uid;
    }

    public static final class FakeIdChecker {
        private FakeIdChecker() {
        }

        /**
         * Returns false for null or for any id that starts with the generated-key prefix, and true
         * otherwise.
         */
        public boolean isNotFakeId(String id) {
            if (id == null) return false;
            return !id.startsWith("FCM_FAKE_ID_");
        }
    }
}
