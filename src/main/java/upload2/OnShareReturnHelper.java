/*
 * Handles a share activity's result for the items in the current upload list. On success it takes
 * the first QUEUED item, clears its share flags except the gallery one, which follows the
 * save-uploads preference, stores the returned title in the database and starts upload processing.
 * On cancel it either reopens the preview for the first queued item or, when propagate is false,
 * resets queued items to NOT_STARTED. uploadVideo checks the network first. Without a connection
 * or without Wi-Fi, it shows a message whose callback reopens the preview when propagate is true.
 */
package upload2;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.processing.ProcessingActivity;
import com.cytevo.android.sauce.database.DatabaseEditorItem;

import java.util.Iterator;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.core2.CommonUtils;

import app.prefs.AppPreferences;

import app.upload2.UploadUtils;

import editor.launch.EditorLauncher;

import editor.storage.EditorDatabaseHelper;
import editor.storage.EditorItemTable;
import editor.storage.UploadDownloadLists;

import feedback.InfoPresenter;
import feedback.Message2;

import logging.Logger2;

import app.media3.MediaItem;

public final class OnShareReturnHelper {
    public static final Companion Companion = new Companion(null);
    private final Context context;
    private TaskScheduler callback;
    private final Fragment fragment;

    public OnShareReturnHelper(Fragment fragment) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        this.fragment = fragment;
        // Captured once. If the fragment has no context at this point the field is null, and
        // onActivityResult then takes a cancel branch.
        this.context = fragment.getContext();
    }

    private final void onUploadsCancelled() {
        Logger2.i("OnShareReturnHelper", "uploadsCancelled");
        Iterator iterator = UploadDownloadLists.getCurrentItems().iterator();
        while (iterator.hasNext()) {
            DatabaseEditorItem item = (DatabaseEditorItem) iterator.next();
            // Only QUEUED items are reset; items in any other state keep it.
            if (item.computeUploadState() == MediaItem.ItemStatus.QUEUED) {
                item.propagateUploadState(MediaItem.ItemStatus.NOT_STARTED);
            }
        }
    }

    private final void returnToPreview() {
        Logger2.i("OnShareReturnHelper", "returnToPreview");
        Iterator iterator = UploadDownloadLists.getCurrentItems().iterator();
        while (iterator.hasNext()) {
            DatabaseEditorItem item = (DatabaseEditorItem) iterator.next();
            // Stops at the first queued item, so at most one preview opens, and none opens when
            // nothing is queued.
            if (item.computeUploadState() == MediaItem.ItemStatus.QUEUED) {
                EditorLauncher.playLocalPlaylistOrTutorial(this.context, CommonUtils.getRootFragment(this.fragment), item);
                return;
            }
        }
    }

    /**
     * Callback given to the no-Wi-Fi message. Without propagate it does nothing, leaving the item
     * queued.
     */
    private static final void onWifiDeclined(boolean propagate, OnShareReturnHelper this$0) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        if (propagate) {
            this$0.returnToPreview();
        }
    }

    private static final void onInternetDeclined(boolean propagate, OnShareReturnHelper this$0) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        if (propagate) {
            this$0.returnToPreview();
        }
    }

    public final void onActivityResult(int resultCode, Intent data, boolean propagate) {
        // -1 is Activity.RESULT_OK. A missing intent or context is handled like a cancellation.
        if (resultCode == -1 && data != null && this.context != null) {
            String editTitle = data.getStringExtra("editTitle");
            Logger2.debug("OnShareReturnHelper", "onActivityResult: share: editTitle: " + editTitle);
            AppPreferences preferences = new AppPreferences(this.context);
            boolean autoSaveUploads = preferences.getSaveUploads();
            Iterator iterator = UploadDownloadLists.getCurrentItems().iterator();
            while (iterator.hasNext()) {
                DatabaseEditorItem item = (DatabaseEditorItem) iterator.next();
                Logger2.debug("OnShareReturnHelper", "onActivityResult: share: state: " + item.computeUploadState());
                if (item.computeUploadState() == MediaItem.ItemStatus.QUEUED) {
                    Logger2.debug("OnShareReturnHelper", "onActivityResult: share: queued");
                    item.setShareFacebook(false);
                    // The gallery flag follows the preference, and the other three share flags are
                    // always cleared.
                    item.setShareGallery(autoSaveUploads);
                    item.setShareTwitter(false);
                    item.setShareYouTube(false);
                    // editTitle is null when the result intent lacks the extra.
                    item.setTitle(editTitle);
                    EditorDatabaseHelper database = new EditorDatabaseHelper(this.context);
                    EditorItemTable.updateEditorItem(database, item);
                    uploadVideo(item, propagate);
                    // Returns after the first queued item, so one item is uploaded per result. If
                    // none is queued, the loop ends without uploading and without the cancel
                    // handling.
                    return;
                }
            }
        } else if (propagate) {
            returnToPreview();
        } else {
            onUploadsCancelled();
        }
    }

    public final void uploadVideo(DatabaseEditorItem item, boolean propagate) {
        Intrinsics.checkNotNullParameter(item, "item");
        Logger2.debug("OnShareReturnHelper", "uploadVideo");
        UploadUtils.ConnectionState connectionState = UploadUtils.checkUploadNetwork(this.context);
        // Switching on a null enum would throw, so a null state is skipped and nothing happens.
        if (connectionState != null) {
            switch (connectionState) {
                case CONNECTED:
                    Logger2.debug("OnShareReturnHelper", "uploadVideo: item: " + item);
                    // Marked before processing starts, so the item no longer counts as QUEUED in
                    // the loops above.
                    item.propagateUploadState(MediaItem.ItemStatus.PROCESSING_QUEUED);
                    Intent i = new Intent(this.context, ProcessingActivity.class);
                    i.putExtra("editorItem", (Parcelable) item);
                    // Started from the root fragment, so that fragment receives the result for
                    // this request code.
                    CommonUtils.getRootFragment(this.fragment).startActivityForResult(i, 1257);
                    TaskScheduler taskScheduler = this.callback;
                    if (taskScheduler != null) {
                        Intrinsics.checkNotNull(taskScheduler);
                        taskScheduler.onUploadStarted();
                    }
                    break;
                case NOT_CONNECTED:
                    // Uses Kotlin's $default calling convention, in which the int is a mask of
                    // arguments left at their defaults. The lambda is the message callback.
                    InfoPresenter.presentForFragmentById$default(this.fragment, R.string.no_internet, Message2.MessageLevel.INFO_PROMINENT, null, () ->
                                onInternetDeclined(propagate, this), 8, null);
                    break;
                case NO_WIFI:
                    InfoPresenter.presentForFragmentById$default(this.fragment, R.string.no_wifi_for_upload, Message2.MessageLevel.INFO_PROMINENT, null, () ->
                                onWifiDeclined(propagate, this), 8, null);
                    break;
            }
        }
    }

    public static final class Companion {

        private Companion() { }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
