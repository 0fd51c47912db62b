/*
 * Declares the callbacks an editor reports through: finished editing, selection and clearing,
 * moving, removing, inserting or adding playables, a dirty flag, and a playable source.
 */
package app.player.ui;

import com.cytevo.android.editor.EditorPlayable;

import java.util.ArrayList;

public interface EditorCallback {

    void onEditingFinished();
    void onPlayableSelected(EditorPlayable playable);
    void onSelectionCleared();
    void moveItem(int fromPosition, int toPosition);
    void removeAt(int position);
    void insertPlayables(ArrayList<EditorPlayable> playables, int position);
    void addPlayable(EditorPlayable playable);
    void setDirty(boolean dirty);
    void setPlayableProvider(PlayableProvider provider);
}
