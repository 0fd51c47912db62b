/*
 * Callback the adapter fires after a tap flips one permission.
 */
package app.campaign.permissions;

import com.cytevo.android.sauce.campaign.permissions.Permission;

public interface PermissionChangeListener {
    void onPermissionChanged(Permission permission);
}
