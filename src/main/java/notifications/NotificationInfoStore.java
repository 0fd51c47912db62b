/*
 * Keeps the notification list in get_notifications.json in the app's stored directory, with an
 * in-memory copy shared by all callers. A read parses the file again only when its MD5 differs
 * from the hash of the last read or write. A write stores the JSON, the new hash and the list
 * together, and prepend and remove are each built on a read followed by a write. Every method
 * synchronizes on the single instance, and the cache and hash are static fields.
 */
package notifications;

import android.content.Context;

import app.core2.HashUtils;
import app.permission.AppDirectories;
import app.permission.AppUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cytevo.android.sauce.notifications.NotificationItem;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import logging.Logger2;

public final class NotificationInfoStore {
    public static final NotificationInfoStore instance = new NotificationInfoStore();
    private static List<NotificationItem> cachedNotifications = Collections.emptyList();
    private static String lastHash;

    /**
     * These subclasses capture the generic list type so Gson can read and write NotificationItem
     * elements.
     */
    public static final class ReadTypeToken extends TypeToken<List<? extends NotificationItem>> {
    }

    public static final class WriteTypeToken extends TypeToken<List<? extends NotificationItem>> {
    }

    private NotificationInfoStore() {
    }

    public final List<NotificationItem> getStoredNotifications(Context context) {
        Logger2.i("NotificationInfoStore", "getStoredNotifications");
        synchronized (this) {
            File dir = AppDirectories.getStoredDir(context);
            File file = new File(dir, "get_notifications.json");
            // With no file, the current cache is returned: empty at first, or whatever was last
            // read or written.
            if (!file.exists()) {
                return cachedNotifications;
            }
            String hash = HashUtils.hashFileMd5(file);

            // re-read the file only when its content changed since the last read
            if (lastHash == null || lastHash.isEmpty() || !Objects.equals(lastHash, hash)) {
                String json = AppUtils.readFile(file);
                // If the file cannot be read, the old cache stays but lastHash still advances, so
                // the same content is not read again; a JSON null gives an empty list.
                if (json != null) {
                    Type type = new ReadTypeToken().getType();
                    List<NotificationItem> parsed = new Gson().fromJson(json, type);
                    cachedNotifications = parsed != null ? parsed : Collections.<NotificationItem>emptyList();
                }
                lastHash = hash;
            }
        }
        return cachedNotifications;
    }

    public final void prependStoredNotification(Context context, NotificationItem item) {
        Logger2.i("NotificationInfoStore", "prependStoredNotification");
        synchronized (this) {
            // Copies the current list so prepending does not change the cached one; the nested
            // synchronized calls re-enter the same monitor.
            List<NotificationItem> list = new ArrayList<>(getStoredNotifications(context));
            list.add(0, item);
            putStoredNotifications(context, list);
        }
    }

    public final void putStoredNotifications(Context context, List<NotificationItem> notifications) {
        Logger2.i("NotificationInfoStore", "putStoredNotifications: size=" + notifications.size());
        synchronized (this) {
            File dir = AppDirectories.getStoredDir(context);
            File file = new File(dir, "get_notifications.json");
            if (AppUtils.isExternalStorageMounted()) {
                Type type = new WriteTypeToken().getType();
                String jsonToCache = new Gson().toJson(notifications, type);
                AppUtils.writeFile(file, jsonToCache);
                lastHash = HashUtils.hashFileMd5(file);
                // The cache then holds the caller's list itself; when storage is not mounted,
                // neither the file nor the cache changes.
                cachedNotifications = notifications;
            } else {
                Logger2.i("NotificationInfoStore", "!isExternalStorageWritable");
            }
        }
    }

    public final void removeStoredNotification(Context context, String notificationId) {
        Logger2.i("NotificationInfoStore", "removeStoredNotification: notificationId=" + notificationId);
        synchronized (this) {
            List<NotificationItem> stored = getStoredNotifications(context);
            List<NotificationItem> remaining = new ArrayList<>();
            for (NotificationItem it : stored) {
                // Drops every item whose key equals the id and writes the list back only if at
                // least one item was removed.
                if (!Objects.equals(it.getNotificationKey(), notificationId)) {
                    remaining.add(it);
                }
            }
            boolean changed = remaining.size() != stored.size();
            if (changed) {
                putStoredNotifications(context, remaining);
            }
        }
    }
}
