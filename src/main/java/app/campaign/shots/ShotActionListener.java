/*
 * Single-shot actions receive the Shot itself; the other two take no shot, and only editShots
 * takes an immediateAdd flag.
 */
package app.campaign.shots;

import com.cytevo.android.sauce.campaign.shots.Shot;

/**
 * Actions started from the shots list: its header buttons and the selection action mode.
 */
public interface ShotActionListener {
    void listShots();

    void editShots(boolean immediateAdd);

    void editShot(Shot shot);

    void onRemoveShotClicked(Shot shot);
}
