/*
 * Requests one runtime permission from a fragment and reports the outcome once to a callback. Each
 * instance takes a distinct request code from a shared counter. requestPermission answers at once
 * when the permission is already granted, and otherwise asks the system. The fragment must forward
 * its onRequestPermissionsResult here so that a matching code reaches the callback. After the
 * first report the callback is cleared, so later results call nothing.
 */
package app.permission;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import logging.Logger2;

import kotlin.Unit;

import java.util.concurrent.atomic.AtomicInteger;

public final class PermissionRequester {
    public static final Companion Companion = new Companion(null);
    private final String permission;
    /**
     * Non-null until the first outcome is reported, then null.
     */
    private Function1<? super Boolean, Unit> onGrant;
    private final int requestCode;
    private final String tag = "PermissionsDelegate";

    public PermissionRequester(String permission, Function1<? super Boolean, Unit> onGrant) {
        Intrinsics.checkNotNullParameter(permission, "permission");
        Intrinsics.checkNotNullParameter(onGrant, "onGrant");
        this.permission = permission;
        this.requestCode = Companion.nextRequestCode(Companion);
        this.onGrant = onGrant;
    }

    public static final AtomicInteger getRequestCodeCounter() {
        return requestCodeCounter;
    }

    /**
     * -1 is PERMISSION_DENIED, and an empty array, as after a cancelled request, counts as not
     * granted. For example, {0, -1} gives false and {0} gives true.
     */
    private final boolean allGranted(int[] grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        int[] iArr = grantResults;
        for (int grant : iArr) {
            if (grant == -1) {
                return false;
            }
        }
        return true;
    }

    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        Logger2.info(this.tag, "onRequestPermissionsResult: requestCode=" + requestCode);
        // Codes belonging to other requesters are ignored, so several instances can share one
        // fragment.
        if (requestCode == this.requestCode) {
            boolean granted = allGranted(grantResults);
            Logger2.info(this.tag, "onRequestPermissionsResult: " + this.permission + ' ' + (granted ? "granted" : "denied"));
            Function1<? super Boolean, Unit> callback = this.onGrant;
            if (callback != null) {
                callback.invoke(granted);
            }
            this.onGrant = null;
        }
    }

    public final void requestPermission(Fragment fragment) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        // 0 is PackageManager.PERMISSION_GRANTED.
        boolean permissionGranted = ContextCompat.checkSelfPermission(fragment.requireContext(), this.permission) == 0;
        if (permissionGranted) {
            Logger2.info(this.tag, "startRequest: " + this.permission + " already granted");
            Function1<? super Boolean, Unit> callback = this.onGrant;
            if (callback != null) {
                callback.invoke(Boolean.TRUE);
            }
            this.onGrant = null;
        } else {
            Logger2.info(this.tag, "startRequest: requesting " + this.permission + " ; requestCode=" + this.requestCode);
            // The answer arrives later through the fragment's onRequestPermissionsResult.
            fragment.requestPermissions(new String[]{this.permission}, this.requestCode);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        private final int generateRequestCode() {
            // incrementAndGet keeps codes unique across threads; the first code handed out is 201.
            return PermissionRequester.getRequestCodeCounter().incrementAndGet();
        }

        public static final int nextRequestCode(Companion $this) {
            return $this.generateRequestCode();
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }

    private static AtomicInteger requestCodeCounter = new AtomicInteger(200);
}
