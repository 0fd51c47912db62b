/*
 * Builds its own FrameLayout with a fixed id as the container and puts one CampaignFragment there
 * under a tag. With a campaign argument the child appears at once; without one, it waits for the
 * LiveData of the activity-scoped CampaignActivityViewModel. The child's mode comes from the
 * loading and locally-created flags. Listeners are kept in fields and applied both to a new child
 * and to one restored after recreation, and the setters forward them to a child already present.
 */
package app.campaign3

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.cytevo.android.sauce.R
import com.cytevo.android.sauce.campaign.Campaign
import logging.Logger2

/**
 * Hosts the CampaignFragment for one campaign. When created while the campaign is still loading,
 * the child is added once the activity's view model delivers the campaign. Listeners set here are
 * passed on to the child.
 */
class CampaignFabFragment : Fragment() {

    /**
     * Kept here so that a child created or restored later still receives them.
     */
    private var campaignUpdateListener: CampaignUpdateListener? = null
    private var campaignsListener: CampaignListener? = null

    /**
     * Looked up by tag on each read rather than stored, so it finds the instance the fragment
     * manager restored; null while not added.
     */
    private val campaignFragment: CampaignFragment?
        get() = if (isAdded) childFragmentManager.findFragmentByTag(CHILD_TAG) as? CampaignFragment else null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val frame = FrameLayout(inflater.context)
        // The fixed id lets the fragment manager put a restored child back into this container.
        frame.id = R.id.activity_single_fragment_content
        return frame
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val existing = campaignFragment
        // After recreation the child already exists, so only the listeners, which aren't saved,
        // are set again and no new child is added.
        if (existing != null) {
            applyListeners(existing)
            return
        }
        val campaign: Campaign? = requireArguments().getParcelable(ARG_CAMPAIGN)
        if (campaign != null) {
            showCampaign(campaign)
        } else {
            val viewModel = ViewModelProvider(requireActivity()).get(CampaignActivityViewModel::class.java)
            // Scoped to the activity, so the campaign it loads is shared. The campaignFragment
            // check adds the child on the first non-null delivery only, and later updates are
            // ignored here.
            viewModel.getCampaignLiveData().observe(viewLifecycleOwner) { loaded ->
                if (loaded != null && campaignFragment == null) showCampaign(loaded)
            }
        }
    }

    private fun showCampaign(campaign: Campaign) {
        Logger2.i(TAG, "showCampaign: " + campaign.campaignId)
        // isLoading carries the activity's selection mode.
        val mode = when {
            // Loading takes precedence over locally created: with both true the mode is SELECT,
            // and with neither it is NORMAL.
            requireArguments().getBoolean(ARG_LOADING) -> CampaignMode.SELECT
            requireArguments().getBoolean(ARG_LOCALLY_CREATED) -> CampaignMode.CREATE
            else -> CampaignMode.NORMAL
        }
        val fragment = CampaignFragment.newInstance(campaign, mode)
        // Listeners are set before the commit, so the child has them from its first lifecycle
        // callback.
        applyListeners(fragment)
        // Replaces into this fragment's own view, whose id is the fixed container id.
        childFragmentManager.beginTransaction()
            .replace(requireView().id, fragment, CHILD_TAG)
            .commit()
    }

    private fun applyListeners(fragment: CampaignFragment) {
        fragment.setCampaignListener(campaignUpdateListener)
        fragment.setAddCampaignsListener(campaignsListener)
    }

    fun setCampaignUpdateListener(listener: CampaignUpdateListener?) {
        campaignUpdateListener = listener
        // Forwarded at once when a child exists; otherwise it is applied when the child is created
        // or found.
        campaignFragment?.setCampaignListener(listener)
    }

    fun setCampaignsListener(listener: CampaignListener?) {
        campaignsListener = listener
        campaignFragment?.setAddCampaignsListener(listener)
    }

    companion object {
        private const val TAG = "CampaignFabFragment"
        private const val CHILD_TAG = "CampaignFragment"
        private const val ARG_CAMPAIGN = "campaign"
        private const val ARG_LOCALLY_CREATED = "locally_created"
        private const val ARG_LOADING = "loading"
        private const val ARG_CAMPAIGN_ID = "campaign_id"

        /**
         * campaign may be null; onViewCreated then waits for the activity's view model instead.
         */
        fun newInstance(campaign: Campaign?, isLocallyCreated: Boolean, isLoading: Boolean, campaignId: String?): CampaignFabFragment {
            val fragment = CampaignFabFragment()
            fragment.arguments = Bundle().apply {
                putParcelable(ARG_CAMPAIGN, campaign)
                putBoolean(ARG_LOCALLY_CREATED, isLocallyCreated)
                putBoolean(ARG_LOADING, isLoading)
                putString(ARG_CAMPAIGN_ID, campaignId)
            }
            return fragment
        }
    }
}
