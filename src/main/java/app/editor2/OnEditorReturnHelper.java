/*
 * Turns the result an editor screen sends back into changes on the shared item list from
 * UploadDownloadLists. handleActivityResult reads the "operation" extra on RESULT_OK and does one
 * of three things. It can rewrite the first queued item's playables to match the editor's list,
 * mark a movie DELETING and remove it, or open a contact request. On RESULT_CANCELED it sets
 * queued items back to NOT_STARTED. Deletion goes through UploadUtils, and a finished edit is
 * saved through EditorItemTable before ProcessingActivity or UploadInfoActivity opens.
 */
package app.editor2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import app.core2.CommonUtils;
import app.media3.MediaItem;
import app.upload2.UploadUtils;

import analytics2.Analytics;

import api2.ApiUtils;

import com.cytevo.android.editor.EditorPlayable;
import com.cytevo.android.music.MusicItem;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.processing.ProcessingActivity;
import com.cytevo.android.sauce.database.DatabaseEditorItem;
import com.cytevo.android.sauce.database.DatabaseEditorPlayable;
import com.cytevo.android.sauce.share.UploadInfoActivity;

import contactus.ContactUsRequest;

import editor.storage.EditorDatabaseHelper;
import editor.storage.EditorItemTable;
import editor.storage.UploadDownloadLists;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger2;

/**
 * Handles results returned from the editor.
 */
public class OnEditorReturnHelper {
    private static final String TAG = "OnEditorReturnHelper";

    private final Context context;
    private final Fragment fragment;

    public OnEditorReturnHelper(@NotNull Fragment fragment) {
        this.fragment = fragment;
        // Context is read once here, so build the helper while the fragment is attached;
        // getContext returns null otherwise, and the instance methods all use context.
        this.context = fragment.getContext();
    }

    /**
     * Walks the shared current list and removes every item whose computed upload state is
     * DELETING, deleting its files and database row through UploadUtils.deleteEditorItem. The
     * analytics event is tracked once per call, even when no item matched.
     */
    public static void deleteSelected(@NotNull Context context) {
        Logger2.info(TAG, "deleteSelected");
        JSONObject params = ApiUtils.getStandardParams(context);
        try {
            params.put("operation", "remove_youtube_video");
        } catch (JSONException e) {
            Logger2.warn(TAG, "deleteSelected: JSONException", e);
        }
        Iterator<DatabaseEditorItem> iterator = UploadDownloadLists.getCurrentItems().iterator();
        while (iterator.hasNext()) {
            DatabaseEditorItem item = iterator.next();
            Logger2.info(TAG, "deleteSelected: item 1: " + item.computeUploadState());
            if (item.computeUploadState() == MediaItem.ItemStatus.DELETING) {
                Logger2.info(TAG, "deleteSelected: item: " + item);
                UploadUtils.deleteEditorItem(item, context);
                // Removing through the iterator keeps the walk valid; removing from the list
                // inside a for-each would throw ConcurrentModificationException.
                iterator.remove();
            }
        }
        Analytics.getInstance(context).trackEvent(context.getString(R.string.ga_category_editing),
                context.getString(R.string.ga_action_delete_editor_item));
    }

    /**
     * Marks each item with a matching identifier as DELETING and leaves the removal to
     * deleteSelected, so items already DELETING are removed in the same pass. With a null
     * identifier, equals(null) is false, so nothing new is marked, but deleteSelected still runs.
     */
    private void deleteMovie(@NotNull String identifier) {
        for (DatabaseEditorItem item : UploadDownloadLists.getCurrentItems()) {
            if (item.getIdentifier().equals(identifier)) {
                Logger2.info(TAG, "# onActivityResult: delete_movie: delete: " + item);
                item.propagateUploadState(MediaItem.ItemStatus.DELETING);
            }
        }
        deleteSelected(context);
    }

    /**
     * Launches a contact request from context with the editor subject string; movieId goes only to
     * the log.
     */
    private void enquireEditor(@Nullable String movieId, @Nullable String movieSpec, @Nullable String campaignId) {
        Logger2.info(TAG, "editorEnquire: " + movieId);
        String subject = context.getString(R.string.contact_us_editor_subject);
        new ContactUsRequest(subject).launch(context);
    }

    private void generateVideoOnly(@NotNull DatabaseEditorItem item) {
        Logger2.info(TAG, "generateVideoOnly: " + item);
        Intent intent = new Intent(context, ProcessingActivity.class);
        // The cast needs DatabaseEditorItem to be Parcelable at runtime, or a ClassCastException
        // is thrown.
        intent.putExtra("editorItem", (Parcelable) item);
        context.startActivity(intent);
    }

    /**
     * The result of UploadInfoActivity (request code 1242) goes to the root fragment from
     * CommonUtils.getRootFragment, because that fragment starts it, not the one passed in.
     */
    public static void startEditUpload(@NotNull Fragment fragment, @NotNull DatabaseEditorItem item) {
        Intent intent = new Intent(fragment.getContext(), UploadInfoActivity.class);
        intent.putExtra("editTitle", item.getTitle());
        intent.putExtra("campaign_id", item.getCampaignId());
        CommonUtils.getRootFragment(fragment).startActivityForResult(intent, 1242);
    }

    /**
     * Each QUEUED item is set to NOT_STARTED through both propagateUploadState and setUploadState;
     * items in other states keep theirs.
     */
    private void cancelQueuedUploads() {
        Logger2.info(TAG, "uploadsCancelled");
        for (DatabaseEditorItem item : UploadDownloadLists.getCurrentItems()) {
            if (item.computeUploadState() == MediaItem.ItemStatus.QUEUED) {
                MediaItem.ItemStatus notStarted = MediaItem.ItemStatus.NOT_STARTED;
                item.propagateUploadState(notStarted);
                item.setUploadState(notStarted);
            }
        }
    }

