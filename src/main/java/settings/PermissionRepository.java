package settings;

import com.cytevo.android.sauce.campaign.permissions.Permission;
import com.cytevo.android.sauce.campaign.permissions.PermissionType;

import java.util.List;

import we.w_2;

/**
 * Results are delivered through the continuation argument, whose generic type gives each result: a
 * permission list, string, boolean or integer.
 */
public interface PermissionRepository {
    Object getPermissions(ze.d_2<? super List<Permission>> continuation);

    Object resetPermissions(ze.d_2<? super w_2> continuation);

    Object setDisplayName(String newDisplayName, ze.d_2<? super w_2> continuation);

    Object requestPermission(PermissionType type, ze.d_2<? super w_2> continuation);

    Object revokePermission(PermissionType type, ze.d_2<? super w_2> continuation);

    Object getDisplayName(ze.d_2<? super String> continuation);

    Object isPendingSync(ze.d_2<? super Boolean> continuation);

    Object setAutoplayEnabled(boolean value, ze.d_2<? super w_2> continuation);

    Object setSaveUploadsEnabled(boolean value, ze.d_2<? super w_2> continuation);

    Object isSaveUploadsEnabled(ze.d_2<? super Boolean> continuation);

    Object getQualityLevel(ze.d_2<? super Integer> continuation);
}
