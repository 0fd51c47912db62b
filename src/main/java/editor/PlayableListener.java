package editor;

import androidx.recyclerview.widget.RecyclerView;

import com.cytevo.android.editor.EditorPlayable;

/**
 * Listener for callbacks from EditorRecyclerAdapter.
 */
public interface PlayableListener {

    /**
     * A callback for a playable being clicked.
     */
    void onPlayableClicked(EditorPlayable playable);

    /**
     * A callback for a playable being selected.
     */
    void onPlayableSelected(EditorPlayable playable);

    /**
     * A callback for a playable's range being updated.
     */
    void onPlayableRangeChanged(EditorPlayable playable, int oldStart,
                                int oldEnd, int newDuration);

    /**
     * A callback for a drag starting from a certain view holder.
     */
    void onDragStarted(RecyclerView.ViewHolder holder);

    /**
     * A callback for when an action mode is opened with a certain playable.
     */
    void onPlayStarted(EditorPlayable playable);

    /**
     * A callback for when an action mode is closed.
     */
    void onActionModeDestroyed();

    /**
     * Deletion action.
     */
    void onDelete(int position);

    /**
     * Refresh action.
     */
    void onRefresh(EditorPlayable playable);

    /**
     * Copy action.
     */
    void onCopy(EditorPlayable playable, int position);

    /**
     * Flip action.
     */
    void onFlip(EditorPlayable playable);

    /**
     * Transition action.
     */
    void onTransition(EditorPlayable playable);

    /**
     * Clip volume action.
     */
    void onCopyVolume(EditorPlayable playable);
}
