/*
 * Keeps a campaign's video selection in the shared repository rather than in memory. Reads come
 * back as the repository's LiveData, and each change is launched as a coroutine that writes to
 * storage, so callers see the result only when that LiveData emits. Init must hand the context to
 * the repository before anything touches storage.
 */
package app.selectedvideos

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.cytevo.android.sauce.selecteditems.SelectedVideo
import kotlinx.coroutines.launch
import logging.Logger2 as Logger

class SelectedVideosPersistentViewModel constructor(applicationContext: Context,
                                                    campaignId: String) :
    SelectedVideosViewModel2(applicationContext, campaignId) {

    private val logTag = "SelectedVideosPersistentViewModel"

    /**
     * Lazy, so the query starts on the first read, which comes after init has set the repository's
     * context.
     */
    private val _selectedVideos: Lazy<LiveData<List<SelectedVideo>>> = lazy {
        SelectedVideosRepository.fetchSelectedVideos(campaignId)
    }

    init {
        Logger.i(logTag, "init: new instance created")

        SelectedVideosRepository.applicationContext = this.applicationContext
    }

    override fun getSelectedVideos(): LiveData<List<SelectedVideo>>
        = _selectedVideos.value


    override fun addToSelection(item: SelectedVideo) {
        Logger.i(logTag, "addToSelection")

        // The call returns at once and the write runs in viewModelScope, so it is cancelled if the
        // view model is cleared before it finishes.
        viewModelScope.launch {
            SelectedVideosRepository.addToSelection(campaignId, item)
        }
    }

    override fun clearSelection() {
        Logger.i(logTag, "clearSelection")

        viewModelScope.launch {
            SelectedVideosRepository.clearSelectedVideosForCampaign(campaignId)
        }
    }

    override fun removeFromSelection(item: SelectedVideo) {
        Logger.i(logTag, "removeFromSelection")

        viewModelScope.launch {
            SelectedVideosRepository.removeFromSelection(campaignId, item)
        }
    }
}
