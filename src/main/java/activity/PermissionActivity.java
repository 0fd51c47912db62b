/*
 * Gives activities one entry point for runtime permissions. requestPermissionsIfNeeded asks only
 * for the permissions not yet granted and reports the outcome through onPermissionsGranted or
 * onPermissionsDenied with the caller's request code. Below API 23, or when every permission is
 * already held, the granted hook is called at once without any system dialog. The activity also
 * routes back requests to onBackPressed and applies the album config's locale on create.
 */
package activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.PermissionChecker;

import java.util.ArrayList;
import java.util.List;

import album.Album;

import com.yanzhenjie.album.util.AlbumUtils;

/**
 * Base class for activities which require some
 * runtime permissions.
 */
public class PermissionActivity extends androidx.appcompat.app.AppCompatActivity implements BackPressHandler {
    public static final String[] CAMERA_AUDIO_STORAGE_PERMISSIONS = new String[]{
            "android.permission.CAMERA",
            "android.permission.RECORD_AUDIO",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };
    public static final String[] CAMERA_STORAGE_PERMISSIONS = new String[]{
            "android.permission.CAMERA",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };
    public static final String[] STORAGE_PERMISSIONS = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    private static List<String> findUngrantedPermissions(Context context, String... permissions) {
        // The capacity of 2 only presizes the list; it grows as needed.
        List<String> ungrantedPermissions = new ArrayList(2);
        for (String permission : permissions) {
            // PermissionChecker returns 0 for granted, so any other result, including an app-op
            // denial, marks the permission as missing.
            if (PermissionChecker.checkSelfPermission(context, permission) != 0) {
                ungrantedPermissions.add(permission);
            }
        }
        return ungrantedPermissions;
    }

    /**
     * Only -1 counts as a refusal, and an empty array counts as not granted.
     */
    private static boolean allGranted(int... grantResults) {
        int length = grantResults.length;
        if (length == 0) {
            return false;
        }
        // For results {0, -1} the loop passes index 0 and returns false at index 1. For {0, 0} it
        // finishes and returns true.
        int i = 0;
        while (i < length) {
            if (grantResults[i] != -1) {
                i++;
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onBackRequested() {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The language is applied after super.onCreate, using the locale from the album config.
        AlbumUtils.applyLanguageForContext(this, Album.getConfig().getLocale());
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The permissions array is not consulted; the decision rests only on grantResults.
        if (allGranted(grantResults)) {
            onPermissionsGranted(requestCode);
        } else {
            onPermissionsDenied(requestCode);
        }
    }

    protected void requestPermissionsIfNeeded(String[] permissions, int code) {
        // Below API 23, permissions are granted at install time, so nothing is requested.
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> deniedPermissions = findUngrantedPermissions(this, permissions);
            if (deniedPermissions.isEmpty()) {
                onPermissionsGranted(code);
                return;
            }
            String[] permissionArray = new String[deniedPermissions.size()];
            deniedPermissions.toArray(permissionArray);
            // The answer arrives later in onRequestPermissionsResult with the same code.
            androidx.core.app.ActivityCompat.requestPermissions(this, permissionArray, code);
            return;
        }
        onPermissionsGranted(code);
    }

    protected void onPermissionsDenied(int requestCode) {
    }

    protected void onPermissionsGranted(int requestCode) {
    }
}
