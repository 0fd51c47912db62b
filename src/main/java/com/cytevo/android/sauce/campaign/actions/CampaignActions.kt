/*
 * Acts as a lifecycle observer for a host Fragment. It turns campaign menu actions into dialogs,
 * activity launches and API calls, and reports finished actions to the optional
 * CampaignActionListener. onCreate must run first: it stores the Fragment as lifecycleOwner and
 * registers the edit-campaign launcher, and every helper reads its context, fragment manager or
 * coroutine scope from that owner, getting null after onDestroy. Adding media flows from
 * onAddToProjectAction through an optional limits check to the album picker, then the quick-upload
 * decision, a storage check and the load screen. Problems found on the way are held in
 * pendingSpaceMessage and importFailed and shown as dialogs on the next onResume.
 */
package com.cytevo.android.sauce.campaign.actions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Html
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import app.album.AlbumLauncher
import app.album.AlbumListener
import app.campaign.api.VallaNiaApiController
import app.campaign.invite.InviteDialogFragment
import app.campaign.ui.CampaignActionListener
import app.campaign.ui.CampaignNavigator
import app.campaign.ui.DuplicateProjectAction
import app.campaign.ui3.DeleteCampaignDialogFragment
import app.campaign3.PleaseWaitDialogFragment
import folder.FolderAPIController
import app.player.ui.NoticeDialogFragment
import app.player.ui.SpaceRequiredDialogFragment
import app.prefs.AppPreferences
import app.quota.ui.QuotaDialogFragment
import app.removeuser.RemoveUserDialogFragment
import app.share.DecisionCallback
import app.share.QuickUploadDialogFragment
import app.editor.StorageUtils
import analytics2.Analytics
import editor.storage.UploadDownloadLists
import app.vallania.QuotaDialogFragment as UploadsDisabledDialogFragment
import feedback.InfoPresenter
import feedback.Message2
import feedback.MessageDialog
import logging.Logger2
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult as StartActivityContract
import com.cytevo.android.editor.load.LoadPlayableActivity
import com.cytevo.android.sauce.R
import com.cytevo.android.sauce.campaign.Campaign
import com.cytevo.android.sauce.campaign.create_edit.CreateCampaignActivity
import com.cytevo.android.sauce.campaign.quota.QuotaType
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

/**
 * Delegate that handles the campaign actions of its host fragment: adding to a campaign,
 * adding and removing favorites, inviting creators, leaving, editing, deleting,
 * duplicating and selecting a campaign.
 */

