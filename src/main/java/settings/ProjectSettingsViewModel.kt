/*
 * Holds the state behind a settings screen that edits either account-wide defaults or one
 * project's settings, and picks between the two by whether a campaign has been set. Each screen
 * value lives in a lazily created MutableLiveData that a getter exposes read-only. Fetch and set
 * methods launch coroutines in viewModelScope, call the repository that createRepository returns,
 * and then post either the result or an error Message. Permission checks and string resource
 * choices all branch on the derived scope. Call setCampaign, plus setAccountUserId for account
 * scope, before reading LiveData or starting network calls, because initial values and the
 * repository choice read those fields.
 */
package settings

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope

import campaign.api.CampaignProjectSettingsApi

import com.cytevo.android.sauce.R
import com.cytevo.android.sauce.campaign.Campaign
import com.cytevo.android.sauce.campaign.permissions.Permission
import com.cytevo.android.sauce.campaign.permissions.PermissionType

import features.FeatureFlags

import feedback.Message2 as Message

import app.form.FormSpec

import java.util.concurrent.CancellationException

import kotlinx.coroutines.launch

import logging.Logger2 as Logger

import app.campaign.permissions.PermissionDefaults

import app.prefs.AppPreferences

import app.campaign.ui.DuplicateProjectAction

class ProjectSettingsViewModel(application: Application) : AndroidViewModel(application) {
    @get:JvmName("getPermissionsData")
    private val permissions: MutableLiveData<List<Permission>?> by lazy { MutableLiveData(campaign?.defaultPermissions) }
    @get:JvmName("getBusyData")
    private val busyFlag: MutableLiveData<Boolean> by lazy { MutableLiveData(false) }
    @get:JvmName("getBusyCountData")
    private val busyCount: MutableLiveData<Int> by lazy { MutableLiveData(0) }
    @get:JvmName("getPermissionBusyData")
    private val permissionBusy: MutableLiveData<Set<PermissionType>?> by lazy { MutableLiveData(emptySet<PermissionType>()) }
    /**
     * JvmName keeps this property's generated getter from clashing with the public getErrorMessage
     * function, which has the same JVM signature. The same holds for termsUrl and uploadsDisabled.
     */
    @get:JvmName("getErrorData")
    private val errorMessage: MutableLiveData<Message?> by lazy { MutableLiveData<Message?>() }
    @get:JvmName("getTermsData")
    private val termsUrl: MutableLiveData<String?> by lazy { MutableLiveData(campaign?.terms?.link ?: "") }
    @get:JvmName("getCampaignData")
    private val campaignData: MutableLiveData<Campaign> by lazy { MutableLiveData<Campaign>() }
    @get:JvmName("getUploadsDisabledData")
    private val uploadsDisabled: MutableLiveData<Boolean?> by lazy { MutableLiveData(campaign != null && campaign!!.isUploadsDisabled) }
    @get:JvmName("getUploadsBusyData")
    private val uploadsBusy: MutableLiveData<Boolean?> by lazy { MutableLiveData(false) }

