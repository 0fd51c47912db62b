/*
 * Shows a campaign's shot list in editable form and wires the host activity's floating action
 * button to add shots. create packs the campaign id and permissions into the arguments, and
 * onCreate unpacks them. onCreateView hands them, with a placeholder and a header, to
 * EditableCampaignShotsUi and puts its inflated view into the host frame. updateFab sets up or
 * hides the button at view creation, pause and resume, and a click calls addShot on that
 * controller, so the controller must exist before the button is wired.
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
import com.cytevo.android.sauce.campaign.shots.EditableCampaignShotsEmptyPlaceholder
import java.util.ArrayList

class EditableCampaignShotsFragment : androidx.fragment.app.Fragment() {

    companion object Factory {
        fun create(campaignId: String?, permissions: List<Permission>?): EditableCampaignShotsFragment =
            EditableCampaignShotsFragment().apply {
                arguments = Bundle().apply {
                    putString("campaign_id", campaignId)
                    if (permissions != null) {
                        // The bundle needs an ArrayList, so the list is copied; with null
                        // permissions the key is left out and onCreate reads back null.
                        putParcelableArrayList("campaignPermissions", ArrayList(permissions))
                    }
                }
            }
    }

    private var campaignId: String? = null
    private var permissions: List<Permission>? = null
    /**
     * Assigned in onCreateView before updateFab registers the click listener that calls into it.
     */
    private lateinit var campaignShotsUi: CampaignShotsController
    /**
     * One listener instance, kept for the fragment's lifetime and set on the activity's button.
     */
    private val clickListener = View.OnClickListener(::onAddButtonClick)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.also {
            campaignId = it.getString("campaign_id")
            permissions = it.getParcelableArrayList("campaignPermissions")
        }
    }

    /**
     * Throws if the arguments held no campaign id, because the id is forced non-null for the
     * controller.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // host layout
        val view = inflater.inflate(R.layout.campaign_shots_fragment, container, false)
        val frameLayout = view.findViewById<FrameLayout>(R.id.frame_layout)

        // CampaignShotsController
        campaignShotsUi = EditableCampaignShotsUi(
            this,
            activity,
            campaignId!!,
            permissions,
            createEmptyPlaceholder(),
            createHeader()
        )

        // inflate CampaignShotsController
        val layoutInflater = LayoutInflater.from(context)
        // The content is added at index 0, so it sits beneath any other children of the frame.
        val contentLayout = campaignShotsUi.inflateView(layoutInflater, frameLayout)

        // add ui layout to host layout
        frameLayout.addView(contentLayout, 0)

        // fab
        updateFab()

        return view
    }

    override fun onPause() {
        super.onPause()
        updateFab()
    }

    override fun onResume() {
        super.onResume()
        activity?.setTitle(R.string.shot_list)
        updateFab()
    }

    private fun updateFab() {
        val mainActivity = activity
        val fab = mainActivity?.findViewById<FloatingActionButton?>(R.id.activity_fab)

        // When not resumed, the button is hidden. When resumed and the button is not visible, it
        // is reconfigured for this fragment; if there is no button, the null-safe call does
        // nothing. When it is already visible, it is left alone, so a repeated resume does not
        // reset it. For example, the call from onCreateView runs before the fragment is resumed
        // and hides the button, and the later onResume reaches the second branch.
        when {
            !isResumed -> {
                fab?.visibility = View.INVISIBLE
            }
            fab == null || fab.visibility != View.VISIBLE -> {
                fab?.apply {
                    contentDescription = getString(R.string.add_shot_title)
                    setImageResource(R.drawable.ic_action_add)
                    setOnClickListener(clickListener)
                    // The button is marked invisible first, so show() starts from a hidden button.
                    visibility = View.INVISIBLE
                    show()
                }
            }
            else -> {
            }
        }
    }

    private fun onAddButtonClick(view: View) {
        campaignShotsUi.addShot()
    }

    private fun createEmptyPlaceholder(): View {
        val header = EditableCampaignShotsEmptyPlaceholder.inflateFrom(context)
        return header
    }

    private fun createHeader(): View {
        val header = CampaignShotsHeader.inflateFrom(context)

        header.setDescriptionText(R.string.shot_list_description_editable)

        return header
    }
}
