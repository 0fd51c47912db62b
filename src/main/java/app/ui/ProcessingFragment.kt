/*
 * Shows the progress of editing and uploading one DatabaseEditorItem and reports the outcome to an
 * ItemActionListener. On the first view creation it registers eight local broadcast receivers and
 * queues the item with VideoUploadService. Each receiver ignores broadcasts whose item identifier
 * differs from the stored one. Progress and state broadcasts move the progress bar. Quota and
 * uploads-disabled broadcasts only set flags, which the later upload-success broadcast reads to
 * choose between a success screen and a warning screen. Done and cancel pass both flags to the
 * listener, and onPause posts or clears a notification depending on whether the user has dismissed
 * the screen.
 */
package app.ui

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Parcelable
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.campaign.api.CampaignCRUDAPIController
import app.core2.CommonUtils
import app.prefs.AppPreferences
import com.cytevo.android.sauce.R
import com.cytevo.android.sauce.campaign.Campaign
import com.cytevo.android.sauce.database.DatabaseEditorItem
import com.cytevo.android.sauce.fcm.FcmMessagingService
import com.cytevo.android.sauce.video_upload_service.VideoUploadService
import feedback.Message2
import logging.Logger2
import progressui.ProgressFragment

class ProcessingFragment : ProgressFragment() {

    /**
     * Set by reportDone and reportCancelled and never cleared, so once the user leaves through
     * either path, onPause cancels the notification instead of posting it.
     */
    private var dismissed = false
    /**
     * Set by a QuotaReached broadcast before the upload finishes; it stays set for the life of the
     * instance and is passed to the listener.
     */
    private var quotaReached = false
    private var uploadsDisabled = false
    /**
     * Read from the arguments in onCreate and later replaced by newer copies from state-change
     * broadcasts, so cancel and retry send the latest copy.
     */
    private lateinit var editorItem: DatabaseEditorItem
    /**
     * True only when the stored app permissions contain "upload_chunks"; passed to getProgress so
     * the bar matches the upload mode.
     */
    private var uploadChunks = false
    private var callback: ItemActionListener? = null
    private var currentUserId =""
    /**
     * Stays false until the first onCreateView; it keeps receiver registration and the upload
     * start to one time per fragment instance.
     */
    private var viewCreatedBefore = false

    /**
     * The flag is set before the listener call, so a pause caused by leaving the screen clears the
     * notification.
     */
    private fun reportDone() {
        dismissed = true
        callback?.onItemUpdated(editorItem,quotaReached,uploadsDisabled)
    }

    private fun reportCancelled() {
        dismissed = true
        callback?.onItemRemoved(editorItem,quotaReached,uploadsDisabled)
    }

