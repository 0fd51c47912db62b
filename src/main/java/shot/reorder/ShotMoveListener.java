/*
 * The move is checked through canMoveShot first and then reported with onShotMoved.
 */
package shot.reorder;

public interface ShotMoveListener
{
	void onShotMoved(int from, int to);

	boolean canMoveShot(int from, int to);
}
