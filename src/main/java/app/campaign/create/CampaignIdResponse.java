/*
 * API response whose JSON campaign_id field Gson fills into campaignId, which getCampaignId
 * returns.
 */
package app.campaign.create;

import com.google.gson.annotations.SerializedName;

import api2.BaseResponse;

public class CampaignIdResponse extends BaseResponse {

    @SerializedName("campaign_id")
    private String campaignId;

    public String getCampaignId() {
        return campaignId;
    }

}
