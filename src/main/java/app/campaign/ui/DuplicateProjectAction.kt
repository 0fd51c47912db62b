/*
 * Copies a campaign through CampaignProjectSettingsApi and offers follow-up dialogs. duplicate
 * runs the copy in the caller's coroutine scope and reports through DuplicateCallback. It passes a
 * campaign on success, an error message on failure, or two nulls when cancelled. A caller that
 * gets an error can test it with isMaxCampaignsReached and then show the quota dialog. After a
 * successful copy, showDuplicatedOptions asks the user how to continue.
 */
package app.campaign.ui

import android.app.Activity
import android.content.Context
import android.text.Html
import androidx.fragment.app.FragmentManager
import api2.ApiException
import logging.Logger2
import app.quota.ui.QuotaDialogFragment
import campaign.api.CampaignProjectSettingsApi
import com.cytevo.android.sauce.R
import com.cytevo.android.sauce.campaign.Campaign
import com.cytevo.android.sauce.campaign.quota.QuotaType
import feedback.Message2
import feedback.MessageDialog
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class DuplicateProjectAction(private val context: Context) {

    fun interface ResultCallback {
        fun onResult(success: Boolean)
    }

    fun interface DuplicateCallback {
        fun onDuplicated(campaign: Campaign?, error: Message2?)
    }

    private fun copyTitle(campaign: Campaign) =
        context.getString(R.string.copy_of_project_title, campaign.title)

    fun duplicate(scope: CoroutineScope, campaign: Campaign, completion: DuplicateCallback) {
        Logger2.i(TAG, "duplicate")

        val settingsApi = CampaignProjectSettingsApi(context, campaign.campaignId)

        // The callback runs inside this coroutine, on whatever dispatcher the given scope uses,
        // after the try block finishes.
        scope.launch {
            var duplicated: Campaign? = null
            var error: Message2? = null

            try {
                duplicated = settingsApi.copyCampaign(copyTitle(campaign))
            }
            catch (ignored: CancellationException) {
                // Cancelled: report neither a copy nor an error.
            }
            catch (e: Throwable) {
                Logger2.error(TAG, "duplicate: error", e)

                // Only an ApiException whose message is exactly "Max campaigns reached" keeps that
                // text, which isMaxCampaignsReached later matches; every other failure gets the
                // generic copy-error string.
                val eMessage = if (e is ApiException && e.message == "Max campaigns reached") {
                    e.message
                } else null
                val text = eMessage ?: context.getString(R.string.problem_copying_campaign)
                error = Message2(text, Message2.MessageLevel.INFO_PROMINENT)
            }

            completion.onDuplicated(duplicated, error)
        }
    }

    fun showDuplicatedOptions(campaign: Campaign, completion: ResultCallback) {
        Logger2.i(TAG, "showDuplicatedOptions")

        val message = context.getString(
            R.string.project_duplicated_message,
            campaign.title
        )

        val title = context.getString(R.string.project_duplicated)

        // The callback receives true only when the dialog reports Activity.RESULT_OK; any other
        // result gives false.
        MessageDialog(
            context, title, Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT),
            null, R.string.open, R.string.done, false
        ).show { which -> completion.onResult(which == Activity.RESULT_OK) }
    }

    companion object LimitHelpers {
        private val TAG = "DuplicateProjectAction"

        fun isMaxCampaignsReached(e: Message2?) = (e?.message == "Max campaigns reached")

        fun showMaxCampaignsReached(fragmentManager: FragmentManager) {
            Logger2.i(TAG, "maxCampaignsReached")
            QuotaDialogFragment.newInstance(QuotaType.CAMPAIGN)
                .show(fragmentManager, "QuotaDialogFragment")
        }
    }
}
