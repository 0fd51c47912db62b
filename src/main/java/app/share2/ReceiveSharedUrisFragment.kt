/*
 * Lets the user pick a campaign for URIs shared into the app and then hands those URIs to
 * LoadPlayableActivity. The URIs arrive in the fragment arguments, and choosing a campaign from
 * the inherited search list launches a coroutine. That coroutine runs storage, uploads-disabled
 * and server-limitation checks, then shows a quick-upload dialog whose decision starts the
 * activity. The activity's result goes through AddToProjectResultHelper, and a deleted project
 * makes the next onResume call Listener.onLoadReturned. The host context must implement Listener,
 * and campaign stays null until the checks pass, which gates both result handling and the action
 * bar's up button.
 */
package app.share2

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.campaign.api.VallaNiaApiController
import app.campaign.list.BaseSearchCampaignsFragment
import app.campaign.list.CampaignListType
import app.campaign.list.CampaignTab
import app.campaign.ui.AddToProjectResultHelper
import app.editor.StorageUtils
import app.player.ui.SpaceRequiredDialogFragment
import app.quota.ui.QuotaDialogFragment
import app.share.DecisionCallback
import app.share.QuickUploadDialogFragment
import com.cytevo.android.editor.load.LoadPlayableActivity
import feedback.InfoPresenter
import feedback.Message2
import feedback.MessageDialog
import logging.Logger2
import com.cytevo.android.sauce.R
import com.cytevo.android.sauce.campaign.Campaign
import com.cytevo.android.sauce.campaign.quota.QuotaType
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

/**
 * Handles URIs shared from other applications.
 */
class ReceiveSharedUrisFragment : BaseSearchCampaignsFragment() {

    /**
     * Callbacks into the host: onClose fires from the up button or after the no-content error
     * dialog, and onLoadReturned fires from onResume while hasPendingLoad is set.
     */
    interface Listener {
        fun onClose()
        fun onLoadReturned()
    }

    /**
     * Read from the "uriList" argument; when null or empty, onViewCreated shows an error and
     * campaign selection does nothing.
     */
    private var selectedUris: List<Uri>? = null
    /**
     * Assigned only after preflight checks pass while the fragment is still added.
     */
    private var campaign: Campaign? = null
    private var tabType: CampaignTab = CampaignTab.ALL
    /**
     * Copied from the helper's projectDeleted flag on each activity result, so every resume
     * notifies the host until a later result clears it.
     */
    private var hasPendingLoad: Boolean = false
    private var listener: Listener? = null

    override fun getTabType(): CampaignListType = CampaignListType.SELECT_PROJECT_FOR_UPLOAD

    override fun getEmptyMessage(): CharSequence = ""

    override
    fun getNoResultsMessage(): CharSequence = campaignViewModelInstance.emptyTitle

    private val decisionCallback = DecisionCallback { wifiOnly ->
        onDecision(wifiOnly)
    }

    /**
     * Only reached from the quick-upload dialog shown after onCampaignSelected2 has confirmed
     * selectedUris is non-empty, which is what keeps the !! from failing.
     */
    private fun onDecision(wifiOnly: Boolean) {
        Logger2.i(TAG, "onDecision: $wifiOnly")
        val intent = Intent(context, LoadPlayableActivity::class.java)
        intent.putParcelableArrayListExtra("LoadPlayableActivity-uris", java.util.ArrayList(selectedUris!!))
        intent.putExtra("LoadPlayableActivity-quickUpload", wifiOnly)
        // Request code 1235 is not checked here, because onActivityResult passes every result to
        // AddToProjectResultHelper.
        startActivityForResult(intent, 1235)
    }

    /**
     * Viewing and clicking a campaign both take the same checked selection path.
     */
    override fun onViewCampaign(campaign: Campaign) {
        Logger2.i(TAG, "onSelectProjectActionComplete: " + campaign.title)
        onCampaignSelected2(campaign)
    }

