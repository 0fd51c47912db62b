/*
 * Carries the detail fields of a notification payload, each bound by @SerializedName to a JSON key
 * and set once through the all-argument constructor. The fields cover the action, a localization
 * key with its arguments, campaign, video, reel, trick and task references, two user ids and
 * several message texts. Every field is a reference except noOfTricks, which is an int. equals,
 * hashCode and toString each walk all 21 fields in declaration order, and read-only getters expose
 * them.
 */
package notification;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class NotificationDetails {
    @SerializedName("action")
    private final String action;
    @SerializedName("body_loc_args")
    private final List<String> bodyLocArgs;
    @SerializedName("body_loc_key")
    private final String bodyLocKey;
    @SerializedName("campaign_id")
    private final String campaignId;
    @SerializedName("campaign_title")
    private final String campaignTitle;
    @SerializedName("code")
    private final String code;
    @SerializedName("comment_message")
    private final String commentMessage;
    @SerializedName("date")
    private final String date;
    @SerializedName("firstName")
    private final String firstName;
    @SerializedName("imageUrl")
    private final String imageUrl;
    @SerializedName("link")
    private final String link;
    @SerializedName("message")
    private final String message;
    @SerializedName("noOfTricks")
    private final int noOfTricks;
    @SerializedName("reason")
    private final String reason;
    @SerializedName("reelId")
    private final String reelId;
    /**
     * The JSON keys here mix snake_case and camelCase, so each field's annotation, not its Java
     * name, decides which key it reads.
     */
    @SerializedName("storage_type")
    private final String storageType;
    @SerializedName("taskId")
    private final String taskId;
    @SerializedName("trickId")
    private final String trickId;
    /**
     * usersid and users_id are two separate JSON keys held in two fields, and they are stored,
     * compared and hashed independently.
     */
    @SerializedName("usersid")
    private final String usersId;
    @SerializedName("users_id")
    private final String usersIdAlt;
    @SerializedName("videoId")
    private final String videoId;

    /**
     * Uses Intrinsics.areEqual for each reference field, which treats two nulls as equal and
     * otherwise calls equals; the chain stops at the first mismatch.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Rejects any object that is not a NotificationDetails, including null, before the cast.
        if (!(other instanceof NotificationDetails)) {
            return false;
        }
        NotificationDetails notificationDetails = (NotificationDetails) other;
        return Intrinsics.areEqual(this.action, notificationDetails.action) && Intrinsics.areEqual(this.bodyLocArgs, notificationDetails.bodyLocArgs) && Intrinsics.areEqual(this.bodyLocKey, notificationDetails.bodyLocKey) && Intrinsics.areEqual(this.campaignId, notificationDetails.campaignId) && Intrinsics.areEqual(this.campaignTitle, notificationDetails.campaignTitle) && Intrinsics.areEqual(this.code, notificationDetails.code) && Intrinsics.areEqual(this.commentMessage, notificationDetails.commentMessage) && Intrinsics.areEqual(this.date, notificationDetails.date) && Intrinsics.areEqual(this.firstName, notificationDetails.firstName) && Intrinsics.areEqual(this.imageUrl, notificationDetails.imageUrl) && Intrinsics.areEqual(this.link, notificationDetails.link) && Intrinsics.areEqual(this.message, notificationDetails.message) && this.noOfTricks == notificationDetails.noOfTricks && Intrinsics.areEqual(this.reason, notificationDetails.reason) && Intrinsics.areEqual(this.reelId, notificationDetails.reelId) && Intrinsics.areEqual(this.storageType, notificationDetails.storageType) && Intrinsics.areEqual(this.taskId, notificationDetails.taskId) && Intrinsics.areEqual(this.trickId, notificationDetails.trickId) && Intrinsics.areEqual(this.usersId, notificationDetails.usersId) && Intrinsics.areEqual(this.usersIdAlt, notificationDetails.usersIdAlt) && Intrinsics.areEqual(this.videoId, notificationDetails.videoId);
    }

    @Override
    public int hashCode() {
        // Example: with every reference null and noOfTricks 3, the running value stays 0 up to
        // message, the noOfTricks step gives (0*31 + 3)*31 = 93, and each of the seven later steps
        // multiplies by 31 again, wrapping in int arithmetic.
        String action = this.action;
        // Starts from the hash of action, or 0 for null, times 31; each following line adds one
        // field and multiplies again.
        int result = (action != null ? action.hashCode() : 0) * 31;
        List<String> bodyLocArgs = this.bodyLocArgs;
        result = (result + (bodyLocArgs != null ? bodyLocArgs.hashCode() : 0)) * 31;
        String bodyLocKey = this.bodyLocKey;
        result = (result + (bodyLocKey != null ? bodyLocKey.hashCode() : 0)) * 31;
        String campaignId = this.campaignId;
        result = (result + (campaignId != null ? campaignId.hashCode() : 0)) * 31;
        String campaignTitle = this.campaignTitle;
        result = (result + (campaignTitle != null ? campaignTitle.hashCode() : 0)) * 31;
        String code = this.code;
        result = (result + (code != null ? code.hashCode() : 0)) * 31;
        String commentMessage = this.commentMessage;
        result = (result + (commentMessage != null ? commentMessage.hashCode() : 0)) * 31;
        String date = this.date;
        result = (result + (date != null ? date.hashCode() : 0)) * 31;
        String firstName = this.firstName;
        result = (result + (firstName != null ? firstName.hashCode() : 0)) * 31;
        String imageUrl = this.imageUrl;
        result = (result + (imageUrl != null ? imageUrl.hashCode() : 0)) * 31;
        String link = this.link;
        result = (result + (link != null ? link.hashCode() : 0)) * 31;
        String message = this.message;
        // Folds two fields in one expression: message first, then noOfTricks through
        // Integer.hashCode, which returns the int itself.
        result = (((result + (message != null ? message.hashCode() : 0)) * 31) + Integer.hashCode(this.noOfTricks)) * 31;
        String reason = this.reason;
        result = (result + (reason != null ? reason.hashCode() : 0)) * 31;
        String reelId = this.reelId;
        result = (result + (reelId != null ? reelId.hashCode() : 0)) * 31;
        String storageType = this.storageType;
        result = (result + (storageType != null ? storageType.hashCode() : 0)) * 31;
        String taskId = this.taskId;
        result = (result + (taskId != null ? taskId.hashCode() : 0)) * 31;
        String trickId = this.trickId;
        result = (result + (trickId != null ? trickId.hashCode() : 0)) * 31;
        String usersId = this.usersId;
        result = (result + (usersId != null ? usersId.hashCode() : 0)) * 31;
        String usersIdAlt = this.usersIdAlt;
        result = (result + (usersIdAlt != null ? usersIdAlt.hashCode() : 0)) * 31;
        String videoId = this.videoId;
        // The last field is added without a final multiply, so videoId shifts the result only by
        // its own hash.
        return result + (videoId != null ? videoId.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Prints every field as name=value; a null prints as null, and the list prints through its
        // own toString.
        return "NotificationDataData(action=" + this.action + ", bodyLocArgs=" + this.bodyLocArgs + ", bodyLocKey=" + this.bodyLocKey + ", campaignId=" + this.campaignId + ", campaignTitle=" + this.campaignTitle + ", code=" + this.code + ", commentMessage=" + this.commentMessage + ", date=" + this.date + ", firstName=" + this.firstName + ", imageUrl=" + this.imageUrl + ", link=" + this.link + ", message=" + this.message + ", noOfTricks=" + this.noOfTricks + ", reason=" + this.reason + ", reelId=" + this.reelId + ", storageType=" + this.storageType + ", taskId=" + this.taskId + ", trickId=" + this.trickId + ", usersId=" + this.usersId + ", usersIdAlt=" + this.usersIdAlt + ", videoId=" + this.videoId + ")";
    }

    /**
     * Stores each argument as given, including the bodyLocArgs reference itself, so later changes
     * to that list by its owner show through this object and alter equals and hashCode.
     */
    public NotificationDetails(String action, List<String> bodyLocArgs, String bodyLocKey, String campaignId, String campaignTitle, String code, String commentMessage, String date, String firstName, String imageUrl, String link, String message, int noOfTricks, String reason, String reelId, String storageType, String taskId, String trickId, String usersId, String usersIdAlt, String videoId) {
        this.action = action;
        this.bodyLocArgs = bodyLocArgs;
        this.bodyLocKey = bodyLocKey;
        this.campaignId = campaignId;
        this.campaignTitle = campaignTitle;
        this.code = code;
        this.commentMessage = commentMessage;
        this.date = date;
        this.firstName = firstName;
        this.imageUrl = imageUrl;
        this.link = link;
        this.message = message;
        this.noOfTricks = noOfTricks;
        this.reason = reason;
        this.reelId = reelId;
        this.storageType = storageType;
        this.taskId = taskId;
        this.trickId = trickId;
        this.usersId = usersId;
        this.usersIdAlt = usersIdAlt;
        this.videoId = videoId;
    }

    /**
     * Getters return the fields directly with no defaulting, so any of them except getNoOfTricks
     * may return null.
     */
    public final String getAction() {
        return this.action;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by the caller reach this object.
     */
    public final List<String> getBodyLocArgs() {
        return this.bodyLocArgs;
    }

    public final String getBodyLocKey() {
        return this.bodyLocKey;
    }

    public final String getCampaignId() {
        return this.campaignId;
    }

    public final String getCampaignTitle() {
        return this.campaignTitle;
    }

    public final String getCode() {
        return this.code;
    }

    public final String getCommentMessage() {
        return this.commentMessage;
    }

    public final String getDate() {
        return this.date;
    }

    public final String getFirstName() {
        return this.firstName;
    }

    public final String getImageUrl() {
        return this.imageUrl;
    }

    public final String getLink() {
        return this.link;
    }

    public final String getMessage() {
        return this.message;
    }

    public final int getNoOfTricks() {
        return this.noOfTricks;
    }

    public final String getReason() {
        return this.reason;
    }

    public final String getReelId() {
        return this.reelId;
    }

    public final String getStorageType() {
        return this.storageType;
    }

    public final String getTaskId() {
        return this.taskId;
    }

    public final String getTrickId() {
        return this.trickId;
    }

    /**
     * Value of the usersid key; the users_id key is read through getUsersIdAlt.
     */
    public final String getUsersId() {
        return this.usersId;
    }

    public final String getUsersIdAlt() {
        return this.usersIdAlt;
    }

    public final String getVideoId() {
        return this.videoId;
    }
}
