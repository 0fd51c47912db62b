/*
 * A view model that exposes an OceRepository's lists of repositories, channels, collections and
 * tags, their selections, and its busy, error and load status as LiveData. Each setter launches a
 * coroutine in viewModelScope and hands the continuation to the matching repository setter.
 * Choosing a different repository clears the channel, collection and tag selections in that order.
 * Channel and collection fetches run only when getCurrentRepository yields a Repository. The tag
 * helpers build new lists from the current LiveData values and then pass them to setTags or
 * setSelectedTags.
 */
package app.oce

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import api.response2.Repository
import com.cytevo.android.sauce.util.MediaIdentifier
import feedback.Message2
import kotlinx.coroutines.launch
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import logging.Logger2

class AddToOceViewModel(application: Application) : AndroidViewModel(application) {
    // region Properties
    val isInitialized: Boolean = true

    /**
     * Each of these properties is lazy because `repository` is declared further down, and property
     * initializers run in declaration order. An eager initializer would read it before it is
     * assigned, so none of these may be touched during construction.
     */
    val availableRepositories: LiveData<List<NamedContainer>> by lazy {
        repository.repositories
    }
    val selectedRepositories: LiveData<List<NamedContainer>> by lazy {
        repository.selectedRepositories
    }
    val availableChannels: LiveData<List<NamedContainer>> by lazy {
        repository.channels
    }
    val selectedChannels: LiveData<List<NamedContainer>> by lazy {
        repository.selectedChannels
    }
    val availableCollections: LiveData<List<NamedContainer>> by lazy {
        repository.collections
    }
    val selectedCollections: LiveData<List<NamedContainer>> by lazy {
        repository.selectedCollections
    }
    val availableTags: LiveData<List<OceTag>> by lazy {
        repository.tags
    }
    val selectedTags: LiveData<List<OceTag>> by lazy {
        repository.selectedTags
    }

    /**
     * The busy flag, error message and load status come straight from the repository, so the UI
     * reads them without any mapping here.
     */
    val loading: LiveData<Boolean> by lazy {
        repository.busy
    }
    val repositoryInfo: LiveData<Message2> by lazy {
        repository.error
    }
    val status: LiveData<OceRepository.LoadStatus> by lazy {
        repository.status
    }
    private val context: Context = getApplication<Application>().applicationContext


    /**
     * This is null, not empty, while the selected collections LiveData has no value yet. The same
     * holds for the channel ids below.
     */
    val selectedCollectionIds: List<String>?
        get() = selectedCollections.value?.map {
            it.id
        }
    val selectedChannelIds: List<String>?
        get() = selectedChannels.value?.map {
            it.id
        }
    val selectedTagLabels: List<String>?
        get() = OceTag.Companion.tagNames(selectedTags.value)
    // endregion


    /* region Public Mehods */
    fun setSelectedChannels(values: List<NamedContainer>) {
        Logger2.i(logTag, "setSelectedChannels")
        // The coroutine's continuation is passed straight to the repository setter, so that call's
        // return value decides whether this coroutine suspends until the repository resumes it.
        viewModelScope.launch {
            suspendCoroutineUninterceptedOrReturn<Unit> { repository.setSelectedChannels(values, it) }
        }
    }

    fun setSelectedCollections(values: List<NamedContainer>) {
        Logger2.i(logTag, "setSelectedCollections")
        viewModelScope.launch {
            suspendCoroutineUninterceptedOrReturn<Unit> { repository.setSelectedCollections(values, it) }
        }
    }

    fun setSelectedRepositories(values: List<NamedContainer>) {
        Logger2.i(logTag, "setSelectedRepositories")

        // List `==` compares elements in order, so a fresh list holding the same repositories in
        // the same order counts as no change. A null current value never equals a non-null list.
        if (values == selectedRepositories.value) {
            // This is the same repository as before, so don't do anything.
            Logger2.i(logTag, "setSelectedRepositories: no change")
            return
        }

        // The four calls run one after another in a single coroutine, so each reset starts only
        // after the previous setter has returned or resumed. Stale channel, collection and tag
        // choices from the old repository are then cleared.
        viewModelScope.launch {
            suspendCoroutineUninterceptedOrReturn<Unit> { repository.setSelectedRepositories(values, it) }

            // Reset downstream selections: channels, then collections, then tags.
            suspendCoroutineUninterceptedOrReturn<Unit> { repository.setSelectedChannels(emptyList(), it) }
            suspendCoroutineUninterceptedOrReturn<Unit> { repository.setSelectedCollections(emptyList(), it) }
            suspendCoroutineUninterceptedOrReturn<Unit> { repository.setSelectedTags(emptyList(), it) }
        }
    }

    fun setSelectedTags(values: List<OceTag>) {
        Logger2.i(logTag, "setSelectedTags")
        viewModelScope.launch {
            suspendCoroutineUninterceptedOrReturn<Unit> { repository.setSelectedTags(values, it) }
        }
    }

    fun setTags(values: List<OceTag>) {
        Logger2.i(logTag, "setTags")
        viewModelScope.launch {
            suspendCoroutineUninterceptedOrReturn<Unit> { repository.setTags(values, it) }
        }
    }

