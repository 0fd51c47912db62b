/*
 * Caches music genre and track lists as JSON files in the music directory, and downloads track
 * previews to local files. The store methods serialize with Gson on an IO coroutine of the given
 * lifecycle scope and write through FileUtils. The retrieve methods read the first line back and
 * deserialize it with the same type tokens, returning an empty list when the file is missing,
 * blank or unparsable. One shared running flag makes any store call return without writing while a
 * previously launched write is in progress, whether for genres or tracks. findMusicItemInAnyGenre
 * chains both retrieve paths, so it can only find tracks from lists stored earlier under genres
 * present in the stored genre file.
 */
package app.music

import android.content.Context
import androidx.lifecycle.LifecycleCoroutineScope
import com.google.gson.Gson
import com.cytevo.android.music.MusicGenreItem
import com.cytevo.android.music.MusicItem
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger2
import app.core2.FileUtils

object MusicResultsStorage {
    /**
     * Set inside the launched write coroutine and cleared in its finally block, then checked by
     * both store methods before they launch.
     */
    private var running: Boolean = false

    /**
     * A non-empty existing file counts as already downloaded and returns true with no network
     * access; otherwise the URL is streamed into the file and true means the copy finished without
     * an exception.
     */
    @JvmStatic
    fun downloadPreviewFile(file: File, trackUrl: String): Boolean {
        if (file.exists() && file.length() > 0) {
            return true
        }

        Logger2.info("MusicResultsStorage", "downloadPreviewFile: ${file.absolutePath}, $trackUrl")
        val url: URL
        var input: BufferedInputStream? = null
        var output: FileOutputStream? = null
        var success = true
        try {
            // A malformed URL or a failed connection throws here and lands in the catch, leaving
            // success false.
            url = URL(trackUrl)
            input = BufferedInputStream(url.openStream())
            output = FileOutputStream(file)

            val data = ByteArray(1024)
            var count = 0
            // read returns the number of bytes filled, up to 1024, or -1 at end of stream; writing
            // only count bytes keeps stale buffer bytes out of the file, e.g. reads of 1024, 1024
            // and 452 write exactly 2,500 bytes.
            while (input.read(data).also { count = it } != -1) {
                output.write(data, 0, count)
            }
        } catch (e: Exception) {
            Logger2.logError("MusicResultsStorage", "downloadPreviewFile: Exception", e)
            success = false;
        } finally {
            // Close failures are only logged and leave success unchanged, so a fully copied file
            // still counts as downloaded.
            try {
                if (input != null) input.close()
            } catch (e: IOException) {
                Logger2.logError("MusicResultsStorage", "downloadPreviewFile: Exception", e)

            }
            try {
                if (output != null) {
                    output.flush()
                    output.close()
                }
            } catch (e: IOException) {
                Logger2.logError("MusicResultsStorage", "downloadPreviewFile: Exception", e)
            }
        }

        if (!success) {
            Logger2.info("MusicResultsStorage", "downloadPreviewFile: !success")
            // Deletes the partial file, since the length check at the top would otherwise treat it
            // as a finished download on the next call.
            file.delete()
        }
        return success
    }

    private fun getGenresFile(context: Context): File {
        val dir: File = MusicStorage.getMusicDir(context)
        return File(dir, "get_music_genres_v2.json")
    }

    private fun getMusicListFile(context: Context, genreStr: String): File {
        val dir: File = MusicStorage.getMusicDir(context)
        // The genre string goes into the file name as given, e.g. genre "rock" maps to
        // get_music_list_rock_v2.json.
        return File(dir, "get_music_list_$genreStr" + "_v2.json")
    }

    @JvmStatic
    fun retrieveMusicGenres(context: Context): List<MusicGenreItem> {
        Logger2.info("MusicResultsStorage", "retrieveMusicGenres")
        val file = getGenresFile(context)
        if (!file.exists()) {
            Logger2.info("MusicResultsStorage", "retrieveMusicGenres !file")
            return emptyList()
        }

        // Reading only the first line is enough because Gson's default toJson output, used by the
        // store methods, contains no line breaks.
        val json = FileUtils.readFirstLine(file)
        if (json.isNullOrEmpty()) {
            Logger2.info("MusicResultsStorage", "retrieveMusicGenres !json")
            return emptyList()
        }

        // deserialize
        val responseItem = try {
            // Malformed JSON is caught and logged with its raw content, and the null result falls
            // through to an empty list, so callers never see a parse error.
            Gson().fromJson<List<MusicGenreItem>>(
                json,
                GenreListTypeToken().type
            )
        } catch (e: Throwable) {
            Logger2.warn("MusicResultsStorage", "retrieveMusicGenres: Failed to deserialize JSON in stored genres file: $json")
            null
        }
        return responseItem ?: emptyList()
    }

