package shot.reorder;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

public class ShotDragCallback extends ItemTouchHelper.Callback
{
	private final ShotMoveListener listener;
	/**
	 * -1 means no drag in progress. Both fields stay at -1 between drags and are set only while
	 * one is running.
	 */
	private int selectedFrom = -1;
	private int targetPosition = -1;

	public ShotDragCallback(ShotMoveListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Called once the drag has ended; reports the whole move to the listener
	 * a single time instead of for every intermediate position.
	 */
	@Override
	public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
	{
		super.clearView(recyclerView, viewHolder);
		if (selectedFrom != -1 && targetPosition != -1 && selectedFrom != targetPosition)
			notifyMoved(selectedFrom, targetPosition);
		// Reset both fields after every drag, reported or not, so the next drag starts clean. A
		// drop back at the start position reports nothing.
		targetPosition = -1;
		selectedFrom = -1;
	}

	@Override
	public boolean isLongPressDragEnabled()
	{
		return false;
	}

	@Override
	public boolean isItemViewSwipeEnabled()
	{
		return false;
	}

	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
	{
		// Vertical drags only (up | down), no swiping
		return ItemTouchHelper.Callback.makeMovementFlags(3, 0);
	}

	private void notifyMoved(int from, int to)
	{
		if (listener != null)
			listener.onShotMoved(from, to);
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
	{
		int from = viewHolder.getAdapterPosition();
		int to = target.getAdapterPosition();

		// Ask the listener if this move is allowed
		boolean allowed = listener != null && listener.canMoveShot(from, to);

		// Record where we started moving the shot and where we're going
		if (allowed)
		{
			if (selectedFrom == -1)
				selectedFrom = from;
			// Only the first step of a drag fixes the origin; later steps just move the target. A drag
			// from 2 through 3 to 4 reports 2 -> 4 once.
			targetPosition = to;
		}

		return allowed;
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
	{
		// Don't support swiping to dismiss
	}
}
