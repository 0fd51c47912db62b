/*
 * Campaign data that Gson reads from JSON and that is passed between Android components as a
 * Parcelable. Title and description are stored Base64 url-safe encoded. Setters encode and getters
 * decode, while getRawTitle and getRawDescription return the stored form. localPath is transient,
 * so Gson's JSON, including toString, leaves it out, but the Parcel carries it. writeToParcel and
 * the Parcel constructor must handle the fields in the same order.
 */
package com.cytevo.android.sauce.campaign;

import android.os.Parcel;
import android.os.Parcelable;

import app.campaign.permissions.PermissionDefaults;

import app.core.ImageUrls;

import app.core2.Base64Utils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.cytevo.android.sauce.campaign.permissions.Permission;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Campaign implements Parcelable {
    @SerializedName("campaign_id")
    private String campaignId;
    @SerializedName("creator")
    private MiniUser creator;
    @SerializedName("default_permissions")
    private List<Permission> defaultPermissions;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("no_of_uploaders")
    private int uploaderCount;
    @SerializedName("permissions")
    private List<Permission> permissions;
    @SerializedName("terms")
    private Terms terms;
    @SerializedName("waitlist_settings")
    private WaitlistSettings waitlistSettings;

    /* locally stored image path, not serialized */
    private transient String localPath;
    @SerializedName("uploads_disabled")
    private boolean uploadsDisabled;

    /**
     * Read from the JSON key isFavourite. Like every other field, it is also written to the Parcel
     * and compared in equals.
     */
    @SerializedName(value = "isFavourite")

    private boolean favourite;


    /**
     * Shared static instance that exposes the same tag as placeholderCreator.
     */
    public static final Companion Companion = new Companion();
    private static String newCampaignTag = "NEW_CAMPAIGN";

    public static final Parcelable.Creator<Campaign> CREATOR = new Parcelable.Creator<Campaign>() {
        @Override
        public Campaign createFromParcel(Parcel in) {
            return new Campaign(in);
        }

        @Override
        public Campaign[] newArray(int size) {
            return new Campaign[size];
        }
    };

    /**
     * A null id, title or description becomes an empty string. A new campaign starts with revoked
     * default permissions, granted permissions, no terms, the waitlist turned off and no
     * uploaders.
     */
    public Campaign(String id, MiniUser creator, String title, String description) {

        this.campaignId = id == null ? "" : id;
        this.creator = creator;
        this.defaultPermissions = PermissionDefaults.revokedPermissions;

        // The encoded form is what equals, hashCode, toString and the Parcel all see.
        this.title = Base64Utils.encodeUrlSafe$default(title == null ? "" : title, null, 2, null);
        this.description = Base64Utils.encodeUrlSafe$default(description == null ? "" : description, null, 2, null);
        this.uploaderCount = 0;
        this.permissions = PermissionDefaults.grantedPermissions;
        this.terms = null;
        this.waitlistSettings = new WaitlistSettings(false);
        this.uploadsDisabled = false;
        this.favourite = false;
    }

    public final String getCampaignId() {
        return campaignId;
    }

    public final MiniUser getCreator() {
        return creator;
    }

    public final List<Permission> getDefaultPermissions() {
        return defaultPermissions;
    }

    public final String getDescription() {
        return Base64Utils.decodeUrlSafe$default(this.description, null, 2, null);
    }

    public final int getUploaderCount() {
        return uploaderCount;
    }

    public final String getLocalPath() {
        return localPath;
    }

    public final List<Permission> getPermissions() {
        return permissions;
    }

    /**
     * Follows the same rules as getImageUrl, using ORIGINAL quality.
     */
    public final String getOriginalImageUrl() {
        return this.getImageUrl(ImageUrls.ImageQuality.ORIGINAL);
    }

    /**
     * A non-empty localPath is returned as it is, whatever the quality. Without one, an empty
     * campaign id gives "", and any other id builds a server URL for the given quality, which then
     * must not be null. For example, id "" with no localPath returns "".
     */
    public final String getImageUrl(ImageUrls.ImageQuality quality) {
        if (this.hasLocalPath()) {
            String path = this.localPath;
            Intrinsics.checkNotNull(path);
            return path;
        } else if (this.campaignId.length() == 0) {
            return "";
        } else {
            Intrinsics.checkNotNull(quality);
            return ImageUrls.buildCampaignImageUrl(this.campaignId, quality);
        }
    }

    public final Terms getTerms() {
        return terms;
    }

    public final String getTitle() {
        return Base64Utils.decodeUrlSafe$default(this.title, null, 2, null);
    }

    public final WaitlistSettings getWaitlistSettings() {
        return waitlistSettings;
    }

    public final boolean isFavourite() {
        return this.favourite;
    }

    /**
     * Both null and "" count as having no local path.
     */
    public final boolean hasLocalPath() {
        CharSequence path = this.localPath;
        return !(path == null || path.length() == 0);
    }

    public final boolean isUploadsDisabled() {
        return this.uploadsDisabled;
    }

    /**
     * Unlike getCreator, this throws at once when creator is null.
     */
    public final MiniUser requireCreator() {
        MiniUser creator = this.creator;
        Intrinsics.checkNotNull(creator);
        return creator;
    }

    public final void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public final void setDescription(String value) {
        // Encodes before storing, so getDescription returns exactly the value passed here.
        this.description = Base64Utils.encodeUrlSafe$default(value, null, 2, null);
    }

    public final void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public final void setUploaderCount(int uploaderCount) {
        this.uploaderCount = uploaderCount;
    }

    public final void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public final void setTitle(String value) {
        this.title = Base64Utils.encodeUrlSafe$default(value, null, 2, null);
    }

    public final void setUploadsDisabled(boolean uploadsDisabled) {
        this.uploadsDisabled = uploadsDisabled;
    }

    /**
     * Returns the stored encoded text, not what getDescription shows.
     */
    public final String getRawDescription() {
        return this.description;
    }

    public final String getRawTitle() {
        return this.title;
    }

    /**
     * Compares every field, including the transient localPath and the encoded title and
     * description. hashCode hashes the same set, so equal campaigns hash equal.
     */
    public boolean equals(Object other) {
        if (other instanceof Campaign) {
            Campaign toCompare = (Campaign) other;
            if (Intrinsics.areEqual(toCompare.campaignId, this.campaignId) && Intrinsics.areEqual(toCompare.creator, this.creator) && Intrinsics.areEqual(toCompare.defaultPermissions, this.defaultPermissions)
                    && Intrinsics.areEqual(toCompare.title, this.title)
                    && Intrinsics.areEqual(toCompare.description, this.description)
                    && toCompare.uploaderCount == this.uploaderCount
                    && Intrinsics.areEqual(toCompare.permissions, this.permissions)
                    && Intrinsics.areEqual(toCompare.terms, this.terms)
                    && Intrinsics.areEqual(toCompare.waitlistSettings, this.waitlistSettings)
                    && Intrinsics.areEqual(toCompare.localPath, this.localPath)
                    && toCompare.uploadsDisabled == this.uploadsDisabled
                    && toCompare.favourite == this.favourite)
                return true;
        }
        return false;
    }

    public int hashCode() {
        return Objects.hash(this.campaignId, this.creator, this.defaultPermissions, this.title, this.description, this.uploaderCount, this.permissions,
                this.terms, this.waitlistSettings, this.localPath, this.uploadsDisabled, this.favourite);
    }

    public String toString() {
        // Gson output shows the encoded title and description and omits localPath.
        String json = new Gson().toJson(this);
        return json;
    }




    public int describeContents() {
        return 0;
    }

    /**
     * Booleans are written as the ints 1 and 0. The Parcel constructor reads in exactly this
     * order, so a field added here must be added there at the same position.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.campaignId);
        dest.writeParcelable(this.creator, flags);
        dest.writeTypedList(this.defaultPermissions);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeInt(this.uploaderCount);
        dest.writeTypedList(this.permissions);
        dest.writeParcelable(this.terms, flags);
        dest.writeParcelable(this.waitlistSettings, flags);
        dest.writeString(this.localPath);
        dest.writeInt(this.uploadsDisabled ? 1 : 0);
        dest.writeInt(this.favourite ? 1 : 0);
    }

    /**
     * A null id becomes "", as in the public constructor. Both permission lists are rebuilt as new
     * ArrayLists using Permission.CREATOR.
     */
    protected Campaign(Parcel source) {
        Parcelable.Creator permissionCreator = Permission.CREATOR;
        String id = source.readString();
        this.campaignId = id == null ? "" : id;
        this.creator = (MiniUser) source.readParcelable(MiniUser.class.getClassLoader());
        this.defaultPermissions = new ArrayList<>();
        source.readTypedList(this.defaultPermissions, permissionCreator);
        this.title = source.readString();
        this.description = source.readString();
        this.uploaderCount = source.readInt();
        this.permissions = new ArrayList<>();
        source.readTypedList(this.permissions, permissionCreator);
        this.terms = (Terms) source.readParcelable(Terms.class.getClassLoader());
        this.waitlistSettings = (WaitlistSettings) source.readParcelable(WaitlistSettings.class.getClassLoader());
        this.localPath = source.readString();
        // Only the value 1 reads as true, matching writeToParcel.
        this.uploadsDisabled = source.readInt() == 1;
        this.favourite = source.readInt() == 1;
    }

    /**
     * Id given to the placeholder campaign that stands for "create a new campaign".
     */
    public static String placeholderCreator() {
        return Campaign.newCampaignTag;
    }

    public static final class Companion {

        private Companion() {
        }

        public final String getNewCampaignTag() {
            return Campaign.newCampaignTag;
        }
    }
}
