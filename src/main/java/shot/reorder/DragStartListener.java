package shot.reorder;

import androidx.recyclerview.widget.RecyclerView;

public interface DragStartListener
{
	void onDragStarted(RecyclerView.d0_2 viewHolder);
}
