package app.campaign.ui;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.cytevo.android.sauce.campaign.Campaign;

/**
 * Entry points a campaign list calls to open a campaign or act on one. Implementers also supply a
 * FragmentManager.
 */
public interface CampaignNavigator {

    void onOpenCampaign(Campaign campaign);

    void onCampaignAction(Campaign campaign, View view, boolean fromMenu);

    void onDelete(Campaign campaign);

    void onLeave(Campaign campaign);

    void onShare(Campaign campaign);

    void onInvite(Campaign campaign);

    void onEdit(Campaign campaign);

    void onDuplicate(Campaign campaign);

    void onRemoveFavorite(Campaign campaign);

    FragmentManager getFragmentManager();
}