    override    fun onCampaignSelected(campaign:Campaign) {
        Logger2.i(TAG, "onCampaignClick: " + campaign.title)
        onCampaignSelected2(campaign)
    }

    /**
     * A result arriving before any campaign passed the checks is ignored. Otherwise, the helper's
     * space-required and no-URIs outcomes are pushed to campaignActions.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger2.i(TAG, "onActivityResult: " + requestCode)
        if (campaign == null) {
            Logger2.i(TAG, "No campaign set")
            return
        }

        val activityResultHelper = AddToProjectResultHelper(this, campaign!!)
        activityResultHelper.onActivityResult(requestCode, resultCode, data)
        campaignActions.setSpaceRequired(activityResultHelper.spaceRequired)
        campaignActions.setNoUris(activityResultHelper.noUris)
        hasPendingLoad = activityResultHelper.projectDeleted
    }

    override    fun onAttach(context: Context) {
        super.onAttach(context)
        Logger2.i(TAG, "onAttach")
        // Fails fast with ClassCastException so later listener calls can rely on a host
        // implementation.
        listener = if (context is Listener) {
            context
        } else {
            throw ClassCastException(context.toString() + " must implement ReceiveSharedUrisFragment.Listener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger2.i(TAG, "onCreate: recreating=" + (savedInstanceState != null))
        super.onCreate(savedInstanceState)

        val args: Bundle? = arguments
        if (args != null) {
            selectedUris = args.getParcelableArrayList<Uri>("uriList")
            val serializable = args.getSerializable("campaign_tab_type")
            // A missing argument or a value of another type falls back to CampaignTab.ALL.
            tabType = if (serializable is CampaignTab) {
                serializable
            } else {
                CampaignTab.ALL
            }
        }

        // Configures the view model only on first creation, so a recreated fragment does not
        // reconfigure it.
        if (savedInstanceState == null) {
            campaignViewModelInstance.configure(tabType, tabViewModel)
        }

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        val activity = getActivity()
        val c = activity as? AppCompatActivity
        val actionBar = c?.supportActionBar
        // The up arrow shows only until a campaign is accepted; invalidateOptionsMenu in
        // onCampaignSelected2 re-runs this to hide it.
        if (campaign == null) {
            actionBar?.setDisplayHomeAsUpEnabled(true)
        } else {
            actionBar?.setDisplayHomeAsUpEnabled(false)
        }
    }

    override    fun onCreateView(inflater: LayoutInflater,
                                 container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Logger2.i(TAG, "onCreateView")
        val rootView = super.onCreateView(inflater, container, savedInstanceState)
        // Without this call, neither onCreateOptionsMenu nor onOptionsItemSelected would be called
        // for this fragment.
        setHasOptionsMenu(true)


        return rootView;
    }

    override    fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                listener?.onClose()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        Logger2.i(TAG, "onResume")
        if(hasPendingLoad) {
            listener?.onLoadReturned()
        }
    }

    override fun onViewCreated(view:View, savedInstanceState:Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Logger2.i(TAG, "onViewCreated")
        if (selectedUris==null || selectedUris!!.isEmpty()) {
            // Dismissing this dialog closes the flow through the listener, since there is nothing
            // to upload.
            MessageDialog(requireContext(), R.string.error_title, R.string.unsupported_content_type, null, R.string.ok, null, false).show{ listener?.onClose()}
        }
    }

    private fun showCantUploadError() {
        InfoPresenter.presentForFragmentById(this, R.string.cant_upload_to_project, Message2.MessageLevel.ACKNOWLEDGE)
    }

    private fun showQuotaDialog(campaign: Campaign) {
        val dialog = QuotaDialogFragment.newInstance(QuotaType.VIDEO, campaign)
        // Skips the dialog silently when there is no fragment manager.
        val fm = childFragmentManager ?: return
        dialog.show(fm, "QuotaDialogFragment")
    }

    private fun showSpaceRequiredDialog(spaceRequired: String) {
        val dialog = SpaceRequiredDialogFragment.FACTORY.newInstance(spaceRequired)
        val fm = childFragmentManager ?: return
        dialog.show(fm, "SpaceRequiredDialogFragment")
    }

    private fun showUploadsDisabledDialog(campaign: Campaign) {
        val dialog = app.vallania.QuotaDialogFragment.factory.newInstance(campaign)
        val fm = childFragmentManager ?: return
        dialog.show(fm, "UploadsDisabledDialogFragment")
    }

    /**
     * Checks run cheapest first: local storage, then the campaign's uploads-disabled flag, then a
     * network call for limitations. Each failure shows its own dialog or message and returns
     * false, and a detached fragment (no context) also returns false.
     */
    private suspend fun doPreflightChecks(campaign: Campaign): Boolean {
        val context = context ?: return false

        val uris = selectedUris!!.toTypedArray()
        // A non-null result is the space string shown to the user, and any non-null value stops
        // the checks.
        val spaceRequired = StorageUtils.checkSufficientStorage(context.contentResolver, *uris)

        if (spaceRequired != null) {
            Logger2.w(TAG, "doPreflightChecks: Space required: $spaceRequired")
            showSpaceRequiredDialog(spaceRequired)
            return false
        }

        if (campaign.isUploadsDisabled) {
            Logger2.i(TAG, "doPreflightChecks: uploads disabled")
            showUploadsDisabledDialog(campaign)
            return false
        }

        val vallaNiaApi = VallaNiaApiController(context)

        // rval is set to true only in the branch where the limit is not reached and movie upload
        // is allowed.
        var rval = false
        // The busy state wraps only the network call, and the finally block clears it on success,
        // cancellation or error.
        setBusy(true)
        try {
            val limitations = vallaNiaApi.getLimitations(campaign.campaignId)
            if (limitations.getLimitReached()) {
                showQuotaDialog(campaign)
            } else if (!limitations.getCanUploadMovie()) {
                showCantUploadError()
            } else {
                rval=true
            }
        } catch(e:CancellationException) {
            // cancellation ends the checks with a failed result
        } catch(t:Throwable) {
            // Other errors are logged without any user message and return false.
            Logger2.error(TAG, "doPreflightChecks: error", t)
        } finally {
            setBusy(false)
        }
        return rval
    }

