/*
 * Holds the permission list that Gson reads from the "permissions" key, alongside whatever fields
 * BaseResponse carries; the getter returns the stored list.
 */
package api.response2;

import com.google.gson.annotations.SerializedName;
import com.cytevo.android.sauce.campaign.permissions.Permission;

import api2.BaseResponse;

import java.util.List;

public final class PermissionsResponse extends BaseResponse {

    @SerializedName("permissions")
    private List<Permission> permissions;

    public final List<Permission> getPermissions() {
        return this.permissions;
    }
}
