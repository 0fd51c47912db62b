/*
 * Links a tag in campaign text to TagsActivity. The span keeps the campaign id and permission list
 * given at construction, and on a tap sends them with the tag text as intent extras.
 */
package com.cytevo.android.sauce.campaign.tags;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.cytevo.android.sauce.campaign.permissions.Permission;
import com.cytevo.android.sauce.util.URLSpanNoUnderline;

import java.util.ArrayList;
import java.util.List;

import logging.Logger2;

/**
 * A "#tag" in a campaign's text. Tapping it opens the videos of that campaign carrying the tag
 * (TagsActivity, same extras as CampaignShotsController uses).
 */
public final class ClickableTagSpan extends URLSpanNoUnderline {
    private static final String TAG = "ClickableTagSpan";

    private final Context context;
    private final String campaignId;
    private final List<Permission> permissions;

    public ClickableTagSpan(Context context, String tag, String campaignId, List<Permission> permissions) {
        super(tag);
        this.context = context;
        this.campaignId = campaignId;
        this.permissions = permissions;
    }

    @Override
    public void onClick(View widget) {
        // getURL() gives the tag string passed to super in the constructor, which also becomes the
        // "tags" extra below.
        Logger2.info(TAG, "onClick: " + getURL());
        Intent intent = new Intent(context, TagsActivity.class);
        intent.putExtra("campaign_id", campaignId);
        if (permissions != null) {
            // putParcelableArrayListExtra needs an ArrayList, so any List is copied into one; a
            // null list simply leaves the extra out.
            intent.putParcelableArrayListExtra("campaignPermissions", new ArrayList<>(permissions));
        }
        intent.putExtra("tags", getURL());
        context.startActivity(intent);
    }
}
