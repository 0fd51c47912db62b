/*
 * Each extension passes the coroutine's continuation as the callback argument of the matching
 * repository method. If that method returns a value directly, the value is used without
 * suspending. If it returns the suspended marker, it resumes the continuation later. The
 * continuation is uninterpreted, so the caller continues on the thread that resumes it rather than
 * through its dispatcher.
 */
package settings

import com.cytevo.android.sauce.campaign.permissions.Permission
import com.cytevo.android.sauce.campaign.permissions.PermissionType
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

// Suspend forms of the PermissionRepository calls, for Kotlin callers of the Java interface.
suspend fun PermissionRepository.getPermissions(): List<Permission> = suspendCoroutineUninterceptedOrReturn { getPermissions(it) }
/**
 * A block body makes these functions return Unit whatever the repository call hands back.
 */
suspend fun PermissionRepository.resetPermissions() { suspendCoroutineUninterceptedOrReturn<Unit> { resetPermissions(it) } }
suspend fun PermissionRepository.setDisplayName(newDisplayName: String) { suspendCoroutineUninterceptedOrReturn<Unit> { setDisplayName(newDisplayName, it) } }
suspend fun PermissionRepository.requestPermission(type: PermissionType) { suspendCoroutineUninterceptedOrReturn<Unit> { requestPermission(type, it) } }
suspend fun PermissionRepository.revokePermission(type: PermissionType) { suspendCoroutineUninterceptedOrReturn<Unit> { revokePermission(type, it) } }
suspend fun PermissionRepository.getDisplayName(): String = suspendCoroutineUninterceptedOrReturn { getDisplayName(it) }
suspend fun PermissionRepository.isPendingSync(): Boolean = suspendCoroutineUninterceptedOrReturn { isPendingSync(it) }
suspend fun PermissionRepository.setAutoplayEnabled(value: Boolean) { suspendCoroutineUninterceptedOrReturn<Unit> { setAutoplayEnabled(value, it) } }
suspend fun PermissionRepository.setSaveUploadsEnabled(value: Boolean) { suspendCoroutineUninterceptedOrReturn<Unit> { setSaveUploadsEnabled(value, it) } }
suspend fun PermissionRepository.isSaveUploadsEnabled(): Boolean = suspendCoroutineUninterceptedOrReturn { isSaveUploadsEnabled(it) }
suspend fun PermissionRepository.getQualityLevel(): Int = suspendCoroutineUninterceptedOrReturn { getQualityLevel(it) }
