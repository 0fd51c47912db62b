/*
 * Shows a preview screen for a campaign: it reads a Campaign and a CampaignMode from its
 * arguments, picks the sub-message text by mode, and nests a CampaignFragment built from the same
 * two values inside its own layout. Create it through newInstance, because onCreate reads both
 * argument keys and the later callbacks depend on the lateinit fields it sets.
 */
package app.campaign.create

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.campaign3.CampaignFragment
import app.campaign3.CampaignMode
import com.cytevo.android.sauce.R
import com.cytevo.android.sauce.campaign.Campaign
import logging.Logger2

class PreviewCampaignFragment : Fragment() {

    private val TAG = "PreviewCampaignFragment"

    private lateinit var campaign: Campaign

    private lateinit var viewMode: CampaignMode

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Logger2.info(TAG, "onCreate")

        // If arguments is null, neither lateinit field is set, and the first read in onCreateView
        // throws UninitializedPropertyAccessException.
        arguments?.let {
            campaign = it.getParcelable("campaign")!!
            viewMode = it.getSerializable("view_mode") as CampaignMode
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Logger2.info(TAG, "onCreateView")
        val view = inflater.inflate(
            R.layout.preview_campaign_fragment,
            container,
            false
        )
        val subMessageTextView = view.findViewById<TextView>(R.id.sub_message)
        // Only CREATE gets the create text; every other mode shows the edit text.
        subMessageTextView.setText(if (viewMode == CampaignMode.CREATE) R.string.preview_campaign_create_text else R.string.preview_campaign_edit_text)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val campaignFragment = CampaignFragment.newInstance(campaign, viewMode)
        campaignFragment.setFadingActionBarEnabled(false)
        // Using childFragmentManager ties the nested fragment's lifecycle to this one, and replace
        // keeps at most one child in the container when the view is created again.
        childFragmentManager.beginTransaction()
            .replace(R.id.campaign_fragment_container, campaignFragment)
            .commit()
    }

    companion object {
        fun newInstance(campaign: Campaign?, viewMode: CampaignMode) =
            PreviewCampaignFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("campaign", campaign)
                    putSerializable("view_mode", viewMode)
                }
            }
    }
}
