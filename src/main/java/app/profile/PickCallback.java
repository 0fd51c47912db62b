/*
 * Receives the three outcomes AlbumPicker.open reports: other files, cancel, selection.
 */
package app.profile;

import android.net.Uri;

public interface PickCallback {
    void onOpenOtherFiles();

    void onCanceled();

    void onFileSelected(Uri uri, boolean z);
}
