/*
 * Configures the shared shot-list controller for editing. The list is swipeable and zoomable, has
 * one column and shows an empty placeholder and a header. Tags screens open through the root
 * fragment, and launches of the shots activity do nothing.
 */
package app.campaign.shots

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import app.util.requireRootFragment
import com.cytevo.android.sauce.campaign.permissions.Permission

/**
 * The activity cast throws if the fragment has no activity or if the activity is not an
 * AppCompatActivity.
 */
class EditableCampaignShotsUi(
    private val fragment: EditableCampaignShotsFragment,
    activity: FragmentActivity?,
    campaignId: String,
    permissions: List<Permission>?,
    emptyView: View?,
    headerView: View,
) : CampaignShotsController(
    /* activity = */ activity as AppCompatActivity,
    /* campaignId = */ campaignId,
    /* permissions = */ permissions,
    /* isSwipeable = */ true,
    /* shouldAllowZoom = */ true,
    /* isDndSort = */ false,
    /* isNormalSort = */ false,
    /* emptyView = */ emptyView,
    /* shouldShowHeader = */ true,
    /* headerView = */ headerView,
    /* columnCount = */ 1,
    /* isImagelessShotSelectable = */ false,
) {

    override fun onShotCountChanged(shotsCount: Int) {
    }

    override fun launchShotsActivity(intent: Intent) {
    }

    override fun launchTagsActivity(intent: Intent) {
        // The activity is started through requireRootFragment instead of through this fragment.
        fragment.requireRootFragment().startActivity(intent)
    }
}
