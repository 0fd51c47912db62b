/*
 * Reads and writes a list of EditItems as one JSON array file under AppDirectories.getStoredDir.
 * The constructor fixes the file name from the storage key. saveStoredFeedList overwrites the file
 * with each item's toJson, and loadStoredFeedList parses it back through
 * EditItem.Companion.fromJson.
 */
package app.feed;

import android.content.Context;

import com.cytevo.android.sauce.timeline.EditItem;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.permission.AppDirectories;
import app.permission.AppUtils;
import logging.Logger2;

/**
 * Keeps the first page of a feed list as JSON in the app storage directory, one file per storage
 * key, named feed_<key>.json, so the list can be shown before the network answers.
 */
public final class FeedInfoStore {
    private final String tag = "FeedInfoStore";
    private final Context context;
    private final String fileName;

    public FeedInfoStore(Context context, String storageKey) {
        this.context = context;
        // Example: storage key "profile" gives feed_profile.json. Two stores built with the same
        // key share one file.
        this.fileName = "feed_" + storageKey + ".json";
    }

    /** The stored items, or an empty list when nothing is stored or the file can't be read. */
    public List<EditItem> loadStoredFeedList() {
        List<EditItem> items = new ArrayList<>();
        File file = new File(AppDirectories.getStoredDir(context), fileName);
        if (!file.exists()) {
            return items;
        }
        String json = AppUtils.readFile(file);
        if (json == null) {
            return items;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                EditItem item = EditItem.Companion.fromJson(array.getJSONObject(i));
                // Entries that fromJson can't turn into an item are dropped, and the rest are
                // kept.
                if (item != null) {
                    items.add(item);
                }
            }
        } catch (JSONException e) {
            Logger2.info(tag, "loadStoredFeedList: " + e);
            // All or nothing: a bad entry at index 3 also discards the items already read from
            // indexes 0 to 2.
            items.clear();
        }
        return items;
    }

    public void saveStoredFeedList(List<EditItem> items) {
        Logger2.info(tag, "saveStoredFeedList: size=" + items.size());
        // Without mounted external storage the save is skipped, and any earlier file is left as it
        // was.
        if (!AppUtils.isExternalStorageMounted()) {
            Logger2.info(tag, "!isExternalStorageMounted");
            return;
        }
        JSONArray array = new JSONArray();
        for (EditItem item : items) {
            array.put(item.toJson());
        }
        AppUtils.writeFile(new File(AppDirectories.getStoredDir(context), fileName), array.toString());
    }
}
