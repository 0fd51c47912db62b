/*
 * Imports a list of content or file URIs into local video files on a background IO coroutine,
 * hands the results to LoadPlayableCompressor, and reports the outcome to a listener. For each
 * URI, loadPlayable copies the bytes into the app's local video directory and converts images to
 * MP4, trying MediaCodec first and then ffmpeg. It then probes the video for resolution, frame
 * rate, codecs and duration, builds a thumbnail and reads any stored location to produce an
 * ImportingEditorPlayable. Progress from every step is folded into one secondary-progress
 * percentage across all URIs. Failures surface as distinct exception types that load maps to
 * different listener callbacks; context and listener are held weakly and fetched through
 * requireContext and requireListener.
 */
package editor.load

import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.text.TextUtils
import android.util.Pair
import android.webkit.MimeTypeMap
import analytics2.Analytics
import androidx.lifecycle.LifecycleCoroutineScope
import app.core2.AppStorage
import app.core2.IntCallback
import app.editor.ImageSizeCalculator
import app.editor.StorageUtils
import app.ffmpeg.ProcessingOptions
import app.ffmpeg.ThumbnailCache
import app.ffmpeg.VideoEditor
import app.player.ui.EditorStrings
import app.videocompress.MediaClip
import app.videocompress.UnsupportedMimeTypeException
import app.videocompress.VideoCompressor
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.cytevo.android.api.crash.CrashReportTask
import com.cytevo.android.editor.ImportingEditorPlayable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger2
import format.DefaultFormatStrategy
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.UUID

/**
 * One instance handles one batch; the position of each URI in uris is the index that
 * reportProgress uses to place its progress within the overall percentage.
 */
