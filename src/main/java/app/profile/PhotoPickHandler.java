/*
 * Contract for a component that handles photo-pick requests from a view, answers through
 * FlagCallback whether it consumed the request, and receives the host's activity and permission
 * results.
 */
package app.profile;

import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface PhotoPickHandler {

    void onPhotoPickRequested(View view, @NonNull FlagCallback callback);

    interface FlagCallback {
        void onResult(boolean consumed);
    }

    void onActivityResult(int requestCode, int resultCode, @Nullable Intent data);

    void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
}
