/*
 * Gson maps each serialized variant name, such as "hd720-mp4", to a constant; UNKNOWN has no
 * annotation and uses its own name.
 */
package video.types;

import com.google.gson.annotations.SerializedName;

public enum VideoVariant {
    @SerializedName("original")
    ORIGINAL,
    @SerializedName("original-mp4")
    ORIGINAL_MP4,
    @SerializedName("qhd540-mp4")
    QHD540_MP4,
    @SerializedName("256x144-preview-mp4")
    PREVIEW256_MP4,
    @SerializedName("hd720-mp4")
    HD720_MP4,
    UNKNOWN
}
