/*
 * Keeps two in-memory lists of editor items in static fields. Current items belong to the user id
 * stored in AppPreferences; pending items belong to any other user id. updateLists refreshes both
 * from the database: it adds rows not yet listed, drops current items whose rows are gone, and can
 * queue a trick-matching job for each current item. The other methods read or search the current
 * list, and deleteAllEditorItems hands each current item to UploadUtils.
 */
package editor.storage;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.cytevo.android.sauce.App;
import com.cytevo.android.sauce.database.DatabaseEditorItem;
import com.cytevo.android.sauce.local_video.MatchTricksToVideosService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import logging.Logger2;
import app.prefs.AppPreferences;
import app.media3.MediaItem;
import app.upload2.UploadUtils;

public final class UploadDownloadLists
{
    /**
     * Both lists are static, so this instance and all static calls share one state. The private
     * constructor stops other instances from being created outside the class.
     */
    public static final UploadDownloadLists instance = new UploadDownloadLists();
    private static final List<DatabaseEditorItem> currentItems = new ArrayList<>();
    private static final List<DatabaseEditorItem> pendingItems = new ArrayList<>();

    private UploadDownloadLists() {
    }

    /**
     * Returns the live list, not a copy, so a caller's changes alter the shared state.
     */
    public static final List<DatabaseEditorItem> getCurrentItems() {
        return currentItems;
    }

    /**
     * Finds the entry by equals and puts the given object at the same position, so the new item
     * must compare equal to the one it replaces. With no match, the list is unchanged.
     */
    public static final void replaceItem(DatabaseEditorItem editorItem) {
        List<DatabaseEditorItem> list = UploadDownloadLists.currentItems;
        int index = list.indexOf(editorItem);
        if (index >= 0) {
            UploadDownloadLists.currentItems.set(index, editorItem);
        }
    }

    // Calls updateLists, using true for shouldMatchTricksToVideos when bit 2 of the mask is set
    public static void updateListsDefaults(UploadDownloadLists lists, Context context, boolean shouldMatchTricksToVideos, int mask, Object unused) {
        // With the bit clear, the passed flag is kept, so mask 0 forwards it unchanged.
        if ((mask & 2) != 0) {
            shouldMatchTricksToVideos = true;
        }

        lists.updateLists(context, shouldMatchTricksToVideos);
    }

    /**
     * Reads all rows through a new EditorDatabaseHelper and compares items by equals. New rows are
     * inserted at the front one at a time, so new rows A then B give [B, A, older entries]. Items
     * already listed keep their existing object and position.
     */
    private final void moveReadyToUpload(Context context, boolean shouldMatchTricksToVideos) {
        List<DatabaseEditorItem> editorItemList = EditorItemTable.getEditorItemList(new EditorDatabaseHelper(context));
        AppPreferences prefs = new AppPreferences(context);
        String oldUsersId = prefs.getUsersId();

        // Items of the current user go to the current list, all others to the pending list
        for (DatabaseEditorItem tmpElem : editorItemList) {
            if (Objects.equals(tmpElem.getUsersId(), oldUsersId)) {
                boolean alreadyListed = false;
                for (DatabaseEditorItem it : UploadDownloadLists.currentItems) {
                    if (Objects.equals(tmpElem, it)) {
                        alreadyListed = true;
                        break;
                    }
                }
                if (!alreadyListed) {
                    UploadDownloadLists.currentItems.add(0, tmpElem);
                }
            } else {
                boolean alreadyListed = false;
                for (DatabaseEditorItem it : UploadDownloadLists.pendingItems) {
                    if (Objects.equals(tmpElem, it)) {
                        alreadyListed = true;
                        break;
                    }
                }
                if (!alreadyListed) {
                    UploadDownloadLists.pendingItems.add(0, tmpElem);
                }
            }
        }

        // Drop current items that are no longer stored in the database
        Iterator<DatabaseEditorItem> currentIterator = UploadDownloadLists.currentItems.iterator();
        // Removal goes through the iterator so entries can be dropped mid-loop without a
        // ConcurrentModificationException.
        while (currentIterator.hasNext()) {
            DatabaseEditorItem vd = currentIterator.next();
            boolean stillStored = false;
            for (DatabaseEditorItem it : editorItemList) {
                if (Objects.equals(it, vd)) {
                    stillStored = true;
                    break;
                }
            }
            if (!stillStored) {
                currentIterator.remove();
            }
        }

        // Runs after pruning, so only items still stored get a job. The cast requires
        // DatabaseEditorItem to be Parcelable so it can go into the Intent.
        if (shouldMatchTricksToVideos) {
            for (DatabaseEditorItem it : UploadDownloadLists.currentItems) {
                Intent intent = new Intent(context, MatchTricksToVideosService.class);
                intent.putExtra("EditorItem", (Parcelable)it);
                MatchTricksToVideosService.enqueueMatchTricks(context, intent);
            }
        }

    }

    /**
     * Returns true at the first current item that computes to UPLOADING or PROCESSING; an empty
     * list gives false.
     */
    public final boolean hasActiveUploads() {
        for (DatabaseEditorItem e : currentItems) {
            MediaItem.ItemStatus status = e.computeUploadState();
            if (status == MediaItem.ItemStatus.UPLOADING || status == MediaItem.ItemStatus.PROCESSING) {
                return true;
            }
        }

        return false;
    }

    public final void deleteAllEditorItems(Context context) {
        List<DatabaseEditorItem> items = getCurrentItems();
        Logger2.info("UploadDownloadLists", "clearAllEditorItems: deleting " + items.size() + " drafts");

        // A failure on one item is logged, and the loop goes on with the next.
        for (DatabaseEditorItem item : items) {
            try {
                UploadUtils.deleteEditorItem(item, App.Companion.getContext());
            } catch (Throwable throwable) {
                Logger2.warn("UploadDownloadLists", "clearAllEditorItems: failed to delete draft", throwable);
            }
        }

    }

    /**
     * Returns the first current item whose identifier equals the argument, or null. Objects.equals
     * lets a null identifier match an item whose identifier is null.
     */
    public final DatabaseEditorItem findByIdentifier(String identifier) {
        for (DatabaseEditorItem it : currentItems) {
            if (Objects.equals(it.getIdentifier(), identifier)) {
                return it;
            }
        }

        return null;
    }

    public final void updateLists(Context context, boolean shouldMatchTricksToVideos) {
        Logger2.info("UploadDownloadLists", "updateUploadDownloadLists: moveReadyToUpload");
        this.moveReadyToUpload(context, shouldMatchTricksToVideos);
    }
}
