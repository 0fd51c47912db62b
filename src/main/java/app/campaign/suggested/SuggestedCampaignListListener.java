/*
 * Receives every outcome of the suggested campaign list: creations, joins, waitlist statuses and
 * requests to create a campaign.
 */
package app.campaign.suggested;

import com.cytevo.android.sauce.campaign.Campaign;

public interface SuggestedCampaignListListener {
    void onCampaignAddedToWaitlist(String status);

    void onCampaignCreated(Campaign campaign);

    void createCampaign();

    void onCampaignJoined(Campaign campaign, boolean fromPreview, String fromShareTag);
}
