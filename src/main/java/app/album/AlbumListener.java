/*
 * Receives the outcome of an album launch: picked URIs with a flag, or one of two menu choices.
 */
package app.album;

import android.net.Uri;

import java.util.List;

public interface AlbumListener {
    void onAlbumResult(List<? extends Uri> uris, boolean debug);

    void onGoProOpened();

    void onOtherFilesOpened();
}
