/*
 * Stores selected videos per campaign in local storage through a DAO and exposes them as LiveData.
 * Storage and the DAO are created lazily from applicationContext, which must be set first. Inserts
 * and deletes switch to the IO dispatcher, while reads map DAO entities to SelectedVideo objects.
 * A single query, for the most recently requested campaign, is kept and reused.
 */
package app.selectedvideos

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.asLiveData
import com.cytevo.android.sauce.room.LocalStorage
import com.cytevo.android.sauce.selecteditems.SelectedVideo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import logging.Logger2 as Logger
import selecteditems.db.SelectedItemDao
import selecteditems.db.SelectedItemEntity
import selecteditems.db.SelectedVideoEntity

internal object SelectedVideosRepository {

    /**
     * Reads applicationContext on first use, so touching storage before that field is set throws
     * UninitializedPropertyAccessException.
     */
    private val _storage: Lazy<LocalStorage> = lazy {
        LocalStorage.getOrCreate(applicationContext)
    }

    private val _selectedItemDao: Lazy<SelectedItemDao> = lazy {
        _storage.value.getTrickDao()
    }

    private val selectedItemDao: SelectedItemDao
        get() = _selectedItemDao.value

    lateinit internal var applicationContext: Context

    /**
     * Together these two fields cache one campaign's query: the id it was made for and its
     * LiveData.
     */
    private var currentCampaignId: String? = null
    private var cachedEntities: LiveData<List<SelectedItemEntity>>? = null

    internal suspend fun addToSelection(campaignId: String,
                                        item: SelectedVideo) {
        Logger.i("SelectedVideosRepository", "addToSelection: $item")
        withContext(Dispatchers.IO) {
            val entity = SelectedItemEntity(
                item.mediaIdentifier,
                campaignId,
                SelectedVideoEntity(item)
            )
            selectedItemDao.insert(entity)
        }
    }

    internal suspend fun removeFromSelection(campaignId: String,
                                             item: SelectedVideo) {
        Logger.i("SelectedVideosRepository", "removeFromSelection: $item")
        withContext(Dispatchers.IO) {
            // The DAO delete is handed the coroutine's continuation directly, so it runs as a
            // suspending call inside the IO context.
            suspendCoroutineUninterceptedOrReturn<Unit> { selectedItemDao.deleteItem(campaignId, item.mediaIdentifier, it) }
        }
    }

    internal suspend fun clearSelectedVideosForCampaign(campaignId: String) {
        Logger.i("SelectedVideosRepository", "clearSelectedVideosForCampaign")
        withContext(Dispatchers.IO) {
            suspendCoroutineUninterceptedOrReturn<Unit> { selectedItemDao.deleteByCampaign(campaignId, it) }
        }
    }

    internal fun fetchSelectedVideos(campaignId: String):
            LiveData<List<SelectedVideo>> {
        Logger.i("SelectedVideosRepository", "fetchSelectedVideosForCampaign")

        // Each call wraps the cached query in a new mapped LiveData that converts the entity list
        // to SelectedVideo objects on every emission.
        return Transformations.map(entitiesForCampaign(campaignId)) {
            (SelectedItemEntity.Companion).toSelectedVideos(it)
        }
    }

    private fun entitiesForCampaign(campaignId: String):
            LiveData<List<SelectedItemEntity>> {
        Logger.i("SelectedVideosRepository", "selectedItemEntities")

        // Only one campaign's query is cached; switching campaigns drops it
        if (campaignId != currentCampaignId) {
            cachedEntities = null
            currentCampaignId = campaignId
        }

        // Example: requests for A, A, B, A build three queries. The second A reuses the first
        // query, while B and the final A each replace the cache.
        cachedEntities ?: run {
            Logger.i("SelectedVideosRepository",
                "selectedItemEntities: new data query for " +
                        "campaignId=$campaignId")
            cachedEntities = selectedItemDao
                .observeByCampaign(campaignId)
                .asLiveData()
        }

        return cachedEntities!!
    }
}