    /**
     * Only RESULT_OK with an "operation" extra and RESULT_CANCELED are acted on; other result
     * codes, and operation strings not listed below, leave everything as it was.
     */
    public void handleActivityResult(int resultCode, @Nullable Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (data == null || !data.hasExtra("operation")) {
                return;
            }
            switch (data.getStringExtra("operation")) {
                case "editing_complete":
                    // Missing extras fall back to filter 0 and both volume levels 100.
                    int filterNo = data.getIntExtra("filter", 0);
                    int musicVolume = data.getIntExtra("musicLevel", 100);
                    int videoVolume = data.getIntExtra("videoLevel", 100);
                    Logger2.info(TAG, "onActivityResult: editing complete: filter: " + filterNo + ", musicLevel: " + musicVolume + ", videoLevel: " + videoVolume);
                    // An editing_complete result must carry "playableList"; the loop below reads
                    // it without a null check.
                    ArrayList<EditorPlayable> playables = data.getParcelableArrayListExtra("playableList");
                    MusicItem musicItem = data.getParcelableExtra("musicItem");
                    ArrayList<String> trickIds = new ArrayList<>();
                    for (EditorPlayable playable : playables)
                        trickIds.add(playable.getId());
                    Logger2.info(TAG, "onActivityResult: editing complete: trickIds: " + trickIds);
                    // Only the first QUEUED item is updated, since the break after the launch ends
                    // this loop; if none is queued, nothing is saved or launched.
                    for (DatabaseEditorItem item : UploadDownloadLists.getCurrentItems()) {
                        Logger2.info(TAG, "onActivityResult: editing complete: state: " + item.computeUploadState());
                        if (item.computeUploadState() == MediaItem.ItemStatus.QUEUED) {
                            Logger2.info(TAG, "onActivityResult: editing complete: queued");
                            item.setMusicLevel(musicVolume);
                            item.setVideoLevel(videoVolume);
                            if (musicItem != null) {
                                item.setMusic(musicItem.getName(), musicItem.getPath());
                            } else {
                                item.setMusic("", "");
                            }
                            // Delete the files of playables that were removed in the editor
                            for (DatabaseEditorPlayable databasePlayable : item) {
                                boolean found = false;
                                for (EditorPlayable playable : playables) {
                                    if (playable.getVideoPath().equals(databasePlayable.getVideoPath())) {
                                        found = true;
                                        break;
                                    }
                                }
                                if (!found) {
                                    UploadUtils.deletePlayable(databasePlayable, context);
                                    Logger2.info(TAG, "onActivityResult: editing complete: delete: " + databasePlayable.getId());
                                }
                            }

                            // Rebuild the item's playables in the editor's order, queueing new ones
                            List<DatabaseEditorPlayable> reordered = new ArrayList<>();
                            // Matching here is by id, and the editor's order decides the result.
                            // With stored [A, B, C] and editor [C, A, D], the list becomes [C, A,
                            // new D], and D starts QUEUED.
                            for (EditorPlayable playable : playables) {
                                boolean found = false;
                                for (DatabaseEditorPlayable databasePlayable : item) {
                                    if (playable.getId().equals(databasePlayable.getId())) {
                                        found = true;
                                        reordered.add(databasePlayable);
                                        break;
                                    }
                                }
                                if (!found) {
                                    Logger2.info(TAG, "onActivityResult: editing complete: reorder not found: " + playable.getId());
                                    DatabaseEditorPlayable databasePlayable = new DatabaseEditorPlayable(playable);
                                    databasePlayable.setUploadState(MediaItem.ItemStatus.QUEUED);
                                    reordered.add(databasePlayable);
                                }
                            }

                            // The item's contents are replaced rather than merged, so playables
                            // whose files were deleted above drop out of the item as well.
                            item.clear();
                            item.addAll(reordered);
                            for (DatabaseEditorPlayable dp : item) {
                                Logger2.info(TAG, "onActivityResult: editing complete: dp: " + dp.getId());
                            }
                            // The rebuilt item is saved through a fresh EditorDatabaseHelper
                            // before either screen opens.
                            EditorItemTable.updateEditorItem(new EditorDatabaseHelper(context), item);
                            // A final edit goes to ProcessingActivity to build the video; any
                            // other edit opens the upload-info screen.
                            if (item.getFinalEdit())
                                generateVideoOnly(item);
                            else
                                startEditUpload(fragment, item);
                            break;
                        }
                    }
                    break;
                case "delete_movie":
                    Logger2.info(TAG, "onActivityResult: delete_movie");
                    deleteMovie(data.getStringExtra("identifier"));
                    break;
                case "enquire":
                    Logger2.info(TAG, "onActivityResult: enquire");
                    String edItemIdentifier = data.getStringExtra("identifier");
                    // Stays "" when no current item has the returned identifier.
                    String campaignId = "";
                    for (DatabaseEditorItem item : UploadDownloadLists.getCurrentItems()) {
                        Logger2.info(TAG, "onActivityResult: editing complete: state: " + item.computeUploadState());
                        if (item.getIdentifier().equals(edItemIdentifier)) {
                            campaignId = item.getCampaignId();
                            break;
                        }
                    }
                    enquireEditor(edItemIdentifier, data.getStringExtra("editorJSON"), campaignId);
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            cancelQueuedUploads();
        }
    }
}
