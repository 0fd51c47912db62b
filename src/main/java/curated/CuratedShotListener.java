/*
 * Receives the curated shot a user picked from the shots list.
 */
package curated;

import com.cytevo.android.sauce.campaign.shots.curated.CuratedShot;

public interface CuratedShotListener {

    void onCuratedShotSelected(CuratedShot shot);

}
