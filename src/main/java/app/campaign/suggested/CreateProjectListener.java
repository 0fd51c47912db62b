/*
 * Both callbacks take no arguments, and the implementer decides what the invalid-code case shows.
 */
package app.campaign.suggested;

/**
 * Implemented by the suggested list host: an entered code was invalid, or a new project should be
 * created from scratch.
 */
public interface CreateProjectListener {

    void onInvalidCode();

    void createCampaign();
}
