/*
 * Runs as a background job that asks the server whether an editor item's uploaded reel has
 * finished processing and, once it has, removes local copies and marks the item complete.
 * enqueueMatchTricks queues an intent, and onHandleWork passes it to IntentHandler only when it
 * carries the editor item extra. The handler first normalises the item's upload state, then calls
 * checkReelVideoProcessed. That method queries the server through isReelProcessed and
 * checkProcessedResponse, deletes the stored video and thumbnail, persists the share-complete
 * flag, sets the state to COMPLETE and sends local broadcasts so listeners can refresh.
 */
package com.cytevo.android.sauce.local_video;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import analytics2.Analytics;

import api2.ApiMethod;
import api2.ApiRequest;
import api2.ApiResult;
import api2.ApiUtils;

import app.core2.AppStorage;

import app.media3.MediaItem;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.database.DatabaseEditorItem;

import editor.storage.EditorDatabaseHelper;
import editor.storage.EditorItemTable;
import editor.storage.UploadDownloadLists;

import java.io.File;

import logging.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public class MatchTricksToVideosService extends JobIntentService
{
    private static final String TAG = "MatchTricksToVideosService";

    @Override
    protected void onHandleWork(Intent intent)
    {
        Logger2.debug(TAG, "* onHandleIntent");
        // Intents without the editor item extra are dropped without a log entry, and the handler
        // runs synchronously on the job's worker thread rather than on a new thread.
        if(intent.hasExtra(Extras.EDITOR_ITEM))
        {
            Runnable r = new IntentHandler(this, intent);
            r.run();
        }
    }

    public static void enqueueMatchTricks(Context context, Intent intent)
    {
        Logger2.debug(TAG, "* enqueueWork");
        // 1024 is the job id, and JobIntentService requires every enqueue for this service class
        // to use that same id.
        JobIntentService.enqueueWork(context, MatchTricksToVideosService.class, 1024, intent);
    }


    private static class Extras
    {
        /**
         * Key under which the parcelable DatabaseEditorItem travels in the intent.
         */
        static public final String EDITOR_ITEM                = "EditorItem";
    }

    private static class IntentHandler implements Runnable
    {
        private DatabaseEditorItem editorItem;
        private Context context;

        IntentHandler(Context aContext, Intent intent)
        {
            context = aContext;
            // Is null when the extra is absent, and run() returns early in that case.
            editorItem = intent.getParcelableExtra(MatchTricksToVideosService.Extras.EDITOR_ITEM);
        }
        @Override
        public void run()
        {
            Logger2.debug(TAG, "IntentHandler: run");

            if(editorItem == null)
            {
                Logger2.info(TAG, "IntentHandler: run: No editor item");
                return;
            }

            // An item still waiting on YouTube is pushed to VIDEO_PROCESSING before the state is
            // recomputed below, so that it can pass the state check.
            if(editorItem.getWaitingForYouTube())
            {
                final MediaItem.ItemStatus uploadState =  editorItem.computeUploadState();
                if(!uploadState.equals(MediaItem.ItemStatus.VIDEO_PROCESSING))
                    editorItem.propagateUploadState(MediaItem.ItemStatus.VIDEO_PROCESSING);
            }
            final MediaItem.ItemStatus uploadState =  editorItem.computeUploadState();
            // Only items that are not started or still processing go on to the server check; any
            // other state, such as COMPLETE, ends the run here.
            if(!(uploadState.equals(MediaItem.ItemStatus.NOT_STARTED) || uploadState.equals(MediaItem.ItemStatus.VIDEO_PROCESSING)))
            {
                Logger2.debug(TAG, "IntentHandler: run: !(NOT_STARTED || VIDEO_PROCESSING)");
                return;
            }

            // The edit id is used as the reel id on the server, and the return value only affects
            // logging.
            if(checkReelVideoProcessed(context, editorItem, editorItem.getEditId()))
            {
                Logger2.debug(TAG, "IntentHandler: run: checkReelVideoProcessed");
            }
        }
    }






    //############################  Functions

    private static boolean checkReelVideoProcessed(Context context, DatabaseEditorItem editorItem, String reelId)
    {
        Logger2.debug(TAG, "checkReelVideoProcessed: " + editorItem);

        // A null id, or an id with the "new_" prefix, makes no request and counts as not
        // processed.
        if(reelId == null || reelId.startsWith("new_"))
            return false;

        // ApiRequest.execute returns the result directly, so this call waits on the network within
        // the job.
        boolean server_IsProcessed = MatchTricksToVideosService.isReelProcessed(context, reelId);
        if(!server_IsProcessed)
            return false;
        Logger2.info(TAG, "checkReelVideoProcessed: isProcessed");

        /// Delete local file
        if(!editorItem.isShareGallery())
        {
            // Items shared to the gallery keep their video file; for all other items the stored
            // copy, found by title and identifier, is deleted.
            final File file = AppStorage.getVideoFile(context
                    , editorItem.getTitle(), editorItem.getIdentifier(), false);
            if (!file.exists())
                Logger2.info(TAG, "checkReelVideoProcessed: Delete stored: !exists: " + file.getAbsolutePath());
            else
            {
                Logger2.info(TAG, "checkReelVideoProcessed: Delete stored: " + file.getAbsolutePath());
                try
                {
                    // File.delete reports failure by returning false, and that result is ignored
                    // here, so the catch only logs thrown exceptions such as a SecurityException.
                    file.delete();
                }
                catch (Exception ex)
                {
                    Logger2.warn(TAG, "checkReelVideoProcessed: Delete stored", ex);
                }
                // Saved-edits listeners are notified only when a stored file existed and deletion
                // was attempted.
                MatchTricksToVideosService.notifySavedEditsUpdated(context, editorItem.getIdentifier());
            }
        }

        /// Delete local thumbnail
        final File file = AppStorage.getVideoThumbFile(context, editorItem.getIdentifier());
        // The thumbnail is deleted whether or not the item is shared to the gallery.
        if (!file.exists())
            Logger2.info(TAG, "checkReelVideoProcessed: Delete stored thm: !exists: " + file.getAbsolutePath());
        else
        {
            Logger2.info(TAG, "checkReelVideoProcessed: Delete stored thm: " + file.getAbsolutePath());
            file.delete();
        }

        Logger2.info(TAG, "checkReelVideoProcessed: shareComplete: " + editorItem.isShareComplete());
        // The database update and the analytics event happen only on the first change to share
        // complete, so repeated runs do not count the event twice.
        if (!editorItem.isShareComplete())
        {
            editorItem.setShareComplete(true);
            EditorDatabaseHelper helper = new EditorDatabaseHelper(context);
            EditorItemTable.updateEditorItem(helper, editorItem);
            Analytics.getInstance(context).trackEvent(context.getString(R.string.ga_category_upload)
                    , context.getString(R.string.ga_action_video_in_profile));
        }

        // Both the propagated state and the item's own state become COMPLETE before the item is
        // published, so the copy placed in UploadDownloadLists carries COMPLETE.
        editorItem.propagateUploadState(MediaItem.ItemStatus.COMPLETE);
        editorItem.setUploadState(MediaItem.ItemStatus.COMPLETE);
        notifyEditorItemUpdated(context, editorItem);
        return true;
    }

    private static void notifySavedEditsUpdated(Context context, String identifier)
    {
        Logger2.debug(TAG, "notifySavedEditsUpdated: " + identifier);
        // The broadcast carries no identifier, so receivers cannot tell which edit changed.
        final Intent intent = new Intent("SavedEditsUpdated");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private static void notifyEditorItemUpdated(Context context, DatabaseEditorItem editorItem)
    {
        Logger2.debug(TAG, "notifyMatchTricksServiceUpdated: editorItem");
        // The shared list entry is replaced before the broadcast, so receivers that read the list
        // see the updated item.
        UploadDownloadLists.replaceItem(editorItem);
        final Intent intent = new Intent("MatchTricksToVideosService-Updated");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    //== isProcessed
    static private boolean isReelProcessed(Context context, String reelId)
    {
        Logger2.debug(TAG, "isReelProcessed: " + reelId);

        // The standard params are extended with the operation and reelId; a JSONException is only
        // logged, and the request is still sent.
        JSONObject userData = ApiUtils.getStandardParams(context);
        try
        {
            userData.put("operation", "is_reel_processed");
            userData.put("reelId", reelId);
        }
        catch(JSONException ex)
        {
            Logger2.debug(TAG, "isReelProcessed: JSONException", ex);
        }

        ApiRequest request = new ApiRequest(userData, ApiMethod.IS_REEL_PROCESSED, context);
        ApiResult result = request.execute();
        return checkProcessedResponse(result);
    }

    /**
     * Every failure counts as not processed: a null result, an unsuccessful call, a missing body,
     * or a missing or non-boolean "processed" field. In any of these cases the item simply stays
     * pending.
     */
    private static boolean checkProcessedResponse(ApiResult result)
    {
        if (result == null)
        {
            Logger2.debug(TAG, "checkProcessedResponse: null");
            return false;
        }

        if (!result.isSuccess())
        {
            Logger2.debug(TAG, "checkProcessedResponse: !success");
            return false;
        }

        final JSONObject json = result.getResponse();
        if ((json == null))
        {
            Logger2.debug(TAG, "checkProcessedResponse: json==null");
            return false;
        }

        try
        {
            if (!json.has("processed"))
            {
                Logger2.debug(TAG, "checkProcessedResponse: !json.has(processed)");
                return false;
            }
            return json.getBoolean("processed");
        }
        catch (JSONException ex)
        {
            Logger2.error(TAG, "checkProcessedResponse: received json exception", ex);
        }
        return false;
    }

}