    /**
     * Unlike progressReceiver, this one stores the broadcast copy, so later finalEdit checks and
     * restarts see the updated item.
     */
    private val stateChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Logger2.i(TAG, "editorItemReceiver")
            if (isAdded && intent.hasExtra("editorItem")) {
                val editItem = intent.getParcelableExtra<DatabaseEditorItem>("editorItem") ?:return
                if (editItem.identifier != editorItem.identifier)return
                editorItem = editItem
                setProgress(editorItem.getProgress(uploadChunks))
            }
        }
    }

    private val progressReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Logger2.i(TAG, "editorItemProgressReceiver")
            if (isAdded && intent.hasExtra("editorItem")) {
                val editItem = intent.getParcelableExtra<DatabaseEditorItem>("editorItem")?:return
                if (editItem.identifier != editorItem.identifier)return//ignore messages from different item
                val progress = editItem.getProgress(uploadChunks)
                setProgress(progress)
            }
        }
    }

    /**
     * Changes no UI; the flag takes effect only when onUploadFinished picks the warning screen.
     */
    private fun onQuotaReached(){
        Logger2.i(TAG, "onQuotaReached")
        quotaReached = true
    }

    /**
     * For example, quotaReached true and uploadsDisabled false lead to the warning screen with the
     * limit-reached texts.
     */
    private fun onUploadFinished(){
        if (!quotaReached && !uploadsDisabled){
            showUploadSuccess()
        }else{
            showUploadWarning()
        }
    }

    private fun showUploadSuccess(){
        Logger2.i(TAG, "onUploadFinishedSuccess")
        setPositiveAction(ButtonConfig(R.string.done) { reportDone() })
        setCompleteImageBackground(R.drawable.ring_black)
        setCompleteImageResource(R.drawable.ic_tick_bold)
        setCompleteText(R.string.upload_complete)
        setFinalMessageRes(R.string.upload_complete_message)
        showCompletion()
    }

    private fun showEditingComplete(){
        setPositiveAction(ButtonConfig(R.string.done) { reportDone() })
        setCompleteImageResource(R.drawable.ic_tick_bold)
        setCompleteImageBackground(R.drawable.ring_black)
        setCompleteText(R.string.editing_complete)
        setFinalMessageRes(R.string.movie_in_gallery)
        showCompletion()
    }

    /**
     * Picks three message variants and a title from the flags, then fetches the campaign so the
     * text can name it and address the owner or a member. When both flags are set, the
     * uploads-disabled texts win.
     */
    private fun showUploadWarning(){
        Logger2.i(TAG, "onUploadFinishedWithWarning")
        // requireContext below would throw if the fragment were detached.
        if (!isAdded)return
        //if uploads disabled, need to call for specific message

        val genericMessage:Int //when no project data found
        val uploadsDisabledMessage:Int//when we know the project and user is owner
        val limitedReachedOtherMessage:Int//as above but user isn't owner
        val titleResource: Int

        if (uploadsDisabled){
            titleResource = R.string.project_uploads_disabled_title
            genericMessage = R.string.project_uploads_disabled_generic
            limitedReachedOtherMessage = R.string.project_uploads_disabled_member
            uploadsDisabledMessage = R.string.project_uploads_disabled_owner
        }else if(quotaReached ){
            titleResource = R.string.campaign_limits_reached_title
            genericMessage = R.string.project_uploads_limit_reached_generic
            limitedReachedOtherMessage = R.string.project_uploads_limit_reached_member
            uploadsDisabledMessage = R.string.project_uploads_limit_reached_owner
        }else{
            Logger2.i(TAG, "onUploadFinishedWithWarning: no warnings to report")
            showCompletionView()
            return
        }

        // The campaign arrives through a callback that may run after the fragment is detached,
        // which is why showWarningMessage checks isAdded again.
        val controller = CampaignCRUDAPIController(requireContext())
        controller.getCampaign(editorItem.campaignId){ campaign: Campaign?, message: Message2? ->
            showWarningMessage(
                genericMessage,
                uploadsDisabledMessage,
                limitedReachedOtherMessage,
                titleResource,campaign, message
            )
        }
    }

    /**
     * A null campaign or a blank title gives the generic text. If the campaign creator's userId
     * equals currentUserId, the owner text is formatted with the title; otherwise the member text
     * is used. For example, a campaign titled "Summer" created by another user gives the member
     * string with "Summer" filled in.
     */
    private fun showWarningMessage(genericMessage: Int,
                                   uploadsDisabledMessage: Int,
                                   limitedReached:Int,
                                   titleResource: Int,
                                   campaign: Campaign?,
                                   message: Message2?){
        if (!isAdded)return

        val messageString = when {
            campaign == null ||
                    campaign.title.isNullOrEmpty() -> getString(genericMessage)

            campaign.creator?.userId == currentUserId -> getString(
                uploadsDisabledMessage,
                campaign.title
            )

            else -> getString(limitedReached, campaign.title)
        }
        // These separator flags make Html.fromHtml split headings, paragraphs, blockquotes, lists
        // and divs with a single line break instead of a blank line.
        val localMessage = Html.fromHtml(messageString,
            Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING or
                    Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH or
                    Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE or
                    Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM or
                    Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST or
                    Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV)

        setPositiveAction(ButtonConfig(R.string.done) { reportDone() })
        setCompleteImageBackground(R.drawable.ring_black)
        setCompleteImageResource(R.drawable.ic_cross_bold)
        setCompleteText(titleResource)
        setFinalMessage(localMessage)
        showCompletionView()
    }

    private fun onUploadsDisabled(){
        Logger2.i(TAG, "onUploadsDisabled")
        uploadsDisabled = true
    }

    /**
     * finalEdit is read from the stored item, which reflects the last state-change broadcast, not
     * from this broadcast's copy. A local-only edit ends here, while an item that is also uploaded
     * only changes the progress text.
     */
    private val processingSuccessReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Logger2.i(TAG, "successfulProcessingReceiver")
            if (isAdded && intent.hasExtra("editorItem")) {
                val editItem = intent.getParcelableExtra<DatabaseEditorItem>("editorItem")?:return
                if (editItem.identifier != editorItem.identifier)return
                // we're editing locally only
                if (editorItem.finalEdit){
                    showEditingComplete()
                }else{
                    setProgressText(R.string.uploading)
                }
            }
        }
    }

    /**
     * Quota and uploads-disabled broadcasts count only if they arrive before this one, because
     * onUploadFinished reads the flags at this moment.
     */
    private val uploadSuccessReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Logger2.i(TAG, "successfulUploadReceiver")
            if (isAdded && intent.hasExtra("editorItem")) {
                val editItem = intent.getParcelableExtra<DatabaseEditorItem>("editorItem")?:return
                if (editItem.identifier != editorItem.identifier)return
                onUploadFinished()
            }
        }
    }

    /**
     * This also receives the fragment's own "WasCancelled" broadcast from cancelProcessing, so the
     * Cancel button ends in reportCancelled through this path.
     */
    private val cancelReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Logger2.i(TAG, "cancelProcessingReceiver")
            if (isAdded && intent.hasExtra("editorItem")) {
                val editItem = intent.getParcelableExtra<DatabaseEditorItem>("editorItem")?:return
                if (editItem.identifier != editorItem.identifier)return
                reportCancelled()
            }
        }
    }

    /**
     * Try again queues the same stored item again. Done reports the item as updated, with the
     * current flags.
     */
    private val failureReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Logger2.i(TAG, "uploadFailureReceiver")
            if (isAdded && intent.hasExtra("editorItem")) {
                val editItem = intent.getParcelableExtra<DatabaseEditorItem>("editorItem")?:return
                if (editItem.identifier != editorItem.identifier)return
                setPositiveAction(ButtonConfig(R.string.try_again) { restartUpload() })
                setNegativeAction(ButtonConfig(R.string.done) { reportDone() })
                setCompleteImageResource(R.drawable.ic_cross_bold)
                setCompleteImageBackground(R.drawable.ring_black)
                setCompleteText(R.string.upload_failed)
                setFinalMessageRes(R.string.upload_failed_message)
                showCompletionView()
            }
        }
    }

    private val quotaReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Logger2.i(TAG, "quotaReachedReceiver")
            if (isAdded && intent.hasExtra("editorItem")) {
                val editItem = intent.getParcelableExtra<DatabaseEditorItem>("editorItem")?:return
                if (editItem.identifier != editorItem.identifier)return
                onQuotaReached()
            }
        }
    }

    private val uploadsDisabledReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Logger2.i(TAG, "uploadsDisabledReceiver")
            if (isAdded && intent.hasExtra("editorItem")) {
                val editItem = intent.getParcelableExtra<DatabaseEditorItem>("editorItem")?:return
                if (editItem.identifier != editorItem.identifier)return
                onUploadsDisabled()
            }
        }
    }

    /**
     * Returns without effect when detached, because the intent needs a context. The Cancel button
     * is set before the item is queued.
     */
    private fun startUploadService(){
        if (context == null)return
        showWorkingState()
        val intent = Intent(context,VideoUploadService::class.java)
        // The cast selects the Parcelable overload of putExtra.
        intent.putExtra("editorItem", editorItem as Parcelable)
        VideoUploadService.enqueue(context, intent)
        resetViews()
    }

    /** The in-progress texts and the Cancel button, also for a view built again without a new upload. */
    private fun showWorkingState() {
        setProgressText(R.string.editing)
        setKeepOpenText(R.string.upload_working_message)
        setPositiveAction(ButtonConfig(R.string.cancel) { cancelProcessing() })
        setNegativeAction(null)
    }

    /**
     * Reuses the stored editorItem, including any newer copy received through state-change
     * broadcasts.
     */
    private fun restartUpload(){
        startUploadService()
    }

    /**
     * Does not call the listener directly. The local broadcast reaches cancelReceiver, which calls
     * reportCancelled, and any other receiver registered for "WasCancelled" also gets it.
     */
    fun cancelProcessing() {
        Logger2.i(TAG, "cancelProcessing")
        if (context == null)return
        val intent = Intent("WasCancelled")
        intent.putExtra("editorItem", editorItem as Parcelable)
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent)
    }

    fun setCallback(callback: ItemActionListener?){
        this.callback = callback
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        Logger2.i(TAG, "onAttach")
        // Read on every attach, so the owner check in showWarningMessage uses the user stored at
        // the latest attach.
        currentUserId = AppPreferences(context).usersId
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val permissions = AppPreferences(requireContext()).appPermissions
        uploadChunks = permissions != null && permissions.contains("upload_chunks")
        // newInstance always supplies this argument; a fragment created without it fails here.
        editorItem = arguments?.getParcelable("editorItem")?:throw RuntimeException("Invalid args")
        Logger2.i(TAG, "onCreate: editorItem: $editorItem")
    }

    /**
     * Calls the superclass first, so the progress views exist before the receivers or
     * showWorkingState touch them.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Logger2.i(TAG, "onCreateView")
        val result = super.onCreateView(inflater, container, savedInstanceState)
        val firstView = !viewCreatedBefore
        viewCreatedBefore = true
        // The firstView guard keeps a rebuilt view from registering the same receivers a second
        // time. They are removed only in onDestroy.
        if (context != null && firstView) {
            LocalBroadcastManager.getInstance(requireContext()).registerReceiver(stateChangeReceiver, IntentFilter("EditorItem_state_change"))
            LocalBroadcastManager.getInstance(requireContext()).registerReceiver(progressReceiver, IntentFilter("EditorItem_progress"))
            LocalBroadcastManager.getInstance(requireContext()).registerReceiver(processingSuccessReceiver, IntentFilter("SuccessfulVideoProcessing"))
            LocalBroadcastManager.getInstance(requireContext()).registerReceiver(uploadSuccessReceiver, IntentFilter("SuccessfulVideoUpload"))
            LocalBroadcastManager.getInstance(requireContext()).registerReceiver(cancelReceiver, IntentFilter("WasCancelled"))
            LocalBroadcastManager.getInstance(requireContext()).registerReceiver(failureReceiver, IntentFilter("Upload_download_error"))
            LocalBroadcastManager.getInstance(requireContext()).registerReceiver(quotaReceiver, IntentFilter("QuotaReached"))
            LocalBroadcastManager.getInstance(requireContext()).registerReceiver(uploadsDisabledReceiver, IntentFilter("UploadsDisabled"))
        }
        // A new instance restored from saved state has firstView true but a non-null bundle, so it
        // shows the working state without queuing the upload again. A later view of the same
        // instance also only restores the texts.
        if (firstView && savedInstanceState == null) startUploadService() else showWorkingState()
        return result
    }

    /**
     * Unregistration happens here rather than in onDestroyView, matching the once-per-instance
     * registration.
     */
    override fun onDestroy() {
        Logger2.i(TAG, "onDestroy")
        super.onDestroy()
        CommonUtils.unregisterQuietly(activity, stateChangeReceiver)
        CommonUtils.unregisterQuietly(activity, progressReceiver)
        CommonUtils.unregisterQuietly(activity, processingSuccessReceiver)
        CommonUtils.unregisterQuietly(activity, uploadSuccessReceiver)
        CommonUtils.unregisterQuietly(activity, cancelReceiver)
        CommonUtils.unregisterQuietly(activity, failureReceiver)
        CommonUtils.unregisterQuietly(activity, quotaReceiver)
        CommonUtils.unregisterQuietly(activity, uploadsDisabledReceiver)
    }


    override fun onPause() {
        super.onPause()
        // The fixed id 13 lets the cancel branch remove the notification that an earlier pause
        // posted.
        val context = context ?: return
        val notificationManager = context
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notificationId = 13
        // While the user has not dismissed the screen, each pause posts the keep-screen-on
        // notification again. After Done or Cancel it is cleared instead.
        if (!dismissed) {
            val builder = FcmMessagingService
                .buildNotification(requireContext(), getString(R.string.keep_screen_on_processing), null)
            notificationManager.notify(notificationId, builder.build())
        } else {
            notificationManager.cancel(notificationId)
        }
    }

    companion object {
        private const val TAG = "ProcessingFragment"

        /**
         * Stores the item under the "editorItem" key that onCreate reads back, so the fragment
         * survives recreation with the same item.
         */
        fun newInstance(editorItem: DatabaseEditorItem): ProcessingFragment {
            val fragment = ProcessingFragment()
            val bundle = Bundle()
            bundle.putParcelable("editorItem", editorItem)
            fragment.arguments = bundle
            return fragment
        }
    }
}
