/*
 * Lists the kinds of campaign permission and maps each to a snake_case JSON name for Gson through
 * @SerializedName. The same names are kept in jsonName, which is built from the constant name.
 * Instances cross a Parcel as their constant name and are looked up again with valueOf.
 */
package com.cytevo.android.sauce.campaign.permissions;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public enum PermissionType implements Parcelable {
    @SerializedName("download_highlights")
    DOWNLOAD_HIGHLIGHTS,
    @SerializedName("edit_campaign")
    EDIT_CAMPAIGN,
    @SerializedName("message_campaign")
    MESSAGE_CAMPAIGN,
    @SerializedName("get_invite_code")
    GET_INVITE_CODE,
    @SerializedName("remove_video_from_campaign")
    REMOVE_VIDEO_FROM_CAMPAIGN,
    @SerializedName("remove_user_from_campaign")
    REMOVE_USER_FROM_CAMPAIGN,
    @SerializedName("delete_campaign")
    DELETE_CAMPAIGN,
    @SerializedName("campaign_enquiry")
    CAMPAIGN_ENQUIRY,
    @SerializedName("edit_user_permissions")
    EDIT_USER_PERMISSIONS,
    UNKNOWN;

    public static final Parcelable.Creator<PermissionType> CREATOR = new ParcelCreator();

    private final String jsonName;

    /**
     * Locale.ROOT keeps the result the same on every device locale. For example, EDIT_CAMPAIGN
     * gives "edit_campaign", which matches its serialized name.
     */
    PermissionType() {
        // Lower-case form of the constant name
        jsonName = name().toLowerCase(Locale.ROOT);
    }

    public final String getJsonName() {
        return jsonName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only the constant name is written, and createFromParcel reads it back in the same form.
        out.writeString(name());
    }

    public static final class ParcelCreator implements Parcelable.Creator<PermissionType> {
        @Override
        public final PermissionType createFromParcel(Parcel parcel) {
            // valueOf throws IllegalArgumentException if the string matches no constant, and
            // NullPointerException if the string is null.
            return PermissionType.valueOf(parcel.readString());
        }

        @Override
        public final PermissionType[] newArray(int size) {
            return new PermissionType[size];
        }
    }
}
