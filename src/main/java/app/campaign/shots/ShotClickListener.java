/*
 * Generic over the row type, so each list passes its own shot class.
 */
package app.campaign.shots;

/**
 * Told when a shot row is tapped outside selection mode.
 */
public interface ShotClickListener<T> {
    void onShotClicked(T shot);
}
