/*
 * Saves and restores a video editor's state as one JSON file per editor identifier in the app's
 * private "editor" directory. The state covers each clip's trims, slow motion, rotation, volumes,
 * location and exit transition, plus the item's music, filter and levels. storeVideoState builds
 * the JSON on the caller's thread and writes it in a coroutine on the IO dispatcher. While that
 * write is pending, the shared storing flag makes further store calls return early; the flag is
 * cleared when the job completes. retrieveVideoState reads the file back, reconciles the item's
 * clips with the stored list, applies the stored values and reorders the clips with
 * VideoOrderComparator.
 */
package app.player.ui

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import androidx.lifecycle.LifecycleCoroutineScope
import app.core2.ExitTransition
import app.core2.JsonUtils
import app.ffmpeg.ThumbnailCache
import com.cytevo.android.editor.EditorItem
import com.cytevo.android.editor.EditorPlayable
import java.io.File
import java.util.Collections
import java.util.Comparator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import logging.Logger2

object VideoStateStorage {
    /**
     * Shared by every storeVideoState call. It is true from the moment a store passes its check
     * until that store either bails out early or its write job completes.
     */
    private var storing = false

	/**
	 * Called when the IO job completes, so the flag is cleared even when the write throws or the
	 * job is cancelled before it starts.
	 */
	@JvmStatic
	fun setStoring(storing: Boolean) {
		VideoStateStorage.storing = storing
	}

    @JvmStatic
    fun clearChanges(context: Context, identifier: String) {
        Logger2.i("VideoStateStorage", "clearChanges")
        val stateFile = getStateFile(context, identifier)
        if (stateFile.exists()) {
            stateFile.delete()
        }
    }

