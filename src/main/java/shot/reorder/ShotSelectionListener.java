/*
 * Receives the selected shot together with its position in the list.
 */
package shot.reorder;

import com.cytevo.android.sauce.campaign.shots.Shot;

public interface ShotSelectionListener
{
	void onShotSelected(Shot shot, int position);
}
