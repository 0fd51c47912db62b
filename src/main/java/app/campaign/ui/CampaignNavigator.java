/*
 * Actions a campaign card can trigger, plus access to a FragmentManager; the suggested-campaign
 * adapter passes one to every campaign card it creates.
 */
package app.campaign.ui;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.cytevo.android.sauce.campaign.Campaign;

public interface CampaignNavigator {

    void onSelectProjectAction(Campaign campaign);

    void onAddToProjectAction(Campaign campaign, View anchorView, boolean quickUpload);

    void onAddFavoriteAction(Campaign campaign);

    void onRemoveFavoriteAction(Campaign campaign);

    void onAddCreatorsAction(Campaign campaign);

    void onLeaveProjectAction(Campaign campaign);

    void onEditProjectAction(Campaign campaign);

    void onDeleteProjectAction(Campaign campaign);

    void onDuplicateProjectAction(Campaign campaign);

    FragmentManager getFragmentManager();
}
