/*
 * Configures the shared shot-list controller for viewing only. It has no swiping, no zoom and no
 * empty view, and shows one column with a header. Tags screens open through the root fragment, and
 * launches of the shots activity are ignored.
 */
package app.campaign.shots

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import app.util.requireRootFragment
import com.cytevo.android.sauce.campaign.permissions.Permission

/**
 * The activity cast throws when the activity is null or is not an AppCompatActivity;
 * onShotCountChanged is not overridden here, so the base class handles it.
 */
class ReadOnlyCampaignShotsUi(
    private val fragment: ReadOnlyCampaignShotsFragment,
    activity: FragmentActivity?,
    campaignId: String,
    permissions: List<Permission>?,
    headerView: View,
) : CampaignShotsController(
    /* activity = */ activity as AppCompatActivity,
    /* campaignId = */ campaignId,
    /* permissions = */ permissions,
    /* isSwipeable = */ false,
    /* shouldAllowZoom = */ false,
    /* isDndSort = */ false,
    /* isNormalSort = */ false,
    /* emptyView = */ null,
    /* shouldShowHeader = */ true,
    /* headerView = */ headerView,
    /* columnCount = */ 1,
    /* isImagelessShotSelectable = */ false,
) {

    override fun launchShotsActivity(intent: Intent) {
    }

    override fun launchTagsActivity(intent: Intent) {
        fragment.requireRootFragment().startActivity(intent)
    }
}
