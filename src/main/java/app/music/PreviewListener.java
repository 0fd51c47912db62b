package app.music;

import com.cytevo.android.music.MusicItem;

/**
 * Told by PreviewDownloader as the previews of a music list arrive.
 */
public interface PreviewListener {

    /** The preview of musicItem is in the preview directory. */
    void onPreviewDownloaded(MusicItem musicItem);

    /** All previews of the list have been handled (downloaded, already present or failed). */
    void onDownloadsComplete();
}
