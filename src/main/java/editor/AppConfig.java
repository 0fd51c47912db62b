package editor;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag-to-reorder callback of the editor's clip list. Dragging is started by the owner (through
 * ItemTouchHelper.startDrag); the rows follow the finger while dragged, and on release the owner
 * gets the start and end positions, even when they are the same.
 */
public class AppConfig extends ItemTouchHelper.Callback {

    public interface DragCallbackOwner {
        void onDragStart();

        void onDrop(int from, int to);
    }

    private final DragCallbackOwner owner;
    private boolean dragging;
    private int from;
    private int to;

    public AppConfig(DragCallbackOwner owner) {
        this.owner = owner;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int fromPosition = viewHolder.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyItemMoved(fromPosition, toPosition);
        }
        to = toPosition;
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            dragging = true;
            from = viewHolder.getAdapterPosition();
            to = from;
            owner.onDragStart();
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (dragging) {
            dragging = false;
            owner.onDrop(from, to);
        }
    }
}
