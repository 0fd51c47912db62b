/*
 * Deletes editor items and their playables from storage and the database. It also reports whether
 * the network chosen for uploads is available. deleteEditorItem removes each playable's files
 * through deletePlayable, along with the item's own video unless it is a share-gallery item, its
 * saved video state and its database row. The path helpers skip null paths and files that do not
 * exist. checkUploadNetwork reads the wifi-only preference to decide which connection to test.
 */
package app.upload2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.preference.PreferenceManager;

import app.core2.AppStorage;
import app.player.ui.VideoStateStorage;

import com.cytevo.android.editor.EditorPlayable;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.database.DatabaseEditorItem;
import com.cytevo.android.sauce.database.DatabaseEditorPlayable;

import editor.storage.EditorDatabaseHelper;
import editor.storage.EditorItemTable;

import highlight.editor.HighlightSpec;

import java.io.File;

import logging.Logger2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import media.MediaScanner;

public class UploadUtils {
    private static String TAG = "UploadUtilFuncs";
    @NotNull
    private static MediaScanner logger = MediaScanner.create("Sauce");

    public static void deleteEditorItem(@NotNull DatabaseEditorItem editorItem, @NotNull Context context) {
        Logger2.debug(TAG, "deleteEditorItem : " + editorItem);

        for (DatabaseEditorPlayable playable : editorItem) {
            deletePlayable(playable, context);
        }

        // Share-gallery items have no app video file removed here; only their playables, saved
        // state and row go.
        if (!editorItem.isShareGallery()) {
            // delete the item's video file
            File videoPath = AppStorage.getVideoFile(context, editorItem.getTitle(), editorItem.getIdentifier(), editorItem.isShareGallery());
            if (videoPath.exists()) {
                try {
                    videoPath.delete();
                } catch (Exception e) {
                    Logger2.error(TAG, "deleteEditorItem", e);
                }

                // The scanner is called only when the video file existed before the delete.
                logger.scanFile(context, videoPath, true, null);
            }
        }
        VideoStateStorage.clearChanges(context, editorItem.getIdentifier());

        // delete database entry
        SQLiteDatabase db = new EditorDatabaseHelper(context).getWritableDatabase();
        EditorItemTable.deleteEditorItem(db, editorItem.getDatabaseId());
        db.close();
    }

    // Deletes all files related to the passed in playable.
    public static void deletePlayable(@NotNull EditorPlayable playable, @NotNull Context context) {
        Logger2.debug(TAG, "deletePlayable: " + playable);
        deletePath(context, playable.getVideoPath());
        deletePath(context, playable.getUncompressedPath());
        deletePath(context, playable.getImagePath());
        deletePath(context, playable.getThumbnail().getPath());
        int startTime = playable.getStartMs();
        int endTime = playable.getEndMs();
        // The highlight output for the raw start/end range is built from the video path by
        // HighlightSpec.createOutputFile; the adjusted range gets the same treatment next.
        deletePath(context, HighlightSpec.createOutputFile(context, playable.getVideoPath(), startTime, endTime).getAbsolutePath());
        startTime = playable.getAdjustedStartMs();
        endTime = playable.getAdjustedEndMs();
        deletePath(context, HighlightSpec.createOutputFile(context, playable.getVideoPath(), startTime, endTime).getAbsolutePath());
    }

    /**
     * The boolean result of delete is not read, and context is not used here.
     */
    private static void deleteFileIfExists(@NotNull Context context, @Nullable File file) {
        if ((file != null) && (file.exists())) {
            file.delete();
        }
    }

    /**
     * A null path returns at once; any other path is wrapped in a File and removed only if it
     * exists.
     */
    private static void deletePath(@NotNull Context context, @Nullable String filePath) {
        if (filePath == null)
            return;

        File file = new File(filePath);
        deleteFileIfExists(context, file);
    }

    // Connection status of the network to be used for uploading.
    public enum ConnectionState {
        NOT_CONNECTED,
        NO_WIFI,
        CONNECTED,
    }

    @NotNull
    public static ConnectionState checkUploadNetwork(@Nullable Context context) {
        if (context != null) {
            // The preference defaults to false when unset, so uploads accept any connected network
            // unless the user chose wifi only.
            Boolean wifiOnly = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pref_key_upload_via_wifi_only), false);
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (wifiOnly) {
                NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (wifi == null || !wifi.isConnected()) {
                    Logger2.debug(TAG, "uploadNetConnected: Wifi access not detected");
                    return ConnectionState.NO_WIFI;
                }
            } else {
                NetworkInfo info = connMgr.getActiveNetworkInfo();
                if (info == null || !info.isConnected()) {
                    Logger2.debug(TAG, "uploadNetConnected: Internet access not detected");
                    return ConnectionState.NOT_CONNECTED;
                }
            }
            return ConnectionState.CONNECTED;
        } else {
            Logger2.debug(TAG, "uploadNetConnected: context==null");
        }
        return ConnectionState.NOT_CONNECTED;
    }

}
