/*
 * Turns a CampaignLimitationsResponse into three plain booleans at construction, so readers never
 * see null; the values do not change afterwards.
 */
package com.cytevo.android.sauce.campaign.limits;

import api.response2.CampaignLimitationsResponse;

/**
 * The limitation flags of one campaign; a flag missing from the reply counts as false.
 */
public final class CampaignLimitations {
    private final boolean canInviteCreator;
    private final boolean limitReached;
    private final boolean canUploadMovie;

    public CampaignLimitations(CampaignLimitationsResponse response) {
        // Boolean.TRUE.equals gives false for both null and FALSE. The response object itself must
        // not be null.
        this.canInviteCreator = Boolean.TRUE.equals(response.getCanInviteCreator());
        this.limitReached = Boolean.TRUE.equals(response.getLimitReached());
        this.canUploadMovie = Boolean.TRUE.equals(response.getCanUploadMovie());
    }

    public final boolean getCanInviteCreator() { return canInviteCreator; }

    public final boolean getLimitReached() { return limitReached; }

    public final boolean getCanUploadMovie() { return canUploadMovie; }
}