    @JvmStatic
    fun findPlayable(playables: List<EditorPlayable>, playableId: String): EditorPlayable? {
        for (playable in playables) {
            if (playable.id == playableId) {
                return playable
            }
        }
        return null
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun findVideo(videos: JSONArray, videoId: String): JSONObject? {
        for (i in 0 until videos.length()) {
            val video = videos.getJSONObject(i)
            if (video.getString("id") == videoId) {
                return video
            }
        }
        return null
    }

    @JvmStatic
    fun getStateFile(context: Context, identifier: String): File {
        // The state file is the identifier plus ".json" inside this directory, so identifier "abc"
        // maps to abc.json. Store, read, clear and the existence check all resolve the path the
        // same way.
        val dir = context.getDir("editor", Context.MODE_PRIVATE)
        if (!dir.exists()) dir.mkdirs()
        return File(dir, "$identifier.json")
    }

    @JvmStatic
    fun hasStoredState(context: Context, identifier: String): Boolean {
        return getStateFile(context, identifier).exists()
    }

    /**
     * Returns null when no state file exists. Otherwise it returns whatever JsonUtils.readJsonFile
     * produces for the file.
     */
    fun readStateJson(context: Context, editorItem: EditorItem<out EditorPlayable?>): JSONObject? {
        Logger2.i("VideoStateStorage", "getJSON")
        val identifier = editorItem.identifier
        val file = getStateFile(context, identifier)
        if (!file.exists()) {
            Logger2.i("VideoStateStorage", "getJSON !file")
            return null
        }
        return JsonUtils.readJsonFile(file)
    }

    /**
     * Returns false only when no JSON could be read. A JSONException part way through is logged,
     * the item is left with whatever was already applied, and the method still returns true.
     */
    fun retrieveVideoState(context: Context, editorItem: EditorItem<EditorPlayable>): Boolean {
        Logger2.i("VideoStateStorage", "retrieveVideoState")
        val editorJson = readStateJson(context, editorItem)
        if (editorJson == null) {
            Logger2.i("VideoStateStorage", "retrieveVideoState !json")
            return false
        }
        try {
            // Music is restored only when its id is non-empty, matching the check on the store
            // side. "musicGenre" is then required, and getString throws if it is missing.
            if (editorJson.has("music") && !TextUtils.isEmpty(editorJson.getString("music"))) {
                editorItem.setMusic(editorJson.getString("music"),
                    editorJson.getString("musicGenre"))
            }
            if (editorJson.has("color_effect")) editorItem.setFilter(
                editorJson.getInt("color_effect"))
            // The two levels are restored only as a pair.
            if (editorJson.has("musicLevel") && editorJson.has("videoLevel")) {
                editorItem.musicLevel = editorJson.getInt("musicLevel")
                editorItem.videoLevel = editorJson.getInt("videoLevel")
            }
            // "videos" is required. If it is missing, the exception skips every clip step below.
            val videos = editorJson.getJSONArray("videos")

            // Pass one removes clips that have no stored entry. Removal goes through the iterator,
            // so changing the list mid-loop does not throw ConcurrentModificationException.
            val editorItemIterator: MutableIterator<*> = editorItem.iterator()
            while (editorItemIterator.hasNext()) {
                val playable = editorItemIterator.next() as EditorPlayable
                val id = playable.id
                val video = findVideo(videos, id)
                if (video == null) {
                    Logger2.i("VideoStateStorage", "retrieveVideoState !video")
                    editorItemIterator.remove()
                }
            }

            // Pass two recreates stored clips the item lacks, inserting each at index 0; the final
            // sort fixes the order. A clip whose thumbnail comes back null is not added.
            for (i in 0 until videos.length()) {
                val video = videos.getJSONObject(i)
                val id = video.getString("id")
                val playable = findPlayable(editorItem, id)
                if (playable == null) {
                    val url = video.getString("url")
                    val thumb = ThumbnailCache.getVideoThumbnail(context, id, File(url),
                        0)
                    if (thumb != null) {
                        // The untrimmed end prefers "full_end" and falls back to "end". For
                        // example, {"end":5000} with no "full_end" or "duration" gives end 5000
                        // and duration 5000.
                        val end =
                            if (video.has("full_end")) video.getInt("full_end") else video.getInt("end")
                        val duration =
                            if (video.has("duration")) video.getInt("duration") else end
                        val inherentRotation =
                            if (video.has("inherentRotation")) video.getInt("inherentRotation") else 0
                        val imagePath =
                            if (video.has("imagePath")) video.getString("imagePath") else null
                        editorItem.add(0,
                            EditorPlayable(url, 0, end, Uri.parse("file://" + thumb.absolutePath),
                                id, duration, inherentRotation, imagePath))
                    }
                }
            }

            // Pass three applies the stored values to each clip that has an entry. The adjusted
            // start and end are required keys, while the remaining fields are optional.
            for (playable in editorItem) {
                val id = playable.id
                val video = findVideo(videos, id)
                if (video == null) {
                    continue
                }
                Logger2.i("VideoStateStorage",
                    "retrieveVideoState: video: $video")
                playable.adjustedStartMs = video.getInt("start")
                playable.adjustedEndMs = video.getInt("end")
                if (video.has("slowmo")) {
                    val slowmo = video.getJSONObject("slowmo")
                    playable.setSlowmoStartMs(slowmo.getInt("start"))
                    playable.setSlowmoEndMs(slowmo.getInt("end"))
                    // Slow-motion rate defaults to 0.5 when "rate" is absent.
                    playable.slowmoRate =
						if (slowmo.has("rate")) slowmo.getDouble("rate").toFloat() else .5f
				}
                if (video.has("rotation")) playable.rotation = video.getDouble("rotation")
                	.toFloat()
                // The volume fractions, like the location below, are applied only when both keys
                // are present.
                if (video.has("musicVolumeFraction") && video.has("videoVolumeFraction")) {
                    playable.musicVolumeFraction =
						(video.getDouble("musicVolumeFraction")).toFloat()
                    playable.videoVolumeFraction =
						(video.getDouble("videoVolumeFraction")).toFloat()
                }
                if (video.has("latitude") && video.has("longitude")) {
                    playable.setLocation(video.getDouble("latitude"),
                        video.getDouble("longitude"))
                }
				if (video.has("exitTransition")) {
					playable.setExitTransition(ExitTransition.fromJSON(video.getJSONObject
						("exitTransition")))
				}
                Logger2.i("VideoStateStorage",
					"retrieveVideoState: playable: " + playable.getStartMs() + ", " +
						playable.getAdjustedStartMs() + ", " + playable.getEndMs() + ", " +
						playable.getAdjustedEndMs())
            }
            // Sorts the clips into the order of the stored array. For example, if stored ids are
            // [b, a] and the item holds [a, b], the result is [b, a].
            Collections.sort(editorItem, VideoOrderComparator(videos))
        } catch (e: JSONException) {
            Logger2.error("VideoStateStorage", "retrieveVideoState: JSONException", e)
        }
        return true
    }

    /**
     * Writes the editor state to a JSON file.
     *
     *
     * Builds the JSON in the caller's thread, then writes it to disk in
     * [scope] on a background dispatcher. Skipped while a previous write
     * is still running.
     *
     * @param scope Coroutine scope the write runs in.
     * @param context Context used to locate the state file.
     * @param editorItem Media files and properties to packing into JSON.
     */
    fun storeVideoState(
        scope: LifecycleCoroutineScope,
        context: Context?,
        editorItem: EditorItem<EditorPlayable>
    ) {
        Logger2.i("VideoStateStorage", "storeVideoState")
        // Check and set happen together, so a call made while a write is pending saves nothing.
        // Its changes reach disk only on a later call.
        if (storing) {
            Logger2.i("VideoStateStorage", "storeVideoState: running")
            return
        } else storing = true

        // The JSON is built here rather than in the background job, so the job writes a snapshot
        // and never reads the editor item.
        val editorJson = JSONObject()
        val videos = JSONArray()
        try {
            for (playable in editorItem) {
                val video = JSONObject()
                video.put("id", playable.id)
                video.put("url", playable.videoPath)
                video.put("start", playable.getAdjustedStartMs())
                video.put("end", playable.getAdjustedEndMs())
                video.put("full_end", playable.getEndMs())
                video.put("rotation", playable.rotation)
                video.put("duration", playable.fullDurationMs)
                val slowmo = JSONObject()
                slowmo.put("start", playable.getSlowmoStartMs())
                slowmo.put("end", playable.getSlowmoEndMs())
                slowmo.put("rate", playable.getSlowmoRate())
                video.put("slowmo", slowmo)
                video.put("musicVolumeFraction", playable.getMusicVolumeFraction())
                video.put("videoVolumeFraction", playable.getVideoVolumeFraction())
                video.put("latitude", playable.location.first)
                video.put("longitude", playable.location.second)
                video.put("inherentRotation", playable.inherentRotation)
                // If the path is null, org.json's put removes the key, and the read side then
                // falls back to null.
                video.put("imagePath", playable.getImagePath())
                video.put("exitTransition", playable.getExitTransition().toJSON())
                Logger2.i("VideoStateStorage", "storeVideoState: $video")
                videos.put(video)
            }
            editorJson.put("videos", videos)
            val musicIdAndGenre = editorItem.musicIdAndGenre
            // Music keys are written only for a non-empty id, so the read side sees either both
            // keys or neither.
            if (!TextUtils.isEmpty(musicIdAndGenre.first)) {
                editorJson.put("music", musicIdAndGenre.first)
                editorJson.put("musicGenre", musicIdAndGenre.second)
            }
            editorJson.put("color_effect", editorItem.filter)
            editorJson.put("musicLevel", editorItem.musicLevel)
            editorJson.put("videoLevel", editorItem.videoLevel)
        } catch (e: JSONException) {
            Logger2.error("VideoStateStorage", "storeVideoState: JSONException", e)
            // No write job will run to clear the flag, so it is reset here; otherwise every later
            // store would be skipped.
            storing = false
            return
        }

        val identifier = editorItem.identifier
		// Building the JSON needs no context, but locating the file does. Without one, the flag is
		// reset and nothing is written.
		if (context == null) { // !isAdded
			Logger2.i("VideoStateStorage", "storeVideoState: !isAdded")
			storing = false
			return
		}
		// invokeOnCompletion runs whether the job finishes, fails or is cancelled, so the flag is
		// cleared in every case. The catch is on Throwable, which also covers cancellation during
		// the write.
		scope.launch(Dispatchers.IO) {
			try {
				val file = getStateFile(context, identifier)
				JsonUtils.instance.writeJsonFile(file, editorJson)
			} catch (e: Throwable) {
				Logger2.error(
					"VideoStateStorage", "storeVideoState: Exception", e
				)
			}
		}.invokeOnCompletion { setStoring(false) }
	}

    /**
     * Orders playables by the position of their id in the stored array. Any pair where either id
     * is absent compares as equal.
     */
    class VideoOrderComparator(private val videos: JSONArray) :
        Comparator<EditorPlayable> {
        
        override fun compare(f1: EditorPlayable, f2: EditorPlayable): Int {
            Logger2.i("VideoStateStorage",
                "PlayableComparator: f1: ${f1.id}, f2: ${f2.id}")
            try {
                var found1 = false
                var found2 = false
                var i1 = 0
                var i2 = 0
                // One scan locates both ids and stops once both are found. If an id appears more
                // than once, its first position counts.
                for (i in 0 until videos.length()) {
                    val videoId = videos.getJSONObject(i).getString("id")
                    Logger2.i("VideoStateStorage",
                        "PlayableComparator: id: $videoId")
                    if (!found1 && videoId == f1.id) {
                        Logger2.i("VideoStateStorage",
                            "PlayableComparator: found1: $i")
                        found1 = true
                        i1 = i
                    }
                    if (!found2 && videoId == f2.id) {
                        Logger2.i("VideoStateStorage",
                            "PlayableComparator: found2: $i")
                        found2 = true
                        i2 = i
                    }
                    if (found1 && found2) break
                }
                if (found1 && found2) {
                    Logger2.i("VideoStateStorage",
                        "PlayableComparator: return: ${i1 - i2}")
                    // A negative result puts f1 first. For example, f1 at index 3 and f2 at index
                    // 1 give 2, so f1 sorts after f2.
                    return i1 - i2
                }
                return 0
            } catch (e: JSONException) {
                Logger2.error("VideoStateStorage",
                    "PlayableComparator: JSONException", e)
            }
            return 0
        }
    }
}
