/*
 * Callback that receives a changed list of campaigns.
 */
package app.campaign3;

import com.cytevo.android.sauce.campaign.Campaign;

import java.util.List;

public interface CampaignListener {
    void onCampaignsUpdated(List<? extends Campaign> list);
}
