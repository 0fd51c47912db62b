/*
 * Result of inserting a movie: the new reel's id plus two flags that block uploads.
 */
package api.response2;

import com.google.gson.annotations.SerializedName;

import api2.BaseResponse;

/**
 * Gson model of the insert_movie reply. A field absent from the reply stays null.
 */
public final class InsertMovieResponse extends BaseResponse {
    @SerializedName("reelId")
    private String reelId;
    @SerializedName("uploads_disabled")
    private Boolean uploadsDisabled;
    @SerializedName("quota_reached")
    private Boolean quotaReached;

    public final String getReelId() { return reelId; }

    /**
     * Null and false both give false; only an explicit true from the server gives true.
     * isQuotaReachedValue works the same way.
     */
    public final boolean isUploadsDisabledValue() { return Boolean.TRUE.equals(uploadsDisabled); }

    public final boolean isQuotaReachedValue() { return Boolean.TRUE.equals(quotaReached); }
}
