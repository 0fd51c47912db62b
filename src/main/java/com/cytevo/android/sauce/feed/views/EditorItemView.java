/*
 * Renders one editor item as a list row with an icon or thumbnail, a message, a sub-message, an
 * arrow and progress bars, and turns taps and long presses into calls on a Callbacks host.
 * setEditorItem is the entry point: it reads the item's state, error flag and selection flag once,
 * picks texts and icons per ItemStatus, and installs click and long-click listeners that capture
 * those values. While the host's ActionMode is active, taps toggle selection instead of acting.
 * Otherwise a tap enqueues, edits or opens the item depending on its state. updateProgress
 * refreshes only the determinate bar between full binds.
 */
package com.cytevo.android.sauce.feed.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cytevo.android.sauce.App;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.database.DatabaseEditorItem;

import app.player.ui.VideoStateStorage;
import feedback.InfoPresenter;
import logging.Logger2;
import app.core2.AppStorage;
import app.media3.MediaItem.ItemStatus;
import androidx.appcompat.view.ActionMode;
import app.permission.AppUtils;

import java.io.File;

public class EditorItemView extends FrameLayout {

    private LinearLayout uploadContainer;

    private TextView uploadMsg;
    private TextView uploadSubMsg;
    private ImageView uploadIcon;
    private View uploadArrow;
    private ProgressBar uploadProgress;
    private ProgressBar uploadProgressIndeterminate;

    /**
     * Identifier of the item last passed to setEditorItem; it is null until the first bind.
     */
    private String identifier;

    private final Context context;

