/*
 * Supports the selected-videos screen: it builds the scoped view model, draws a count badge on a
 * menu item, opens full-screen image or video viewers and formats item labels. Opening a video
 * resolves a playback URL asynchronously through VideoInfoStorage. The view is told it is busy
 * before the request and not busy in both callbacks, and any failure is reported through
 * showError. The view may be null, and then video opening still works but shows no busy state or
 * errors.
 */
package app.selectedvideos

import android.content.Context
import android.content.Intent
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.view.MenuItem
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import app.permission.AppUtils
import com.cytevo.android.avs.VideoInfoStorage
import com.cytevo.android.avs.models.Video
import com.cytevo.android.sauce.App
import com.cytevo.android.sauce.R
import com.cytevo.android.sauce.player.FullScreenImageViewerActivity
import com.cytevo.android.sauce.player.FullScreenPlayerActivity
import feedback.Message2
import notifications.CountBadgeDrawable
import logging.Logger2

class SelectedVideosHelper(val context: Context, val view: SelectedVideosView?) {

    private val mLogTag: String = "SelectedVideosHelper"

    /**
     * Implemented by the fragment so the helper can report progress and errors without depending
     * on it.
     */
    interface SelectedVideosView {
        fun showError(errorMessage: Message2)
        fun setBusy(busy: Boolean)
    }

    /**
     * Created on the first video open and reused for later ones.
     */
    private var videoInfoLoader: VideoInfoStorage? = null

    companion object {
        /**
         * Helper function for creating a [SelectedVideosViewModel2] for an activity or fragment
         *
         * @param viewModelStoreOwner The [ViewModelStoreOwner] where the view model is scoped
         */
        fun createViewModel(viewModelStoreOwner: ViewModelStoreOwner, campaignId: String, forTransientMode: Boolean): SelectedVideosViewModel2 {
            Logger2.i("SelectedVideosHelper", "createViewModel: forTransientMode=$forTransientMode")
            // The transient flag chooses the persistence type. ViewModelProvider returns an
            // existing model for this owner, so the campaign id and mode only take effect the
            // first time.
            val persistenceType = SelectedVideosViewModelFactory.companion.modeFor(forTransientMode)
            val factory = SelectedVideosViewModelFactory(App.context, campaignId, persistenceType)
            return ViewModelProvider(viewModelStoreOwner, factory).get(SelectedVideosViewModel2::class.java)
        }
    }

    fun setBadgeCount(menuItem: MenuItem, count: Int) {
        // The menu icon must be a LayerDrawable or the cast throws.
        val icon = menuItem.icon as LayerDrawable
        // Example: 5 gives "5", 99 gives "99", and 100 or more gives "99+".
        val label = if (count < 100) Integer.toString(count) else "99+"
        CountBadgeDrawable.companion.applyBadge(context, icon, label)

        // Set the contentDescription on the parent button
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            menuItem.contentDescription = if (count == 1)
                context.getString(R.string.content_description_item_single)
            else
                context.getString(R.string.content_description_item_plural, count)
        }
    }

    fun gotoImageViewer(item: VideoItem) {
        Logger2.i(mLogTag, "gotoImageViewer")
        val intent = Intent(context, FullScreenImageViewerActivity::class.java)
        // The item's path is what the image viewer receives as its id.
        intent.putExtra("imageId", item.path)
        context.startActivity(intent)
    }

    fun gotoVideoViewer(item: VideoItem) {
        Logger2.i(mLogTag, "gotoVideoViewer")
        // Get the path for the video
        val videoId = item.path
        // Get the playback Uri
        if (videoInfoLoader == null) {
            videoInfoLoader = VideoInfoStorage(context.applicationContext)
        }

        // Built up front so both failure paths show the same message.
        val errorMessage = Message2(context.getString(R.string.problem_getting_item), Message2.MessageLevel.INFO)
        view?.setBusy(true)
        videoInfoLoader?.getVideoInfoAsync(videoId, object : VideoInfoStorage.VideoInfoListener {
            override fun onSuccess(info: Video?) {
                Logger2.i(mLogTag, "gotoVideoViewer: getVideoInfoAsync: onInfo")
                view?.setBusy(false)
                var playUri: String? = null
                // An exception while reading the URL is logged and leaves playUri null, which
                // falls through to the error branch.
                try {
                    if (info != null) {
                        playUri = info.defaultUrl
                    }
                } catch (e: Exception) {
                    Logger2.e(mLogTag, "gotoVideoViewer: getVideoInfoAsync: onInfo: $e")
                }

                // The player starts only with a URL; a null info or a failed read shows the error
                // instead.
                if (playUri != null) {
                    val intent = Intent(context, FullScreenPlayerActivity::class.java)
                    intent.putExtra("videoUri", playUri)
                    context.startActivity(intent)
                } else {
                    Logger2.i(mLogTag, "Could not get video playback Uri")
                    view?.showError(errorMessage)
                }
            }

            override fun onFailure(e: Throwable) {
                Logger2.e(mLogTag, "gotoVideoViewer: getVideoInfoAsync: onError: $e")
                view?.setBusy(false)
                view?.showError(errorMessage)
            }
        })
    }

    /**
     * The label always starts with the formatted file size. Remote items add " | " and the
     * duration, with a missing duration formatted as 0.0. Local items get the size alone.
     */
    fun formatItemLabel(item: VideoItem): String {
        val labelBuilder = StringBuilder()
        labelBuilder.append(AppUtils.formatFileSize2(context, item.byteSize))
        when (item.isLocal) {
            true -> {

            }
            else -> {
                labelBuilder.append(" | ").append(
                        AppUtils.formatDuration(item.duration?.toDouble()
                                ?: 0.0, false))
            }
        }
        return labelBuilder.toString()
    }
}
