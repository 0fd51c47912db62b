/*
 * Declares editing operations on a positioned list of playables: swap, scroll, insert, remove,
 * select, clear, and undo or redo with an availability check.
 */
package app.player.ui;

import com.cytevo.android.editor.EditorPlayable;

public interface EditorController {

    void swapItems(int first, int second);

    void scrollTo(int position);

    void insertPlayable(EditorPlayable playable);

    void removePlayableAt(int position);

    void removePlayable(EditorPlayable playable);

    void undo();

    boolean hasUndo();

    void redo();

    void clear();

    void selectPosition(int position);
}