    fun addSelectedTag(newTag: OceTag) {
        Logger2.i(logTag, "addSelectedTag: $newTag")

        // Blank names such as "   " are rejected along with empty ones.
        if (newTag.name.isBlank()) {
            Logger2.i(logTag, "addSelectedTag: Ignoring empty tag")
            return
        }

        // A LiveData with no value yet is treated as an empty selection.
        var oldSelection = selectedTags.value
        if (null == oldSelection) {
            oldSelection = emptyList()
        }
        Logger2.i(logTag, "addSelectedTag: oldSelection=${OceTag.Companion.tagNames(oldSelection)}")

        // Append the new tag to the end of a new list
        if (!oldSelection.contains(newTag)) {
            val newSelection = oldSelection + newTag
            Logger2.i(logTag, "addSelectedTag: newSelection=${OceTag.Companion.tagNames(newSelection)}")
            setSelectedTags(newSelection)
        }
    }

    // When adding new tags, make sure to keep the tags in place, and only put this one at the end
    fun addTag(newTag: OceTag) {
        Logger2.i(logTag, "addTag: $newTag")

        if (newTag.name.isBlank()) {
            Logger2.i(logTag, "addTag: Ignoring empty tag")
            return
        }

        // If we don't have any tags, just add this one
        if (availableTags.value.isNullOrEmpty()) {
            setTags(listOf(newTag))
            return
        }

        // Add the new tag to the list;
        availableTags.value?.toMutableList()?.let {
            val tagCopy = it

            // This may be a duplicate tag that only differs in case.
            val filteredCopy = tagCopy.filter { tag -> tag.name.equals(newTag.name, true) }
            if (filteredCopy.isNotEmpty()) {
                Logger2.i(logTag, "addTag: Replacing existing tag")
                tagCopy.removeAll(filteredCopy)
            }

            // Add the new tag
            tagCopy.add(newTag)

            // Check if list is too big
            if (tagCopy.size > 50) {
                Logger2.i(logTag, "addTag: Tag list too large")
                val sortedCopy = OceTag.Companion.sortByLastUsed(tagCopy).take(50)
                setTags(sortedCopy)
            } else {
                setTags(tagCopy)
            }
        }
    }

    fun reset() {
        // Only the repository's error is cleared. Selections and loaded lists stay as they are.
        repository.clearError()
    }
    // endregion

    // region Helpers
    fun fetchChannels() {
        Logger2.i(logTag, "fetchChannels")
        // Without a current repository the fetch is skipped and only logged, so nothing loads
        // until a repository is selected.
        getCurrentRepository()?.let {
            repository.fetchChannels(it)
        } ?: Logger2.i(logTag, "fetchChannels: no current repository")
    }

    fun fetchCollections() {
        Logger2.i(logTag, "fetchCollections")
        getCurrentRepository()?.let {
            repository.fetchCollections(it)
        } ?: Logger2.i(logTag, "fetchCollections: no current repository")
    }

    fun fetchRepositories() {
        Logger2.i(logTag, "fetchRepositories")
        // Unlike the channel and collection fetches, this one has no precondition.
        repository.fetchRepositories()
    }
    // endregion

    private val repository: OceRepository = OceRepository(context)
    private val logTag = "AddToOCEActivityViewModel"
    var mediaIdentifiers: List<MediaIdentifier>? = null

    init {
        Logger2.i(logTag, "init: new instance created")
    }

    /**
     * An empty or missing selection gives null. With several selected, the first is used and the
     * count is logged, so [r1, r2] gives r1. In either non-empty case, a first element that is not
     * a Repository gives null.
     */
    fun getCurrentRepository(): Repository? {
        Logger2.i(logTag, "getCurrentRepository")
        return (selectedRepositories.value ?: emptyList()).let {
            // Don't assume these are fail-proof. Check.
            when {
                it.isEmpty() -> {
                    Logger2.i(logTag, "getCurrentRepository: returning null")
                    null
                }
                it.size > 1 -> {
                    Logger2.i(logTag, "getCurrentRepository: ${it.size} repositories selected; there should only be one")
                    val first = it.first()
                    if (first !is Repository) {
                        Logger2.i(logTag, "getCurrentRepository: selectedRepositories contains a non OCERepository object")
                        null
                    } else {
                        first
                    }
                }
                else -> {
                    val first = it.first()
                    if (first !is Repository) {
                        Logger2.i(logTag, "getCurrentRepository: selectedRepositories contains a non OCERepository object")
                        null
                    } else {
                        first
                    }
                }
            }
        }
    }

    // region Helper methods
    fun canFetchChannels(): Boolean {
        // All three checks share the same test, a non-null getCurrentRepository.
        return getCurrentRepository() != null
    }

    fun canFetchCollections(): Boolean {
        return getCurrentRepository() != null
    }

    fun hasCurrentRepository(): Boolean {
        return getCurrentRepository() != null
    }
    // endregion

    // region Overrides
    override fun toString(): String {
        // The summary is built from the selections' current values at call time, so it shows
        // whatever the LiveData holds at that moment.
        val repositoryNames = OceUtils.INSTANCE.getNames(selectedRepositories.value)
        val channelNames = OceUtils.INSTANCE.getNames(selectedChannels.value)
        val collectionNames = OceUtils.INSTANCE.getNames(selectedCollections.value)
        val tagNames = OceTag.Companion.tagNames(selectedTags.value)

        return "Selection: Repository=$repositoryNames; Channels=$channelNames; Collections=$collectionNames; Tags=$tagNames"
    }
    // endregion
}
