/*
 * Builds a frame with three borderless image buttons: invite at the start, add in the center and
 * more at the end. Their clicks go to a CampaignNavigator for the campaign that was last set.
 * Provider, campaign and onlySelectAllowed are plain fields read only at click time, so they can
 * be set in any order. A click with no provider or no campaign does nothing. When only selecting
 * is allowed, invite and add ignore clicks and the more button selects the campaign. Otherwise the
 * more button opens CampaignActionsOverflowDialog, whose callbacks call the matching provider
 * methods.
 */
package com.cytevo.android.sauce.campaign.actions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.cytevo.android.sauce.R;

import com.cytevo.android.sauce.campaign.Campaign;

import androidx.fragment.app.FragmentManager;

import app.campaign.ui.CampaignActionsOverflowDialog;
import app.campaign.ui.CampaignNavigator;
import app.prefs.AppPreferences;

/**
 * Action row under a campaign card. Its button offers the campaign's actions through the provider,
 * or only selects the campaign when just selecting is allowed.
 */
public final class CampaignActionsBarView extends FrameLayout {
    private final ImageButton actionButton;
    private final ImageButton inviteButton;
    private final ImageButton addButton;
    private CampaignNavigator provider;
    private boolean onlySelectAllowed;
    private Campaign campaign;

    public CampaignActionsBarView(Context context) {
        this(context, null);
    }

    public CampaignActionsBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CampaignActionsBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        actionButton = new ImageButton(context);
        actionButton.setImageResource(android.R.drawable.ic_menu_more);
        actionButton.setBackground(null);
        actionButton.setContentDescription("More");
        addView(actionButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
        inviteButton = new ImageButton(context);
        inviteButton.setImageResource(android.R.drawable.ic_menu_share);
        inviteButton.setBackground(null);
        inviteButton.setContentDescription(context.getString(R.string.invite));
        addView(inviteButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
        inviteButton.setOnClickListener(v -> {
            if (provider != null && campaign != null && !onlySelectAllowed) {
                provider.onAddCreatorsAction(campaign);
            }
        });
        addButton = new ImageButton(context);
        addButton.setImageResource(android.R.drawable.ic_menu_add);
        addButton.setBackground(null);
        addButton.setContentDescription(context.getString(R.string.add_video));
        addView(addButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addButton.setOnClickListener(v -> {
            if (provider != null && campaign != null && !onlySelectAllowed) {
                provider.onAddToProjectAction(campaign, v, false);
            }
        });
        actionButton.setOnClickListener(v -> {
            if (provider == null || campaign == null) {
                return;
            }
            if (onlySelectAllowed) {
                provider.onSelectProjectAction(campaign);
            } else {
                showActionsMenu(v);
            }
        });
    }

    private void showActionsMenu(android.view.View anchor) {
        // When the provider has no fragment manager, the menu is skipped and the click has no
        // visible effect.
        FragmentManager fragmentManager = provider.getFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        // Captured so that every dialog callback acts on the campaign shown when the menu opened,
        // even if setCampaign runs while the dialog is open.
        final Campaign current = campaign;
        // The user counts as the creator only when the campaign has a creator and the stored user
        // id equals that creator's user id.
        boolean isCreator = current.getCreator() != null
                && java.util.Objects.equals(new AppPreferences(getContext()).getUsersId(), current.getCreator().getUserId());
        // The six flags come only from isCreator and the favourite state. The second is always
        // true, the third and fourth are opposites, and the fifth is the inverse of the first and
        // last. For a favourite campaign created by this user, they are true, true, false, true,
        // false, true.
        CampaignActionsOverflowDialog dialog = CampaignActionsOverflowDialog.FACTORY.newInstance(
                isCreator, true, !current.isFavourite(), current.isFavourite(), !isCreator, isCreator);
        dialog.setListener(new CampaignActionsOverflowDialog.OverflowActionListener() {
            public void onEdit() { provider.onEditProjectAction(current); }
            public void onDuplicate() { provider.onDuplicateProjectAction(current); }
            public void onAddFavorite() { provider.onAddFavoriteAction(current); }
            public void onRemoveFavorite() { provider.onRemoveFavoriteAction(current); }
            // onRemoveProject goes to onLeaveProjectAction, while onDelete goes to
            // onDeleteProjectAction.
            public void onRemoveProject() { provider.onLeaveProjectAction(current); }
            public void onDelete() { provider.onDeleteProjectAction(current); }
        });
        dialog.show(fragmentManager, "CampaignActionsOverflowDialog");
    }

    public void setProvider(CampaignNavigator provider) {
        this.provider = provider;
    }

    /**
     * This hides no button. Invite and add stay visible but ignore clicks while it is true.
     */
    public void setOnlySelectAllowed(boolean onlySelectAllowed) {
        this.onlySelectAllowed = onlySelectAllowed;
    }

    public void setCampaign(Campaign campaign) {
        this.campaign = campaign;
    }
}
