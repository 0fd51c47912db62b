package app.music;

import com.cytevo.android.music.MusicItem;

/**
 * The fragment forwards the adapter's selection checks and changes here. With no listener set,
 * selection is never blocked.
 */
public interface SelectionListener {

    /**
     * Returns {@code true} if the music item selection should be blocked and no
     * attempt to change the selected music item should be made.
     * @return {@code true} if the item selection is blocked, {@code false} otherwise.
     */
    boolean isSelectionBlocked();

    /**
     * Called when a new music item is selected by user.
     * @param musicItem the selected {@link MusicItem} or {@code null} if selection is cleared.
     */
    void onMusicItemSelected(MusicItem musicItem);

    /**
     * Called when the preview download of the selected item is cancelled.
     * @param musicItem The item that was previewed (and the download cancelled).
     */
    void onPreviewCancelled(MusicItem musicItem);
}
