/*
 * Declares one method that supplies the current playables as an ArrayList.
 */
package app.player.ui;

import com.cytevo.android.editor.EditorPlayable;

import java.util.ArrayList;

public interface PlayableProvider {

    ArrayList<EditorPlayable> getPlayables();
}
