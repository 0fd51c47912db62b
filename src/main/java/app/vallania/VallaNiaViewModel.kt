/*
 * Holds limit flags for one campaign as LiveData for the UI. checkLimits runs only after
 * campaignId is set. It launches a coroutine in viewModelScope that fetches the campaign's
 * limitations and writes three flags from them. setVideosLimitReached lets a caller overwrite the
 * videos flag directly. Only the daily and videos flags have public LiveData views.
 */
package app.vallania

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.campaign.api.VallaNiaApiController
import logging.Logger2
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

class VallaNiaViewModel(application: Application) : AndroidViewModel(application) {

    private val TAG = "VallaNiaViewModel"
    private val context = getApplication<Application>().applicationContext

    /**
     * Each holder is created on first access and starts with no value, so observers get nothing
     * until checkLimits or setVideosLimitReached sets one.
     */
    private val weeklyLimitHolder: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }

    private val videosLimitHolder: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }

    private val dailyLimitHolder: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }

    /**
     * These getters return the holder instance itself, so writes made through them reach the
     * public LiveData views below.
     */
    private val weeklyLimitFlag
        get() = weeklyLimitHolder

    private val videosLimitFlag
        get() = videosLimitHolder

    private val dailyLimitFlag
        get() = dailyLimitHolder

    public val dailyLimitLive: LiveData<Boolean>
        get() = dailyLimitFlag

    public val videosLimitLive: LiveData<Boolean>
        get() = videosLimitFlag

    var campaignId: String? = null

    public fun checkLimits() {
        Logger2.i(TAG, "checkLimits")

        // With no campaign id there is nothing to query, and the flags keep whatever values they
        // had.
        if (campaignId == null) {
            Logger2.i(TAG, "checkLimits: campaignId not set")
            return
        }

        val api = VallaNiaApiController(context)

        viewModelScope.launch {
            try {
                val lim = api.getLimitations(campaignId!!)
                // Assigning value here works because viewModelScope runs on the main dispatcher,
                // and setValue must be called on the main thread.
                weeklyLimitFlag.value = lim.canInviteCreator
                videosLimitFlag.value = lim.limitReached
                dailyLimitFlag.value = lim.canUploadMovie
            } catch (e: CancellationException) {
                //NOP
            } catch (t: Throwable) {
                // Other failures are only logged, and the flags keep their earlier values.
                Logger2.error(TAG, "fetchQuotaAndUsage: error", t)
            }
        }
    }

    public fun setVideosLimitReached(flag: Boolean) {
        Logger2.i(TAG, "setVideosLimitReached: $flag")
        // This writes with value, so it must be called on the main thread; a later checkLimits
        // result replaces it.
        videosLimitFlag.value = flag
    }
}
