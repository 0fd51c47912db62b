/*
 * Gson maps each lowercase serialized name to its constant; UNKNOWN has no annotation and uses its
 * own name.
 */
package video.types;

import com.google.gson.annotations.SerializedName;

// Allowed upload statuses
public enum UploadStatus {
    @SerializedName("waiting")
    WAITING_FOR_UPLOAD,
    @SerializedName("uploaded")
    UPLOADED,
    @SerializedName("valid")
    VALID,
    @SerializedName("invalid")
    INVALID,
    UNKNOWN
}
