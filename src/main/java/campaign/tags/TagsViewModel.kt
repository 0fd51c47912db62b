/*
 * Holds the shot id, its description, a busy flag and an error message, and exposes the last three
 * as LiveData. When loadTags gets a description, it publishes it at once. Otherwise it sets busy,
 * searches the provider's campaign shots in viewModelScope, and publishes the match's description.
 * Busy is cleared whatever the outcome. Failures other than cancellation become an error that
 * stays until clearError is called.
 */
package campaign.tags

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import feedback.Message2
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import logging.Logger2

/**
 * View model of TagsFragment: the shot (tag) whose videos are shown and its description. When the
 * caller has no description, it is looked up in the campaign's shots.
 */
class TagsViewModel : ViewModel() {
    private val logTag = "TagsViewModel"

    /**
     * Empty until loadTags runs. It holds the latest tag even while a lookup is still running.
     */
    private var shotId: String = ""
    private val descriptionData = MutableLiveData<String>()
    private val busyData = MutableLiveData(false)
    private val errorData = MutableLiveData<Message2?>()

    fun shotId(): String = shotId

    fun description(): LiveData<String> = descriptionData

    fun busy(): LiveData<Boolean> = busyData

    fun error(): LiveData<Message2?> = errorData

    fun clearError() {
        errorData.value = null
    }

    fun loadTags(tag: String, tagDescription: String?, callbacks: TagsFeedListNetworkProvider) {
        Logger2.info(logTag, "loadTags: $tag")
        shotId = tag
        if (tagDescription != null) {
            descriptionData.value = tagDescription
            return
        }

        busyData.value = true
        viewModelScope.launch {
            try {
                // The tag may be the shot id or the user tag of the shot.
                val shot = callbacks.getCampaignShots().firstOrNull { it.shotId == tag || it.userTag == tag }
                // When no shot matches, the description becomes an empty string, so the previous
                // description is not left in place.
                descriptionData.value = shot?.description ?: ""
            } catch (e: CancellationException) {
                // Rethrowing lets viewModelScope cancel the coroutine when the model is cleared,
                // instead of the cancellation being shown as an error.
                throw e
            } catch (e: Exception) {
                Logger2.error(logTag, "loadTags: error", e)
                errorData.value = Message2(e.message ?: e.toString(), Message2.MessageLevel.INFO_PROMINENT)
            } finally {
                busyData.value = false
            }
        }
    }
}
