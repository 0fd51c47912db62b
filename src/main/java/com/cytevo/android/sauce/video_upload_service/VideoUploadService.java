package com.cytevo.android.sauce.video_upload_service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.FileProvider;

import analytics2.Analytics;
import app.model.LabeledEntry;
import app.api.CommandsAPIController;
import upload.Defaults;
import media.MediaScanner;
import highlightupload.HighlightUploadListener;
import highlightupload.HighlightUploader;
import highlight.editor.HighlightEditor;
import highlight.editor.HighlightSpec;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import logging.Logger2;
import app.media3.MediaItem;
import app.media3.MediaItem.ItemStatus;
import app.ffmpeg.MediaUtils;
import app.movie.edit.EditListener;
import app.movie.edit.MovieEditSpec;
import app.movie.edit.MovieEditor;
import app.movie.edit.Quality;
import movieupload.MovieUploadListener;
import movieupload.MovieUploader;
import app.music.MusicCache;
import app.prefs.AppPreferences;
import api.response2.InsertMovieResponse;
import editor.storage.EditorDatabaseHelper;
import editor.storage.EditorItemTable;
import editor.storage.UploadDownloadLists;
import editor.storage.VideoStateStorage;
import app.thumbnail.ThumbnailBuilder;
import app.thumbnail.ThumbnailCallback;
import upload3.UploadCallback;
import app.core2.AppStorage;
import app.core2.CommonUtils;

import com.cytevo.android.api.crash.CrashReportTask;
import com.cytevo.android.common.player.BasePlayable;
import com.cytevo.android.music.MusicItem;
import com.cytevo.android.sauce.MainTabsActivity;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.database.DatabaseEditorItem;
import com.cytevo.android.sauce.database.DatabaseEditorPlayable;
import com.cytevo.android.sauce.fcm.FcmMessagingService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;

import org.json.JSONArray;
import org.json.JSONObject;

//-------------------------------------------------------------------------------------------------
public class VideoUploadService extends JobIntentService
{
    /**
     * Shared by every task in the process; used to register the edited movie with the media store,
     * both in the stop-after-editing path and when a finished movie is shared to the gallery.
     */
    private static MediaScanner mediaScanner = MediaScanner.create("Sauce");

    //---------------------------------------------------------------------------------------------
    // Enqueue the work with the JobIntentService.
    public static void enqueue(Context context, Intent intent)
    {
        Logger2.debug("VideoUploadService", "* enqueueWork");
        // Every call uses the same service class and job ID 1025, so JobIntentService puts all
        // intents in one queue and hands them to onHandleWork one at a time on its worker thread.
        JobIntentService.enqueueWork(context, VideoUploadService.class, 1025, intent);
    }

    //---------------------------------------------------------------------------------------------
    @Override
    protected void onHandleWork(Intent intent)
    {
        Logger2.info("VideoUploadService", "onHandleIntent");
        // Runs the whole edit and upload inline, so this work item is not finished until run
        // returns, whether by success, an early return or a caught cancellation.
        new UploadTask(this, intent).run();
    }

    //---------------------------------------------------------------------------------------------
    @Override
    public void onCreate()
    {
        Logger2.info("VideoUploadService", "onCreate");
        super.onCreate();
        // Turns off persistent HTTP connections for the whole process, not only for this service,
        // because it is a JVM-wide system property; it is set before any queued work reaches
        // onHandleWork.
        System.setProperty("http.keepAlive", "false");
    }

    //---------------------------------------------------------------------------------------------
    private static class UploadTask implements Runnable, UploadCallback, MovieUploadListener, HighlightUploadListener
    {
        //-----------------------------------------------------------------------------------------

        private Context                     context;
        /**
         * Set once in initialiseNotification from the constructor; cancelProgressNotification
         * still guards against null before using it.
         */
        private NotificationManager         notificationManager;
        /**
         * Starts as the progress builder that updateProgressNotification reuses for id 16;
         * finaliseGalleryNotification later swaps in a different builder for the gallery notice.
         */
        private NotificationCompat.Builder  builder;
        /**
         * Null when the intent had no "editorItem" extra, in which case run returns at once. Every
         * callback mutates this same object and rebroadcasts it, so it is the single source of
         * state for the task.
         */
        private DatabaseEditorItem          editorItem;

        // Information about upload
        private final boolean               active                  = true;
        /**
         * Taken from the "crop_chunks" app permission and passed unchanged to the highlight
         * editor, the movie editor and buildHighlightJson.
         */
        private boolean                     cropChunks;
        /**
         * From the item's final-edit flag: run stops after the edit and posts a gallery
         * notification instead of uploading, and setUploadMessage uses it to choose the
         * editing-failed text over the upload-failed text.
         */
        private boolean                     stopAfterEditing;
        /**
         * True for quick uploads, or for full edits when the "upload_chunks" permission is
         * present; when false, run skips the per-clip upload loop and the movie is inserted with
         * an empty highlights array.
         */
        private boolean                     uploadHighlights;
        /**
         * Set together with highlightQuality from the single upload-quality preference, so the
         * movie and clip editors always get matching levels.
         */
        private Quality movieQuality;
        private highlight.editor.Quality highlightQuality;
        /**
         * False when there is no item or the item is a quick upload; it gates building the movie
         * edit and, through isMovieUpload, the movie upload.
         */
        private boolean                     requiresEdit;
        /**
         * Written by cancelReceiver and read by checkCancelled; once set it is never cleared, so
         * every later check throws.
         */
        private boolean                     cancelled               = false;
        /**
         * Copy of requiresEdit. Example: a quick upload gives requiresEdit false, so
         * uploadHighlights is true and isMovieUpload is false, and each clip is inserted as its
         * own reel. A full edit without "upload_chunks" gives uploadHighlights false and
         * isMovieUpload true, so only the movie is uploaded.
         */
        private boolean isMovieUpload;