class CampaignActions(private val registry: ActivityResultRegistry,
                      private val listener: CampaignActionListener?)
    : DefaultLifecycleObserver,
      CampaignNavigator {

    companion object {
    }

    //region State Handling
    private val logTag = "CampaignActions"
    /**
     * Set in onCreate and cleared in onDestroy; currentFragment, currentContext,
     * currentLifecycleScope and getFragmentManager all derive from it, so they return null before
     * creation and after destruction.
     */
    private var lifecycleOwner: LifecycleOwner? = null

    /**
     * Starts false and is exposed read-only through busyLiveData. Only onDuplicateProjectAction
     * sets it true; its completion, handleEditCampaignResult and clearBusyFlag reset it.
     */
    private val busyState : MutableLiveData<Boolean> by lazy {
        MutableLiveData(false)
    }
    /**
     * Holds the campaign from the most recent onAddToProjectAction call.
     */
    var campaign : Campaign? = null
    //endregion

    //region Helpers

    fun clearBusyFlag() {
        // Writes only when the flag is true, because LiveData notifies observers on every set,
        // even when a false is repeated on each resume.
        if (busyState.value == true) {
            busyState.value = false
        }
    }
    private fun showInfoMessage(info: Message2?) {
        // Null messages are ignored, and nothing is shown once the fragment is gone or no longer
        // added.
        if (info == null) {
            return
        }
        Logger2.info(logTag, "handleInfo: $info")
        val fragment = currentFragment()?: return
        if (!fragment.isAdded) return

        InfoPresenter.presentMessageForFragment(fragment, info, null)
    }

    /**
     * Each notify helper logs and forwards to the listener; with a null listener the action
     * completes without anyone being told.
     */
    private fun notifyAddFavoriteActionComplete(campaign: Campaign) {
        Logger2.info(logTag,"notifyAddFavoriteActionComplete")
        listener?.onAddFavorite(campaign)
    }

    private fun notifyDeleteProjectActionComplete(campaign: Campaign) {
        Logger2.info(logTag,"notifyDeleteProjectActionComplete")
        listener?.onDelete(campaign)
    }

    private fun notifyDuplicateProjectActionComplete(campaign: Campaign) {
        Logger2.info(logTag,"notifyDuplicateProjectActionComplete")
        listener?.onDuplicate(campaign)
    }

    private fun notifyEditProjectActionComplete(campaign: Campaign) {
        Logger2.info(logTag,"notifyEditProjectActionComplete")
        listener?.onEdit(campaign)
    }

    private fun notifyLeaveProjectActionComplete(campaign: Campaign) {
        Logger2.info(logTag,"notifyLeaveProjectActionComplete")
        listener?.onLeave(campaign)
    }

    private fun notifyRemoveFavoriteActionComplete(campaign: Campaign) {
        Logger2.info(logTag,"notifyRemoveFavoriteActionComplete")
        listener?.onRemoveFavorite(campaign)
    }

    private fun notifySelectProjectActionComplete(campaign: Campaign) {
        Logger2.info(logTag,"notifySelectProjectActionComplete")
        listener?.onViewCampaign(campaign)
    }

    //endregion

    //region GALLERY CAMPAIGN HANDLING
    override fun onSelectProjectAction(campaign: Campaign) {
        Logger2.info(logTag, "onSelectProjectAction: ${campaign.title}")
        notifySelectProjectActionComplete(campaign)
    }

    private fun openOtherFilesPickerIntent() {
        Logger2.debug(logTag, "onAddOtherFilesChosen")
        val context = currentContext() ?: return

        val analytics = Analytics.getInstance(context)
        analytics.trackWithLabel(
            context.getString(R.string.ga_category_editing),
            context.getString(R.string.ga_action_record_from_gallery),
            context.getString(R.string.ga_label_video)
        )

        // Open external picker
        val galleryIntent = Intent(Intent.ACTION_GET_CONTENT)
        // Limits the system picker to openable video content stored on the device.
        galleryIntent.type = "video/*"
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE)
        galleryIntent.putExtra(Intent.EXTRA_LOCAL_ONLY,true)
        // resolveActivity returns null when no installed app handles this GET_CONTENT request; the
        // picker is then skipped without any message, and no ActivityNotFoundException is thrown.
        if (galleryIntent.resolveActivity(context.packageManager) != null) {
            // The result goes to the fragment's own onActivityResult under request code 1251, not
            // through the registry launcher used for editing.
            currentFragment()?.startActivityForResult(galleryIntent, 1251)
        }

    }

    private fun handleEditCampaignResult(result: ActivityResult) {
        Logger2.info(logTag, "onEditCampaignActivityResult")
        // The busy flag is reset before the result code is checked, so a cancelled edit also
        // clears it.
        busyState.value = false
        if (result.resultCode != Activity.RESULT_OK) {
            return
        }
        val data = result.data
        // Reads the same "campaign" extra key that onEditProjectAction writes; if it is missing,
        // the method ends without notifying the listener.
        val savedCampaign = data?.getParcelableExtra<Campaign>("campaign")
        if (savedCampaign == null) {
            Logger2.info(logTag, "onEditCampaignActivityResult: no campaign data found")
            return
        }
        notifyEditProjectActionComplete(savedCampaign)
    }

    /**
     * Handles the media file Uris picked from a gallery and opens the load screen for them.
     */
    private fun handleSelectedUris(uris: List<Uri>, quickUpload: Boolean) {
        Logger2.info(logTag, "onFilesSelected: ${uris.size}")
        val context = currentContext()?:return
        // An empty selection is not reported at once: importFailed makes the next onResume show
        // the import-failed notice.
        if (uris.isEmpty()) {
            Logger2.warning(logTag, "onFilesSelected: No uris")
            importFailed = true
            return
        }

        // check working space
        val result = StorageUtils.checkSufficientStorage(context.contentResolver, *uris.toTypedArray())
        // A non-null result is the space warning; it is held for onResume to show, and the load
        // screen is not opened.
        if (result != null) {
            Logger2.warning(logTag, "onFilesSelected: Space required: $result")
            pendingSpaceMessage = result
            return
        }

        // open load screen
        val intent = Intent(context, LoadPlayableActivity::class.java)
        // The Uris are copied into an ArrayList because putParcelableArrayListExtra requires one;
        // the quickUpload flag travels with them.
        intent.putParcelableArrayListExtra("LoadPlayableActivity-uris", ArrayList(uris))
        intent.putExtra("LoadPlayableActivity-quickUpload", quickUpload)
        // The load screen's result goes to the fragment's onActivityResult under request code
        // 1235.
        currentFragment()?.startActivityForResult(intent, 1235)
    }

    /**
     * Holds the picked Uris while the first-time quick-upload dialog waits for a decision;
     * decisionListener consumes and clears it.
     */
    private var pendingUris: List<Uri>? =null
    /**
     * Set by handleSelectedUris or setSpaceRequired; onResume shows it once and clears it.
     */
    var pendingSpaceMessage: String? = null


    /**
     * Opens a gallery picker whose output is a list of Uris.
     */
    private fun launchGalleryPicker(view: View) {
        Logger2.info(logTag, "onGallerySelected")
        val context = currentContext() ?: return

        Analytics.getInstance(context).trackEvent(
            context.getString(R.string.ga_category_editing),
            context.getString(R.string.ga_action_record_from_gallery)
        )

        // The chosen Uris and the quick-upload choice come back through filePickerCallback.
        AlbumLauncher.openAlbum(context,true, true,view, filePickerCallback)
    }



    /**
     * The decision boolean becomes the quickUpload flag, so declining sends the same Uris through
     * the normal path. If pendingUris is already null, an empty list reaches handleSelectedUris
     * and is flagged as a failed import.
     */
    private val decisionListener = DecisionCallback {
            decision ->
                Logger2.info(logTag, "onDecision: $decision")
                val uris = pendingUris?: emptyList()
                handleSelectedUris(uris, decision)
                pendingUris = null
    }


    private val filePickerCallback = object: AlbumListener {
        override fun onAlbumResult(uris: List<Uri>, quickUpload: Boolean) {
            Logger2.info(logTag, "onFilesSelected: size=${uris.size}, quickUpload=$quickUpload")
            val context = currentContext()?:return
            if (quickUpload) {
                val fragmentManager = getFragmentManager()
                val appPreferences = AppPreferences(context)
                // The preference is cleared before the dialog is shown, so this path asks only
                // once, even if the dialog is dismissed without a decision. Example: the first
                // quick upload with firstQuickUpload true shows the dialog; the next goes straight
                // to handleSelectedUris(uris, true). Without a fragment manager, the Uris go
                // through directly and the preference stays set.
                if (appPreferences.firstQuickUpload && fragmentManager != null) {
                    appPreferences.firstQuickUpload = false
                    pendingUris = uris
                    val decisionDialog = QuickUploadDialogFragment.Companion.newInstance(true)
                    decisionDialog.setActionListener(decisionListener)
                    decisionDialog.show(fragmentManager, "QuickUploadDialogFragment")
                } else {
                    handleSelectedUris(uris, true)
                }
            }
            else {
                handleSelectedUris(uris, false)
            }
        }
        override fun onOtherFilesOpened() {
            // Opens the system content picker instead of the album.
            openOtherFilesPickerIntent()
        }
        override fun onGoProOpened() {
        }
    }

    /**
     * Runs job only when the server limits allow a movie upload. A campaign with uploads disabled
     * short-circuits before any network call. Branch order matters: a reached limit shows the
     * quota dialog even if canUploadMovie is also true, and the not-allowed notice appears only
     * when neither holds.
     */
    private fun runIfLimitsAllow(campaign: Campaign, job: () -> Unit) {
        Logger2.info(logTag, "runIfLimitsAllow")

        if (campaign.isUploadsDisabled) {
            Logger2.info(logTag, "runIfLimitsAllow: uploads disabled")
            showUploadsDisabledDialog(campaign)
            return
        }

        // validate limits
        val context = currentContext()!!
        val api = VallaNiaApiController(context)
        // The check runs in the owner's lifecycleScope, so it is cancelled when the owner is
        // destroyed, and job runs on that scope's main dispatcher, where it can open UI.
        currentLifecycleScope()?.launch {
            try {
                val limitations = api.getLimitations(campaign.campaignId)
                when {
                    limitations.limitReached -> showQuotaExceededDialog(campaign)
                    limitations.canUploadMovie -> job()
                    else -> showUploadsNotAllowedDialog()
                }
            }
            catch(e: CancellationException) {
            }
            catch (e: Throwable) {
                // Coroutine cancellation is swallowed without logging; any other failure is only
                // logged, so no dialog appears and job does not run.
                Logger2.error(logTag, "runIfLimitsAllow: error", e)
            }
        }
    }

    private fun showUploadsNotAllowedDialog() {
        val fragment = currentFragment() ?: return
        InfoPresenter.presentForFragmentById(
           fragment,
            R.string.cant_upload_to_project,
            Message2.MessageLevel.ACKNOWLEDGE)
    }


    /**
     * Like the other show helpers, builds the dialog first and returns without showing it when no
     * fragment manager exists; each shows on the child fragment manager under a fixed tag.
     */
    private fun showImportFailedDialog() {
        val dialog = NoticeDialogFragment()
        val fragmentManager = getFragmentManager() ?: return
        dialog.show(fragmentManager, "ImportFailedDialogFragment")
    }

    private fun showQuotaExceededDialog(campaign: Campaign) {
        val dialog = QuotaDialogFragment.newInstance(
            QuotaType.VIDEO, campaign
        )
        val fragmentManager = getFragmentManager() ?: return
        dialog.show(fragmentManager, "QuotaDialogFragment")
    }


    private fun showPleaseWaitDialog() {
        val dialog = PleaseWaitDialogFragment()
        val fragmentManager = getFragmentManager() ?: return
        dialog.show(fragmentManager, "PleaseWaitDialogFragment")
    }

    private fun showSpaceRequiredDialog(result: String) {
        val dialog = SpaceRequiredDialogFragment.FACTORY.newInstance(result)
        val fragmentManager = getFragmentManager() ?: return
        dialog.show(fragmentManager, "SpaceRequiredDialogFragment")
    }


    private fun showUploadsDisabledDialog(campaign: Campaign) {
        val dialog = UploadsDisabledDialogFragment.factory.newInstance(campaign)
        val fragmentManager = getFragmentManager() ?: return
        dialog.show(fragmentManager, "UploadsDisabledDialogFragment")
    }


    override fun onAddToProjectAction(campaign: Campaign, anchorView: View, quickUpload: Boolean) {
        Logger2.info(logTag, "onAddToProjectAction: ${campaign.title}")
        this.campaign = campaign

        // Active uploads take precedence: a please-wait dialog is shown and no picker opens. A
        // quick upload skips the limits check; a normal upload opens the picker only if
        // runIfLimitsAllow approves.
        if (UploadDownloadLists.instance.hasActiveUploads()) {
            showPleaseWaitDialog()
        }
        else if (quickUpload) {
            launchGalleryPicker(anchorView)
        }
        else {
            runIfLimitsAllow(campaign) {
                launchGalleryPicker(anchorView)
            }
        }

    }

    //endregion

    // region FAVORITE CAMPAIGN HANDLING

    override fun onRemoveFavoriteAction(campaign: Campaign) {
        Logger2.info(logTag, "onRemoveFavoriteAction: ${campaign.title}")
        val context = currentContext()?: return
        val api = FolderAPIController(context)
        // The listener is notified only after the API call returns. A confirmation dialog then
        // shows the campaign title formatted into an HTML string resource, using the context
        // captured before launch.
        currentLifecycleScope()?.launch {
            try {
                api.removeFavoriteCampaign(campaign.campaignId)
                notifyRemoveFavoriteActionComplete(campaign)
                val preamble = context.getString(R.string.remove_favorite_success_message, campaign.title)
                val title = context.getString(R.string.remove_favorite_success_title)
                val text = Html.fromHtml(preamble,
                    Html.FROM_HTML_MODE_COMPACT
                )
                MessageDialog(context, title, text, null, R.string.ok, null, false).show(null)
            }
            catch (e: CancellationException) {
            }
            catch (t: Throwable) {
                // On failure the listener is not notified; a prominent notice is shown on the
                // current fragment instead.
                Logger2.error(logTag, "onRemoveFavoriteAction: error", t)
                InfoPresenter.presentForFragmentById(
                    currentFragment()!!,
                    R.string.problem_removing_favorite, Message2.MessageLevel.INFO_PROMINENT)
            }
        }

    }
    //endregion

    //region SHARE CAMPAIGN HANDLING

    override fun onAddFavoriteAction(campaign: Campaign) {
        Logger2.info(logTag, "onAddFavoriteAction: ${campaign.title}")
        val context = currentContext() ?: return
        val api = FolderAPIController(context)
        currentLifecycleScope()?.launch {
            try {
                // Same sequence as removal: API call, then listener, then an HTML confirmation
                // dialog; failures show a prominent notice instead.
                api.addFavoriteCampaign(campaign.campaignId)
                notifyAddFavoriteActionComplete(campaign)
                val preamble = context.getString(R.string.add_favorite_success_message, campaign.title)
                val title = context.getString(R.string.add_favorite_success_title)
                val text = Html.fromHtml(preamble,
                    Html.FROM_HTML_MODE_COMPACT
                )
                MessageDialog(context, title, text, null, R.string.ok, null, false).show(null)
            } catch (e: CancellationException) {
            }
            catch (t: Throwable) {
                Logger2.error(logTag, "onAddFavoriteAction: error", t)
                InfoPresenter.presentForFragmentById(
                    currentFragment()!!,
                    R.string.problem_adding_favorite,
                    Message2.MessageLevel.INFO_PROMINENT
                )
            }
        }
    }

    override fun onAddCreatorsAction(campaign: Campaign) {
        Logger2.info(logTag, "onAddCreatorsAction: ${campaign.title}")
        val dialog = InviteDialogFragment.newInstance(campaign)
        // The invite dialog is built first; without a fragment manager it is dropped and nothing
        // is shown.
        val fragmentManager = getFragmentManager() ?: return
        dialog.show(fragmentManager, "InviteDialogFragment")
    }

    override fun onLeaveProjectAction(campaign: Campaign) {
        Logger2.info(logTag, "onLeaveProjectAction: ${campaign.title}")
        val context = currentContext()!!
        val usersId = AppPreferences(context).usersId
        // Passes the stored user id, an empty string and the campaign id to the dialog. The
        // listener hears about leaving only when the dialog invokes its callback.
        val dialog = RemoveUserDialogFragment.Companion.newInstance(usersId, "", campaign.campaignId)
        dialog.setListener {
            notifyLeaveProjectActionComplete(campaign)
        }
        val fragmentManager = getFragmentManager()!!
        dialog.show(fragmentManager, "confirm_remove_user_dialog_tag")
    }

    //endregion

    //region EDIT CAMPAIGN HANDLING

    override fun onEditProjectAction(campaign: Campaign) {
        Logger2.info(logTag, "onEditProjectAction: ${campaign.title}")
        val context = currentContext()
        val intent = Intent(context, CreateCampaignActivity::class.java)
        intent.putExtra("campaign", campaign)
        // editCampaignLauncher is initialized only in onCreate, so calling this earlier throws
        // UninitializedPropertyAccessException; the result returns through
        // handleEditCampaignResult.
        editCampaignLauncher.launch(intent)
    }

    /**
     * Registered in onCreate under a key built from the fragment id; for a fragment with id 42 the
     * key is "42#ACTION_EDIT_CAMPAIGN".
     */
    lateinit var editCampaignLauncher: ActivityResultLauncher<Intent>

    //endregion

    //region DELETE CAMPAIGN HANDLING

    override fun onDeleteProjectAction(campaign: Campaign) {
        Logger2.info(logTag, "onDeleteProjectAction: ${campaign.title}")
        // Only the campaign id goes to the dialog; the listener receives the full campaign
        // captured here when the dialog calls back.
        val dialog = DeleteCampaignDialogFragment.newInstance(campaign.campaignId)
        dialog.setListener {
            notifyDeleteProjectActionComplete(campaign)
        }
        val fragmentManager = getFragmentManager()!!
        dialog.show(fragmentManager, "confirm_delete_dialog_tag")
    }

    //endregion

    //region DUPLICATE CAMPAIGN HANDLING
    override fun onDuplicateProjectAction(campaign: Campaign) {
        Logger2.info(logTag, "onDuplicateProjectAction: ${campaign.title}")
        // Prevents overlapping duplications: while the busy flag is true, a second request is
        // dropped.
        if (busyLiveData.value == true) {
            Logger2.info(logTag, "onDuplicateProjectAction: already busy. Skipping")
            return
        }

        val context = currentContext()!!
        val duplicateAction = DuplicateProjectAction(context)
        // Set before the duplication starts, so a request made before completion hits the guard
        // above.
        busyState.value = true
        duplicateAction.duplicate(
            currentLifecycleScope()!!,
            campaign,
            completion = { result, error ->
                busyState.value = false
                if (result != null) {
                    notifyDuplicateProjectActionComplete(result)
                }
                getFragmentManager()?.also {
                    if (DuplicateProjectAction.LimitHelpers.isMaxCampaignsReached(error)) {
                        DuplicateProjectAction.LimitHelpers.showMaxCampaignsReached(it)
                        // Leaves only the completion lambda, so showInfoMessage is skipped for the
                        // max-campaigns case.
                        return@duplicate
                    }
                }
                showInfoMessage(error)
            }
        )
    }
    //endregion

    //region Nav Handling

    override fun getFragmentManager(): FragmentManager? {
        // Uses the host's childFragmentManager, so every dialog here belongs to the fragment
        // rather than its activity.
        return currentFragment()?.childFragmentManager
    }

    private fun currentFragment() : Fragment? {
        // The as? cast yields null instead of throwing when no owner is set.
        return lifecycleOwner as? Fragment
    }

    private fun currentContext() : Context? {
        return currentFragment()?.context
    }

    private fun currentLifecycleScope() : LifecycleCoroutineScope? {
        return lifecycleOwner?.lifecycleScope
    }
    //endregion

    //region ILifecycleObserver

    override fun onCreate(owner: LifecycleOwner) {
        Logger2.info(logTag, "onCreate")
        super.onCreate(owner)

        // Only a Fragment can host this observer, since every helper reads context, managers and
        // scope from it; any other owner throws.
        if (owner !is Fragment) {
            throw IllegalArgumentException("$logTag: owner must be a Fragment")
        }

        // owner && register
        lifecycleOwner = owner
        val key = owner.id
        // Registering in onCreate happens before the owner is STARTED, which lifecycle-aware
        // registration with the Activity Result API requires; each result is handed to
        // handleEditCampaignResult.
        editCampaignLauncher = registry.register("$key#ACTION_EDIT_CAMPAIGN",owner, StartActivityContract()) {
            handleEditCampaignResult(it)
        }


    }

    /**
     * Set by handleSelectedUris or setNoUris; onResume shows the import-failed notice once and
     * resets it.
     */
    var importFailed: Boolean = false

    /**
     * Results read by an AddToProjectResultHelper: a storage warning or an empty selection is
     * shown on the next resume, like the picker's own.
     */
    fun setSpaceRequired(spaceRequired: String?) {
        // A null argument leaves any earlier message in place rather than clearing it.
        if (spaceRequired != null) pendingSpaceMessage = spaceRequired
    }

    fun setNoUris(noUris: Boolean) {
        // A false argument never clears a failure that was already flagged.
        if (noUris) importFailed = true
    }

    override fun onResume(owner: LifecycleOwner) {
        Logger2.info(logTag, "onResume")
        super.onResume(owner)
        // Clears busy, then shows pending notices in order: the import failure first, then the
        // space message. Each is reset, so it appears once; if both are set, both dialogs open on
        // the same resume.
        clearBusyFlag()
        if (importFailed) {
            importFailed = false
            showImportFailedDialog()
        }
        pendingSpaceMessage?.also {
            showSpaceRequiredDialog(it)
            pendingSpaceMessage = null
        }

    }

    override fun onDestroy(owner: LifecycleOwner) {
        Logger2.info(logTag, "onDestroy")
        super.onDestroy(owner)
        // Dropping the owner makes later helpers return null instead of reaching a destroyed
        // fragment; work launched in its lifecycleScope is cancelled along with that lifecycle.
        lifecycleOwner = null

    }

    /**
     * Read-only view of busyState for observers such as the host's UI.
     */
    val busyLiveData : LiveData<Boolean>
        get() = busyState

    //endregion

}
