/*
 * Declares an asynchronous store for permissions, a display name, sync state, the autoplay and
 * save-uploads flags, and a quality level. Each method is a Kotlin suspend function as seen from
 * Java: it takes a Continuation for its result and returns either that result or the
 * coroutine-suspended marker, hence the Object return type.
 */
package settings;

import com.cytevo.android.sauce.campaign.permissions.Permission;
import com.cytevo.android.sauce.campaign.permissions.PermissionType;

import java.util.List;

import kotlin.Unit;

public interface PermissionRepository {
    Object getPermissions(kotlin.coroutines.Continuation<? super List<Permission>> continuation);

    Object resetPermissions(kotlin.coroutines.Continuation<? super Unit> continuation);

    Object setDisplayName(String newDisplayName, kotlin.coroutines.Continuation<? super Unit> continuation);

    /**
     * Requests and revocations are keyed by PermissionType, while resetPermissions acts on all of
     * them with no type.
     */
    Object requestPermission(PermissionType type, kotlin.coroutines.Continuation<? super Unit> continuation);

    Object revokePermission(PermissionType type, kotlin.coroutines.Continuation<? super Unit> continuation);

    Object getDisplayName(kotlin.coroutines.Continuation<? super String> continuation);

    Object isPendingSync(kotlin.coroutines.Continuation<? super Boolean> continuation);

    Object setAutoplayEnabled(boolean value, kotlin.coroutines.Continuation<? super Unit> continuation);

    Object setSaveUploadsEnabled(boolean value, kotlin.coroutines.Continuation<? super Unit> continuation);

    Object isSaveUploadsEnabled(kotlin.coroutines.Continuation<? super Boolean> continuation);

    Object getQualityLevel(kotlin.coroutines.Continuation<? super Integer> continuation);
}
