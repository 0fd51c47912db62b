// Stand-in for the device's gallery (MediaStore, a host): the "media" provider's image and video
// tables over SQLite. Inserting a file's path scans it as the device's media scanner would (name,
// size, type from its extension, a video's length read with this machine's ffprobe); queries,
// types and reading an item's file answer from what was inserted (the file is handed to
// Robolectric's resolver as the item's stream: closing a provider's ParcelFileDescriptor needs
// java.io opened to reflection, which Java 17 refuses).
// Register in a test with Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Shadows;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : new String[] {"images", "video"}) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                    + " bucket_display_name TEXT, mime_type TEXT, date_added INTEGER, latitude REAL, longitude REAL,"
                    + " _size INTEGER, duration INTEGER, width INTEGER, height INTEGER)");
        }
        return true;
    }

    /** "images" or "video", from content://media/external/{images|video}/media[/id]. */
    private static String table(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    private static boolean isItem(Uri uri) {
        return uri.getPathSegments().size() > 3;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File file = new File(values.getAsString(MediaStore.MediaColumns.DATA));
        String name = file.getName(), ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        ContentValues row = new ContentValues(values);
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        row.put("bucket_display_name", file.getParentFile().getName());
        row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        if ("video".equals(table(uri))) {
            row.put(MediaStore.MediaColumns.MIME_TYPE, "video/" + ("mov".equals(ext) ? "quicktime" : ext));
            row.put(MediaStore.Video.VideoColumns.DURATION, probeDuration(file));
        } else {
            row.put(MediaStore.MediaColumns.MIME_TYPE, "image/" + ("jpg".equals(ext) ? "jpeg" : ext));
        }
        Uri item = ContentUris.withAppendedId(uri, db.insert(table(uri), null, row));
        Shadows.shadowOf(getContext().getContentResolver()).registerInputStreamSupplier(item, () -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new UncheckedIOException(e);
            }
        });
        return item;
    }

    /** The video's length in milliseconds, as the media scanner reads it. */
    static long probeDuration(File file) {
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "csv=p=0", file.getPath()).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.US_ASCII).trim();
            p.waitFor();
            return Math.round(Double.parseDouble(out) * 1000);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (isItem(uri)) {
            // The item id replaces the caller's selection, unlike MediaStore, which keeps that
            // selection and adds the id to it.
            selection = "_id = ?";
            selectionArgs = new String[] {uri.getLastPathSegment()};
        }
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // On a collection URI this gives the first row's MIME type, or null when empty, unlike
        // MediaStore, which gives the collection's directory type.
        try (Cursor c = query(uri, new String[] {MediaStore.MediaColumns.MIME_TYPE}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The item id in the URI is ignored, so one item's URI with no selection updates every
        // row, unlike MediaStore, which limits it to that item.
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // As with update, the item id is ignored here, unlike MediaStore.
        return db.delete(table(uri), selection, selectionArgs);
    }
}
