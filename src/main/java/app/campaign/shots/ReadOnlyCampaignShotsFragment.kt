/*
 * Shows a campaign's shot list without editing. It handles its arguments the same way as the
 * editable screen, but its controller is ReadOnlyCampaignShotsUi with only a plain header. The
 * activity's floating action button is removed from the layout. The button is hidden only when the
 * view is created, and onResume changes just the title.
 */
package app.campaign.shots

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.cytevo.android.sauce.R
import com.cytevo.android.sauce.campaign.permissions.Permission
import com.cytevo.android.sauce.campaign.shots.CampaignShotsHeader
import java.util.ArrayList

class ReadOnlyCampaignShotsFragment : androidx.fragment.app.Fragment() {

    companion object Factory {
        fun create(campaignId: String?, permissions: List<Permission>?): ReadOnlyCampaignShotsFragment =
            ReadOnlyCampaignShotsFragment().apply {
                arguments = Bundle().apply {
                    putString("campaign_id", campaignId)
                    if (permissions != null) {
                        // Copied because the bundle takes an ArrayList; null permissions leave the
                        // key absent.
                        putParcelableArrayList("campaignPermissions", ArrayList(permissions))
                    }
                }
            }
    }

    private var campaignId: String? = null
    private var permissions: List<Permission>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.also {
            campaignId = it.getString("campaign_id")
            permissions = it.getParcelableArrayList("campaignPermissions")
        }
    }

    /**
     * Throws if no campaign id was passed, since the id is forced non-null below.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // host layout
        val view = inflater.inflate(R.layout.campaign_shots_fragment, container, false)
        val frameLayout = view.findViewById<FrameLayout>(R.id.frame_layout)

        // CampaignShotsController
        val ui = ReadOnlyCampaignShotsUi(this, activity, campaignId!!, permissions, createHeader())

        // inflate CampaignShotsController
        val layoutInflater = LayoutInflater.from(context)
        // Added at index 0, so the content sits beneath any other children of the frame.
        val contentLayout = ui.inflateView(layoutInflater, frameLayout)

        // add ui layout to host layout
        frameLayout.addView(contentLayout, 0)

        // hide fab
        hideFab()

        return view
    }

    private fun hideFab() {
        val fab = activity?.findViewById<FloatingActionButton?>(R.id.activity_fab)
        // GONE rather than INVISIBLE, so the button takes no space; nothing in this fragment shows
        // it again.
        fab?.visibility = View.GONE
    }

    private fun createHeader(): View {
        // No description text is set, unlike on the editable header.
        val header = CampaignShotsHeader.inflateFrom(context)
        return header
    }

    override fun onResume() {
        super.onResume()
        activity?.setTitle(R.string.shot_list)
    }
}
