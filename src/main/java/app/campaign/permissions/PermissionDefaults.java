/*
 * Builds two fixed nine-entry permission lists, one all enabled and one all disabled, each entry
 * visible, and checks whether a given type is enabled in a list.
 */
package app.campaign.permissions;

import com.cytevo.android.sauce.campaign.permissions.Permission;
import com.cytevo.android.sauce.campaign.permissions.PermissionType;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class PermissionDefaults {
    public static final PermissionDefaults INSTANCE = new PermissionDefaults();
    /**
     * INSTANCE must be initialised above these fields, because static initialisers run in order
     * and these calls go through it.
     */
    public static final List<Permission> grantedPermissions = INSTANCE.createPermissions(true, true);
    public static final List<Permission> revokedPermissions = INSTANCE.createPermissions(false, true);

    private PermissionDefaults() {
    }

    private final List<Permission> createPermissions(boolean enabled, boolean visible) {
        // Arrays.asList yields a fixed-size list shared by every caller; the entry order here is
        // the order the grid shows.
        return Arrays.asList(new Permission(PermissionType.DOWNLOAD_HIGHLIGHTS, enabled, visible), new Permission(PermissionType.EDIT_CAMPAIGN, enabled, visible), new Permission(PermissionType.MESSAGE_CAMPAIGN, enabled, visible), new Permission(PermissionType.GET_INVITE_CODE, enabled, visible), new Permission(PermissionType.REMOVE_VIDEO_FROM_CAMPAIGN, enabled, visible), new Permission(PermissionType.REMOVE_USER_FROM_CAMPAIGN, enabled, visible), new Permission(PermissionType.DELETE_CAMPAIGN, enabled, visible), new Permission(PermissionType.CAMPAIGN_ENQUIRY, enabled, visible), new Permission(PermissionType.EDIT_USER_PERMISSIONS, enabled, visible));
    }

    /**
     * Uses the first entry whose type is the same enum constant; a type absent from the list, or
     * an empty list, counts as not granted.
     */
    public final boolean isGranted(List<Permission> permissions, PermissionType type) {
        Object obj = null;
        Iterator<Permission> it = permissions.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Permission next = it.next();
            if (next.getType() == type) {
                obj = next;
                break;
            }
        }
        Permission permission = (Permission) obj;
        return permission != null ? permission.isEnabled() : false;
    }
}
