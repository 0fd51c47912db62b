/*
 * Single-method callback; implementers get the new count as a plain int.
 */
package app.campaign3;

/**
 * Receives the number of videos shown for a campaign whenever it changes.
 */
public interface VideoCountListener {
    void onVideoCountUpdated(int count);
}
