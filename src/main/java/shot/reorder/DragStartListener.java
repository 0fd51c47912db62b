/*
 * Callback for a view holder whose drag has just begun.
 */
package shot.reorder;

import androidx.recyclerview.widget.RecyclerView;

public interface DragStartListener
{
	void onDragStarted(RecyclerView.ViewHolder viewHolder);
}
