/*
 * API response holding a list of uploaders and its start index, filled by Gson from the uploaders
 * and startIndex JSON fields, with value equality over both fields.
 */
package app.campaign.uploaders;

import java.util.Objects;

import api2.BaseResponse;

public final class CampaignUploadersResponse extends BaseResponse {
    @com.google.gson.annotations.SerializedName(value = "uploaders")
    private java.util.List<com.cytevo.android.sauce.campaign.uploaders.Uploader> uploaders;
    @com.google.gson.annotations.SerializedName(value = "startIndex")
    private int startIndex;

    public final int getStartIndex() {
        return startIndex;
    }

    public final java.util.List<com.cytevo.android.sauce.campaign.uploaders.Uploader> getUploaders() {
        return uploaders;
    }

    @java.lang.Override
    public boolean equals(
    java.lang.Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CampaignUploadersResponse)) {
            return false;
        }
        CampaignUploadersResponse response = (CampaignUploadersResponse) other;
        // Objects.equals lets two null lists compare as equal.
        if (!Objects.equals(uploaders, response.uploaders)) {
            return false;
        }
        return startIndex == response.startIndex;
    }

    @java.lang.Override
    public int hashCode() {
        // Agrees with equals: a null list counts as 0, so a null list with startIndex 5 hashes to
        // 5, and equal lists with equal indices hash alike.
        return (uploaders == null ? 0 : uploaders.hashCode()) * 31 + Integer.hashCode(startIndex);
    }

    @java.lang.Override
    public java.lang.String toString() {
        return "CampaignUploadersResponse(uploaders=" + uploaders + ", startIndex=" + startIndex + ")";
    }
}
