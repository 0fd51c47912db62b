/*
 * Runs one coroutine on the IO dispatcher that walks a snapshot of the list in order and downloads
 * each missing preview. Every callback is made on the main thread. start keeps the job so that
 * cancel can stop it. Cancellation is checked before each item and after each download, and after
 * a cancel the end callback is not made.
 */
package app.music

import android.content.Context
import app.core2.Cancellable
import app.download.DownloadUtils
import com.cytevo.android.music.MusicItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger2
import java.io.File

/**
 * Downloads the previews of a genre's music list, one after the other, into the preview directory
 * under the name MusicPlayer plays them from ("<genre>_<last URL segment>"). Previews already
 * there are not fetched again. The listener hears of each preview, then of the end of the list.
 */
class PreviewDownloader(
    private val context: Context?,
    private val genre: String,
    private val musicList: List<MusicItem>,
    private val listener: PreviewListener,
) {
    private var job: Job? = null

    fun start(scope: CoroutineScope) {
        // With no context nothing is launched, and the listener is never called, not even
        // onDownloadsComplete.
        val ctx = context ?: return
        // A copy, since the fragment refills the shared list while this runs.
        val items = ArrayList(musicList)
        job = scope.launch(Dispatchers.IO) {
            val previewDir = MusicStorage.getPreviewDir(ctx)
            for (item in items) {
                if (!isActive) return@launch
                val url = item.url
                val preview = item.preview
                // An item with no url or no preview is skipped and gets no callback.
                if (url == null || preview == null) continue
                // The name is built from the last segment of url, not of preview: genre "rock" and
                // url "a/b/song.mp3" give "rock_song.mp3". A url with no "/" makes lastIndexOf
                // return -1, so the whole url follows the underscore.
                val file = File(previewDir, genre + "_" + url.substring(url.lastIndexOf("/") + 1))
                if (!file.exists()) {
                    Logger2.i(TAG, "start: downloading preview: $preview")
                    DownloadUtils.downloadFileFromUrl(preview, file, null, Cancellable { !isActive })
                    if (!isActive) {
                        // A cancelled download leaves a partial file, which would later pass for
                        // a preview.
                        file.delete()
                        return@launch
                    }
                }
                // Only items whose file now exists are reported, whether the file was fetched just
                // now or earlier; an item whose download left no file is passed over.
                if (file.exists()) {
                    withContext(Dispatchers.Main) { listener.onPreviewDownloaded(item) }
                }
            }
            withContext(Dispatchers.Main) { listener.onDownloadsComplete() }
        }
    }

    /**
     * Before start, or on a second call, job is null and nothing happens.
     */
    fun cancel() {
        job?.cancel()
        job = null
    }

    companion object {
        private const val TAG = "PreviewDownloader"
    }
}
