package settings

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import app.binding.ProjectSettingsBinding
import app.campaign.api.CampaignCRUDAPIController
import app.campaign.permissions.PermissionChangeListener
import app.campaign.permissions.PermissionDefaults
import app.campaign.permissions.PermissionsAdapter
import app.campaign.ui.DuplicateProjectAction
import app.campaign.ui3.DeleteCampaignDialogFragment
import app.form.FormData
import app.form.FormField
import app.form.FormSpec
import app.form.TextFormField
import app.form.UrlFieldValidator
import app.permission.BusyView
import app.prefs.AppPreferences
import app.removeuser.RemoveUserDialogFragment
import analytics2.Analytics
import feedback.InfoPresenter
import feedback.Message2
import feedback.MessageDialog
import notifications.CountBadgeDrawable
import waitlist2.WaitlistViewModel
import com.cytevo.android.sauce.R
import com.cytevo.android.sauce.campaign.Campaign
import com.cytevo.android.sauce.campaign.permissions.Permission
import com.cytevo.android.sauce.campaign.permissions.PermissionType
import com.cytevo.android.sauce.campaign.waitlist.WaitlistActivity
import logging.Logger2

/**
 * A fragment representing a list of project settings attributes.
 */
class ProjectSettingsFragment : Fragment(), FormSpec.FormPersister {

    private val tag = "ProjectSettingsFragment"

    companion object {

        fun newInstance() = ProjectSettingsFragment()
    }

    private val viewModel: ProjectSettingsViewModel by activityViewModels()

    private var _binding: ProjectSettingsBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView. Any access outside that window throws a
     * NullPointerException.
     */
    private val binding: ProjectSettingsBinding get() = _binding!!

    private lateinit var formLauncher: FormSpec.SubmitListener
    private lateinit var reportSink: BusyView

