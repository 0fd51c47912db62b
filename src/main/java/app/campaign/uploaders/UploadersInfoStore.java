package app.campaign.uploaders;

import com.google.gson.Gson;
import com.cytevo.android.sauce.campaign.uploaders.Uploader;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Objects;

import app.core2.HashUtils;
import app.permission.AppDirectories;
import app.permission.AppUtils;

import logging.Logger2;

/**
 * Keeps a campaign's uploader list as JSON in the app storage directory, one file per campaign id,
 * named campaign_<id>_uploaders.json.
 */
public final class UploadersInfoStore {
    // MD5 of the file last read; the file is only parsed again when this changes
    private String lastHash;
    private final android.content.Context context;
    private final java.lang.String campaignId;
    private final java.lang.String tag = "CampaignUploadersInfoStore";
    private final java.lang.String fileName;

    public UploadersInfoStore(
    android.content.Context context,
    java.lang.String campaignId) {
        super();
        this.context = context;
        this.campaignId = campaignId;
        this.fileName = "campaign_" + campaignId + "_uploaders";
    }

    /**
     * The file is parsed only when its MD5 differs from the last read. If the file is missing or
     * unchanged, the value from kotlin.collections.CollectionsKt.emptyList() is returned, so callers must keep the list they loaded
     * earlier.
     */
    public final java.util.List<com.cytevo.android.sauce.campaign.uploaders.Uploader> loadUploaders() {
        Logger2.info(tag, "getStoredUploaders");
        List<Uploader> uploaders = kotlin.collections.CollectionsKt.emptyList();
        File directory = AppDirectories.getStoredDir(context);
        File file = new File(directory, fileName + ".json");
        if (file.exists()) {
            String hash = HashUtils.hashFileMd5(file);
            if (lastHash == null || lastHash.length() == 0 || !Objects.equals(lastHash, hash)) {
                String json = AppUtils.readFile(file);
                if (json != null) {
                    Type type = new ReadTypeToken().getType();
                    List<Uploader> parsed = new Gson().fromJson(json, type);
                    // An empty file or a stored null reads as no uploaders.
                    if (parsed != null) {
                        uploaders = parsed;
                    }
                }
                // The hash is stored even when readFile returned null, so an unreadable file is
                // not read again until its content changes.
                lastHash = hash;
            }
        }
        return uploaders;
    }

    public final void saveUploaders(
    java.util.List<com.cytevo.android.sauce.campaign.uploaders.Uploader> uploaders) {
        Logger2.info(tag, "putStoredUploaders: size=" + uploaders.size());
        File directory = AppDirectories.getStoredDir(context);
        File file = new File(directory, fileName + ".json");
        // When external storage is not writable nothing is saved and lastHash is kept.
        if (AppUtils.isExternalStorageMounted()) {
            Type type = new WriteTypeToken().getType();
            AppUtils.writeFile(file, new Gson().toJson(uploaders, type));
            // Clearing the hash makes the next load parse the file that was just written.
            lastHash = null;
        } else {
            Logger2.info(tag, "!isExternalStorageWritable");
        }
    }
}