    @get:JvmName("getWaitlistEnabledData")
    private val waitlistEnabled: MutableLiveData<Boolean> by lazy {
        MutableLiveData(
            campaign?.waitlistSettings?.creatorWaitlistEnabled ?: false
        )
    }
    @get:JvmName("getWaitlistCountData")
    private val waitlistCount: MutableLiveData<Int> by lazy { MutableLiveData<Int>(0) }
    /**
     * True only while fetchWaitlistCount runs; getWaitlistCountBusy exposes it.
     */
    @get:JvmName("getWaitlistEnabledValueData")
    private val waitlistEnabledValue: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>(false) }
    @get:JvmName("getWaitlistBusyData")
    private val waitlistBusy: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>(false) }
    private var primaryLabelResId = 0
    private var secondaryLabelResId = 0
    private val logTag = "ProjectSettingsViewModel"
    private var campaign: Campaign? = null
    private var campaigns: List<Campaign> = emptyList<Campaign>().toMutableList()
    private var dirty : Boolean = false
    private var accountUserId: String? = null
    /**
     * Application context, so the repositories and AppPreferences created here are not tied to an
     * Activity.
     */
    private val context = getApplication<Application>().applicationContext

    init {
        Logger.info(logTag, "init: new instance created")
    }
    enum class SettingsScope {
        ACCOUNT,
        PROJECT
    }

    /**
     * Needs both the edit-campaign and edit-user-permissions grants in project scope; account
     * scope always passes.
     */
    fun canEditAndDelete() : Boolean
    {
        return canEditCampaign() && canEditUserPermissions()
    }

    fun isProjectScope() : Boolean
    {
        return scope === SettingsScope.PROJECT
    }
    /**
     * Account scope may always edit. In project scope the campaign's permissions must grant
     * EDIT_CAMPAIGN, and a campaign whose permissions are null throws here.
     */
    fun canEditCampaign(): kotlin.Boolean {
        return when (scope) {
            SettingsScope.ACCOUNT -> true
            SettingsScope.PROJECT -> PermissionDefaults.INSTANCE.isGranted(
                campaign?.permissions!!,
                PermissionType.EDIT_CAMPAIGN
            )
        }
    }

    /**
     * Derives busy from the counter: with 2 jobs in flight it is true, after one ends 1 still
     * gives true, and only 0 gives false. Each call returns a new mapped LiveData, so observe a
     * single instance.
     */
    fun getBusy() : LiveData<Boolean>  = Transformations.map(busyCount) {
        it > 0
    }


    fun getPermissionBusy() : LiveData<Set<PermissionType>?> = permissionBusy

    fun getCampaignLiveData() : LiveData<Campaign> = campaignData

    fun getPermissionsLiveData() : LiveData<List<Permission>?> = permissions
    fun getBusyLiveData() : LiveData<Boolean> = busyFlag

    fun getErrorMessage() : LiveData<Message?> = errorMessage

    fun getTermsUrl() : LiveData<String?> = termsUrl

    fun getUploadsDisabled() : LiveData<Boolean?> = uploadsDisabled

    fun getUploadsBusy() : LiveData<Boolean?> = uploadsBusy

    fun getWaitlistCount() : LiveData<Int> = waitlistCount

    fun getWaitlistCountBusy() : LiveData<Boolean> = waitlistEnabledValue

    fun getWaitlistEnabled() : LiveData<Boolean> = waitlistEnabled

    fun getWaitlistBusy() : LiveData<Boolean> = waitlistBusy

    fun getScopeValue() :  SettingsScope
    {
        return scope
    }

    /**
     * Requires a campaign. busyFlag stays true until the action's callback runs, which posts the
     * duplicate to campaignData and any error to errorMessage, possibly both.
     */
    fun duplicateProject()
    {
        Logger.info(logTag, "duplicateProject")
        val action = DuplicateProjectAction(context)
        busyFlag.value = true
        action.duplicate(viewModelScope, campaign!!) { result, error ->
            busyFlag.setValue(false)
            if (result != null) {
                campaignData.setValue(result)
            }
            if (error != null)
            {
                errorMessage.value = error
            }
        }
    }

    fun getTitleResId(): Int {
        return when (scope) {
            SettingsScope.ACCOUNT -> R.string.project_defaults
            SettingsScope.PROJECT -> R.string.project_settings
        }
    }
    fun setPrimaryLabelResId(primaryLabelResId: Int) {
        this.primaryLabelResId = primaryLabelResId
    }

    fun setSecondaryLabelResId(secondaryLabelResId: Int) {
        this.secondaryLabelResId = secondaryLabelResId
    }

    fun getPrimaryLabelResId(): Int {
        return primaryLabelResId
    }

    fun getSecondaryLabelResId(): Int {
        return secondaryLabelResId
    }

    /**
     * Skips the write when the value is already null, so observers are not notified again.
     */
    fun clearErrorMessage() {
        if (errorMessage.value != null) {
            errorMessage.value = null
        }
    }

    fun getPermissionsHeaderResId(): Int {
        return when (scope) {
            SettingsScope.ACCOUNT -> R.string.account_defaults_permissions_header
            SettingsScope.PROJECT -> R.string.project_defaults_permissions_header
        }

    }

    fun getWaitlistHeaderResId(): Int {
        return when(scope)
        {
            SettingsScope.ACCOUNT -> R.string.account_defaults_waitlist_header
            SettingsScope.PROJECT -> R.string.project_defaults_waitlist_header
        }
    }

    fun getTermsHeaderResId(): Int {
        return when (scope) {
            SettingsScope.ACCOUNT -> R.string.account_defaults_terms_header
            SettingsScope.PROJECT -> R.string.project_defaults_terms_header
        }
    }

    /**
     * Derived on every read, so setCampaign(null) switches every scope-based check, label and
     * repository back to account mode at once.
     */
    private val scope: SettingsScope
        get() = if (campaign != null) SettingsScope.PROJECT else SettingsScope.ACCOUNT

    fun getChangeTermsFooterResId(): Int {
        return when (scope) {
            SettingsScope.ACCOUNT -> R.string.change_terms_footer
            SettingsScope.PROJECT -> R.string.change_terms_footer_project
        }
    }

    fun getAddTermsResId(): Int {
        return when (scope) {
            SettingsScope.ACCOUNT -> R.string.add_terms_descriptions
            SettingsScope.PROJECT -> R.string.add_terms_descriptions_project
        }
    }

    /**
     * Reads the stored user id on each call. In project scope, a campaign with no creator compares
     * null against that id.
     */
    private fun isCurrentUserOwner(): Boolean {
        val prefs = AppPreferences(context)
        val currentUserId = prefs.usersId
        return when (scope) {
            SettingsScope.ACCOUNT -> true
            SettingsScope.PROJECT -> campaign?.creator?.userId == currentUserId
        }
    }

    /**
     * Only the project's creator, as isCurrentUserOwner decides, may use campaign permissions;
     * account scope is excluded.
     */
    fun canUseCampaignPermissions(): Boolean {
        return scope == SettingsScope.PROJECT && isCurrentUserOwner()
    }

    fun canDeleteProject(): Boolean {
        return scope == SettingsScope.PROJECT && canDeleteCampaign()
    }

    private fun canDeleteCampaign(): Boolean {
        return when (scope) {
            SettingsScope.ACCOUNT -> true
            SettingsScope.PROJECT -> PermissionDefaults.INSTANCE.isGranted(
                campaign?.permissions!!,
                PermissionType.DELETE_CAMPAIGN
            )
        }
    }

    private fun canEditUserPermissions(): Boolean {
        return when (scope) {
            SettingsScope.ACCOUNT -> true
            SettingsScope.PROJECT -> PermissionDefaults.INSTANCE.isGranted(
                campaign?.permissions!!,
                PermissionType.EDIT_USER_PERMISSIONS
            )
        }
    }

    fun getCampaign(): Campaign? {
        return campaign
    }

    fun getCampaigns(): kotlin.collections.List<Campaign> {
        return campaigns
    }

    /**
     * Must be set before any repository call in account scope, because createRepository asserts it
     * is non-null.
     */
    fun setAccountUserId(value: String?) {
        accountUserId = value
    }

    /**
     * Changes the scope. Lazily created LiveData that were already read keep the values they
     * started with.
     */
    fun setCampaign(value: Campaign?) {
        campaign = value
    }

    /**
     * setUploadsDisabled also sets this after a successful save, so callers can test isDirty to
     * see whether the campaign model changed.
     */
    fun setDirty(value: Boolean) {
        dirty = value
    }

    fun isDirty() : Boolean = dirty

    private fun errorFromResource(resId: Int): Message {
        return createErrorMessage(context.getString(resId))
    }

    private fun setErrorResource(errorResId: Int) {
        setErrorMessage(context.getString(errorResId))
    }

    /**
     * Every error shown by this class uses the INFO_PROMINENT level.
     */
    private fun createErrorMessage(message: String): Message {
        return Message(message, Message.MessageLevel.INFO_PROMINENT)
    }

    private fun setErrorMessage(message: String) {
        Logger.info(logTag, "setErrorMessage: $message")
        errorMessage.value = createErrorMessage(message)
    }

    /**
     * Marks the type busy, then asks the repository to grant or revoke it depending on isEnabled,
     * and writes it into the permissions list only on success. A failure posts
     * problem_saving_settings, cancellation is swallowed, and the busy mark is cleared in every
     * case after the try block.
     */
    fun setPermission(permission: Permission) {
        Logger.info(logTag, "setPermission: permission")
        viewModelScope.launch {
            setPermissionBusy(permission)
            try {
                if (permission.isEnabled) {
                    createRepository().requestPermission(permission.type!!)
                } else {
                    createRepository().revokePermission(permission.type!!)
                }
                updateModelPermissions(permission)
            } catch (e: CancellationException) {
                // ignore
            } catch (e: Throwable) {
                Logger.error(logTag, "setPermission: error", e)
                setErrorResource(R.string.problem_saving_settings)
            }
            clearPermissionBusy(permission)
        }
    }

    private fun setPermissionBusy(permission: Permission) {
        Logger.info(logTag, "setPermissionBusy: perm=" + permission.type)
        // Copies the set and posts the copy, so observers receive a new instance. A null value
        // stays null and nothing is added.
        val set = permissionBusy.value
        var modifiable: MutableSet<PermissionType>? = null
        if (set != null) {
            modifiable = set.toMutableSet()
        }
        modifiable?.add(permission.type!!)
        permissionBusy.setValue(modifiable)
    }

    private fun clearPermissionBusy(permission: Permission) {
        Logger.info(logTag, "clearPermissionBusy: perm=" + permission.type)
        val set = permissionBusy.value
        var modifiable: MutableSet<PermissionType>? = null
        if (set != null) {
            modifiable = set.toMutableSet()
        }
        modifiable?.remove(permission.type)
        permissionBusy.setValue(modifiable)
    }

    /**
     * Replaces the first entry that has the same type and keeps list order. With no match, or with
     * a null list, nothing is posted.
     */
    private fun updateModelPermissions(permission: Permission) {
        Logger.info(logTag, "upateModelPermissions")
        val modelPermissions = permissions.value
        if (modelPermissions != null) {
            val modifiable = modelPermissions.toMutableList()
            // size holds the matching index, and -1 means no match was found.
            var size = -1
            for (i in modifiable.indices) {
                if (modifiable[i].type == permission.type) {
                    size = i
                    break
                }
            }
            if (size >= 0) {
                modifiable[size] = permission
                permissions.setValue(modifiable)
            }
        }
    }

    /**
     * A null count is treated as 0.
     */
    private fun incrementBusyCount() {
        busyCount.value = (busyCount.value ?: 0) + 1
    }

    private fun decrementBusyCount() {
        busyCount.value = (busyCount.value ?: 0) - 1
    }

    /**
     * Fills termsUrl from the repository's getDisplayName result and counts toward getBusy.
     */
    fun fetchTermsUrl() {
        Logger.info(logTag, "fetchTermsUrl")
        viewModelScope.launch {
            incrementBusyCount()
            try {
                termsUrl.value = createRepository().getDisplayName()
            } catch (e: CancellationException) {
                // ignore
            } catch (e: Throwable) {
                Logger.error(logTag, "fetchTermsUrl: error", e)
                setErrorResource(R.string.problem_getting_settings)
            }
            decrementBusyCount()
        }
    }

    /**
     * Replaces the whole list, including the campaign defaults it started with.
     */
    fun fetchPermissions() {
        Logger.info(logTag, "fetchPermissions")
        viewModelScope.launch {
            incrementBusyCount()
            try {
                permissions.value = createRepository().getPermissions()
            } catch (e: CancellationException) {
                // ignore
            } catch (e: Throwable) {
                Logger.error(logTag, "fetchPermissions: error", e)
                setErrorResource(R.string.problem_getting_settings)
            }
            decrementBusyCount()
        }
    }

    /**
     * Stores the repository's isPendingSync result as the uploads-disabled state.
     */
    fun fetchUploadsDisabled() {
        Logger.info(logTag, "fetchUploadsDisabled")
        viewModelScope.launch {
            incrementBusyCount()
            try {
                uploadsDisabled.value = createRepository().isPendingSync()
            } catch (e: CancellationException) {
                // ignore
            } catch (e: Throwable) {
                Logger.error(logTag, "fetchUploadsDisabled: error", e)
                setErrorResource(R.string.problem_getting_settings)
            }
            decrementBusyCount()
        }
    }

    /**
     * Sets the waitlist switch from the repository's isSaveUploadsEnabled result.
     */
    fun fetchWaitlistEnabled()
    {
        Logger.info(logTag, "fetchWaitlistEnabled")
        viewModelScope.launch {
            incrementBusyCount()
            try {
                waitlistEnabled.value = createRepository().isSaveUploadsEnabled()
            } catch (e: CancellationException)
            {
                // ignore
            }
            catch (e: Throwable)
            {
                Logger.error(logTag, "fetchWaitlistEnabled: error",e)
                setErrorResource(R.string.problem_getting_settings)
            }
            decrementBusyCount()
        }
    }

    /**
     * Uses its own waitlistEnabledValue flag instead of the shared counter, so loading the count
     * does not make getBusy true.
     */
    fun fetchWaitlistCount()
    {
        Logger.info(logTag, "fetchWaitlistCount")
        viewModelScope.launch {
            waitlistEnabledValue.value = true
            try {
                waitlistCount.value = createRepository().getQualityLevel()
            } catch (e: CancellationException)
            {
                // ignore
            }
            catch (e: Throwable)
            {
                Logger.error(logTag, "fetchWaitlistCount: error",e)
                setErrorResource(R.string.problem_getting_settings)
            }
            waitlistEnabledValue.value = false
        }
    }

    /**
     * Ignores a call while another save is running. On success it updates the local campaign,
     * marks the view model dirty and posts the new value; on failure the shown value stays
     * unchanged.
     */
    fun setUploadsDisabled(disabled: Boolean) {
        Logger.info(logTag, "setUploadsDisabled: $disabled")
        if (uploadsBusy.value == true) {
            Logger.warn(logTag, "setUploadsDisabled: busy; ignoring")
            return
        }
        viewModelScope.launch {
            uploadsBusy.value = true
            incrementBusyCount()
            try {
                createRepository().setAutoplayEnabled(disabled)
                campaign?.setUploadsDisabled(disabled)
                dirty = true // the backing model changed
                uploadsDisabled.value = disabled
            } catch (e: CancellationException) {
                // ignore
            } catch (e: Throwable) {
                Logger.error(logTag, "setUploadsDisabled: error", e)
                setErrorResource(R.string.problem_saving_settings)
            }
            uploadsBusy.value = false
            decrementBusyCount()
        }
    }

    /**
     * Ignores a call while another waitlist save is running. waitlistEnabled changes only after
     * the repository call succeeds.
     */
    fun setWaitlistEnabled(enabled: Boolean)
    {
        Logger.info(logTag, "setWaitlistEnabled: $enabled")
        if(waitlistBusy.value == true)
        {
            Logger.warn(logTag, "setWaitlistEnabled: busy; ignoring")
            return
        }
        viewModelScope.launch {
            waitlistBusy.value = true
            incrementBusyCount()
            try {
                createRepository().setSaveUploadsEnabled(enabled)
                waitlistEnabled.value = enabled
            } catch (e: CancellationException)
            {
                // ignore
            } catch (e: Throwable)
            {
                Logger.error(logTag, "setWaitlistEnabled: error", e)
                setErrorResource(R.string.problem_saving_settings)
            }
            waitlistBusy.value = false
            decrementBusyCount()
        }
    }

    /**
     * Resets the count to 0 locally without any repository call.
     */
    fun clearWaitlistCount()
    {
        Logger.info(logTag, "clearWaitlistCount")
        waitlistCount.value = 0
    }
    /**
     * Needs the feature flag, project scope and the EDIT_CAMPAIGN grant all together.
     */
    fun canToggleUploads(): Boolean {
        return FeatureFlags.isUploadToggleEnabled() && scope == SettingsScope.PROJECT && canEditCampaign()
    }

    fun canEditWaitlist() : Boolean
    {
        // Needs EDIT_CAMPAIGN and GET_INVITE_CODE in project scope; account scope passes both
        // checks.
        return canEditCampaign() && canGetInviteCode()
    }

    /**
     * True only in project scope when the current user is not the campaign's creator.
     */
    fun canEditCampaignOrWaitlist() : Boolean = scope == SettingsScope.PROJECT && !isCurrentUserOwner()

    private fun canGetInviteCode(): Boolean {
        return when (scope) {
            SettingsScope.ACCOUNT -> true
            SettingsScope.PROJECT -> PermissionDefaults.INSTANCE.isGranted(
                campaign?.permissions!!,
                PermissionType.GET_INVITE_CODE
            )
        }
    }

    /**
     * A blank value calls resetPermissions instead of setDisplayName, and in either case termsUrl
     * then holds the given value. A given callback receives (true, null) on success, (false, null)
     * on cancellation and (false, message) on error. With no callback, the error goes to
     * errorMessage instead.
     */
    fun setTermsUrl(value: String, callback: FormSpec.FormPersister.PersistCallback?) {
        Logger.info(logTag, "setTermsUrl: $value" )
        viewModelScope.launch {
            incrementBusyCount()
            try {
                if (value.isBlank()) {
                    createRepository().resetPermissions()
                } else {
                    createRepository().setDisplayName(value)
                }
                termsUrl.value = value
                if (callback != null)
                    callback.onComplete(true, null)
            } catch (e: CancellationException) {
                // cancelled: report failure without a message
                if (callback != null)
                    callback.onComplete(false, null)
            } catch (e: Throwable) {
                Logger.error(logTag, "fetchTermsUrl: error", e)
                val message = errorFromResource(R.string.problem_saving_settings)
                if (callback != null)
                    callback.onComplete(false, message)
                else
                    errorMessage.value = message
            }
            decrementBusyCount()
        }
    }

    /**
     * Builds a new repository on each call. Account scope needs accountUserId and project scope
     * needs the campaign's id; if the needed value is null, the call throws.
     */
    private fun createRepository() : PermissionRepository {
        return when(scope) {
            SettingsScope.ACCOUNT -> AccountProjectDefaultsApiController(context, accountUserId!!)
            SettingsScope.PROJECT -> CampaignProjectSettingsApi(context, campaign?.campaignId!!)
        }
    }
}
