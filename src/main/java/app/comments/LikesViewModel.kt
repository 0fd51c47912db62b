/*
 * Loads a playable's likes page by page through PlayableAPIController and publishes them as
 * LiveData for the screen to observe. setPlayable must come first, because without a playable
 * fetchLikes returns at once. Each fetch sets busy while a coroutine in viewModelScope waits for
 * the page. It then either merges the page into likes or posts a Message2 to error, which stays
 * there until clearError.
 */
package app.comments

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import api.PlayableAPIController
import app.permission.EndlessScrollListener
import com.cytevo.android.sauce.player.Playable
import feedback.Message2
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import logging.Logger2

/**
 * Holds the likes of one playable for LikesActivity and its LikesFragment, fetched a page at a
 * time.
 */
class LikesViewModel(application: Application) : AndroidViewModel(application) {
    private val logTag = "LikesViewModel"
    private val apiController = PlayableAPIController(application.applicationContext)

    /**
     * Mutable backing fields; the screen sees only the read-only LiveData views below.
     */
    private val likesData = MutableLiveData<List<Like>>()
    private val busyData = MutableLiveData(false)
    private val errorData = MutableLiveData<Message2?>()

    private var playable: Playable? = null

    val likes: LiveData<List<Like>>
        get() = likesData

    val busy: LiveData<Boolean>
        get() = busyData

    val error: LiveData<Message2?>
        get() = errorData

    /** The like count the playable arrived with, or 0 before setPlayable. */
    val noOfLikes: Int
        get() = playable?.noOfLikes ?: 0

    fun setPlayable(playable: Playable) {
        this.playable = playable
    }

    fun clearError() {
        errorData.value = null
    }

    /** Page 0 (startIndex 0) replaces the list, later pages are appended. */
    fun fetchLikes(startIndex: Int, maxResults: Int = EndlessScrollListener.pageSize()) {
        // With no playable yet, nothing is fetched and busy stays unchanged.
        val reelId = playable?.id ?: return
        Logger2.i(logTag, "fetchLikes: startIndex=$startIndex; maxResults=$maxResults")
        busyData.value = true
        viewModelScope.launch {
            try {
                val page = apiController.getReelLikes(reelId, startIndex, maxResults)
                // Example: with 20 likes shown, fetchLikes(20) returning 20 more yields a list of
                // 40, while fetchLikes(0) starts over with only the new page.
                likesData.value = if (startIndex == 0) page else likesData.value.orEmpty() + page
            } catch (e: CancellationException) {
                // Rethrown so that a cancelled scope ends the coroutine quietly instead of posting
                // the cancellation as an error.
                throw e
            } catch (e: Exception) {
                Logger2.i(logTag, "fetchLikes: $e")
                errorData.value = Message2(e.message ?: e.toString(), Message2.MessageLevel.INFO_PROMINENT)
            } finally {
                // Runs on success, failure and cancellation alike, so a finished fetch always
                // clears busy.
                busyData.value = false
            }
        }
    }
}
