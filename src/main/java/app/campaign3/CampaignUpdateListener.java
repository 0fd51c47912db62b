/*
 * Single-method callback for handing an edited Campaign back to whoever displays it.
 */
package app.campaign3;

import com.cytevo.android.sauce.campaign.Campaign;

/**
 * Receives a campaign after it was changed on the campaign screen.
 */
public interface CampaignUpdateListener {
    void onCampaignUpdated(Campaign campaign);
}
