package app.feed2;

import android.content.Context;

import com.cytevo.android.sauce.campaign.permissions.Permission;
import com.cytevo.android.sauce.campaign.permissions.PermissionType;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import app.prefs.AppPreferences;

import app.campaign.permissions.PermissionDefaults;

/**
 * Utility class for checking permissions for feed cards
 */
public final class FeedCardPermissions {
    private final List<Permission> permissions;
    private final String currentUserId;
    
    // Owner properties
    private final boolean isOwner;
    private final boolean canEditAsOwner;
    private final boolean isNotOwner;
    
    // Permission-based properties
    private final boolean canAddToCampaign;
    private final boolean canViewLikes;
    private final boolean canGoToCampaign;
    private final boolean canFlagContent;
    private final boolean canDelete;
    
    /**
     * The current user id is read from AppPreferences once, so ownership is fixed for this
     * object's lifetime.
     */
    public FeedCardPermissions(
        Context context,
        List<Permission> permissions,
        String editItemUserId
    ) {
        this.permissions = permissions;
        AppPreferences appPreferences = new AppPreferences(context);
        String userId = appPreferences.getUsersId();
        currentUserId = userId;
        
        // Owner determination
        isOwner = Intrinsics.areEqual(editItemUserId, userId);
        canEditAsOwner = isOwner;
        isNotOwner = !isOwner;
        
        // Permission-based properties
        canAddToCampaign = true; // Always allowed
        // Like canAddToCampaign, these flags are constant true, whatever the permissions or
        // ownership.
        canViewLikes = true;
        canDelete = true;
        canFlagContent = true;
        canGoToCampaign = true;
    }
    
    /**
     * Whether the current user can edit the item (only for owner)
     */
    public final boolean canEditAsOwner() {
        return canEditAsOwner;
    }

    /**
     * Whether the current user can view likes of the item
     */
    public final boolean canViewLikes() {
        return canViewLikes;
    }
    
    /**
     * Can the user delete the item
     */
    public final boolean canDelete() {
        return canDelete;
    }
    
    /**
     * Can the user download the item (base on campaign permissions)
     */
    public final boolean canDownloadHighlights() {
        // The owner can always download. Anyone else needs DOWNLOAD_HIGHLIGHTS granted in the
        // permissions list.
        return isOwner || PermissionDefaults.INSTANCE.isGranted(permissions, PermissionType.DOWNLOAD_HIGHLIGHTS);
    }
    
    /**
     * Whether the current user can edit the campaign
     */
    public final boolean canEditCampaign() {
        // The owner can always edit the campaign. Anyone else needs EDIT_CAMPAIGN granted.
        return isOwner || PermissionDefaults.INSTANCE.isGranted(permissions, PermissionType.EDIT_CAMPAIGN);
    }
    
    /**
     * Whether the current user can go to the campaign
     */
    public final boolean canGoToCampaign() {
        return canGoToCampaign;
    }
    
    /**
     * Whether the current user is not the owner of the item
     */
    public final boolean isNotOwner() {
        return isNotOwner;
    }
    
    /**
     * Whether the current user can flag content
     */
    public final boolean canFlagContent() {
        return canFlagContent;
    }
    
    /**
     * Whether the current user can add to campaign
     */
    public final boolean canAddToCampaign() {
        return canAddToCampaign;
    }
    
    /**
     * Whether the current user has the edit campaign permission
     */
    public final boolean hasEditCampaignPermission() {
        // Unlike canEditCampaign, this ignores ownership and checks only the permission list.
        return PermissionDefaults.INSTANCE.isGranted(permissions, PermissionType.EDIT_CAMPAIGN);
    }
    
    /**
     * Whether the current user has the download highlights permission
     */
    public final boolean hasDownloadHighlightsPermission() {
        return PermissionDefaults.INSTANCE.isGranted(permissions, PermissionType.DOWNLOAD_HIGHLIGHTS);
    }
    
    /**
     * Whether the current user can remove video
     */
    public final boolean hasRemoveVideoPermission() {
        return PermissionDefaults.INSTANCE.isGranted(permissions, PermissionType.REMOVE_VIDEO_FROM_CAMPAIGN);
    }
    
    /**
     * Is the video eligible for download.
     */
    public final boolean canDownloadVideo() {
        // The same rule as canDownloadHighlights: owner, or DOWNLOAD_HIGHLIGHTS granted.
        return canDownloadHighlights();
    }
}