    /**
     * Registered as a property initializer so that registration happens while the fragment is
     * being created. AndroidX requires this to happen before the fragment reaches STARTED.
     */
    private val waitlistLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        Logger2.i(tag, "waitlistLauncher: result code=${result.resultCode}")
        if (result.resultCode == Activity.RESULT_OK) {
            onWaitlistActivityCompleted(result.data)
        }
    }

    private var adapter: PermissionsAdapter?= null

    /**
     * The live data observed for the current view. Each is observed at most once per view.
     */
    private val observedLiveData = mutableSetOf<LiveData<*>>()

    private fun <T> observeForView(liveData: LiveData<T>, observer: Observer<T>) {
        if (observedLiveData.add(liveData)) {
            liveData.observe(viewLifecycleOwner, observer)
        }
    }

    private val permissionListener = object: PermissionChangeListener {

        override fun onPermissionChanged(permission: Permission) {
            Logger2.i(tag, "onPermissionChanged: $permission")
            viewModel.setPermission(permission)
        }
    }

    /**
     * Handles a click on the project uploads switch, asking for confirmation before
     * uploads are disabled.
     */
    private fun requestUploadsSwitchChange() {

        // The click has already toggled the switch. Checked means uploads are allowed, so this is
        // true when the user asks to disable uploads.
        val change = !binding.projectUploadsSwitch.isChecked
        Logger2.i(tag, "onProjectUploadsSwitchClick: disabled=$change")

        // Ignore clicks that don't change the current value:
        if (change == viewModel.getUploadsDisabled().value) {
            Logger2.i(tag, "onProjectUploadsSwitchClick: no change; ignoring")
            return
        }

        // Only disabling needs confirmation. Re-enabling applies at once.
        if (change) {

            // If we're about to disable uploads, ask for confirmation:
            MessageDialog(
                requireContext(),
                getString(R.string.disable_uploads_warning_title),
                getString(R.string.disable_uploads_warning_message),
                null, R.string.disable_uploads_title,
                R.string.cancel,
                true
            ).show { result -> onUploadsWarningResult(result) }
        } else {

            // We don't need to ask for confirmation - just proceed:
            confirmUploadsSwitchChange()
        }
    }

    /**
     * Shows the terms URL, or a prompt to add one when it is blank.
     */
    private fun onTermsUrlChanged(url: String) {
        Logger2.i(tag, "onTermsUrlChanged: $url")

        if (url.isBlank()) {
            binding.termsUrl.setText(viewModel.getAddTermsResId())
            binding.addEditButton.setText(R.string.add)
        } else {
            binding.termsUrl.text = url
            binding.addEditButton.setText(R.string.edit)
        }
    }

    /**
     * Disables clicks on the uploads switch while the setting is being changed.
     */
    private fun onUploadsDisabledBusyChanged(busy: Boolean) {
        Logger2.i(tag, "onUploadsDisabledBusyChanged: $busy")
        // Blocks further toggles until the view model reports the change has finished.
        binding.projectUploadsSwitch.isClickable = !busy
    }

    private fun onUploadsDisabledChanged(disabled: Boolean) {
        Logger2.i(tag, "onUploadsDisabledChanged: $disabled")
        // The switch shows the inverse of the disabled flag.
        binding.projectUploadsSwitch.isChecked = !disabled
    }

    private fun confirmUploadsSwitchChange() {

        Logger2.i(tag, "onProjectUploadsSwitchChangeConfirmed")

        // Checked means uploads disabled = false:
        val disabled = !binding.projectUploadsSwitch.isChecked

        val gaLabelId = if (disabled) {
            R.string.ga_activity_project_uploads_disabled
        } else {
            R.string.ga_activity_project_uploads_enabled
        }

        val analytics = Analytics.getInstance(context)
        analytics.trackWithLabel(getString(R.string.ga_category_player), getString(gaLabelId), null)
        viewModel.setUploadsDisabled(disabled)
    }

    /**
     * Handles the answer to the disable uploads warning.
     */
    private fun onUploadsWarningResult(which: Int) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Confirmed. Change the campaign permissions:
            confirmUploadsSwitchChange()
        } else {
            // Reset the switch to its original setting:
            binding.projectUploadsSwitch.isChecked = true
        }
    }

    /**
     * Applies the waiter counts returned by the waitlist activity.
     */
    private fun onWaitlistActivityCompleted(data: Intent?) {
        Logger2.i(tag, "onWaitListActivityCompleted: data=$data")

        // A cancelled or empty result carries no counts, so nothing changes.
        val intent = data ?: return

        when (intent.getStringExtra("operation")) {
            "update_campaign" -> {

                // Missing extras count as 0. If both counts are 0, the update is skipped.
                val nApproved = intent.getIntExtra("no_of_waiters_approved", 0)
                val nRejected = intent.getIntExtra("no_of_waiters_rejected", 0)
                if (nApproved == 0 && nRejected == 0) {
                    return
                }
                if (!viewModel.isProjectScope()) {
                    return
                }

                // Update counters if we're in the context of a project:
                viewModel.setPrimaryLabelResId(viewModel.getPrimaryLabelResId() + nApproved)
                viewModel.setSecondaryLabelResId(viewModel.getSecondaryLabelResId() + nRejected)

                // Reload the count from the server:
                viewModel.fetchWaitlistCount()
            }
        }
    }

    /**
     * Disables clicks on the waitlist switch while the setting is being changed.
     */
    private fun onWaitlistEnabledBusyChanged(busy: Boolean) {
        Logger2.i(tag, "onWaitlistEnabledBusyChanged: $busy")
        binding.waitlistSwitch.isClickable = !busy
    }

    /**
     * Shows whether the waitlist is enabled.
     */
    private fun onWaitlistEnabledChanged(enabled: Boolean) {
        Logger2.i(tag, "onWaitlistEnabledChanged: $enabled")
        binding.waitlistSwitch.isChecked = enabled
    }

    /**
     * Shows the progress bar while the waitlist count is being loaded.
     */
    private fun onWaitlistCountBusyChanged(busy: Boolean) {
        Logger2.i(tag, "onWaitlistCountBusyChanged: $busy")
        binding.waitlistProgress.visibility = if (busy) { View.VISIBLE } else { View.GONE }
    }

    /**
     * Shows the waitlist button with a count badge when anyone is waiting.
     */
    private fun onWaitlistCountChanged(count: Int) {
        Logger2.i(tag, "onWaitlistCountChanged: $count")
        if (count > 0) {
            binding.waitlistButton.visibility = View.VISIBLE
            addImageButtonCountBadge(binding.waitlistButton, count)
        } else {
            binding.waitlistButton.visibility = View.INVISIBLE
        }
    }

    /**
     * Tracks and applies the confirmed state of the waitlist switch.
     */
    private fun confirmWaitlistSwitchChange() {

        Logger2.i(tag, "onWaitlistSwitchChangeConfirmed")

        // Holds the switch's checked state. True selects the "_enabled" labels and is passed to
        // the view model as the new enabled state.
        val disabled = binding.waitlistSwitch.isChecked
        // This is used as an expression, so it must have a branch for every scope. A new scope
        // needs its own labels here.
        val gaLabelId = when (viewModel.getScopeValue()) {
            ProjectSettingsViewModel.SettingsScope.PROJECT -> {
                if (disabled) {
                    R.string.ga_activity_project_waitlist_enabled
                } else {
                    R.string.ga_activity_project_waitlist_disabled
                }
            }
            ProjectSettingsViewModel.SettingsScope.ACCOUNT -> {
                if (disabled) {
                    R.string.ga_activity_account_waitlist_enabled
                } else {
                    R.string.ga_activity_account_waitlist_disabled
                }
            }
        }

        val analytics = Analytics.getInstance(context)
        analytics.trackWithLabel(getString(R.string.ga_category_player), getString(gaLabelId), null)
        viewModel.setWaitlistEnabled(disabled)

        // An unchecked switch means the waitlist is now off, so no one is counted as waiting.
        if (!disabled) {
            // Clear the waitlist count once the waitlist is disabled:
            viewModel.clearWaitlistCount()
        }
    }

    /**
     * The user has clicked the waitlist switch. Warn the user before disabling the
     * waitlist if anyone is currently waiting.
     */
    private fun requestWaitlistSwitchChange() {

        val enabled = binding.waitlistSwitch.isChecked
        Logger2.i(tag, "onWaitlistSwitchClick: enabled=$enabled")

        // Ignore clicks that don't change the current value:
        if (enabled == viewModel.getWaitlistEnabled().value) {
            Logger2.i(tag, "onWaitlistSwitchClick: no change; ignoring")
            return
        }

        // Set when the warning dialog is shown. The change then waits for the dialog's answer
        // instead of applying immediately.
        var hasConfirmation = false

        if (!enabled) {

            // If we're about to disable the waitlist, warn if anyone is waiting:
            val labelCount = viewModel.getWaitlistCount().value ?: 0
            if (labelCount > 0) {
                val campaign = viewModel.getCampaign()
                val message = getString(R.string.waitlist_disable_msg, labelCount, campaign?.title)
                MessageDialog(
                    requireContext(),
                    getString(R.string.waitlist_disable_title),
                    message,
                    null, R.string.disable,
                    R.string.cancel,
                    true
                ).show { which -> onWaitlistDisableResult(which) }
                hasConfirmation = true
            }
        }

        // If we don't need confirmation, proceed directly to confirmed state:
        if (!hasConfirmation) {
            confirmWaitlistSwitchChange()
        }
    }

    /**
     * Handles the answer to the disable waitlist warning.
     */
    private fun onWaitlistDisableResult(which: Int) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Proceed with disabling the waitlist!
            confirmWaitlistSwitchChange()

        } else {
            // Reset the switch to its original state:
            binding.waitlistSwitch.isChecked = true
        }
    }

    /**
     * Reloads the settings when the user swipes to refresh.
     */
    private fun refreshData() {

        Logger2.i(tag, "refreshData")

        // Swipe-to-refresh can fire while the fragment is detached. requireContext and binding
        // would fail then.
        if (!isAdded) {
            return
        }

        // Account scope has no campaign to reload. The views are rebuilt and the spinner stops at
        // once.
        if (viewModel.getScopeValue() == ProjectSettingsViewModel.SettingsScope.ACCOUNT) {
            // For account scope, set up the child views again:
            setupChildViews()
            binding.swipeRefreshLayout.isRefreshing = false
        } else {

            // Fetch the campaign again from the server:
            val api = CampaignCRUDAPIController(requireContext())
            // Throws if no campaign is set while at project scope.
            val campaignId = viewModel.getCampaign()?.campaignId!!
            // The fetch completes asynchronously. The spinner is stopped in onCampaignFetched.
            api.getCampaign(campaignId) { campaign, error -> onCampaignFetched(campaignId, campaign, error) }
        }
    }

    /**
     * Applies the refreshed campaign, or presents the error if the fetch failed.
     */
    private fun onCampaignFetched(campaignId: String, campaign: Campaign?, error: Message2?) {

        // The fetch can finish after the fragment is detached, when the binding may already be
        // null.
        if (!isAdded) {
            return
        }

        // The spinner stops on both success and failure.
        binding.swipeRefreshLayout.isRefreshing = false
        if (campaign == null) {
            InfoPresenter.presentMessageForFragment(this, error, null)
        } else {
            // A refresh must return the same campaign. A different ID throws instead of silently
            // replacing it.
            if (campaignId != campaign.campaignId) {
                throw IllegalStateException("The campaign ID can't change")
            }
            viewModel.setCampaign(campaign)
            setupChildViews()
            viewModel.setDirty(true)
        }
    }

    /**
     * Shows the setting groups the view model allows and observes their state.
     */
    private fun setupChildViews() {

        Logger2.i(tag, "setupChildViews")

        // Observers are tied to viewLifecycleOwner, so they are dropped when the view is
        // destroyed.
        observeForView(viewModel.getErrorMessage()) { onErrorChanged(it) }

        if (viewModel.canEditCampaign()) {
            binding.termsGroup.visibility = View.VISIBLE

            observeForView(viewModel.getTermsUrl()) { onTermsUrlChanged(it ?: "") }
            // Fetching happens after observing, so the result reaches onTermsUrlChanged.
            viewModel.fetchTermsUrl()
        } else {
            binding.termsGroup.visibility = View.GONE
        }

        if (viewModel.canEditAndDelete()) {
            binding.permissionsGroup.visibility = View.VISIBLE
            observeForView(viewModel.getPermissionsLiveData()) { onPermissionsChanged(it) }
            observeForView(viewModel.getPermissionBusy()) { onBusyPermissionsChanged(it) }
            viewModel.fetchPermissions()
        } else {
            binding.permissionsGroup.visibility = View.GONE
        }

        if (viewModel.canToggleUploads()) {
            binding.projectUploadsGroup.visibility = View.VISIBLE
            observeForView(viewModel.getUploadsDisabled()) { onUploadsDisabledChanged(it == true) }
            observeForView(viewModel.getUploadsBusy()) { onUploadsDisabledBusyChanged(it == true)}
            viewModel.fetchUploadsDisabled()
        } else {
            binding.projectUploadsGroup.visibility = View.GONE
        }

        if (viewModel.canEditWaitlist()) {

            binding.waitlistGroup.visibility = View.VISIBLE
            observeForView(viewModel.getWaitlistEnabled()) { onWaitlistEnabledChanged(it) }
            observeForView(viewModel.getWaitlistBusy()) { onWaitlistEnabledBusyChanged(it) }
            viewModel.fetchWaitlistEnabled()

            if (viewModel.isProjectScope()) {

                // The waitlist count is only shown at project scope:
                observeForView(viewModel.getWaitlistCount()) { onWaitlistCountChanged(it) }
                // The progress bar follows this value: visible while true, gone otherwise.
                observeForView(viewModel.getWaitlistCountBusy()) { onWaitlistCountBusyChanged(it) }
                viewModel.fetchWaitlistCount()
            }

        } else {
            binding.waitlistGroup.visibility = View.GONE
        }

        if (viewModel.canUseCampaignPermissions()) {
            binding.duplicateProjectGroup.visibility = View.VISIBLE
            observeForView(viewModel.getCampaignLiveData()) { onCopiedProjectChanged(it) }
            observeForView(viewModel.getBusyLiveData()) { onDuplicateProjectBusyChanged(it) }
        } else {
            binding.duplicateProjectGroup.visibility = View.GONE
        }

        // Leaving is offered to a member of the project who is not its creator. Deleting depends
        // on its own permission check.
        binding.leaveProjectGroup.visibility = if (viewModel.canEditCampaignOrWaitlist()) {
            View.VISIBLE
        } else {
            View.GONE
        }
        binding.deleteProjectGroup.visibility = if (viewModel.canDeleteProject()) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Display a count badge on the waitlist button containing the no of users who have
     * asked to be added to the campaign.
     */
    private fun addImageButtonCountBadge(imageButton: ImageButton, count: Int) {

        Logger2.i(tag, "addImageButtonCountBadge: $count")

        context?.let { context ->
            val imageDrawable = imageButton.drawable as LayerDrawable
            val formattedCount = if (count < 100) count.toString() else "99+"
            CountBadgeDrawable.companion.applyBadge(context, imageDrawable, formattedCount)

            // A count of 1 uses the singular description. Any other count is formatted into the
            // plural string.
            val contentDescription = if (count == 1) {
                context.getString(R.string.content_description_open_waitlist_count_single)
            } else {
                context.getString(R.string.content_description_open_waitlist_count_plural, count)
            }
            imageButton.contentDescription = contentDescription
        }
    }

    /**
     * Finish the activity, passing the result to the parent activity if there is one.
     */
    private fun finishWithResult(resultIntent: Intent?) {
        // For an activity embedded in a parent, the result is set on the parent so the caller
        // receives it.
        if (requireActivity().parent == null) {
            requireActivity().setResult(Activity.RESULT_OK, resultIntent)
        } else {
            requireActivity().parent.setResult(Activity.RESULT_OK, resultIntent)
        }
        requireActivity().finish()
    }

    /**
     * Reports the current error of the view model and clears it.
     */
    private fun onErrorChanged(error: Message2?) {
        Logger2.i(tag, "onErrorChanged: error = $error")
        showError(error)
        // Clearing after reporting stops a newly attached observer, which receives the latest
        // value, from showing this error again.
        viewModel.clearErrorMessage()
    }

    /**
     * Marks the permissions that are being changed as busy.
     */
    private fun onBusyPermissionsChanged(all: Set<PermissionType>?) {
        Logger2.i(tag, "onBusyPermissionsChanged")
        // Null means nothing is busy.
        adapter?.setBusyPermissions(all ?: emptySet())
    }

    /**
     * Shows the current permissions.
     */
    private fun onPermissionsChanged(all: List<Permission>?) {
        Logger2.i(tag, "onPermissionsChanged")
        // Null falls back to the all-revoked defaults, the same state the adapter starts with.
        adapter?.setPermissions(all ?: PermissionDefaults.revokedPermissions)
    }

    /**
     * The project has been deleted or left. Pass this information back to
     * the parent activity and close.
     */
    private fun onCampaignRemoved() {

        Logger2.i(tag, "onCampaignRemoved")

        if (!isAdded) {
            return
        }

        val result = Intent()
        // The caller reads "operation" and "campaign" from this result. "delete_campaign" is sent
        // for both delete and leave.
        result.putExtra("operation", "delete_campaign")
        result.putExtra("campaign", viewModel.getCampaign())
        finishWithResult(result)
    }

    /**
     * Offers the user to open the duplicated project.
     */
    private fun onCopiedProjectChanged(duplicatedCampaign: Campaign?) {

        Logger2.i(tag, "onCopiedProjectChanged: ${duplicatedCampaign?.title}")
        if (duplicatedCampaign != null) {
            DuplicateProjectAction(requireContext())
                .showDuplicatedOptions(duplicatedCampaign) { addAndOpenCampaign ->
                    onCopyDialogResult(duplicatedCampaign, addAndOpenCampaign)
                }
        }
    }

    /**
     * If the user has requested to open the campaign, send it back to the
     * calling activity. Otherwise add it to the campaigns list.
     */
    private fun onCopyDialogResult(campaign: Campaign, addAndOpenCampaign: Boolean) {
        if (addAndOpenCampaign) {
            openCampaign(campaign)
        } else {
            // Add it to the list:
            (viewModel.getCampaigns() as MutableList<Campaign>).add(campaign)
        }
    }

    /**
     * Returns the duplicated campaign to the calling activity so it can be opened.
     */
    private fun openCampaign(duplicatedCampaign: Campaign?) {

        Logger2.i(tag, "openCampaign: ${duplicatedCampaign?.title}")

        if (!isAdded) {
            return
        }

        val result = Intent()
        result.putExtra("operation", "add_campaign")
        result.putExtra("campaign", duplicatedCampaign)
        finishWithResult(result)
    }

    /**
     * Shows the busy state of the duplicate button while the project is being duplicated.
     */
    private fun onDuplicateProjectBusyChanged(busy: Boolean) {
        Logger2.i(tag, "onDuplicateProjectBusyChanged: $busy")
        binding.duplicateProjectButton.setBusy(busy)
    }

    /**
     * Duplicates the current campaign.
     */
    private fun duplicateProject() {
        Logger2.i(tag, "onDuplicateProject")
        viewModel.duplicateProject()
    }

    /**
     * Asks the user to confirm deleting the project.
     */
    private fun deleteProject() {

        Logger2.i(tag, "onDeleteProject")

        // The campaign ID may be null if no campaign is set.
        val dialog = DeleteCampaignDialogFragment.newInstance(viewModel.getCampaign()?.campaignId)
        dialog.setListener { onDeleteConfirmed() }
        dialog.show(parentFragmentManager, "confirm_delete_dialog_tag")
    }

    /**
     * The user has confirmed they want to delete this campaign:
     */
    private fun onDeleteConfirmed() {
        onCampaignRemoved()
    }

    /**
     * The user chooses to leave the project. Present a confirm dialogue.
     */
    private fun leaveProject() {

        Logger2.i(tag, "onLeaveProject")

        val usersId = AppPreferences(requireContext()).getUsersId()
        val dialog = RemoveUserDialogFragment.Companion.newInstance(usersId, "",
            viewModel.getCampaign()?.campaignId)
        dialog.setListener { onLeaveConfirmed() }
        dialog.show(parentFragmentManager, "confirm_remove_user_dialog_tag")
    }

    /**
     * The user has confirmed leaving the project.
     */
    private fun onLeaveConfirmed() {
        onCampaignRemoved()
    }

    /**
     * Shows a form for editing the terms URL.
     */
    private fun editTerms() {

        Logger2.i(tag, "onEditTerms")

        // Define the form:
        val urlLabel = getString(R.string.terms_url)
        val hint = getString(R.string.project_defaults_terms_hint)
        val existingUrl = viewModel.getTermsUrl().value ?: ""
        val urlValidator = UrlFieldValidator(requireContext(), true)
        // Field ID 15 must match the lookup in persist.
        val urlField = TextFormField(15, urlLabel,
            existingUrl, urlValidator, hint,
            InputType.TYPE_TEXT_VARIATION_URI, false, null)
        val formData = FormData()
        formData.addAll(arrayListOf<FormField>(urlField))
        formData.setSelectedField(urlField)

        // Launch the form:
        val formSpec = FormSpec(getString(R.string.change_terms_title),
            formData, 3,
            getString(viewModel.getChangeTermsFooterResId()), null,
            getString(R.string.settings_updated_success), null,
            this, null)
        formLauncher.onSubmit(formSpec)
    }

    /**
     * Saves the edited terms URL through the view model.
     */
    override fun persist(data: FormData, callback: FormSpec.FormPersister.PersistCallback?) {

        Logger2.i(tag, "persist")

        // Add a protocol to URLs without one:
        var url = checkNotNull(data.findFieldById(15) as? TextFormField).value
        if (url.isNotEmpty() && !url.contains("://")) {
            url = "https://$url"
        }
        viewModel.setTermsUrl(url, callback)
    }

    override fun onAttach(context: Context) {
        Logger2.i(tag, "onAttach")
        super.onAttach(context)
        // The hosting activity must implement both FormSpec.SubmitListener and BusyView. Otherwise
        // attaching fails immediately with a ClassCastException.
        formLauncher = try {
            context as FormSpec.SubmitListener
        } catch (e: ClassCastException) {
            throw ClassCastException(context.toString() + " must implement Form.Launcher")
        }
        reportSink = try {
            context as BusyView
        } catch (e: ClassCastException) {
            throw ClassCastException(context.toString() + " must implement ProgressReportSink")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        Logger2.i(tag, "onCreateView")

        _binding = ProjectSettingsBinding.inflate(inflater, container, false)
        val rootView = binding.root

        // The adapter starts with the all-revoked defaults until the fetched permissions arrive.
        adapter = PermissionsAdapter(PermissionDefaults.revokedPermissions)
        adapter!!.setListener(permissionListener)

        binding.recyclerPermissions.let {

            it.setHasFixedSize(true)
            // The permissions are laid out in a grid of 3 columns.
            it.setLayoutManager(GridLayoutManager(it.getContext(), 3))
            it.adapter = adapter
        }

        binding.addEditButton.setOnClickListener { onEditTermsClicked(it) }
        binding.termsHeaderText.setText(viewModel.getTermsHeaderResId())
        binding.permissionsHeaderText.setText(viewModel.getPermissionsHeaderResId())
        binding.waitlistHeaderText.setText(viewModel.getWaitlistHeaderResId())

        binding.projectUploadsSwitch.setOnClickListener { onUploadsSwitchClicked(it) }
        binding.waitlistSwitch.setOnClickListener { onWaitlistSwitchClicked(it) }
        binding.waitlistButton.setOnClickListener { onWaitlistButtonClicked(it) }
        binding.duplicateProjectButton.setOnClickListener { onDuplicateClicked(it) }
        binding.leaveProjectButton.setOnClickListener { onLeaveClicked(it) }
        binding.deleteProjectButton.setOnClickListener { onDeleteClicked(it) }

        binding.swipeRefreshLayout.setOnRefreshListener { onRefresh() }

        return rootView
    }

    private fun onRefresh() {
        refreshData()
    }

    private fun onDeleteClicked(view: View) {
        deleteProject()
    }

    private fun onLeaveClicked(view: View) {
        leaveProject()
    }

    private fun onDuplicateClicked(view: View) {
        duplicateProject()
    }

    private fun onWaitlistButtonClicked(view: View) {
        showWaitlist()
    }

    /**
     * Opens the waitlist activity for the current project.
     */
    private fun showWaitlist() {

        Logger2.i(tag, "showWaitlist")

        // Only project scope has a single campaign whose waitlist can be opened.
        if (!viewModel.isProjectScope()) {
            return
        }

        val intent = Intent(context, WaitlistActivity::class.java)

        intent.putExtra("campaign_id",    viewModel.getCampaign()?.campaignId)
        intent.putExtra("campaign_title", viewModel.getCampaign()?.title)

        waitlistLauncher.launch(intent)
    }

    private fun onWaitlistSwitchClicked(view: View) {
        requestWaitlistSwitchChange()
    }

    private fun onUploadsSwitchClicked(view: View) {
        requestUploadsSwitchChange()
    }

    private fun onEditTermsClicked(view: View) {
        editTerms()
    }

    /**
     * Shows the campaign limit dialog when the limit was reached, otherwise passes the
     * error to the reportSink.
     */
    private fun showError(error: Message2?) {

        // Ignore if we're detached from the parent activity:
        if (!isAdded) {
            return
        }

        // Reaching the campaign limit gets its own dialog instead of the generic report.
        DuplicateProjectAction.let {
            if (it.isMaxCampaignsReached(error)) {
                it.showMaxCampaignsReached(childFragmentManager)
                return
            }
        }

        reportSink.attach(error)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references so that the binding isn't used after the view is gone.
        _binding = null
        observedLiveData.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        Logger2.i(tag, "onViewCreated")

        super.onViewCreated(view, savedInstanceState)
        // Runs here rather than in onCreateView because setupChildViews observes with
        // viewLifecycleOwner.
        setupChildViews()
    }
}
