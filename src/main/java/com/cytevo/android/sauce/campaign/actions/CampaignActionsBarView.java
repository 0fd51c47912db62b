package com.cytevo.android.sauce.campaign.actions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupMenu;

import com.cytevo.android.sauce.R;

import com.cytevo.android.sauce.campaign.Campaign;

import app.campaign.ui.CampaignNavigator;

/**
 * Action row under a campaign card. Its button offers the campaign's actions through the provider,
 * or only selects the campaign when just selecting is allowed.
 */
public final class CampaignActionsBarView extends FrameLayout {
    private final ImageButton actionButton;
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
        PopupMenu menu = new PopupMenu(getContext(), anchor);
        menu.getMenu().add(0, 1, 0, R.string.invite);
        menu.getMenu().add(0, 2, 1, R.string.edit);
        menu.getMenu().add(0, 3, 2, R.string.delete);
        menu.getMenu().add(0, 4, 3, R.string.leave);
        menu.setOnMenuItemClickListener(item -> {
            if (provider == null || campaign == null) {
                return false;
            }
            switch (item.getItemId()) {
                case 1:
                    provider.onAddCreatorsAction(campaign);
                    return true;
                case 2:
                    provider.onEditProjectAction(campaign);
                    return true;
                case 3:
                    provider.onDeleteProjectAction(campaign);
                    return true;
                case 4:
                    provider.onLeaveProjectAction(campaign);
                    return true;
                default:
                    return false;
            }
        });
        menu.show();
    }

    public void setProvider(CampaignNavigator provider) {
        this.provider = provider;
    }

    public void setOnlySelectAllowed(boolean onlySelectAllowed) {
        this.onlySelectAllowed = onlySelectAllowed;
    }

    public void setCampaign(Campaign campaign) {
        this.campaign = campaign;
    }
}