    public EditorItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditorItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Inflates the row layout into this frame, and must run before bindViews, which looks up
        // its children.
        LayoutInflater.from(context).inflate(R.layout.upload_list_item, this, true);
        bindViews();
    }

    /**
     * Host hooks for row actions. A non-null getDownloadInfo is treated here as selection mode
     * being active, which changes what a tap or long press does.
     */
    public interface Callbacks {
        void onViewTapped(DatabaseEditorItem item);
        void onToggleSelected(DatabaseEditorItem item);
        void onProcessingTapped(DatabaseEditorItem item);
        boolean isUploading();
        boolean isDownloading();
        void enqueue(DatabaseEditorItem item);
        void enqueueSelected();
        void onSelect(DatabaseEditorItem item);
        void onEditTapped(DatabaseEditorItem item);
        ActionMode getDownloadInfo();
    }

    /**
     * Falls back to 0 when the item reports no progress for the given chunk mode, so a null value
     * is never unboxed into the bar.
     */
    private int computeProgress(DatabaseEditorItem item, boolean uploadChunks) {
        return item.getProgress(uploadChunks) != null ? item.getProgress(uploadChunks) : 0;
    }

    private OnClickListener createClickListener(final DatabaseEditorItem item, final ItemStatus itemStatus,
                                                final boolean hasError, final Callbacks callbacks) {
        return view -> handleClick(callbacks, itemStatus, item, hasError, view);
    }

    private void handleClick(Callbacks callbacks, ItemStatus itemStatus, DatabaseEditorItem item, boolean hasError, View view) {

        // In selection mode, only NOT_STARTED, VIDEO_PROCESSING and COMPLETE rows flip their
        // selected flag and notify the host. Rows in any other state ignore the tap, and the
        // method returns either way, so no normal action runs.
        ActionMode downloadInfo = callbacks.getDownloadInfo();
        if (downloadInfo != null) {
            switch (itemStatus) {
                case NOT_STARTED:
                case VIDEO_PROCESSING:
                case COMPLETE:
                    item.setUploadStarted(!item.getUploadStarted());
                    callbacks.onToggleSelected(item);
                    break;
            }
            return;
        }

        Logger2.log("EditorItemView", "initDownloadInfo: onClick: Preview / Download");
        switch (itemStatus) {
            case NOT_STARTED:
                // The stored error flag is cleared, but the branch below still tests the hasError
                // value captured when the row was bound.
                item.setSufferedError(false);
                if (!hasError) {
                    // While a download or upload is running, the row is not queued. Instead a
                    // message names which one is running, and download is checked first.
                    if (callbacks.isDownloading() || callbacks.isUploading()) {
                        if (callbacks.isDownloading()) {
                            InfoPresenter.presentIdInView(context, this, R.string.downloading_your_movie);
                        } else {
                            InfoPresenter.presentIdInView(context, this, R.string.uploading_your_movie);
                        }
                    } else {
                        // Marks the item QUEUED before handing it to the host, so that state is
                        // already set when enqueue runs.
                        item.propagateUploadState(ItemStatus.QUEUED);
                        callbacks.enqueue(item);
                    }
                } else {
                    // With hasError true, the whole selection is enqueued rather than only this
                    // item.
                    item.propagateUploadState(ItemStatus.QUEUED);
                    callbacks.enqueueSelected();
                }
                break;
            case VIDEO_PROCESSING:
                callbacks.onProcessingTapped(item);
                break;
            case COMPLETE:
                // Final-edit items open for editing; all other complete items open for viewing.
                if (item.getFinalEdit()) {
                    callbacks.onEditTapped(item);
                } else {
                    callbacks.onViewTapped(item);
                }
                break;
        }

    }

    /**
     * Long press enters selection mode. For a NOT_STARTED, VIDEO_PROCESSING or COMPLETE item with
     * no active ActionMode, it marks the item selected, tells the host and consumes the event. In
     * every other case it returns false, leaving the press unhandled.
     */
    private static boolean handleLongClick(DatabaseEditorItem item, Callbacks callbacks, View view) {

        Logger2.log("EditorItemView", "initEditorItem: onLongClick: " + item.computeUploadState());

        if (ItemStatus.NOT_STARTED.equals(item.computeUploadState())
                || ItemStatus.VIDEO_PROCESSING.equals(item.computeUploadState())
                || ItemStatus.COMPLETE.equals(item.computeUploadState())) {

            ActionMode downloadInfo = callbacks.getDownloadInfo();
            if (downloadInfo == null) {
                item.setUploadStarted(true);
                callbacks.onSelect(item);
                return true;
            }

        }

        return false;
    }

    private void setProcessingAnimation(ImageView imageView, boolean isSelected) {
        Logger2.log("EditorItemView", "setProcessingAnim");
        // A selected row gets a static grey icon. Otherwise the teal animated drawable is set and
        // started, because an AnimationDrawable does not run until start is called.
        if (isSelected) {
            imageView.setImageResource(R.drawable.ic_upload_processing_grey);
        } else {
            Logger2.log("EditorItemView", "setProcessingAnim: !isSelected");
            AnimationDrawable animProcessing = (AnimationDrawable) ContextCompat.getDrawable(context, R.drawable.ic_upload_processing_teal_anim);
            imageView.setImageDrawable(animProcessing);
            if (animProcessing != null) {
                animProcessing.start();
            }
        }
    }

    private void setVideoThumbnail(Uri uri, ImageView imageView) {
        Logger2.log("EditorItemView", "setVideoThumbnail: uri: " + uri);

        // Cancels any pending load into this ImageView first, so a recycled row cannot later
        // receive another item's image.
        App.picasso.cancelRequest(imageView);
        App.picasso.load(uri)
                .error(R.drawable.youtube_error)
                .into(imageView);
    }

    /**
     * Uses the thumbnail of the item's first element. If that file does not exist, it calls
     * retrieveVideoState on the item and reads the thumbnail again, rather than reusing the
     * earlier Uri. An item with no elements throws IndexOutOfBoundsException, which is logged and
     * leaves the icon unchanged.
     */
    private void loadThumbnail(DatabaseEditorItem item, ImageView imageView) {
        try {
            Uri uri = item.get(0).getThumbnail();
            if (new File(uri.getPath()).exists()) {
                setVideoThumbnail(uri, imageView);
            } else {
                editor.storage.VideoStateStorage
                        .retrieveVideoState(
                                getContext(),
                                item);
                setVideoThumbnail(item.get(0).getThumbnail(), imageView);
            }
        } catch (IndexOutOfBoundsException e) {
            Logger2.warn("EditorItemView", "setVideoThumbnail: IndexOutOfBoundsException", e);
        }
    }

    private void bindViews() {
        uploadContainer = (LinearLayout) findViewById(R.id.upload_container);

        uploadMsg = (TextView) findViewById(R.id.upload_msg);
        uploadSubMsg = (TextView) findViewById(R.id.upload_sub_msg);
        uploadIcon = (ImageView) findViewById(R.id.upload_icon);
        uploadArrow = (View) findViewById(R.id.upload_arrow);
        uploadProgress = (ProgressBar) findViewById(R.id.upload_pb);
        uploadProgressIndeterminate = (ProgressBar) findViewById(R.id.upload_pb_indet);
    }

    public void setEditorItem(DatabaseEditorItem item, String messageOverride, boolean uploadChunks, final Callbacks callbacks) {

        Logger2.log("EditorItemView", "setEditorItem: " + item.getIdentifier() + " -> " + messageOverride);

        identifier = item.getIdentifier();

        // Items already in the upload manager get a selected container and a tick icon. Every case
        // below except UPLOADING skips its icon change when this flag is true, so the tick stays;
        // UPLOADING always sets the cloud icon.
        final boolean isInUploadManager = item.getUploadStarted();
        uploadContainer.setSelected(isInUploadManager);
        final boolean hasError = item.getSufferedError();
        int progress = computeProgress(item, uploadChunks);
        // State and error flag are read once here. The click listener installed below captures
        // them, so taps act on this state until the row is bound again.
        ItemStatus itemStatus = item.computeUploadState();

        if (isInUploadManager) {
            uploadIcon.setImageResource(R.drawable.rectangle_dark_grey_tick);
        }

        switch (itemStatus) {
            case NOT_STARTED:
                // A failed item shows an editing or an uploading problem depending on whether it
                // is a final edit, plus a hint to try again.
                if (hasError) {
                    if (item.getFinalEdit()) {
                        uploadMsg.setText(R.string.problem_editing_movie);
                    } else{
                        uploadMsg.setText(R.string.problem_uploading_movie);
                    }
                    uploadSubMsg.setText(R.string.click_try_again);
                    uploadSubMsg.setVisibility(VISIBLE);

                    if (!isInUploadManager) {
                        loadThumbnail(item, uploadIcon);
                    }
                } else {
                    // With no override message, a saved video state for this identifier switches
                    // the text from preview to continue editing. The sub-message shows the item's
                    // timestamp as relative time.
                    boolean hasSavedState = VideoStateStorage.hasStoredState(context, item.getIdentifier());
                    if (!TextUtils.isEmpty(messageOverride)){
                        uploadMsg.setText(messageOverride);
                    } else {
                        uploadMsg.setText(hasSavedState
                                ? R.string.continue_editing_your_movie
                                : R.string.preview_your_movie);
                    }

                    uploadSubMsg.setText(AppUtils.getRelativeTime(item.getTimestamp()));
                    uploadSubMsg.setVisibility(VISIBLE);

                    if (!isInUploadManager) {
                        loadThumbnail(item, uploadIcon);
                    }
                }
                uploadArrow.setVisibility(VISIBLE);
                break;
            case QUEUED:
            case PROCESSING_QUEUED:
                if (!isInUploadManager){
                    uploadIcon.setImageResource(R.drawable.ic_upload_cloud_teal_selector);
                }
                uploadMsg.setText(R.string.waiting);
                uploadSubMsg.setVisibility(GONE);
                uploadArrow.setVisibility(GONE);

                break;
            case MAKING_PLAYLIST:
                uploadMsg.setText(R.string.finalising_your_movie);
                uploadSubMsg.setVisibility(GONE);

                if (!isInUploadManager){
                    setProcessingAnimation(uploadIcon, item.getUploadStarted());
                }
                uploadArrow.setVisibility(GONE);

                break;
            case PROCESSING:
                uploadMsg.setText(R.string.processing_your_movie);
                uploadSubMsg.setVisibility(GONE);

                if (!isInUploadManager){
                    setProcessingAnimation(uploadIcon, item.getUploadStarted());
                }
                uploadArrow.setVisibility(GONE);

                break;
            case UPLOADING:
                uploadIcon.setImageResource(R.drawable.ic_upload_cloud_teal_selector);
                uploadSubMsg.setVisibility(GONE);
                uploadMsg.setText(R.string.uploading_your_movie);
                uploadArrow.setVisibility(GONE);

                break;
            case VIDEO_PROCESSING:
                uploadMsg.setText(R.string.your_movie_is_processing);
                uploadSubMsg.setText(R.string.your_movie_is_processing_sub_message);
                uploadSubMsg.setVisibility(VISIBLE);

                if (!isInUploadManager) {
                    // Prefers the stored video thumbnail file for this identifier, showing the
                    // cloud icon while it loads. Only when that file is missing does it fall back
                    // to the item's own thumbnail.
                    final File thumbFile = AppStorage.getVideoThumbFile(context, item.getIdentifier());
                    if (thumbFile.exists()) {

                        Uri thumbUri = Uri.fromFile(thumbFile);
                        App.picasso.cancelRequest(uploadIcon);
                        App.picasso.load(thumbUri)
                                .placeholder(R.drawable.ic_upload_cloud_teal_selector)
                                .error(R.drawable.youtube_error)
                                .into(uploadIcon);

                    } else {
                        loadThumbnail(item, uploadIcon);
                    }
                }
                uploadArrow.setVisibility(GONE);

                break;
            case COMPLETE:
                Logger2.log("EditorItemView", "* initEditorItem: COMPLETE");
                if (!isInUploadManager) {
                    final File thumbFile = AppStorage.getVideoThumbFile(context, item.getIdentifier());
                    if (thumbFile.exists()) {
                        Uri thumbUri = Uri.fromFile(thumbFile);
                        App.picasso.cancelRequest(uploadIcon);
                        App.picasso.load(thumbUri)
                                .placeholder(R.drawable.ic_upload_cloud_teal_selector)
                                .error(R.drawable.youtube_error)
                                .into(uploadIcon);
                    } else {
                        loadThumbnail(item, uploadIcon);
                    }
                }
                // Final-edit items say the movie is in the gallery; others invite the user to
                // watch it.
                uploadMsg.setText(
                        item.getFinalEdit()
                                ? R.string.your_movie_is_in_your_gallery
                                : R.string.watch_your_movie
                        );
                uploadSubMsg.setText(R.string.click_here_to_see_it);
                uploadSubMsg.setVisibility(VISIBLE);
                uploadArrow.setVisibility(VISIBLE);
                break;
        }

        // Replaces the listener from any previous bind, so a recycled row acts on its current
        // item.
        setOnClickListener(createClickListener(item, itemStatus, hasError, callbacks));

        // QUEUED, PROCESSING and UPLOADING show the determinate bar with the computed progress.
        // MAKING_PLAYLIST shows only the indeterminate bar. Every other state, including
        // PROCESSING_QUEUED, hides both bars.
        if ((itemStatus.equals(ItemStatus.QUEUED)
                || itemStatus.equals(ItemStatus.PROCESSING)
                || itemStatus.equals(ItemStatus.UPLOADING))) {
            uploadProgress.setProgress(progress);
            uploadProgress.setVisibility(VISIBLE);
            uploadProgressIndeterminate.setVisibility(GONE);
        } else if (itemStatus.equals(ItemStatus.MAKING_PLAYLIST)) {
            uploadProgress.setVisibility(GONE);
            uploadProgressIndeterminate.setVisibility(VISIBLE);
        } else {
            uploadProgress.setVisibility(GONE);
            uploadProgressIndeterminate.setVisibility(GONE);
        }

        // Also replaced on every bind; its boolean result decides whether the long press is
        // consumed.
        setOnLongClickListener(v -> handleLongClick(item, callbacks, v));
    }

    /**
     * Returns the identifier stored by the last setEditorItem call, or null if none.
     */
    public String getIdentifier() {
        return identifier;
    }

    /**
     * Updates only the determinate bar's value, leaving texts, icons and visibility as the last
     * bind set them. It returns early if the bar was never bound.
     */
    public void updateProgress(DatabaseEditorItem item, boolean uploadChunks) {
        if (uploadProgress == null) {
            return;
        }
        int progress = computeProgress(item, uploadChunks);
        uploadProgress.setProgress(progress);
    }

}
