/*
 * Callbacks from the shot chooser: the choice is finished, or the selected tags are confirmed.
 */
package app.campaign2;

public interface ChooseCampaignShotsListener {
    void onFinished();

    void onTagsChanged(String tags);
}
