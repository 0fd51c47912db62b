/*
 * Splits a storage address at its first "://" into a scheme and a path. It also turns a storage
 * name, given directly or read from a video's JSON, into a StorageType by delegating to
 * StorageType.fromJsonName.
 */
package upload3;

import com.cytevo.android.common.upload.StorageType;

import org.json.JSONObject;

/**
 * A stored video's address in the form "scheme://path", where the scheme names the storage ("avs"
 * or "yt") and the path is the video id within it, plus helpers that read a StorageType.
 */
public final class StorageUris {

    private final String scheme;
    private final String path;

    public StorageUris(String uri) {
        int index = uri.indexOf("://");
        // Without a scheme separator the whole value is the path and no storage is named.
        this.scheme = index < 0 ? null : uri.substring(0, index);
        this.path = index < 0 ? uri : uri.substring(index + 3);
    }

    public final String getScheme() {
        return scheme;
    }

    public final String getPath() {
        return path;
    }

    /**
     * "avs" gives AVS; any other name, or none, gives YouTube.
     */
    public static StorageType fromStorageName(String name) {
        return StorageType.fromJsonName(name);
    }

    /**
     * Reads the video's "storage_type"; a video without one is taken as YouTube.
     */
    public static StorageType fromJsonStorageType(JSONObject video) {
        // optString with a null fallback passes null when the key is absent, so a video with no
        // storage type reaches fromJsonName exactly as a missing name would.
        return StorageType.fromJsonName(video.optString("storage_type", null));
    }
}
