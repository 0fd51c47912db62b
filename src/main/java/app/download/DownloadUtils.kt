/*
 * Copies a URL's contents into a file and reports percent progress while copying. A HEAD request
 * gets the expected size, then a separate stream reads the body in 1024-byte chunks, checking the
 * cancel flag on every chunk. IOExceptions are logged and swallowed, so the method returns
 * normally on failure. A cancelled download's partial file is deleted after the output is closed.
 */
package app.download

import app.core2.Cancellable
import app.core2.IntCallback
import logging.Logger2
import com.google.common.io.Closeables
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

object DownloadUtils {

    @JvmStatic
    fun downloadFileFromUrl(
        inputUrl: String,
        outputFile: File,
        progressAcceptor: IntCallback?,
        cancellable: Cancellable?,
    ) {
        var `in`: BufferedInputStream? = null
        var fout: FileOutputStream? = null
        var canceled = false
        Logger2.i(TAG, "downloadFileFromUrl: $inputUrl -> ${outputFile.absolutePath}")
        try {
            val url_ = URL(inputUrl)
            run {
                val conValide = url_.openConnection() as HttpURLConnection
                conValide.requestMethod = "HEAD"
                conValide.connect()
                // contentLength is -1 when the server sends no length, and that turns off progress
                // reporting.
                val fileSize = conValide.contentLength
                `in` = BufferedInputStream(url_.openStream(), 8192)
                fout = FileOutputStream(outputFile)
                val buffer = ByteArray(1024)
                var downloadSize: Long = 0
                var count: Int

                // Here's where we get our number for received bytes
                while (`in`!!.read(buffer).also { count = it } != -1) {
                    // The check runs after a chunk is read but before it is written, so a cancel
                    // drops that chunk.
                    if (cancellable?.isCancelled == true) {
                        canceled = true
                        Logger2.i(TAG, "downloadFileFromUrl: cancel signalled")
                        break
                    }
                    downloadSize += count.toLong()
                    if (fileSize > 0) {
                        // downloadSize is a Long, so 100 * downloadSize cannot overflow Int; for
                        // example, 500 of 2000 bytes gives 25.
                        progressAcceptor?.accept((100 * downloadSize / fileSize).toInt())
                    }
                    fout!!.write(buffer, 0, count)
                }
                fout!!.flush()
            }
        } catch (e: IOException) {
            Logger2.logException(TAG, "downloadFileFromUrl: IOException", e)
        } finally {
            Closeables.closeQuietly(`in`)
            try {
                fout?.close()

                // A cancelled download leaves a partial file behind
                if (canceled) {
                    Logger2.i(TAG, "Deleting ${outputFile.absolutePath}")
                    // The file is deleted only after fout is closed.
                    outputFile.delete()

                }
            } catch (e: IOException) {
                Logger2.logException(TAG, "downloadFileFromUrl: IOException", e)
            }

        }
    }

    private val TAG = "DownloadUtils"

}