class LoadPlayableInBackground(
    context: Context,
    private val uris: List<Uri>,
    listener: CompressorListener
) {

    /**
     * Weak references keep this loader from holding the caller alive. Once either one is
     * collected, requireContext or requireListener throws CompressorException.
     */
    private val contextRef: WeakReference<Context> = WeakReference(context)
    /**
     * reportProgress reads this reference directly and silently drops updates once it is cleared,
     * while requireListener throws instead.
     */
    private val listenerRef: WeakReference<CompressorListener> = WeakReference(listener)

    /**
     * Returns at once; the work runs on Dispatchers.IO inside the given lifecycle scope, so it is
     * cancelled with that lifecycle, and every listener callback here is invoked from that IO
     * worker rather than the main thread.
     */
    fun load(scope: LifecycleCoroutineScope) {
        Logger2.i(TAG, "load")
        scope.launch(Dispatchers.IO) {
            var playables: List<ImportingEditorPlayable>? = null
            try {
                // URIs are loaded one after another in list order; the first one that throws
                // aborts the rest, and playables is still null when the catch block runs.
                playables = uris.mapIndexed { index, uri ->
                    loadPlayable(index, uri)
                }
                // Forces the bar to 100 once every URI is loaded, because the rounding in
                // reportProgress can leave it just short.
                requireListener().onSecondaryProgress(100)
                for (playable in playables) {
                    // Any clip shorter than 1200 ms rejects the whole batch; for example a 1199 ms
                    // difference throws CompressionException, which the catch block turns into
                    // onCompressionCancelled.
                    val durationEstMs  =  playable.endMs - playable.startMs;
                    Logger2.i(TAG, "startDownload: durationEstMs: $durationEstMs");
                    if (durationEstMs < 1200L) {
                        throw CompressionException(
                            String.format(Locale.US, "Duration: %d", durationEstMs)
                        )
                    }
                }
                // compressAll runs synchronously in this coroutine, so onPlayablesUpdated is
                // reached only when compression returns without throwing.
                LoadPlayableCompressor(requireContext(), playables, requireListener()).compressAll();
                requireListener().onPlayablesUpdated(playables)
                val context = requireContext()
                for (playable in playables) {
                    // One success event is sent per playable, chosen as image or video by
                    // hasImagePath, which depends on the image path that loadPlayable passes only
                    // for image imports.
                    Analytics.getInstance(context).let {
                        val category = context.getString(EditorStrings.ga_category_editing)
                        if (playable.hasImagePath()) {
                            it.trackWithExtras(
                                category,
                                context.getString(EditorStrings.image_import_success),
                                emptyMap()
                            )
                        } else {
                            it.trackWithExtras(
                                category,
                                context.getString(EditorStrings.video_import_success),
                                emptyMap()
                            )
                        }
                    }
                }
            } catch (throwable: Throwable) {
                Logger2.e(TAG, "load: Exception", throwable)
                // Each failure type maps to its own callback: CompressionException to
                // onCompressionCancelled, CompressionLimitException (audio input) to
                // onCompressionStarted, CompressionError to onCompressionFinished, and anything
                // else to onCompressionFailed.
                when (throwable) {
                    is CompressionException -> requireListener().onCompressionCancelled()
                    is CompressionLimitException -> requireListener().onCompressionStarted()
                    is CompressionError -> requireListener().onCompressionFinished()
                    else -> requireListener().onCompressionFailed()
                }
                // Cleanup happens only when the failure came after every URI loaded; a failure
                // inside loadPlayable leaves playables null, so its files are not deleted here.
                playables?.let {
                    deleteFiles(it)
                }
            }
        }
    }

    /**
     * Deletes the file at each playable's videoPath and ignores whether the delete succeeded.
     */
    private fun deleteFiles(playables: List<ImportingEditorPlayable>) {
        for (importingEditorPlayable in playables) {
            File(importingEditorPlayable.videoPath).delete()
        }
    }

    /**
     * Produces one playable from one URI: name, download, optional image conversion, probe,
     * thumbnail, location, then analytics; every failed check throws before the playable is built.
     */
    @Throws(CompressorException::class, IOException::class)
    fun loadPlayable(index: Int, uri: Uri): ImportingEditorPlayable {
        val context = requireContext()
        var errorMessage: String?
        val importPath: File = AppStorage.getLocalVideoDir(context)
        if (!importPath.exists()) importPath.mkdirs()
        val contentResolver = context.contentResolver
        val originalFilename = getFileName(contentResolver, uri)
        // The extension is the text after the last dot; with no dot, lastIndexOf gives -1 and the
        // whole name becomes the extension. For example, "clip.mov" yields "mov" and a target of
        // "new_<uuid>.mov".
        val extension = originalFilename.substring(originalFilename.lastIndexOf(".") + 1)
        val fileNameNoExtension = "new_" + UUID.randomUUID()
        var fileName = "$fileNameNoExtension.$extension"
        var file = File(importPath, fileName)
        // Checks run in order: a missing or empty type throws CompressionError, any "audio/" type
        // throws CompressionLimitException, and every other type is treated as video unless it
        // starts with "image/".
        val mimeType: String? = getMimeType(context, uri)
        if (mimeType == null || TextUtils.isEmpty(mimeType)) {
            Logger2.i(TAG, "getVideo: !mimeType")
            errorMessage = "Failed to get mime type"
            throw CompressionError(errorMessage)
        }
        if (mimeType.startsWith("audio/")) {
            Logger2.i(TAG, "getVideo: audio")
            errorMessage = String.format(Locale.US, "Mime type %s not supported", mimeType)
            throw CompressionLimitException(errorMessage)
        }
        val isImage = mimeType.startsWith("image/")
        Logger2.i(TAG, "getVideo: mimeType: $mimeType")
        Analytics.getInstance(context).let {
            if (isImage) {
                it.trackWithLabel(
                    context.getString(EditorStrings.ga_category_editing),
                    context.getString(EditorStrings.image_import_started),
                    mimeType
                )
            } else {
                it.trackWithLabel(
                    context.getString(EditorStrings.ga_category_editing),
                    context.getString(EditorStrings.video_import_started),
                    mimeType
                )
            }
        }
        // Images only get half of the progress for the download; the conversion takes the rest
        var success = downloadContent(context, uri, file, if (isImage) 50 else 100) { progress: Int ->
            reportProgress(
                index,
                progress
            )
        }

        // A download that reports success but leaves no file on disk is still treated as a
        // failure.
        if (!success || !file.exists()) {
            Logger2.i(TAG, "getVideo: !success || !file.exists()")
            errorMessage = "Download content failed"
            throw CompressorException(errorMessage)
        }
        var imageFile: File? = null
        // For images the downloaded file is kept as imageFile, and the converted video goes to
        // "<name>_i2v.mp4", so the conversion covers the upper half of this URI's progress, 50 to
        // 100.
        if (isImage) {
            imageFile = file
            fileName = "${fileNameNoExtension}_i2v.mp4"
            file = File(importPath, fileName)
            val imageConvertSuccess =
                convertImageToVideo(context.applicationContext, imageFile, file) { progress ->
                    reportProgress(
                        index,
                        progress
                    )
                }
            if (!imageConvertSuccess || !file.exists()) {
                Logger2.i(TAG, "getVideo: !imageConvertSuccess || !videoFile.exists()")
                errorMessage = "Failed to convert image to video"
                throw CompressorException(errorMessage)
            }
        }
        // getInfo fills the fields of clip (size, frame rate, duration, codecs, rotation), which
        // the checks below read.
        val clip = ProcessingOptions(file.absolutePath)
        success = VideoEditor.create(context).getInfo(clip)
        if (!success) {
            Logger2.i(TAG, "getVideo: !getInfoSuccess")
            // Each probe failure deletes the current video file, which is the converted MP4 for
            // image imports.
            file.delete()
            errorMessage = "Failed to get video info"
            throw CompressorException(errorMessage)
        }
        val resolution = clip.size
        if (resolution == null) {
            Logger2.i(TAG, "getVideo: !resolution")
            file.delete()
            errorMessage = "Failed to get video resolution"
            throw CompressorException(errorMessage)
        }
        Logger2.i(TAG, "getVideo: clip: resolution: " + resolution.width + "x" + resolution.height)
        Logger2.i(TAG, "getVideo: clip: fps: " + clip.frameRate)
        if (clip.frameRate <= 0f) {
            Logger2.i(TAG, "getVideo: !fps")
            file.delete()
            errorMessage = "Failed to get video fps"
            throw CompressorException(errorMessage)
        }
        val fps = clip.frameRate
        // Duration arrives in seconds and is rounded to whole milliseconds; for example 12.3456 s
        // becomes 12346 ms.
        val durationMs = Math.round(clip.duration * 1000).toInt()
        Logger2.i(TAG, "getVideo: clip: videoCodec: " + clip.videoCodec)
        if (TextUtils.isEmpty(clip.videoCodec)) {
            Logger2.i(TAG, "getVideo: !videoCodec")
            file.delete()
            errorMessage = "Failed to get video codec"
            throw CompressorException(errorMessage)
        }
        Logger2.i(TAG, "getVideo: clip: audioCodec: " + clip.audioCodec)
        // The thumbnail is keyed by the same UUID-based name as the imported file, so names from
        // different imports do not collide.
        val thumbnail =
            ThumbnailCache.getVideoThumbnail(context, fileNameNoExtension, file, 1000)
        if (thumbnail == null) {
            Logger2.i(TAG, "getVideo: thumbnail == null")
            file.delete()
            errorMessage = "Failed to create video thumbnail"
            throw CompressorException(errorMessage)
        }
        // A missing location, or any query failure, leaves both coordinates at 0.0.
        val latLon: Pair<Double, Double>? =
            getVideoLocation(context.contentResolver, uri)
        var latitude = 0.0
        var longitude = 0.0
        if (latLon != null) {
            latitude = latLon.first
            longitude = latLon.second
        }
        Logger2.i(TAG, "getVideo: latLon: $latitude, $longitude")
        // The start is fixed at 0 and the duration is passed twice; imageFile is null for plain
        // videos, which is what later sets hasImagePath apart.
        val importingEditorPlayable = ImportingEditorPlayable(
            file.path, 0, durationMs, Uri.parse("file://" + thumbnail.absolutePath),
            fileNameNoExtension, durationMs, resolution.width, resolution.height,
            fps, clip.videoCodec, clip.audioCodec, clip.rotation,
            imageFile?.absolutePath
        )
        importingEditorPlayable.setLocation(latitude, longitude)
        // Extras go into the import analytics event; each entry is added only when its value is
        // present.
        val resolutionStr = String.format("%dx%d", resolution.width, resolution.height)
        val extras: MutableMap<String, String> = HashMap()
        if (!TextUtils.isEmpty(mimeType)) extras["mime_type"] = mimeType
        if (!TextUtils.isEmpty(resolutionStr)) extras["resolution"] = resolutionStr
        if (clip.frameRate > 0) extras["fps"] = clip.frameRate.toString()
        Analytics.getInstance(context).trackWithExtras(
            context.getString(EditorStrings.ga_category_editing),
            context.getString(EditorStrings.ga_action_import_file), extras
        )
        return importingEditorPlayable
    }

    /**
     * Maps per-URI progress onto the whole batch as (100 * index + progress) / count; with 3 URIs,
     * index 1 at 50 gives round(150 / 3) = 50.
     */
    private fun reportProgress(index: Int, progressPercent: Int) {
        val listener = listenerRef.get() ?: return
        listener.onSecondaryProgress(
            Math.round((100f * index + progressPercent) / uris.size.toFloat())
        )
    }

    /**
     * Throws CompressorException when the context is gone, which load reports through
     * onCompressionFailed.
     */
    @Throws(CompressorException::class)
    private fun requireContext(): Context {
        return contextRef.get() ?: throw CompressorException("Context was null")
    }

    /**
     * Throws the same exception type when the listener is gone; inside load's catch block that
     * throw escapes the coroutine.
     */
    private fun requireListener(): CompressorListener {
        return listenerRef.get() ?: throw CompressorException("Listener was null")
    }

    companion object {
        const val TAG = "LoadPlayableInBackground"

        /**
         * Download file, reporting progress if listener is provided
         *
         * @param scale progress reported to the listener once the whole file is downloaded
         */
        @Throws(CompressorException::class, IOException::class)
        fun downloadContent(
            context: Context,
            uri: Uri,
            toFile: File?,
            scale: Int,
            listener: IntCallback?
        ): Boolean {
            Logger2.i(TAG, "downloadContent: $uri")
            var output: FileOutputStream? = null
            var `is`: BufferedInputStream? = null
            try {
                // A reported size of zero is rejected up front, which also keeps the progress
                // division below from dividing by zero.
                val lengthOfFile = StorageUtils.getContentSize(context.contentResolver, uri)
                Logger2.i(TAG, "downloadContent: starting; lengthOfFile: $lengthOfFile")
                if (lengthOfFile == 0L) throw CompressionError("Length of file zero")
                val inputStream = context.contentResolver.openInputStream(uri)
                    ?: throw CompressorException("Import stream null")
                `is` = BufferedInputStream(inputStream)
                output = FileOutputStream(toFile)
                // The file is copied in 8 KB chunks, with progress reported before each chunk is
                // written.
                val data = ByteArray(8192)
                var total: Long = 0
                var count: Int
                while (`is`.read(data).also { count = it } != -1) {
                    total += count.toLong()
                    // Long arithmetic avoids overflow before narrowing; with scale 50, 4 MB copied
                    // of 8 MB reports 25.
                    listener?.accept((scale * total / lengthOfFile).toInt())
                    output.write(data, 0, count)
                }
                Logger2.i(TAG, "downloadContent: complete; " + toFile?.path)
                return true
            } catch (exception: SecurityException) {
                Logger2.e(TAG, "downloadContent: SecurityException", exception)
                throw CompressionError(exception.message)
            } catch (exception: Exception) {
                Logger2.e(TAG, "downloadContent: Exception", exception)
                throw exception
            } finally {
                try {
                    output?.flush()
                    output?.close()
                } catch (exception: IOException) {
                    Logger2.e(TAG, "downloadContent: IOException", exception)
                }
                try {
                    `is`?.close()
                } catch (exception: IOException) {
                    Logger2.e(TAG, "downloadContent: IOException", exception)
                }
            }
        }

        private fun convertImageToVideo(
            context: Context,
            imageFile: File,
            videoFile: File,
            listener: IntCallback?
        ): Boolean {
            // A factor of 0.5 maps converter progress into the upper half of this URI's range;
            // MediaCodec progress p is reported as 50 + p * 0.5, so 40 becomes 70.
            val scale = 50 / 100f
            val analytics = Analytics.getInstance(context)
            analytics.trackWithExtras(
                context.getString(EditorStrings.ga_category_editing),
                context.getString(EditorStrings.mediacodec_process_started),
                emptyMap()
            )
            // Output dimensions come from ImageSizeCalculator with bounds of 1280 and 720, and the
            // encoder is set to a bitrate of 5,000,000.
            val size = ImageSizeCalculator.getScaledDimensions(imageFile, 1280, 720)
            val formatStrategy = DefaultFormatStrategy.Builder()
                .size(size[0], size[1])
                .bitrate(5000000)
                .build()
            try {
                val clip = MediaClip.Builder(
                    Uri.fromFile(imageFile)
                ).build()
                VideoCompressor.Builder(context)
                    .setClip(clip)
                    .setOutputFile(videoFile)
                    .setFormatStrategy(formatStrategy)
                    .setProgressListener { progress ->
                        if (listener != null) listener.accept(
                            50 + (progress * scale).toInt()
                        )
                    }
                    .build()
                    .encodeMp4()
                analytics.trackWithExtras(
                    context.getString(EditorStrings.ga_category_editing),
                    context.getString(EditorStrings.mediacodec_process_completed),
                    emptyMap()
                )
                return true
            } catch (ex: UnsupportedMimeTypeException) {
                Logger2.w(
                    TAG,
                    "convertImageToVideo: VideoCompressorSafeException", ex
                )
            } catch (ex: Exception) {
                Logger2.w(TAG, "convertImageToVideo: Exception", ex)
                FirebaseCrashlytics.getInstance().recordException(ex)
                analytics.trackWithExtras(
                    context.getString(EditorStrings.ga_category_editing),
                    context.getString(EditorStrings.mediacodec_process_failed),
                    emptyMap()
                )
                CrashReportTask(context, "MediaCodec image import failed", null).execute()
            }
            // Fall back to ffmpeg when MediaCodec could not convert the image
            var success: Boolean
            try {
                analytics.trackWithExtras(
                    context.getString(EditorStrings.ga_category_editing),
                    context.getString(EditorStrings.ffmpeg_process_started),
                    emptyMap()
                )
                val ffmpeg = VideoEditor.create(context)
                // ffmpeg progress is mapped as 50 + p * 0.5 / 100, starting from the same base of
                // 50.
                ffmpeg.setCallback { progress ->
                    if (listener != null) listener.accept(
                        50 + (progress * scale / 100f).toInt()
                    )
                }
                // The ffmpeg result becomes the return value, and any exception it throws is
                // turned into false.
                success = ffmpeg.imageToVideo(imageFile.absolutePath, videoFile.absolutePath)
            } catch (ex: Exception) {
                Logger2.w(TAG, "convertImageToVideo: Exception", ex)
                success = false
            }
            // Exactly one completion or failure event is tracked for the ffmpeg attempt.
            if (success) {
                analytics.trackWithExtras(
                    context.getString(EditorStrings.ga_category_editing),
                    context.getString(EditorStrings.ffmpeg_process_completed),
                    emptyMap()
                )
            } else {
                analytics.trackWithExtras(
                    context.getString(EditorStrings.ga_category_editing),
                    context.getString(EditorStrings.ffmpeg_process_failed),
                    emptyMap()
                )
            }
            return success
        }

        /**
         * Reads latitude and longitude from the first row of a MediaStore query; returns null for
         * a null or empty cursor, for missing columns, or when the query throws, including the
         * NullPointerException raised for a null videoUri.
         */
        fun getVideoLocation(cr: ContentResolver, videoUri: Uri?): Pair<Double, Double>? {
            val projection = arrayOf(
                MediaStore.Video.Media.LATITUDE,
                MediaStore.Video.Media.LONGITUDE
            )
            var cursor: Cursor? = null
            var latLon: Pair<Double, Double>? = null
            try {
                cursor = cr.query(videoUri!!, projection, null, null, null)
                if (cursor == null) {
                    return null
                }
                if (cursor.count == 0) {
                    return null
                }
                val latitudeIndex =
                    cursor.getColumnIndex(MediaStore.Video.Media.LATITUDE)
                val longitudeIndex =
                    cursor.getColumnIndex(MediaStore.Video.Media.LONGITUDE)
                if (latitudeIndex >= 0 && longitudeIndex >= 0) {
                    cursor.moveToFirst()
                    latLon = Pair(
                        cursor.getDouble(latitudeIndex),
                        cursor.getDouble(longitudeIndex)
                    )
                }
            } catch (exception: Exception) {
                Logger2.e(TAG, "getVideoLocation", exception)
            } finally {
                // The cursor is closed on every path, including the early returns above.
                cursor?.close()
            }
            return latLon
        }

        /**
         * Prefers the display name for content URIs and falls back to the last path segment for
         * other schemes or when no name is found.
         */
        fun getFileName(cr: ContentResolver, uri: Uri): String {
            var result: String? = null
            if (uri.scheme == "content") {
                var cursor: Cursor? = null
                val kProj = arrayOf(OpenableColumns.DISPLAY_NAME)
                try {
                    cursor = cr.query(uri, kProj, null, null, null)
                    if (cursor != null && cursor.count != 0) {
                        val fileNameColumnId = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                        if (fileNameColumnId >= 0) {
                            cursor.moveToFirst()
                            result = cursor.getString(fileNameColumnId)
                        }
                    }
                } catch (ex: Exception) {
                    Logger2.e(TAG, "getFileName", ex)
                } finally {
                    cursor?.close()
                }
            }
            if (result == null) {
                result = uri.lastPathSegment
                Logger2.i(TAG, "getFileName: Last path segment: $result")
            }
            // When neither source gives a name, this throws NullPointerException, which load
            // reports through onCompressionFailed.
            return result!!
        }


        /**
         * Content URIs ask the resolver for their type; other URIs are looked up by lowercased
         * file extension, so "/sdcard/a.JPG" is looked up as "jpg". A URI with no path throws
         * here.
         */
        @JvmStatic
        fun getMimeType(context: Context, uri: Uri): String? {
            val contentResolver: ContentResolver = context.contentResolver
            return if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
                contentResolver.getType(uri)
            } else {
                val path = uri.path!!
                val fileExtension = path.substring(path.lastIndexOf(".") + 1, path.length)
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    fileExtension.lowercase()
                )
            }
        }
    }
}