        //-----------------------------------------------------------------------------------------
        UploadTask(Context context, Intent intent)
        {
            // The service instance; every notification, broadcast, database helper and editor in
            // this task is built from it.
            this.context = context;

            //-------------------------------------
            // Retrieve upload information
            AppPreferences appPreferences = new AppPreferences(context);
            // Permission strings such as "crop_chunks" and "upload_chunks" decide the cropping and
            // per-clip upload behaviour below.
            Set<String> appPermissions    = appPreferences.getAppPermissions();

            cropChunks          = appPermissions.contains("crop_chunks");
            Logger2.info("VideoUploadService", "IntentHandler: CROP_CHUNKS: " + cropChunks);

            int uploadQuality = appPreferences.getUploadQuality(1);
            Logger2.info("VideoUploadService", "IntentHandler: uploadQuality: " + uploadQuality);
            // Maps stored values 0, 1 and 2 to MEDIUM, HIGH and MAX for both editors. Any other
            // value throws from the constructor, so onHandleWork fails before run, and before the
            // notification is prepared or the cancel receiver is registered.
            switch (uploadQuality)
            {
                case 0:
                {
                    movieQuality        = Quality.MEDIUM;
                    highlightQuality    = highlight.editor.Quality.MEDIUM;
                    break;
                }
                case 1:
                {
                    movieQuality        = Quality.HIGH;
                    highlightQuality    = highlight.editor.Quality.HIGH;
                    break;
                }
                case 2:
                {
                    movieQuality        = Quality.MAX;
                    highlightQuality    = highlight.editor.Quality.MAX;
                    break;
                }
                default:
                {
                    throw new RuntimeException("Unknown upload quality: " + uploadQuality);
                }
            }

            //-------------------------------------
            // Initialise a notification for showing upload status
            initialiseNotification();

            //-------------------------------------
            // Receive intent
            if (intent.hasExtra("editorItem"))
            {
                // The item arrives parcelled, so this is a fresh object owned by the task; later
                // broadcasts send this copy back to the UI.
                editorItem = intent.getParcelableExtra("editorItem");
                // Runs right after unparcelling and before any clip field is read or logged.
                VideoStateStorage.retrieveVideoState(context, editorItem);
                Logger2.info("VideoUploadService", "IntentHandler: mEditorItem: " + editorItem);
                Logger2.info("VideoUploadService", "IntentHandler: filter: " + editorItem.getFilter());

                // Music
                Logger2.info("VideoUploadService", "IntentHandler: musicLevel: " + editorItem.getMusicLevel());
                Logger2.info("VideoUploadService", "IntentHandler: videoLevel: " + editorItem.getVideoLevel());
                Logger2.info("VideoUploadService",
                        "IntentHandler: music: " + editorItem.getMusicIdAndGenre().first);

                // Video clips
                for (DatabaseEditorPlayable editorPlayable : editorItem)
                {
                    // Logs, per clip, the raw, adjusted and slow-motion ranges, the volume
                    // fractions, the uncompressed path and the exit transition as JSON.
                    Logger2.info("VideoUploadService", "IntentHandler: playable: path: " + editorPlayable.getVideoPath());
                    Logger2.info("VideoUploadService", "IntentHandler: playable: regular: " + editorPlayable.getStartMs() + ", " + editorPlayable.getEndMs());
                    Logger2.info("VideoUploadService", "IntentHandler: playable: adjusted: " + editorPlayable.getAdjustedStartMs() + ", " + editorPlayable.getAdjustedEndMs());
                    Logger2.info("VideoUploadService", "IntentHandler: playable: slowmo: " + editorPlayable.getSlowmoStartMs() + ", " + editorPlayable.getSlowmoEndMs());
                    Logger2.info("VideoUploadService", "IntentHandler: playable: clip volume: " + editorPlayable.getMusicVolumeFraction() + ", " + editorPlayable.getVideoVolumeFraction());
                    Logger2.info("VideoUploadService", "IntentHandler: playable: uncompressedPath: " + editorPlayable.getUncompressedPath());
                    Logger2.info("VideoUploadService", "IntentHandler: playable: exit transition: " + editorPlayable.getExitTransition().toJSON().toString());
                }
            }
            else
            {
                // The constructor still finishes and registers the receiver; run then sees the
                // null item, returns, and its finally block unregisters the receiver.
                Logger2.info("VideoUploadService", "IntentHandler: No upload info");
            }

            // Constants
            requiresEdit    = (editorItem != null) && (!editorItem.getQuickUpload());
            stopAfterEditing =  (editorItem != null) && (editorItem.getFinalEdit());
            // A quick upload always uploads its highlights, whatever the permissions say.
            uploadHighlights =  (!requiresEdit) || (appPermissions.contains("upload_chunks"));
            // Field initializers run before this constructor body, so cancelReceiver already
            // exists when the call below registers it for the "WasCancelled" action.
            isMovieUpload   = requiresEdit;

            // Register for cancellation broadcasts
            LocalBroadcastManager.getInstance(context).registerReceiver(cancelReceiver,
                    new IntentFilter("WasCancelled"));
        }

        //-----------------------------------------------------------------------------------------
        private BroadcastReceiver cancelReceiver = new BroadcastReceiver()
        {
            // Ignores broadcasts without an item and broadcasts for other items, so only a cancel
            // for this task's identifier sets the flag. It does not stop work itself; the worker
            // thread notices at its next checkCancelled.
            @Override
            public void onReceive(Context context, Intent intent)
            {
                Logger2.info("VideoUploadService", "cancelReceiver");
                if (!intent.hasExtra("editorItem")) return;
                DatabaseEditorItem editorItem = (DatabaseEditorItem)
                        intent.getParcelableExtra("editorItem");

                // Matching is by identifier, not by object identity, because the broadcast carries
                // a separately parcelled copy of the item.
                if (!editorItem.getIdentifier().equals(UploadTask.this.editorItem.getIdentifier()))
                return;
                cancelled = true;
            }
        };

        //-----------------------------------------------------------------------------------------
        private void checkCancelled()
        {
            if (cancelled)
            {
                // Unchecked, so listener callbacks can throw it without declaring it; run's catch
                // turns it into a QUEUED reset, a cancelled analytics event and a "WasCancelled"
                // broadcast.
                throw new CancellationException("VideoUploadService was cancelled");
            }
        }

        //-----------------------------------------------------------------------------------------
        private void finaliseGalleryNotification(File editedFile)
        {
            // Called only from the stop-after-editing path, after setUploadState(COMPLETE) has
            // already cancelled the progress notification.
            Logger2.info("VideoUploadService", "finaliseGalleryNotification: " + editedFile.getAbsolutePath());

            String notificationMessage = context.getString(R.string.movie_in_gallery);

            int fileProviderFlag = Intent.FLAG_GRANT_READ_URI_PERMISSION;
            // Wraps the local file in a content URI under the authority packageName +
            // ".fileprovider", and the read-permission flag lets the receiving viewer open it.
            Uri uri =
                    FileProvider.getUriForFile(context,
                            context.getApplicationContext()
                                    .getPackageName() + ".fileprovider", editedFile);
            Logger2.info("VideoUploadService", "finaliseGalleryNotification: uri: " + uri);

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "video/*");
            intent.addFlags(fileProviderFlag);

            // TaskStackBuilder adds the intent's parent stack; request code 0 with FLAG_IMMUTABLE,
            // so the viewer cannot change the intent.
            PendingIntent pendingIntent = TaskStackBuilder.create(context)
                    .addNextIntentWithParentStack(intent)
                    .getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE);

            // Replaces the progress builder field; the finished notice is built by
            // FcmMessagingService rather than the local progress style.
            builder =
                    FcmMessagingService.buildNotification(context, notificationMessage, pendingIntent);