    @JvmStatic
    fun retrieveMusics(context: Context, genre: String): List<MusicItem> {
        Logger2.info("MusicResultsStorage", "retrieveMusics")
        val file = getMusicListFile(context, genre)
        if (!file.exists()) {
            Logger2.info("MusicResultsStorage", "retrieveMusics !file")
            return emptyList()
        }

        // Follows the same read, validate and deserialize path as retrieveMusicGenres, but with
        // the track-list type token.
        val json = FileUtils.readFirstLine(file)
        if (json.isNullOrEmpty()) {
            Logger2.info("MusicResultsStorage", "retrieveMusics !json")
            return emptyList()
        }

        // deserialize
        val responseItem = try {
            Gson().fromJson<List<MusicItem>>(
                json,
                MusicListTypeToken().type
            )
        } catch (e: Throwable) {
            Logger2.warn("MusicResultsStorage", "retrieveMusics: Failed to deserialize JSON in stored musicList file: $json")
            null
        }
        return responseItem ?: emptyList()
    }

    @JvmStatic
    fun storeMusicGenres(scope: LifecycleCoroutineScope, context: Context?, genreList: List<MusicGenreItem>) {
        Logger2.info("MusicResultsStorage", "storeMusicGenres")
        // The call is dropped, not queued, while a write runs, so this genre list is then never
        // stored by this call.
        if (running) {
            Logger2.info("MusicResultsStorage", "storeMusicGenres: running")
            return
        }
        // With a null context nothing is written.
        if (context == null) {
            Logger2.info("MusicResultsStorage", "storeMusicGenres: !isAdded")
            return
        }

        // Serialization and file writing run on the IO dispatcher within the scope's lifecycle, so
        // this method returns before the file is written.
        scope.launch(Dispatchers.IO) {
            try {
                running = true
                val file = getGenresFile(context)
                val t = GenreListTypeToken().type

                FileUtils.writeString(file, Gson().toJson(genreList, t))
            } catch (e: Throwable) {
                Logger2.logException("MusicResultsStorage", "storeMusicGenres: Failed to serialize genreList", e)
            } finally {
                // Cleared in finally so a failed write does not block every later store call.
                running = false
            }
        }
    }

    @JvmStatic
    fun storeMusics(scope: LifecycleCoroutineScope, context: Context?, genre: String, musicList: List<MusicItem>) {
        Logger2.info("MusicResultsStorage", "storeMusics")
        // The flag is shared with storeMusicGenres, so storing tracks is skipped while genres or
        // another genre's tracks are being written.
        if (running) {
            Logger2.info("MusicResultsStorage", "storeMusics: running")
            return
        }
        if (context == null) {
            Logger2.info("MusicResultsStorage", "storeMusics: !isAdded")
            return
        }

        scope.launch(Dispatchers.IO) {
            try {
                running = true
                val file = getMusicListFile(context, genre)
                val t = MusicListTypeToken().type

                FileUtils.writeString(file, Gson().toJson(musicList, t))
            } catch (e: Throwable) {
                Logger2.logException("MusicResultsStorage", "storeMusics: Failed to serialize musicList", e)
            } finally {
                running = false
            }
        }
    }

    fun findMusicItemInAnyGenre(context: Context, musicId: String): MusicItem? {
        Logger2.info("MusicResultsStorage", "findMusicItemInAnyGenre")
        // Genres are scanned in stored order, and each one costs a file read and parse, so the
        // work grows with the number of genres.
        for (genreItem in retrieveMusicGenres(context)) {
            val genre = genreItem.genre
            // Genres with a null or empty name are skipped.
            if (genre.isNullOrEmpty()) continue
            for (musicItem in retrieveMusics(context, genre)) {
                // Returns the first track whose id matches ignoring case, e.g. "AB12" matches
                // "ab12", even if later genres hold the same id.
                if (musicItem.id.equals(musicId, ignoreCase = true)) {
                    return musicItem
                }
            }
        }
        // Reached when the genre file is absent, every list is empty, or no id matches.
        return null
    }
}
