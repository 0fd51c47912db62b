/*
 * Extends Campaign with one extra field, which Gson fills from the "suggested" key; getSuggested
 * returns null when the reply has no such key.
 */
package com.cytevo.android.sauce.campaign.suggested;

import com.cytevo.android.sauce.campaign.Campaign;
import com.cytevo.android.sauce.campaign.MiniUser;
import com.google.gson.annotations.SerializedName;

/**
 * A campaign offered as a template in the suggested list, with its suggestion details.
 */
public class SuggestedCampaign extends Campaign {
    @SerializedName("suggested")
    private Suggested suggested;

    public SuggestedCampaign(String id, MiniUser creator, String title, String description, Suggested suggested) {
        super(id, creator, title, description);
        this.suggested = suggested;
    }

    public final Suggested getSuggested() {
        return this.suggested;
    }
}