            // Thumbnail
            BasePlayable localPlayable = editorItem.createLocalPlayable(context);
            // The thumbnail is added only when the item can produce a local playable; otherwise
            // the notice is posted without an image.
            if (localPlayable != null)
            {
                FcmMessagingService.addUrlImage(context, builder, localPlayable.getThumbnail().toString());
            }
            // Posted under id 16, the same slot the progress notification used, so at most one of
            // the two shows at a time.
            notificationManager.notify(16, builder.build());
        }

        //-----------------------------------------------------------------------------------------
        private void initialiseNotification()
        {
            Logger2.info("VideoUploadService", "initialiseNotification");
            // Called from the constructor, so the manager and builder exist before any callback
            // can call updateProgressNotification.
            notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Uses the "progress" channel; the bar itself is added later in
            // updateProgressNotification depending on the item's state.
            builder =
                    new NotificationCompat.Builder(context, "progress")
                            .setSmallIcon(R.drawable.ic_logo_notification)
                            .setContentTitle(context.getString(R.string.app_name))
                            .setContentText(context.getString(R.string.processing_your_movie));
        }

        //-----------------------------------------------------------------------------------------
        private void notifySuccessfulProcessing()
        {
            Logger2.debug("VideoUploadService", "notifySuccessfulProcessing");
            // Sent by run once the edit stage has passed, before it decides whether to stop after
            // editing or go on to upload.
            Intent intent = new Intent("SuccessfulVideoProcessing");
            intent.putExtra("editorItem", (Parcelable) editorItem);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        //-----------------------------------------------------------------------------------------
        private void notifySuccessfulUpload()
        {
            Logger2.debug("VideoUploadService", "notifySuccessfulUpload");
            // Sent only at the very end of a full successful run, after the item has been written
            // to the database.
            Intent intent = new Intent("SuccessfulVideoUpload");
            intent.putExtra("editorItem", (Parcelable) editorItem);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        //-----------------------------------------------------------------------------------------
        private void notifyWasCancelled()
        {
            Logger2.debug("VideoUploadService", "notifyWasCancelled");
            // Sent from run's cancellation catch after the item has been reset to QUEUED; it uses
            // the same action that cancelReceiver listens for.
            Intent intent = new Intent("WasCancelled");
            intent.putExtra("editorItem", (Parcelable) editorItem);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        //-----------------------------------------------------------------------------------------
        private void updateProgressNotification()
        {
            //-------------------------------------
            int percentage = editorItem.getProgress(true);
            // Computes the overall status from the item and its clips; the percentage above is
            // read first and is used only by the two progress cases below.
            ItemStatus itemStatus = editorItem.computeUploadState();

            // UPLOADING and PROCESSING show a determinate bar out of 100, for example 42 shows as
            // 42 of 100; MAKING_PLAYLIST shows an indeterminate bar; VIDEO_PROCESSING removes the
            // bar but keeps the notification; every other state removes notification 16 entirely.
            switch (itemStatus)
            {
                case UPLOADING:
                {
                    builder.setProgress(100, percentage, false);
                    builder.setContentText(context.getString(R.string.uploading_your_movie));
                    notificationManager.notify(16, builder.build());
                    break;
                }
                case PROCESSING:
                {
                    builder.setProgress(100, percentage, false);
                    builder.setContentText(context.getString(R.string.processing_your_movie));
                    notificationManager.notify(16, builder.build());
                    break;
                }
                case MAKING_PLAYLIST:
                {
                    // Max and progress are ignored when indeterminate is true, so 0, 0 simply
                    // requests a spinning bar.
                    builder.setProgress(0, 0, true);
                    builder.setContentText(context.getString(R.string.finalising_your_movie));
                    notificationManager.notify(16, builder.build());
                    break;
                }
                case VIDEO_PROCESSING:
                {
                    // Max 0 with indeterminate false hides the bar while the text stays.
                    builder.setProgress(0, 0, false);
                    builder.setContentText(context.getString(R.string.your_movie_is_processing));
                    notificationManager.notify(16, builder.build());
                    break;
                }
                default:
                {
                    // Covers NOT_STARTED, QUEUED, COMPLETE and any other state, so resets and
                    // completion clear the progress notification as a side effect of
                    // notifyEditorItemChange.
                    cancelProgressNotification();
                }
            }
        }

        //-----------------------------------------------------------------------------------------
        // Highlight upload complete
        @Override
        public void onHighlightUploadComplete(String eiIdentifier, String videoId)
        {
            //-------------------------------------
            // Store progress
            DatabaseEditorPlayable editorPlayable =
                    EditorItemMapper.findPlayable(editorItem, eiIdentifier);
            // A callback for a clip that is no longer in the item is dropped without any state
            // change or broadcast.
            if (editorPlayable == null)
            {
                Logger2.debug("VideoUploadService", "onHighlightUploadComplete: playable null");
                return;
            }
            // The video id is stored and the item is written to the database before progress and
            // state change, so the database row gets the id; the 100% and VIDEO_PROCESSING values
            // stay in memory until a later write.
            editorPlayable.setVideoId(videoId);
            EditorDatabaseHelper editorDatabaseHelper =
                    new EditorDatabaseHelper(context);
            EditorItemTable.updateEditorItem(editorDatabaseHelper, editorItem);

            //-------------------------------------
            // Notify of upload completion
            editorPlayable.setProgress(100);
            editorPlayable.setUploadState(ItemStatus.VIDEO_PROCESSING);
            // Passing true sets "reloadFromDb" on the broadcast, since the item was just written
            // to the database.
            notifyEditorItemChange(true);

            //-------------------------------------
            // Register the successful upload
            Analytics.getInstance(context).trackEvent(
                    context.getString(R.string.ga_category_upload),
                    context.getString(R.string.ga_action_highlight_upload_completed));
        }

        //-----------------------------------------------------------------------------------------
        // Upload failed without a message
        @Override
        public void notifyUploadFailed()
        {
            // A null message selects the generic failure text with no code suffix and sends a null
            // label to analytics.
            setUploadMessage(null);
        }

        //-----------------------------------------------------------------------------------------
        // Cancel upload progress notification
        @Override
        public void cancelProgressNotification()
        {
            // Removes only id 16; the failure notification posted under id 15 by setUploadMessage
            // stays visible.
            Logger2.info("VideoUploadService", "cancelProgressNotification");
            if (notificationManager != null)
            {
                notificationManager.cancel(16);
            }
        }

        //-----------------------------------------------------------------------------------------
        @Override
        public void onUploadFailed()
        {
            // Both failure callbacks from the uploaders end in the same setUploadMessage(null)
            // path.
            notifyUploadFailed();
        }

        //-----------------------------------------------------------------------------------------
        // Edit progress update
        @Override
        public void onEditProgress(int progress)
        {
            // Checked before storing, so once the flag is set no more movie-edit progress is
            // recorded or broadcast.
            checkCancelled();

            //-------------------------------------
            // Store progress
            editorItem.setEditProgress(progress);
            // Progress ticks use the lighter "EditorItem_progress" broadcast instead of a full
            // state-change broadcast.
            notifyProgressUpdatedOnly();
        }

        //-----------------------------------------------------------------------------------------
        // Upload error: reset to not started
        @Override
        public void onUploadError(String message)
        {
            // Shows the failure with the message as a suffix, then sets the item and every clip to
            // NOT_STARTED with zero progress.
            setUploadMessage(message);
            setUploadState(ItemStatus.NOT_STARTED, 0);
        }

        //-----------------------------------------------------------------------------------------
        @Override
        public void setUploadState(ItemStatus uploadState, int itemProgress)
        {
            //-------------------------------------
            // Reset progress unless a negative value was given
            editorItem.setUploadState(uploadState);
            // itemProgress only acts as a switch: any value of 0 or more resets progress to 0, and
            // a negative value leaves it. For example, (PROCESSING, 0) zeroes the item's edit
            // progress and each clip's progress, while (COMPLETE, -1) keeps the 100 set earlier.
            if (itemProgress >= 0) { editorItem.setEditProgress(0); }
            // Every clip gets the same state as the item, so a reset caused by one clip resets all
            // of them.
            for (DatabaseEditorPlayable dep : editorItem)
            {
                dep.setUploadState(uploadState);
                if (itemProgress >= 0) { dep.setProgress(0); }
            }

            //-------------------------------------
            notifyEditorItemChange(false);
        }

        //-----------------------------------------------------------------------------------------
        // Edit or highlight upload fail
        @Override
        public void setUploadMessage(String message)
        {
            // Also reached through notifyUploadFailed and onUploadFailed, which pass null; each
            // caller in run then applies its own NOT_STARTED reset afterwards.
            Logger2.debug("VideoUploadService", "notifyUploadFailed");
            if (context == null)
            {
                Logger2.info("VideoUploadService", "notifyUploadFailed: mContext==null");
                return;
            }

            // Gets its own manager from the system instead of using the field, and returns quietly
            // if none is available.
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(
                            Context.NOTIFICATION_SERVICE);
            if (notificationManager == null)
            {
                Logger2.info("VideoUploadService", "notifyUploadFailed: notificationManager==null");
                return;
            }

            int errorMessageResId;
            // Only "#b1" selects the low-memory text. Any other message, including null, gets the
            // editing-failed text when stopAfterEditing is set, and the upload-failed text
            // otherwise.
            if ("#b1".equals(message))
            {
                errorMessageResId = R.string.video_editing_failed_low_memory;
            }
            else { errorMessageResId = (stopAfterEditing) ? R.string.video_editing_failed : R.string.video_upload_failed; }

            String errorMessage = context.getString(errorMessageResId);
            // A non-null code is appended in parentheses; for example, "#a4" turns the
            // upload-failed text into that text followed by " (#a4)".
            if (message != null) { errorMessage += (" (" + message + ")"); }

            // Tapping the failure notice opens MainTabsActivity with extraKey "toUpload".
            Intent intent = new Intent(context, MainTabsActivity.class);
            intent.putExtra("extraKey", "toUpload");

            // Request code 15 with FLAG_CANCEL_CURRENT replaces any earlier failure intent; the
            // two flags are separate bits, so adding them gives the same value as OR-ing them.
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(context, 15,
                            intent, PendingIntent.FLAG_CANCEL_CURRENT +
                                    PendingIntent.FLAG_IMMUTABLE);

            // Uses the "default" channel, not "progress", and BigTextStyle so the longer message
            // with its code suffix can expand.
            Notification notification =
                    new NotificationCompat.Builder(context, "default")
                            .setContentIntent(pendingIntent)
                            .setSmallIcon(R.drawable.ic_logo_notification)
                            .setContentTitle(context.getString(R.string.app_name))
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(errorMessage))
                            .setContentText(errorMessage).build();
            // Auto-cancel removes the notice when the user taps it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;    // Closes notification

            // Id 15 is separate from the progress id 16, so the cancelProgressNotification call
            // below leaves this notice in place.
            notificationManager.notify(15, notification);

            //-------------------------------------
            // Let activity know that upload has failed
            Intent broadcastIntent = new Intent("Upload_download_error");
            // The UI receives the item, the full error text and a boolean that is true only for
            // "#b1".
            broadcastIntent.putExtra("editorItem", (Parcelable) editorItem);
            broadcastIntent.putExtra("Upload_download_error", errorMessage);
            broadcastIntent.putExtra(
                    "Upload_download_error_low_memory", "#b1".equals(message));
            LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);

            // The error flag is written to the database before the clips are reset, so the reset
            // below reaches the database only on a later write.
            editorItem.setSufferedError(true);
            EditorDatabaseHelper editorDatabaseHelper =
                    new EditorDatabaseHelper(context);
            EditorItemTable.updateEditorItem(editorDatabaseHelper, editorItem);
            for (DatabaseEditorPlayable dep : editorItem)
            {
                // Clip progress and state are reset, but the item-level state is left to the
                // caller, which usually follows with setUploadState(NOT_STARTED, 0).
                dep.setProgress(0);
                dep.setUploadState(ItemStatus.NOT_STARTED);
            }
            notifyEditorItemChange(true);
            // Runs last, so the progress notification is removed whatever state
            // notifyEditorItemChange just drew.
            cancelProgressNotification();

            //-------------------------------------
            // Crash reporting
            if (!Defaults.DEFAULT_FLAG)
            {
                Analytics.getInstance(context).trackWithLabel(
                        context.getString(R.string.ga_category_upload),
                        context.getString(R.string.ga_action_video_upload_error),
                        message);
                CrashReportTask crashReportTask =
                        new CrashReportTask(context, errorMessage, null);
                crashReportTask.execute();
            }
            //-------------------------------------
        }

        //-----------------------------------------------------------------------------------------
        // Highlight upload error
        @Override
        public void onHighlightUploadError(String videoId, String eiIdentifier)
        {
            //-------------------------------------
            // Store error
            DatabaseEditorPlayable editorPlayable =
                    EditorItemMapper.findPlayable(editorItem, eiIdentifier);
            // An unknown clip identifier is logged and ignored.
            if (editorPlayable == null)
            {
                Logger2.debug("VideoUploadService", "onHighlightUploadError: playable null");
                return;
            }

            //-------------------------------------
            Logger2.debug("VideoUploadService", "* onUploadError: videoId: " + videoId + ", uploadState: "
                    + editorPlayable.getStatus());
            // A non-empty video id means an id was assigned before the failure, so the generic
            // failure path runs; an empty id stores "" on the clip and may requeue it.
            if (!"".equals(videoId))
            {
                notifyUploadFailed();
            }
            else
            {
                // Reset highlight in case it tried to upload
                editorPlayable.setVideoId(videoId);

                //-------------------------------------
                // Set to be queued again
                ItemStatus uploadState = editorPlayable.getStatus();
                // Only clips caught mid-flight are reset, and the reset covers the whole item and
                // every clip. For example, one clip in PROCESSING_QUEUED sets every clip to
                // NOT_STARTED with zero progress.
                if (uploadState.equals(ItemStatus.UPLOADING)
                        || uploadState.equals(ItemStatus.PROCESSING_QUEUED)
                        || uploadState.equals(ItemStatus.PROCESSING)
                        || uploadState.equals(ItemStatus.MAKING_PLAYLIST))
                {
                    Logger2.debug("VideoUploadService", "* onUploadError: NOT_STARTED");
                    setUploadState(ItemStatus.NOT_STARTED, 0);
                }
            }

            //-------------------------------------
            // Broadcast messages
            notifyEditorItemChange(true);
        }

        //-----------------------------------------------------------------------------------------
        // Highlight upload progress
        @Override
        public void onHighlightUploadProgress(String eiIdentifier, int progress)
        {
            // Throws before touching state, so once cancelled, upload progress stops being
            // recorded.
            checkCancelled();

            //-------------------------------------
            // Store progress
            DatabaseEditorPlayable editorPlayable =
                    EditorItemMapper.findPlayable(editorItem, eiIdentifier);
            if (editorPlayable == null)
            {
                Logger2.debug("VideoUploadService", "onHighlightUploadProgress: playable null");
                return;
            }
            // Only the matching clip's progress changes; the overall figure comes from getProgress
            // when the notification is redrawn.
            editorPlayable.setProgress(progress);
            notifyProgressUpdatedOnly();
        }

        //-----------------------------------------------------------------------------------------
        // Movie upload complete
        @Override
        public void onMovieUploadComplete(String videoId)
        {
            //-------------------------------------
            // Store progress
            editorItem.setEditVideoId(videoId);
            // The movie's video id is persisted before run inserts the reel, so a later run of the
            // same item finds getEditVideoId non-empty and skips both building and uploading the
            // movie.
            EditorDatabaseHelper editorDatabaseHelper =
                    new EditorDatabaseHelper(context);
            EditorItemTable.updateEditorItem(editorDatabaseHelper, editorItem);

            //-------------------------------------
            // Notify of upload completion
            editorItem.setEditProgress(100);
            // MAKING_PLAYLIST makes updateProgressNotification show the indeterminate "finalising"
            // bar while run inserts the reel.
            editorItem.setUploadState(ItemStatus.MAKING_PLAYLIST);
            notifyEditorItemChange(true);

            //-------------------------------------
            // Register the successful upload
            Analytics.getInstance(context).trackEvent(
                    context.getString(R.string.ga_category_upload),
                    context.getString(R.string.ga_action_movie_upload_completed));
        }

        //-----------------------------------------------------------------------------------------
        // Let activity know progress has been made
        public void notifyEditorItemChange(boolean resetUploadMessage)
        {
            Logger2.debug("VideoUploadService", "notifyEditorItemChange: " + editorItem.computeUploadState());
            // Replaces the shared list entry before broadcasting, so a receiver reading
            // UploadDownloadLists sees the same state as the broadcast copy.
            UploadDownloadLists.replaceItem(editorItem);

            Intent intent = new Intent("EditorItem_state_change");
            intent.putExtra("editorItem", (Parcelable) editorItem);
            // The argument is sent as "reloadFromDb"; several callers pass true right after
            // writing the item to the database, and in-memory step changes pass false.
            intent.putExtra("reloadFromDb", resetUploadMessage);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            //-------------------------------------

            updateProgressNotification();
        }

        //-----------------------------------------------------------------------------------------
        // Let activity know progress has been made
        public void notifyProgressUpdatedOnly()
        {
            // Progress ticks log the combined progress using uploadHighlights, while the
            // notification always uses getProgress(true).
            Logger2.debug("VideoUploadService", "notifyProgressUpdatedOnly: " +
                    editorItem.getProgress(uploadHighlights));
            UploadDownloadLists.replaceItem(editorItem);

            Intent intent = new Intent("EditorItem_progress");
            intent.putExtra("editorItem", (Parcelable) editorItem);
            // No reload flag is sent here, unlike notifyEditorItemChange, because only progress
            // numbers changed.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            //-------------------------------------

            updateProgressNotification();
        }

        //-----------------------------------------------------------------------------------------
        public void notifyQuotaReached()
        {
            // Only informs the UI; run keeps going after sending it.
            Logger2.debug("VideoUploadService", "notifyQuotaReached");

            Intent intent = new Intent("QuotaReached");
            intent.putExtra("editorItem", (Parcelable) editorItem);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        //-----------------------------------------------------------------------------------------
        public void notifyUploadsDisabled()
        {
            // Informational like notifyQuotaReached; when the server reports uploads disabled, run
            // sends only this and not the quota broadcast.
            Logger2.debug("VideoUploadService", "notifyUploadsDisabled");

            Intent intent = new Intent("UploadsDisabled");
            intent.putExtra("editorItem", (Parcelable) editorItem);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        //-----------------------------------------------------------------------------------------
        @Override
        public void run()
        {
            Logger2.info("VideoUploadService", "run");
            // Only CancellationException is caught here; any other exception escapes run after the
            // finally block has unregistered the receiver.
            try
            {
                //-------------------------------------
                // Don't continue if no data was passed
                if (editorItem == null)
                {
                    // With no item there is nothing to edit; the finally block still runs.
                    Logger2.info("VideoUploadService", "IntentHandler: run: No editor item");
                    return;
                }

                checkCancelled();

                // Start of procedure
                Analytics.getInstance(context).trackEvent(
                        context.getString(R.string.ga_category_movie_maker),
                        context.getString(R.string.ga_action_movie_making_started));
                // Maps each clip id to its edited file; the movie editor and the highlight upload
                // loop read it, and the successful path deletes the files at the end.
                Map<String, File> editedVideoStateFiles = new HashMap<>();

                //-------------------------------------
                // Edit highlights
                setUploadState(ItemStatus.PROCESSING, 0);

                // One editor, at the chosen highlight quality, edits every clip in order.
                HighlightEditor playableEditor = new HighlightEditor(context, highlightQuality);
                for (DatabaseEditorPlayable editorPlayable : editorItem)
                {
                    //-------------------------------------
                    // Create playable
                    Logger2.info("VideoUploadService", "run: editHighlight: videoId: " +
                            editorPlayable.getVideoId());
                    checkCancelled();
                    // The id is captured because each listener callback looks the clip up again by
                    // id and does nothing if it has been removed from the item.
                    final String playableId = editorPlayable.getId();
                    // edit blocks until the clip is done and returns the output file, or null on
                    // failure.
                    File file =
                            playableEditor.edit(EditorItemMapper.toPlayableData(editorPlayable),
                                    new highlight.editor.EditListener()
                                    {
                                        @Override
                                        public void onFailed()
                                        {
                                            // Posts the "#a3" failure notice; the null-file check
                                            // below then resets the item.
                                            setUploadMessage("#a3");
                                        }

                                        //---------------------------------------------------------
                                        @Override
                                        public void onProgress(int progress)
                                        {
                                            // A cancel during clip editing throws from inside the
                                            // editor's progress callback.
                                            checkCancelled();

                                            //-------------------------------------
                                            // Return if the playable is gone
                                            DatabaseEditorPlayable editorPlayable =
                                                    EditorItemMapper.findPlayable(editorItem,
                                                            playableId);
                                            if (editorPlayable == null)
                                            {
                                                return;
                                            }

                                            //-------------------------------------
                                            // Store progress
                                            editorPlayable.setProgress(progress);
                                            notifyProgressUpdatedOnly();
                                        }

                                        //---------------------------------------------------------
                                        @Override
                                        public void onComplete()
                                        {
                                            // Start of upload
                                            DatabaseEditorPlayable editorPlayable =
                                                    EditorItemMapper.findPlayable(editorItem,
                                                            playableId);
                                            if (editorPlayable == null)
                                            {
                                                return;
                                            }
                                            // A finished clip is shown at 100% in UPLOADING state
                                            // while the next clip is edited.
                                            editorPlayable.setProgress(100);
                                            editorPlayable.setUploadState(ItemStatus.UPLOADING);
                                            notifyEditorItemChange(false);
                                        }

                                        //---------------------------------------------------------
                                        @Override
                                        public void onStart()
                                        {
                                            // Start of processing
                                            DatabaseEditorPlayable editorPlayable =
                                                    EditorItemMapper.findPlayable(editorItem,
                                                            playableId);
                                            if (editorPlayable == null)
                                            {
                                                return;
                                            }
                                            // Each clip goes to PROCESSING at 0 when its own edit
                                            // begins, separate from the item-wide reset above.
                                            editorPlayable.setUploadState(ItemStatus.PROCESSING);
                                            editorPlayable.setProgress(0);
                                            notifyEditorItemChange(false);
                                        }
                                    },
                                    cropChunks);

                    //-------------------------------------
                    // Stop if the highlight edit failed
                    if (file == null)
                    {
                        Logger2.info("VideoUploadService", "run: editHighlight file==null");
                        // A cancelled edit also returns null, so it ends as QUEUED through the
                        // cancel path, as the movie edit does.
                        checkCancelled();
                        // Reached only when not cancelled: the item and all clips return to
                        // NOT_STARTED with zero progress and run stops.
                        setUploadState(ItemStatus.NOT_STARTED, 0);
                        return;
                    }

                    //-------------------------------------
                    // Added file
                    editedVideoStateFiles.put(editorPlayable.getId(), file);
                }

                //-------------------------------------
                // Return if cancelled
                checkCancelled();

                // Looks the music up by the id and genre pair; null means no music, and the movie
                // is then built with a null music asset.
                MusicItem musicItem =
                        MusicItem.find(context,
                                editorItem.getMusicIdAndGenre().first,
                                editorItem.getMusicIdAndGenre().second);
                LabeledEntry musicAsset = null;
                if (musicItem != null)
                {
                    //---------------------------------
                    // Check if music item has been cached and is not empty
                    File musicFile = MusicCache.getCachedFile(context, musicItem.getId());
                    // The cache is tried first and a download second; both returning null aborts
                    // the whole run.
                    if (musicFile == null)
                    {
                        musicFile = MusicCache.fetchFile(context, musicItem);
                    }
                    if (musicFile == null)
                    {
                        Logger2.debug("VideoUploadService", "run: musicFile==null");
                        notifyUploadFailed();
                        setUploadState(ItemStatus.NOT_STARTED, 0);
                        return;
                    }
                    // A zero-length cached file is treated like a missing one: generic failure,
                    // NOT_STARTED reset, return.
                    if (musicFile.length() == 0)
                    {
                        Logger2.debug("VideoUploadService", "run: musicFile.length() == 0");
                        notifyUploadFailed();
                        setUploadState(ItemStatus.NOT_STARTED, 0);
                        return;
                    }

                    // Carries the music id, the local path and the track duration in milliseconds.
                    musicAsset =
                            new LabeledEntry(musicItem.getId(), musicFile.getAbsolutePath(),
                                    musicItem.getDurationMs());
                }

                //-------------------------------------
                // Edit movie and upload
                checkCancelled();
                // Stays null when no edit is required, so the movie-only steps below run only when
                // requiresEdit is true.
                File edit = null;
                if (requiresEdit)
                {
                    // An empty stored edit video id means the movie has not been uploaded before,
                    // so it is built now; otherwise the previously saved local file is located
                    // through AppStorage by title, identifier and gallery flag.
                    if (TextUtils.isEmpty(editorItem.getEditVideoId()))
                    {
                    //----------------------------------------------------------------------------------------
                    MovieEditSpec editorItemData =
                            EditorItemMapper.toEditorItemData(editorItem);
                    // Receives the item's edit spec, the per-clip files from the loop above, the
                    // music asset, the crop flag, the gallery flag and the movie quality.
                    MovieEditor movieEditor =
                            new MovieEditor(
                                    context, editorItemData, editedVideoStateFiles,
                                    musicAsset, new EditListener()
                            {
                                @Override
                                public void onError(String errorCode)
                                {
                                    // Editor error codes go straight to the failure notice as its
                                    // suffix.
                                    setUploadMessage(errorCode);
                                }

                                @Override
                                public void onProgress(int progress)
                                {
                                    // A cancel during the movie build throws from inside the
                                    // editor's progress callback.
                                    checkCancelled();

                                    //-------------------------------------
                                    // Store progress
                                    editorItem.setEditProgress(progress);
                                    notifyProgressUpdatedOnly();
                                }

                                @Override
                                public void onSuccess()
                                {
                                    // Start of upload
                                    editorItem.setEditProgress(100);
                                    editorItem.setUploadState(ItemStatus.UPLOADING);
                                    notifyEditorItemChange(false);
                                }

                                @Override
                                public void onStart()
                                {
                                    // Start of processing
                                    editorItem.setUploadState(ItemStatus.PROCESSING);
                                    editorItem.setEditProgress(0);
                                    notifyEditorItemChange(false);
                                }
                            },
                                    cropChunks, editorItem.isShareGallery(),
                                    false, movieQuality);
                    // Blocks until the movie file is written or the build fails, in which case it
                    // returns null.
                    edit = movieEditor.buildEdit();
                    }
                    else
                    {
                        // Reuses the local file of a movie whose video id is already stored; the
                        // null check below covers the case where that file cannot be located.
                        edit =
                                AppStorage.getVideoFile(context, editorItem.getTitle(),
                                        editorItem.getIdentifier(),
                                        editorItem.isShareGallery());
                    }
                    // checkCancelled comes first so a build stopped by cancellation ends as
                    // QUEUED; only a real failure ends as NOT_STARTED.
                    if (edit == null)
                    {
                        Logger2.info("VideoUploadService", "run: edit==null");
                        checkCancelled();
                        setUploadState(ItemStatus.NOT_STARTED, 0);
                        return;
                    }

                    //-------------------------------------
                    // Check video is valid
                    checkCancelled();
                    // An invalid movie file is deleted before the "#b5" failure notice and the
                    // reset.
                    boolean validFile = MediaUtils.doubleCheckVideo(context, edit);
                    if (!validFile)
                    {
                        Logger2.info("VideoUploadService", "run: edit: !validFile");
                        edit.delete();
                        setUploadMessage("#b5");
                        setUploadState(ItemStatus.NOT_STARTED, 0);
                        return;
                    }

                    // When Defaults.DEFAULT_FLAG is true, run stops here with the generic failure
                    // after a valid edit, and the completed-movie event below is never tracked.
                    if (Defaults.DEFAULT_FLAG)
                    {
                        notifyUploadFailed();
                        setUploadState(ItemStatus.NOT_STARTED, 0);
                        return;
                    }
                    Analytics.getInstance(context).trackEvent(
                            context.getString(R.string.ga_category_movie_maker),
                            context.getString(R.string.ga_action_movie_making_completed));

                    //-------------------------------------
                    // Compute thumbnail
                    checkCancelled();
                    // The thumbnail is built from the edited movie and keyed by the item
                    // identifier; the returned file is used only for the null check below.
                    File editThumbnail =
                            new ThumbnailBuilder(context)
                                    .buildEditThumbnail(edit, editorItem.getIdentifier(),
                                            new ThumbnailCallback()
                            {
                                @Override
                                public void onError()
                                {
                                    // The thumbnail failure uses its own "#b3" code in the failure
                                    // notice.
                                    setUploadMessage("#b3");
                                }

                                @Override
                                public void onStart()
                                {
                                    // Start of processing
                                    editorItem.setUploadState(ItemStatus.PROCESSING);
                                    notifyEditorItemChange(false);
                                }

                                    @Override
                                public void onSuccess()
                                {
                                }
                            });
                    // A null thumbnail resets the item without posting a notice here; any message
                    // comes from onError.
                    if (editThumbnail == null)
                    {
                        Logger2.info("VideoUploadService", "run: editThumbnail==null");
                        setUploadState(ItemStatus.NOT_STARTED, 0);
                        return;
                    }

                    checkCancelled();

                }

                //-------------------------------------
                editorItem.setEditProgress(100);
                // Reached by both quick uploads and full edits: the item is marked UPLOADING at
                // 100% edit progress and the processing-success broadcast goes out.
                editorItem.setUploadState(ItemStatus.UPLOADING);
                notifyEditorItemChange(false);
                notifySuccessfulProcessing();

                //-------------------------------------
                // Stop once the movie has been edited
                if (stopAfterEditing)
                {
                    // The final edit ends here: the movie is scanned into the gallery, the item
                    // becomes COMPLETE, a notification opens the file, and upload and file cleanup
                    // are skipped.
                    Logger2.info("VideoUploadService", "run: STOP_AFTER_EDITING");

                    //-------------------------------------
                    // Register for gallery
                    Logger2.info("VideoUploadService", "run: isShareGallery");
                    // Registers the movie with the media store so gallery apps can see it.
                    mediaScanner.scanFile(context, edit, true, null);

                    Logger2.info("VideoUploadService", "run: Complete");
                    // -1 keeps progress at 100 for the finished item. COMPLETE cancels the
                    // progress notification, so this comes before the gallery notification.
                    setUploadState(ItemStatus.COMPLETE, -1);

                    Logger2.info("VideoUploadService", "run: Complete notification");

                    //-------------------------------------
                    // Add video to gallery
                    finaliseGalleryNotification(edit);
                    // Local broadcast with no extras, sent after the gallery notification.
                    Intent intent = new Intent("MatchTricksToVideosService-Updated");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    return;
                }
                // Zero progress restarts the item and every clip at 0 in UPLOADING, replacing the
                // 100 set after editing.
                setUploadState(ItemStatus.UPLOADING, 0);

                //-------------------------------------
                // Upload highlights
                JSONArray highlights                    = new JSONArray();
                // One controller serves both the per-clip inserts and the final movie insert.
                final CommandsAPIController commandsAPIController =
                        new CommandsAPIController(context);
                if (uploadHighlights)
                {
                    // The task itself is the listener, so upload progress, completion and errors
                    // arrive in onHighlightUploadProgress, onHighlightUploadComplete and
                    // onHighlightUploadError.
                    HighlightUploader highlightUploader = new HighlightUploader(context, this);

                    // Playables share the same File to share the one videoId

                    //-------------------------------------
                    // Process playables
                    Map<String, String> uploadedVideos   = new HashMap<>();
                    // The previous clip's spec is passed to buildHighlightJson for each entry; it
                    // is null for the first clip.
                    HighlightSpec             lastPlayableData    = null;
                    for (DatabaseEditorPlayable editorPlayable : editorItem)
                    {
                        //---------------------------------
                        // Return if cancelled
                        checkCancelled();

                        //---------------------------------
                        // Find corresponding video that
                        // has been edited for highlight
                        File file = null;
                        // An image path takes precedence over the edited video for the same clip.
                        if (editorPlayable.getImagePath() != null)
                        {
                            //-------------------------------------
                            // Locate tricker image that needs to be uploaded
                            file = new File(editorPlayable.getImagePath());
                        }
                        else
                        {
                            //-------------------------------------
                            // Locate tricker video that needs to be uploaded
                            file = editedVideoStateFiles.get(editorPlayable.getId());
                        }

                        //-------------------------------------
                        // Create the highlight data
                        HighlightSpec
                                playableData = EditorItemMapper.toPlayableData(editorPlayable);

                        // Empty by default so that a failed upload falls through to the empty-id
                        // check below.
                        String videoId = "";
                        // Clips that resolve to the same file path upload once. For example, if
                        // clips A and B both use the image at one path, A uploads and stores its
                        // id "v1" under that path, and B takes "v1" and is marked 100% and
                        // VIDEO_PROCESSING without uploading.
                        if (file != null && uploadedVideos.containsKey(file.getAbsolutePath()))
                        {
                            //---------------------------------
                            // Take on an existing videoId
                            videoId = uploadedVideos.get(file.getAbsolutePath());
                            editorPlayable.setProgress(100);
                            editorPlayable.setUploadState(ItemStatus.VIDEO_PROCESSING);
                            notifyEditorItemChange(false);
                        }
                        else
                        {
                            //---------------------------------
                            // Upload highlight to video
                            Analytics.getInstance(context).trackEvent(
                                    context.getString(R.string.ga_category_upload),
                                    context.getString(
                                            R.string.ga_action_highlight_upload_started));

                            // Upload
                            videoId = highlightUploader.uploadHighlight(playableData, file, this);
                            // A null file is still passed to the uploader, but its id is not
                            // recorded for reuse.
                            if (file != null)
                            {
                                uploadedVideos.put(file.getAbsolutePath(), videoId);
                            }
                        }
                        // An empty id stops the run without changing state here, leaving the item
                        // as the uploader callbacks left it.
                        if (TextUtils.isEmpty(videoId))
                        {
                            //---------------------------------
                            // Upload failed
                            Logger2.info("VideoUploadService", "uploadHighlight: !videoId");
                            return;
                        }

                        //---------------------------------
                        // Add file to highlights array that
                        // will be added to the reel
                        JSONObject highlight = highlightUploader.buildHighlightJson(playableData,
                                lastPlayableData, videoId, file, cropChunks);
                        // A movie upload gathers entries for one insert later; otherwise each clip
                        // is inserted at once as its own reel with its own video id.
                        if (isMovieUpload)
                        {
                            highlights.put(highlight);
                        }
                        else
                        {
                            JSONArray highlightArray = new JSONArray();
                            highlightArray.put(highlight);
                            InsertMovieResponse insertMovieResponse =
                                    commandsAPIController.insertMovieSync(editorItem, videoId,
                                            highlightArray);
                            // An empty reel id from the per-clip insert counts as failure "#a4"
                            // and stops the loop.
                            if (TextUtils.isEmpty(insertMovieResponse.getReelId()))
                            {
                                setUploadMessage("#a4");
                                setUploadState(ItemStatus.NOT_STARTED, 0);
                                return;
                            }

                            //---------------------------------
                            // Check restrictions
                            if (insertMovieResponse.isUploadsDisabledValue())
                            {
                                // Uploads-disabled is checked before quota, so at most one of the
                                // two broadcasts is sent, and the loop goes on either way.
                                notifyUploadsDisabled();
                            }
                            else if (insertMovieResponse.isQuotaReachedValue())
                            {
                                notifyQuotaReached();
                            }
                        }
                        // Remembered only after a clip succeeds, so the next clip's JSON refers
                        // back to the last uploaded clip.
                        lastPlayableData = playableData;
                    }
                }

                //-------------------------------------
                // Get title
                String title = (TextUtils.isEmpty(editorItem.getTitle())) ?
                            String.format(context.getString(R.string.youtube_edit_empty_title),
                                    new AppPreferences(context).getFirstName() + "'s") :
                        editorItem.getTitle();
                // An empty item title is replaced by the formatted empty-title string filled with
                // the user's first name plus "'s".
                Logger2.info("VideoUploadService", "run: title: " + title);

                //-------------------------------------
                // Only upload movie if it requires it
                checkCancelled();
                // Quick uploads skip the movie upload and go straight to cleanup and the final
                // database write.
                if (isMovieUpload)
                {
                    // The task serves as both listeners, so movie completion lands in
                    // onMovieUploadComplete and failures in onUploadFailed or onUploadError.
                    MovieUploader movieUploader = new MovieUploader(context, this, this);
                    //-------------------------------------
                    // Upload movie
                    String youtubeVideoId;
                    // A stored edit video id, written by onMovieUploadComplete, lets a later run
                    // reuse it instead of uploading the movie again.
                    if (TextUtils.isEmpty(editorItem.getEditVideoId()))
                    {
                        Analytics.getInstance(context).trackEvent(
                                context.getString(R.string.ga_category_upload),
                                context.getString(
                                        R.string.ga_action_movie_upload_started));
                        youtubeVideoId =
                                movieUploader.uploadMovie(edit, editorItem.isShareYouTube(),
                                        title);
                        // An empty id from the uploader resets the item to NOT_STARTED without a
                        // notice here; any message comes through the listener callbacks.
                        if (TextUtils.isEmpty(youtubeVideoId))
                        {
                            Logger2.info("VideoUploadService", "run: !uploadEditSuccess");
                            setUploadState(ItemStatus.NOT_STARTED, 0);
                            return;
                        }
                    }
                    else
                    {
                        youtubeVideoId = editorItem.getEditVideoId();
                    }
                    // Last cancel point before the reel insert; from here on, only a failed insert
                    // stops the run.
                    checkCancelled();

                    //-------------------------------------
                    // Upload reel to server
                    InsertMovieResponse insertMovieResponse =
                            commandsAPIController
                                    .insertMovieSync(editorItem, youtubeVideoId, highlights);
                    // The server's reel id becomes the item's edit id once the checks below pass.
                    String movieId = insertMovieResponse.getReelId();
                    if (TextUtils.isEmpty(movieId))
                    {
                        // A missing reel id is failure "#a1"; the video id stored earlier stays,
                        // so a later run skips straight to this insert.
                        setUploadMessage("#a1");
                        setUploadState(ItemStatus.NOT_STARTED, 0);
                        return;
                    }

                    //-------------------------------------
                    // Check restrictions
                    if (insertMovieResponse.isUploadsDisabledValue())
                    {
                        // Same restriction handling as the per-clip inserts: disabled first, then
                        // quota, and neither stops the run.
                        notifyUploadsDisabled();
                    }
                    else if (insertMovieResponse.isQuotaReachedValue())
                    {
                        notifyQuotaReached();
                    }

                    //-------------------------------------
                    // Share on gallery
                    if (editorItem.isShareGallery() && edit.exists())
                    {
                        // Scanned only when gallery sharing is on and the edited file still exists
                        // on disk.
                        Logger2.info("VideoUploadService", "run: isShareGallery");
                        mediaScanner.scanFile(context, edit, true, null);

                        // Track
                        Analytics.getInstance(context).trackEvent(
                                context.getString(R.string.ga_category_upload),
                                context.getString(R.string.ga_action_share_on_upload_gallery));
                    }

                    editorItem.setEditId(movieId);
                    // Marks the item as waiting for the hosted video; this broadcast carries
                    // "reloadFromDb" true, although the database write comes a few steps later.
                    editorItem.setWaitingForYouTube(true);

                    //-------------------------------------
                    notifyEditorItemChange(true);
                }

                //-------------------------------------
                // Delete video-state files
                for (File fileToBeDeleted : editedVideoStateFiles.values())
                {
                    // Removes each edited clip file; a failed delete is only logged and does not
                    // affect the outcome.
                    boolean wasDeleted = fileToBeDeleted.delete();
                    Logger2.info("VideoUploadService", "run: deleted: " +
                            fileToBeDeleted.getAbsolutePath() + ", success: " + wasDeleted);
                }

                // Track if location has been shared
                if (!TextUtils.isEmpty(editorItem.getLocality()))
                {
                    // Tracked only when the item has a non-empty locality.
                    Analytics.getInstance(context).trackEvent(
                            context.getString(R.string.ga_category_upload),
                            context.getString(
                                    R.string.ga_action_share_on_upload_location));
                }

                // Add to database
                EditorDatabaseHelper editorDatabaseHelper =
                        new EditorDatabaseHelper(context);
                // Persists the edit id, the waiting flag and the upload results before the final
                // state change.
                EditorItemTable.updateEditorItem(editorDatabaseHelper, editorItem);

                //-------------------------------------
                // Change the editorItem to
                // VIDEO_PROCESSING
                setUploadState(ItemStatus.VIDEO_PROCESSING, -1);
                // By now setUploadState(VIDEO_PROCESSING, -1) has set the item and every clip to
                // VIDEO_PROCESSING while keeping their progress.
                notifySuccessfulUpload();
                // Redraws the notification for the final state; VIDEO_PROCESSING shows the text
                // with no bar.
                updateProgressNotification();

                //-------------------------------------
                // Track successful upload
                Analytics.getInstance(context).trackEvent(
                        context.getString(R.string.ga_category_upload),
                        context.getString(R.string.ga_action_video_uploaded));
                // A separate event records that the movie was also shared to YouTube.
                if (editorItem.isShareYouTube())
                {
                    Analytics.getInstance(context).trackEvent(
                            context.getString(R.string.ga_category_upload),
                            context.getString(R.string.ga_action_share_on_upload_youtube));
                }
            }
            catch (CancellationException e)
            {
                // Any checkCancelled throw from run or from a callback running inside it ends
                // here; the item and every clip become QUEUED with zero progress, not NOT_STARTED.
                Logger2.info("VideoUploadService", "IntentHandler: run: " + e.getMessage());
                setUploadState(ItemStatus.QUEUED, 0);

                Analytics.getInstance(context).trackEvent(context.getString(R.string.ga_category_movie_maker),
                        context.getString(R.string.ga_action_movie_making_cancelled));

                notifyWasCancelled();
            }
            finally
            {
                // Runs on every exit, including early returns and uncaught exceptions, so the
                // receiver registered in the constructor is removed when the task ends.
                if (context != null)
                {
                    CommonUtils.unregisterQuietly(context, cancelReceiver);
                }
            }
        }

        //-----------------------------------------------------------------------------------------
    }

    //---------------------------------------------------------------------------------------------
}
//-------------------------------------------------------------------------------------------------
