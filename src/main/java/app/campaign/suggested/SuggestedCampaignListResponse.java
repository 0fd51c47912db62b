/*
 * Holds a server response whose "campaigns" JSON field Gson maps into a list of suggested
 * campaigns, on top of the fields kept by BaseResponse. Equality, hash code and toString all look
 * only at that list, so two responses with equal lists are equal whatever their base fields hold.
 */
package app.campaign.suggested;

import com.google.gson.annotations.SerializedName;
import com.cytevo.android.sauce.campaign.suggested.SuggestedCampaign;

import api2.BaseResponse;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class SuggestedCampaignListResponse extends BaseResponse {
    @SerializedName("campaigns")
    private final List<SuggestedCampaign> campaigns;

    // Default-argument constructor: bit 1 of the mask leaves campaigns null
    public SuggestedCampaignListResponse(List campaigns, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : campaigns);
    }

    public final List<SuggestedCampaign> getCampaigns() {
        return this.campaigns;
    }

    public SuggestedCampaignListResponse(List<SuggestedCampaign> campaigns) {
        super(null, null, null, 7, null);
        this.campaigns = campaigns;
    }

    public SuggestedCampaignListResponse() {
        // Gives Gson a no-argument constructor. Mask 1 sets campaigns to null until
        // deserialization fills it.
        this(null, 1, null);
    }

    @Override
    public String toString() {
        return "SuggestedCampaignListResponse(suggestedCampaigns=" + campaigns + ")";
    }

    @Override
    public int hashCode() {
        List<SuggestedCampaign> campaigns = this.campaigns;
        // A null list hashes to 0, which is consistent with equals treating two null lists as
        // equal.
        return campaigns != null?campaigns.hashCode():0;
    }

    @Override
    public boolean equals(Object o) {
        // Compares only the campaign lists. Fields inherited from BaseResponse take no part in
        // equality.
        if(this != o) {
            if(o instanceof SuggestedCampaignListResponse) {
                SuggestedCampaignListResponse other = (SuggestedCampaignListResponse)o;
                if(!Intrinsics.areEqual(this.campaigns, other.campaigns)) {
                    return false;
                }
            } else {
                return false;
            }

            return true;
        } else {
            return true;
        }
    }
}
