/*
 * Represents a single campaign permission as a small mutable value that can be written to and
 * rebuilt from a Parcel. Only enabled can change after construction, so copy is the way to get an
 * independent instance whose toggling leaves this one alone. equals and hashCode compare all three
 * fields, so toggling enabled changes both. The three resource getters map the type onto a title
 * string and an on and an off drawable, with the unknown resources for a null or unlisted type.
 * The parcel code writes and reads the fields in one fixed order.
 */
package com.cytevo.android.sauce.campaign.permissions;

import android.os.Parcel;
import android.os.Parcelable;

import com.cytevo.android.sauce.R;

/**
 * One permission of a campaign member: its type, whether it is granted, and whether the
 * permissions grid shows it. The grid's title and on/off icons follow from the type.
 */
public final class Permission implements Parcelable {

    /**
     * Android finds this public static CREATOR field by name when it rebuilds a Permission from a
     * Parcel.
     */
    public static final Parcelable.Creator<Permission> CREATOR = new ParcelCreator();

    private final PermissionType type;
    /**
     * The only mutable field. A Permission stored in a hash set or used as a map key must not be
     * toggled while it is stored there, since hashCode depends on this field.
     */
    private boolean enabled;
    private final boolean visible;

    public Permission(PermissionType type, boolean enabled, boolean visible) {
        this.type = type;
        this.enabled = enabled;
        this.visible = visible;
    }

    public final PermissionType getType() {
        return type;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isVisible() {
        return visible;
    }

    /**
     * Copies all three fields into a new object; type is the same enum constant in both.
     */
    public final Permission copy() {
        return new Permission(type, enabled, visible);
    }

    public final int getTitleResource() {
        // A switch on a null enum throws NullPointerException, so null is handled first; the same
        // guard starts both icon getters.
        if (type == null) return R.string.permission_unknown;
        switch (type) {
            case DOWNLOAD_HIGHLIGHTS: return R.string.permission_download_highlights;
            case EDIT_CAMPAIGN: return R.string.permission_edit_campaign;
            case MESSAGE_CAMPAIGN: return R.string.permission_message_campaign;
            case GET_INVITE_CODE: return R.string.permission_get_invite_code;
            case REMOVE_VIDEO_FROM_CAMPAIGN: return R.string.permission_remove_video_from_campaign;
            case REMOVE_USER_FROM_CAMPAIGN: return R.string.permission_remove_user_from_campaign;
            case DELETE_CAMPAIGN: return R.string.permission_delete_campaign;
            case CAMPAIGN_ENQUIRY: return R.string.permission_campaign_enquiry;
            case EDIT_USER_PERMISSIONS: return R.string.permission_edit_user_permissions;
            // Reached by any enum constant not listed above.
            default: return R.string.permission_unknown;
        }
    }

    public final int getOnIconResource() {
        if (type == null) return R.drawable.ic_permission_unknown_on;
        switch (type) {
            case DOWNLOAD_HIGHLIGHTS: return R.drawable.ic_permission_download_highlights_on;
            case EDIT_CAMPAIGN: return R.drawable.ic_permission_edit_campaign_on;
            case MESSAGE_CAMPAIGN: return R.drawable.ic_permission_message_campaign_on;
            case GET_INVITE_CODE: return R.drawable.ic_permission_get_invite_code_on;
            case REMOVE_VIDEO_FROM_CAMPAIGN: return R.drawable.ic_permission_remove_video_from_campaign_on;
            case REMOVE_USER_FROM_CAMPAIGN: return R.drawable.ic_permission_remove_user_from_campaign_on;
            case DELETE_CAMPAIGN: return R.drawable.ic_permission_delete_campaign_on;
            case CAMPAIGN_ENQUIRY: return R.drawable.ic_permission_campaign_enquiry_on;
            case EDIT_USER_PERMISSIONS: return R.drawable.ic_permission_edit_user_permissions_on;
            default: return R.drawable.ic_permission_unknown_on;
        }
    }

    public final int getOffIconResource() {
        if (type == null) return R.drawable.ic_permission_unknown_off;
        switch (type) {
            case DOWNLOAD_HIGHLIGHTS: return R.drawable.ic_permission_download_highlights_off;
            case EDIT_CAMPAIGN: return R.drawable.ic_permission_edit_campaign_off;
            case MESSAGE_CAMPAIGN: return R.drawable.ic_permission_message_campaign_off;
            case GET_INVITE_CODE: return R.drawable.ic_permission_get_invite_code_off;
            case REMOVE_VIDEO_FROM_CAMPAIGN: return R.drawable.ic_permission_remove_video_from_campaign_off;
            case REMOVE_USER_FROM_CAMPAIGN: return R.drawable.ic_permission_remove_user_from_campaign_off;
            case DELETE_CAMPAIGN: return R.drawable.ic_permission_delete_campaign_off;
            case CAMPAIGN_ENQUIRY: return R.drawable.ic_permission_campaign_enquiry_off;
            case EDIT_USER_PERMISSIONS: return R.drawable.ic_permission_edit_user_permissions_off;
            default: return R.drawable.ic_permission_unknown_off;
        }
    }

    @Override
    public String toString() {
        return "Permission(type=" + type + ", enabled=" + enabled + ", visible=" + visible + ")";
    }

    @Override
    public int hashCode() {
        // Combines the fields with the usual multiplier 31; for example, a null type with enabled
        // true and visible false gives (0*31+1)*31+0 = 31.
        int result = type == null ? 0 : type.hashCode();
        result = result * 31 + (enabled ? 1 : 0);
        return result * 31 + (visible ? 1 : 0);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Permission)) return false;
        Permission that = (Permission) other;
        // == is enough for type because enum constants are singletons, and it also treats two null
        // types as equal.
        return type == that.type && enabled == that.enabled && visible == that.visible;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // A presence flag precedes the nullable type, as in Uploader.
        if (type == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            type.writeToParcel(out, flags);
        }
        out.writeInt(enabled ? 1 : 0);
        out.writeInt(visible ? 1 : 0);
    }

    public static final class ParcelCreator implements Parcelable.Creator<Permission> {
        @Override
        public final Permission createFromParcel(Parcel parcel) {
            // Reads the presence flag first; only a non-zero flag means PermissionType data
            // follows, mirroring writeToParcel.
            PermissionType type = parcel.readInt() == 0 ? null : PermissionType.CREATOR.createFromParcel(parcel);
            // Any non-zero int counts as true, so the 1 written by writeToParcel reads back as
            // true.
            boolean enabled = parcel.readInt() != 0;
            boolean visible = parcel.readInt() != 0;
            return new Permission(type, enabled, visible);
        }

        @Override
        public final Permission[] newArray(int size) {
            return new Permission[size];
        }
    }
}
