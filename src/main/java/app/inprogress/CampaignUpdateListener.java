/*
 * Single no-argument callback, onUpdated, for telling an implementer that an update happened.
 */
package app.inprogress;

public interface CampaignUpdateListener {
    void onUpdated();
}
