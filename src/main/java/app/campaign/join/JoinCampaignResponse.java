/*
 * Gson reply to a join request that adds two flags to CampaignWrapper. CampaignJoiner reads
 * success, error and campaign through the inherited accessors, then checks addedToWaitlist before
 * treating the reply as a join, with alreadyJoined passed on to the listener.
 */
package app.campaign.join;

import com.google.gson.annotations.SerializedName;

import app.campaign3.CampaignWrapper;

/**
 * Represents deserialized result of campaign join network request.
 */
public final class JoinCampaignResponse extends CampaignWrapper {

    /**
     * The no-arg constructor sets both flags to false, which stays when a key is absent.
     */
    @SerializedName("already_joined")
    private final boolean alreadyJoined;
    @SerializedName("added_to_waitlist")
    private final boolean addedToWaitlist;

    public JoinCampaignResponse(boolean alreadyJoined, boolean addedToWaitlist) {
        this.alreadyJoined = alreadyJoined;
        this.addedToWaitlist = addedToWaitlist;
    }

    public JoinCampaignResponse() { this(false, false); }

    public boolean isAddedToWaitlist() {
        return addedToWaitlist;
    }

    public boolean isAlreadyJoined() {
        return alreadyJoined;
    }

    /**
     * Only the two flags are compared, not the inherited state, so replies about different
     * campaigns with the same flags are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof JoinCampaignResponse)) {
            return false;
        }
        JoinCampaignResponse other = (JoinCampaignResponse) o;
        if (alreadyJoined != other.alreadyJoined) {
            return false;
        }
        return addedToWaitlist == other.addedToWaitlist;
    }

    @Override
    public int hashCode() {
        // For example, true/false gives 31, false/true gives 1, and both true gives 32.
        return (alreadyJoined ? 1 : 0) * 31 + (addedToWaitlist ? 1 : 0);
    }

    @Override
    public String toString() {
        return "JoinCampaignResponse(wasAlreadyJoined=" + alreadyJoined + ", wasAddedToWaitlist=" + addedToWaitlist + ")";
    }
}
