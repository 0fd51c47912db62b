/*
 * Groups unrelated static helpers used across the app: a streaming file download with percentage
 * callbacks, package version lookup, picture file naming, pixel and screen measurements, duration
 * and byte-size formatting, Play services availability checks, relative time text, and thin
 * wrappers over file and preference helpers. None of the methods share state; each reads what it
 * needs from its arguments, the Context or the system.
 */
package app.permission

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Point
import android.os.Environment
import android.text.format.DateUtils
import android.text.format.Formatter
import android.util.Size
import android.view.Display
import android.view.WindowManager
import app.core2.FileUtils
import app.prefs.AppPreferences
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.common.io.Closeables
import logging.Logger2
import kotlin.math.roundToInt
import java.io.BufferedInputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.ProtocolException
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.pow

object AppUtils {

    /**
     * Receives whole percentages from downloadFileFromUrl, called once per buffer read and only
     * when the server reported a positive length.
     */
    interface ProgressListener {
        fun onProgress(downloadPercentage: Int)
    }


    @JvmStatic
    @Throws(FileNotFoundException::class, MalformedURLException::class, ProtocolException::class)
    fun downloadFileFromUrl(inputUrl: String, outputFile: File, listener: ProgressListener?) {
        Logger2.info("TBUtilFuncs", "downloadFileFromUrl: " + inputUrl + ", " + outputFile.absolutePath)
        var input: BufferedInputStream? = null
        var output: FileOutputStream? = null
        try {
            val url = URL(inputUrl)
            // HEAD request only to learn the total size for progress reporting
            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "HEAD"
            connection.connect()
            // contentLength is -1 when the HEAD response gives no length, which turns progress
            // reporting off for the whole download.
            val contentLength = connection.contentLength
            // The body comes from a second, separate GET connection opened by openStream; the HEAD
            // connection is not reused for it.
            input = BufferedInputStream(url.openStream(), 8192)
            output = FileOutputStream(outputFile)
            val buffer = ByteArray(1024)
            var downloaded = 0L
            while (true) {
                val read = input.read(buffer)
                if (read == -1) {
                    break
                }
                downloaded += read.toLong()
                if (listener != null && contentLength > 0) {
                    // Multiplying before dividing keeps integer precision: 512 of 2048 bytes gives
                    // 100*512/2048 = 25.
                    listener.onProgress((100 * downloaded / contentLength).toInt())
                }
                output.write(buffer, 0, read)
            }
            output.flush()
        } finally {
            // Input closes quietly and an output close failure is only logged, so an exception
            // from the loop is the one the caller sees.
            Closeables.closeQuietly(input)
            try {
                output?.close()
            } catch (e: IOException) {
                Logger2.error("TBUtilFuncs", "downloadFileFromUrl: IOException", e)
            }
        }
    }

    @JvmStatic
    fun getVersionCode(context: Context): Int {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            packageInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            // The checked lookup failure becomes an unchecked RuntimeException, so callers get an
            // Int or a crash, never a fallback value.
            throw RuntimeException("Could not get package name: $e")
        }
    }

    /** Returns a timestamped image file in the pictures directory. */
    @JvmStatic
    fun createImageFile(context: Context): File {
        Logger2.info("TBUtilFuncs", "getOutputImageFile")
        val mediaStorageDir: File = AppDirectories.getPicturesDir(context)

        // Create a media file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        // Only builds the path; no file is created, and two calls in the same second return the
        // same name.
        return File(mediaStorageDir, "IMG_$timeStamp.jpg")
    }

    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int {
        // Adding 0.5 before truncating rounds to nearest for positive results: 3 dp at density 1.5
        // gives 4.5 + 0.5 = 5 px.
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    @JvmStatic
    fun getScreenSize(context: Context): Size {
        val wm: WindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display: Display = wm.defaultDisplay
        val size = Point()
        display.getSize(size)
        val width = size.x
        val height = size.y
        return Size(width, height)
    }

    /**
     * Format seconds to time string.
     *
     * @param duration    Value in seconds.
     * @param hoursNeeded If false, will not display hours.
     * @return Formatted time string, e.g., "01:00:00" or "01:30".
     */
    @JvmStatic
    fun formatDuration(duration: Double, hoursNeeded: Boolean): String {
        // Rounding happens once up front: 5400.4 seconds becomes 5400, which splits into 1 h, 30
        // min, 0 s and prints as 01:30:00 or, without hours, 90:00.
        val total = duration.roundToInt()
        val hours = total / 3600
        val minutes = total % 3600 / 60
        val seconds = total % 3600 % 60
        return if (hoursNeeded) {
            String.format("%02d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format("%02d:%02d", hours * 60 + minutes, seconds)
        }
    }

    @JvmStatic
    fun formatFileSize2(context: Context, bytes: Long): String {
        return Formatter.formatFileSize(context, bytes)
    }

    @JvmStatic
    fun humanReadableByteCount(bytes: Long): String {
        // Values under 1000, including negatives, come back as bare digits with no unit suffix.
        if (bytes < 1000) {
            return "" + bytes
        }
        // exp counts whole powers of 1000 and indexes KMGTPE from 1: 1500 bytes gives exp 1, K,
        // and 1.5, so the result is 1.5K.
        val exp = (Math.log(bytes.toDouble()) / Math.log(1000.0)).toInt()
        val pre = "" + "KMGTPE"[exp - 1]
        val v = bytes.toDouble() / 1000.0.pow(exp.toDouble())
        return String.format(Locale.US, "%.1f%s", v, pre)
    }

    @JvmStatic
    fun checkGooglePlayServices(activity: Activity): Boolean {
        val googler = GoogleApiAvailability.getInstance()
        val status = googler.isGooglePlayServicesAvailable(activity)
        Logger2.debug("TBUtilFuncs", "* checkGooglePlayServicesAvailable: $status")
        // Both failure branches return false; a resolvable problem shows the Play services dialog
        // with request code 1254, an unresolvable one closes the activity.
        if (status != ConnectionResult.SUCCESS) {
            if (googler.isUserResolvableError(status)) {
                val dialog = googler.getErrorDialog(activity, status, 1254)
                dialog?.show()
            } else {
                Logger2.debug("TBUtilFuncs", "This device is not supported.")
                activity.finish()
            }
            return false
        }
        return true
    }

    @JvmStatic
    fun isExternalStorageMounted(): Boolean {
        return Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
    }

    @JvmStatic
    fun readFile(file: File): String? {
        return FileUtils.readFirstLine(file)
    }

    @JvmStatic
    fun getRelativeTime(relTimeUtc: Long?): CharSequence {
        // relTimeUtc!! throws NullPointerException for a null time; the span is measured against
        // the current clock with minute resolution.
        val timeNowUtc = System.currentTimeMillis()
        // date with year and abbreviated month
        return DateUtils.getRelativeTimeSpanString(relTimeUtc!!,
            timeNowUtc,
            DateUtils.MINUTE_IN_MILLIS,
            65556)
    }

    @JvmStatic
    fun writeFile(file: File?, content: String?) {
        FileUtils.writeString(file, content)
    }

    fun hasSavedData(context: Context?): Boolean {
        // A null context counts as no saved data; otherwise a non-empty users id from preferences
        // is the only test.
        return context != null && AppPreferences(context).usersId.isNotEmpty()
    }

    @JvmStatic
    fun increment(l: Int): Int {
        return l + 1
    }


}
