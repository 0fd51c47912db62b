/*
 * Holds the campaign limits the server reports: whether a creator can be invited, whether a limit
 * is reached, and whether a movie may be uploaded.
 */
package api.response2;

import com.google.gson.annotations.SerializedName;

import api2.BaseResponse;

/**
 * Gson model of the campaign limitations reply. A field absent from the reply stays null.
 */
public final class CampaignLimitationsResponse extends BaseResponse {
    @SerializedName("can_invite_creator")
    private Boolean canInviteCreator;
    @SerializedName("limit_reached")
    private Boolean limitReached;
    @SerializedName("can_upload_movie")
    private Boolean canUploadMovie;

    /**
     * Each getter returns a boxed Boolean, so callers must tell null from false before unboxing.
     */
    public final Boolean getCanInviteCreator() { return canInviteCreator; }

    public final Boolean getLimitReached() { return limitReached; }

    public final Boolean getCanUploadMovie() { return canUploadMovie; }
}
