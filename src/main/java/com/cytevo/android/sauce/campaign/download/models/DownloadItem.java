/*
 * Immutable record of one download request: every field is final, set once by the constructor and
 * read back through plain getters. The constructor checks nothing, so uniqueId, videoId,
 * storageType, contentType and userAdjustments can each arrive null and are passed on unchanged to
 * whoever reads them.
 */
package com.cytevo.android.sauce.campaign.download.models;

import com.cytevo.android.common.upload.StorageType;
import com.cytevo.android.sauce.feed.models.UserAdjustments;

/**
 * One video to download: uniqueId names the file and its progress entry, wantOriginal asks for the
 * original upload (of contentType) instead of the transcoded mp4, and userAdjustments, when set,
 * are applied to the editor playable made from it.
 */
public final class DownloadItem {

    /**
     * Two items with the same uniqueId would name the same file and progress entry, so each item
     * needs its own.
     */
    private final String uniqueId;
    private final String videoId;
    private final StorageType storageType;
    private final boolean wantOriginal;
    private final String contentType;
    private final UserAdjustments userAdjustments;

    public DownloadItem(String uniqueId, String videoId, StorageType storageType, boolean wantOriginal,
                        String contentType, UserAdjustments userAdjustments) {
        this.uniqueId = uniqueId;
        this.videoId = videoId;
        this.storageType = storageType;
        this.wantOriginal = wantOriginal;
        this.contentType = contentType;
        this.userAdjustments = userAdjustments;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getVideoId() {
        return videoId;
    }

    public StorageType getStorageType() {
        return storageType;
    }

    public boolean isWantOriginal() {
        return wantOriginal;
    }

    public String getContentType() {
        return contentType;
    }

    public UserAdjustments getUserAdjustments() {
        return userAdjustments;
    }
}
