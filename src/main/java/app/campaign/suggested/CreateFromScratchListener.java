/*
 * Callback fired when the adapter's create-from-scratch card is tapped.
 */
package app.campaign.suggested;

public interface CreateFromScratchListener {

    void onCreateFromScratch();
}