    /**
     * Runs in lifecycleScope because preflight checks suspend. The URI list is read once into a
     * local so the null/empty check and the later use see the same value.
     */
    private fun onCampaignSelected2(selected:Campaign) {
        Logger2.i(TAG, "onCampaignClick: " + selected.campaignId)
        val navigator = this
        lifecycleScope.launch {
            val uris = selectedUris
            if (uris == null || uris.isEmpty()) {
                Logger2.w(TAG, "onCampaignSelected: No uris to add")
                return@launch
            }
            val ok = doPreflightChecks(selected)
            if (!ok) {
                Logger2.w(TAG, "onCampaignSelected: preflight checks failed")
            } else if (!navigator.isAdded) {
                Logger2.w(TAG, "onCampaignSelected: !isAdded")
            } else {
                campaign = selected
                activity?.invalidateOptionsMenu()
                val dialog = QuickUploadDialogFragment.Companion.newInstance(false)
                // The user's choice comes back through decisionCallback to onDecision, which
                // starts the load.
                dialog.setActionListener(decisionCallback)
                dialog.show(childFragmentManager, "QuickUploadDialogFragment")

            }
        }
    }

    /**
     * Creates new instances on this class.
     */
    companion object {

        /**
         * The bundle keys must match the ones read in onCreate; the list is copied into an
         * ArrayList because putParcelableArrayList requires that type.
         */
        fun newInstance(uriList: List<Uri>, tabType:CampaignTab): ReceiveSharedUrisFragment {
            val fragment = ReceiveSharedUrisFragment()
            val args = Bundle()
            args.putParcelableArrayList("uriList", ArrayList(uriList))
            args.putSerializable("campaign_tab_type", tabType)
            fragment.arguments = args
            return fragment
        }

        private const val TAG = "ReceiveSharedUrisFragment"
    }
}
