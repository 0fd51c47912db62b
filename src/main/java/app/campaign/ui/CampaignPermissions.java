/*
 * Works out per-user campaign permission flags once, at construction, from the stored user id in
 * AppPreferences and the campaign's creator and permission list. Ownership comes from comparing
 * the creator's user id with the stored id; edit, delete and invite-code access come from
 * PermissionDefaults grants rather than from ownership.
 */
package app.campaign.ui;

import android.content.Context;

import com.cytevo.android.sauce.campaign.Campaign;
import com.cytevo.android.sauce.campaign.MiniUser;
import com.cytevo.android.sauce.campaign.permissions.PermissionType;

import java.util.Objects;

import app.prefs.AppPreferences;

import app.campaign.permissions.PermissionDefaults;

public final class CampaignPermissions {

    private final Campaign campaign;
    private final boolean isOwner;
    private final boolean isPublished;
    private final boolean hasFullAccess;
    private final boolean isNotOwner;
    private final boolean canEdit;
    private final boolean canDelete;
    private final String userId;


    public final boolean canDelete() {
        return this.canDelete;
    }

    public final boolean hasFullAccess() {
        return this.hasFullAccess;
    }

    public final boolean canEdit() {
        return this.canEdit;
    }

    public final boolean isNotOwner() {
        return this.isNotOwner;
    }

    public final boolean isPublished() {
        return this.isPublished;
    }

    /**
     * Checked against the campaign's permissions on every call, unlike the other flags, which are
     * fixed at construction.
     */
    public final boolean canGetInviteCode() {
        return PermissionDefaults.INSTANCE
                .isGranted(this.campaign.getPermissions(), PermissionType.GET_INVITE_CODE);
    }

    public CampaignPermissions(Context context, Campaign campaign) {
        this.campaign = campaign;
        this.userId = (new AppPreferences(context)).getUsersId();
        MiniUser creator = campaign.getCreator();
        // A null creator compares as null, so it counts as owner only when the stored user id is
        // also null.
        boolean owner = Objects.equals(creator != null ? creator.getUserId() : null, this.userId);
        this.isOwner = owner;
        // Constant: every instance reports published.
        this.isPublished = true;
        PermissionDefaults permissionDefaults = PermissionDefaults.INSTANCE;
        this.canEdit = permissionDefaults.isGranted(campaign.getPermissions(), PermissionType.EDIT_CAMPAIGN);
        this.hasFullAccess = owner;
        this.isNotOwner = !owner;
        this.canDelete = permissionDefaults.isGranted(campaign.getPermissions(), PermissionType.DELETE_CAMPAIGN);
    }
}
