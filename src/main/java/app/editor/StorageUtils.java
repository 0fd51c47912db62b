/*
 * Helpers used around media editing: measuring the byte size of file or content URIs, checking
 * whether free storage covers twice their combined size, and detaching a local broadcast receiver
 * without letting failures escape. checkSufficientStorage sums getContentSize over its URIs and,
 * on a shortfall, turns the needed byte count into readable text through formatSize.
 */
package app.editor;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;

import app.core2.CommonUtils;

import logging.Logger2;

public class StorageUtils {

    /**
     * Divides by 1024 up to three times, truncating each time; for example 5,000,000 bytes gives
     * 4882 after the first division and 4 after the second, so the result is 4MB. Values under
     * 1024 get no suffix.
     */
    private static String formatSize(long size) {
        String suffix = null;

        if (size >= 1024) {
            suffix = "kB";
            size /= 1024;
            if (size >= 1024) {
                suffix = "MB";
                size /= 1024;
            }
            if (size >= 1024) {
                suffix = "GB";
                size /= 1024;
            }
        }

        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

        // Commas are inserted from the right in steps of three, so 1023 becomes 1,023 and 999 gets
        // none.
        int commaOffset = resultBuffer.length() - 3;
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }

        if (suffix != null) resultBuffer.append(suffix);
        return resultBuffer.toString();
    }

    /**
     * Returns the file length for file: URIs, the first row's OpenableColumns.SIZE for content:
     * URIs, and 0 for any other scheme, an empty or failing query, or a missing size column.
     */
    public static long getContentSize(ContentResolver resolver, Uri uri) {
        Logger2.info("EditorUtils", "getContentSize: "+uri);
        if (uri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
            return new File(uri.getPath()).length();
        } else if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            String[] columns = { OpenableColumns.SIZE };
            Cursor cursor = null;
            try {
                cursor = resolver.query(uri, columns,null,null,null);
                if (cursor != null && cursor.getCount() != 0) {
                    int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                    if (sizeIndex >= 0) {
                        cursor.moveToFirst();
                        return cursor.getLong(sizeIndex);
                    }
                }
            } catch (Exception e) {
                // Query errors are logged and fall through to the 0 result instead of propagating,
                // and the finally block still closes the cursor.
                Logger2.error("EditorUtils", "getContentSize", e);
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return 0L;
    }

    /**
     * Returns null when storage suffices, otherwise the required amount from formatSize; for
     * example URIs of 300 and 200 bytes need 1000 bytes, and with 800 available the result is
     * 1,000.
     */
    public static String checkSufficientStorage(ContentResolver resolver, Uri... uris) {
        // Twice the content size is required
        final long minScale = 2L;
        long size = 0;
        for (Uri uri : uris) {
            size += getContentSize(resolver, uri);
            Logger2.info("EditorUtils","hasSufficientStorage: uri: "+uri.getPath()+", size: "+size);
        }
        long availableStorage = CommonUtils.getAvailableStorageBytes();
        long neededStorage = minScale * size;
        Logger2.info("EditorUtils","hasSufficientStorage: size: "+size+", available: "+availableStorage+", required: "+neededStorage);
        if (neededStorage > availableStorage) {
            return formatSize(neededStorage);
        }
        return null;
    }

    /**
     * Any exception from unregistering is logged as a warning and not rethrown, so callers can
     * detach a receiver without their own try block.
     */
    public static void unregisterQuietly(Context context, BroadcastReceiver receiver) {
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // ignore
            Logger2.warn("EditorUtils","unregisterQuietly: IllegalArgumentException:"+e.toString(), e);
        } catch (Exception e) {
            // ignore
            Logger2.warn("EditorUtils","unregisterQuietly: Exception:"+e.toString(), e);
        }
    }

}
