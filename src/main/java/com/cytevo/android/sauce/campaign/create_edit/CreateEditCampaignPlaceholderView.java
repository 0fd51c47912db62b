/*
 * Provides a FrameLayout that fills itself with the create_edit_campaign_placeholder layout when
 * it is constructed. A static helper creates an instance from a separate layout resource instead.
 */
package com.cytevo.android.sauce.campaign.create_edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cytevo.android.sauce.R;

public class CreateEditCampaignPlaceholderView extends FrameLayout {
    public CreateEditCampaignPlaceholderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates create_edit_campaign_placeholder_view against the parent without attaching it; the
     * cast requires that layout's root to be this class.
     */
    public static CreateEditCampaignPlaceholderView inflate(ViewGroup parent) {
        return (CreateEditCampaignPlaceholderView) LayoutInflater.from(parent.getContext()).inflate(R.layout.create_edit_campaign_placeholder_view, parent, false);
    }

    public CreateEditCampaignPlaceholderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.create_edit_campaign_placeholder, this, true);
    }
}
