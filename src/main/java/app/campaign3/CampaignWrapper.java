/*
 * Gson model of a reply whose "campaign" key fills the campaign field. It inherits the rest of the
 * reply from BaseResponse.
 */
package app.campaign3;

import com.cytevo.android.sauce.campaign.Campaign;
import com.google.gson.annotations.SerializedName;

import api2.BaseResponse;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Gson model of a reply carrying one campaign; null when the reply has none.
 */
public class CampaignWrapper extends BaseResponse {
    @SerializedName("campaign")
    private final Campaign campaign;

    public CampaignWrapper(Campaign campaign) {
        this.campaign = campaign;
    }

    /**
     * Bit 1 of mask sets campaign to null. marker is never read.
     */
    public CampaignWrapper(Campaign campaign, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : campaign);
    }

    /**
     * Traced: mask 1 gives (1 & 1) != 0, so the campaign argument is dropped and campaign starts
     * as null until Gson sets it from the reply.
     */
    public CampaignWrapper() {
        this(null, 1, null);
    }

    public final Campaign getCampaign() {
        return campaign;
    }
}
