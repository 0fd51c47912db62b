/*
 * Callback the list adapter is given for reporting a selected campaign.
 */
package app.campaign.list;

import com.cytevo.android.sauce.campaign.Campaign;

public interface CampaignSelectionListener {
    void onCampaignSelected(Campaign campaign);
}
