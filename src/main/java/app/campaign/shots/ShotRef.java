package app.campaign.shots;

import com.google.gson.annotations.SerializedName;

import api2.BaseResponse;

/**
 * Lightweight class to get a Shot ID back from API calls.
 */
public class ShotRef extends BaseResponse {
    /**
     * Gson leaves this null when the key is missing from the response.
     */
    @SerializedName("shot_id")
    private String shotId;

    public String getShotId() {
        return shotId;
    }
}
