/*
 * Handles feed-card actions for a host Fragment: opening the comment, like, campaign and
 * campaign-picker screens; liking and unliking with an immediate count change; pinning, unpinning,
 * flagging, retitling, deleting and removing from a campaign; and downloading clips before opening
 * the editor. The class is a lifecycle observer that must be attached to a Fragment's lifecycle.
 * onCreate stores the fragment as host and registers five result launchers, and onDestroy clears
 * the host so context, fragment and scope lookups read null afterwards. Each action starts a
 * screen, a dialog, an API request or a coroutine, and its outcome returns through a result
 * handler or a network callback. That handler reports to the user via InfoPresenter and to the
 * optional listener via the notify helpers. Below API 29, download and re-edit requests first ask
 * for storage write permission, parking their arguments in the pending fields until the answer
 * arrives.
 */
package com.cytevo.android.sauce.feed.actions

import android.Manifest
import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import api.ApiCommands
import api2.ApiMethod
import api2.ApiRequest
import api2.ApiUtils
import api2.BaseResponse
import api2.RetrofitAPI
import app.campaign.api.CampaignApi
import app.campaign.api.CampaignCRUDAPIController
import com.cytevo.android.sauce.R
import com.cytevo.android.sauce.campaign.choose.AddMovieToCampaignActivity
import com.cytevo.android.sauce.campaign.download.DownloadHighlightsActivity
import com.cytevo.android.sauce.campaign.single.CampaignActivity
import com.cytevo.android.sauce.player.Playable
import com.cytevo.android.sauce.selecteditems.SelectedVideo
import com.cytevo.android.sauce.social.CommentsActivity
import com.cytevo.android.sauce.social.LikesActivity
import com.cytevo.android.sauce.timeline.EditItem
import ui.dialog.ConfirmDeleteDialogFragment
import editor.launch.EditorLauncher
import feedback.InfoPresenter
import feedback.Message2 as Message
import app.core2.CommonUtils
import app.feed2.ItemActionCallbacks
import app.feed2.TimelineItemListener
import logging.Logger2
import app.media3.MediaItem
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import titleedit.EditTitleDialogFragment
import editor.storage.UploadDownloadLists
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * Implements the menu actions of feed cards.
 */
class FeedCardActions(
    private val registry: ActivityResultRegistry,
    private val listener: ItemActionCallbacks?
) : DefaultLifecycleObserver, TimelineItemListener {
    /**
     * Log tag for every message here, also used in the exception text thrown by onCreate.
     */
    private val tag = "FeedCardActions"

    /**
     * The only reference to the owning Fragment; it is set in onCreate and cleared in onDestroy.
     * The getters below all derive from it, so they return null outside that window.
     */
    private var host: LifecycleOwner? = null
    /**
     * Null when there is no host or when the host fragment is not attached, so actions that guard
     * on it quietly do nothing in those states.
     */
    private val context: Context? get() = (host as? Fragment)?.context
    private val fragment: Fragment? get() = host as? Fragment
    private val lifecycleScope: LifecycleCoroutineScope? get() = host?.lifecycleScope
    /**
     * Dialogs (confirm delete, edit title) are shown as children of the host fragment through this
     * manager.
     */
    val childManager: FragmentManager? get() = (host as? Fragment)?.childFragmentManager
    /**
     * Activities for likes, campaigns and the editor are started from the fragment returned by
     * CommonUtils.getRootFragment. The non-null assertion means this may only be read while a host
     * is set.
     */
    private val rootFragment: Fragment? get() = CommonUtils.getRootFragment(fragment!!)

    /**
     * All five launchers are assigned in onCreate; calling an action that uses one before onCreate
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var downloadItemsPermissionLauncher: ActivityResultLauncher<String>
    private lateinit var reEditMoviePermissionLauncher: ActivityResultLauncher<String>
    private lateinit var downloadFromCampaignLauncher: ActivityResultLauncher<Intent>
    private lateinit var addMovieToCampaignLauncher: ActivityResultLauncher<Intent>
    private lateinit var commentsLauncher: ActivityResultLauncher<Intent>

    // Hold the item that the user is asking to re-edit (to Run in the Editor), until they grant the necessary permission
    private var pendingReEditItem: EditItem? = null
    /**
     * Shared by both permission flows: the download flow and the re-edit flow each store their
     * campaign id here while waiting for the permission answer.
     */
    private var pendingCampaignId: String? = null
    /**
     * Items waiting for the storage permission answer; consumed and cleared by
     * onDownloadItemsPermissionResult.
     */
    private var pendingItems: List<SelectedVideo>? = null
    /**
     * Whether the waiting download should continue into the editor; reset to false once the
     * permission answer is handled.
     */
    private var pendingOpenEditor: Boolean = false

    /**
     * Runs when the host fragment reaches CREATED. ActivityResultRegistry.register with a
     * lifecycle owner must happen before that owner is STARTED, which is why the launchers are
     * registered here.
     */
    override fun onCreate(owner: LifecycleOwner) {
        Logger2.info(tag, "onCreate")
        super.onCreate(owner)
        // Any owner other than a Fragment is rejected, since context, child fragment manager and
        // root fragment all depend on it.
        if (owner is Fragment) {
            host = owner
        } else {
            throw IllegalArgumentException("$tag: owner must be a Fragment")
        }
        // Each registry key combines the fragment's id with a fixed suffix, which gives the five
        // launchers distinct keys within the shared registry.
        val requestId = owner.id
        reEditMoviePermissionLauncher = registry.register("$requestId#ReEditMoviePermission", owner, ActivityResultContracts.RequestPermission()) {
            onReEditMoviePermissionResult(it)
        }
        downloadItemsPermissionLauncher = registry.register("$requestId#DownloadItemsPermission", owner, ActivityResultContracts.RequestPermission()) {
            onDownloadItemsPermissionResult(it)
        }

        downloadFromCampaignLauncher = registry.register("$requestId#ACTION_DOWNLOAD_FROM_CAMPAIGN", owner, ActivityResultContracts.StartActivityForResult()) {
            onDownloadFromCampaignResult(it)
        }

        addMovieToCampaignLauncher = registry.register("$requestId#ACTION_CHOOSE_CAMPAIGN", owner, ActivityResultContracts.StartActivityForResult()) {
            onAddMovieToCampaignResult(it)
        }
        commentsLauncher = registry.register("$requestId#CommentsActivity", owner, ActivityResultContracts.StartActivityForResult()) {
            onCommentsResult(it)
        }
    }

    /**
     * Launchers registered with a lifecycle owner are unregistered by the registry when that owner
     * is destroyed. Clearing host makes later network callbacks find no fragment and skip their UI
     * work.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        Logger2.info(tag, "onDestroy")
        super.onDestroy(owner)
        host = null
    }

    /**
     * Opens CommentsActivity for the item with the keyboard initially closed; its result is
     * handled by onCommentsResult. Nothing happens when there is no attached context.
     */
    override fun onItemPreview(editItem: EditItem) {
        Logger2.info(tag, "goToComments")

        context?.let {
            val intent = Intent(it, CommentsActivity::class.java)
            intent.putExtra("editItem", editItem)
            intent.putExtra("CommentsActivity-openKeyboard", false)

            commentsLauncher.launch(intent)
        }
    }

    /**
     * Opens LikesActivity for the item's trick playable, started from the root fragment. It does
     * nothing when the context, the item, or the playable from getTrickPlayable is null.
     */
    override fun onItemDelete(editItem: EditItem?) {
        Logger2.info(tag, "goToLikes")
        context?.let { context ->
            editItem?.getTrickPlayable(context)?.let { trick ->
                val intent = Intent(context, LikesActivity::class.java)
                intent.putExtra("playable", trick)
                rootFragment?.startActivity(intent)
            }
        }
    }

    /**
     * Likes the item. The count and flag change before the request is sent and are reverted on
     * failure; for example, 4 likes shows 5 at once, then returns to 4 if the server reports
     * failure.
     */
    override fun confirmItemDelete(editItem: EditItem?, completion: (Boolean) -> Unit) {
        Logger2.info(tag, "likeItem")
        // Returns before any change when the item or its editId is null, in which case completion
        // is never called.
        val editId = editItem?.editId ?: return

        // Optimistically update UI
        editItem.noOfLikes++
        editItem.iLikeTrick = true
        notifyLikeItemAction(editItem)

        // Request body is the standard parameter object plus the like_reel operation and the
        // item's editId as reelId.
        val params = ApiUtils.getStandardParams(context)
        params.put("operation", "like_reel")
        params.put("reelId", editId)
        val apiRequest = ApiRequest(params, ApiMethod.LIKE_TRICK, context!!)

        apiRequest.setCallback { _, success, _ ->
            Logger2.info(tag, "onAPIServiceResponse: Like trick")
            // When the host is gone or detached, the callback skips both the user message and
            // completion, leaving the optimistic change in place.
            fragment?.let { f ->
                if (!f.isAdded) {
                    // The fragment is not currently attached to an activity; do nothing
                    return@setCallback
                }

                if (success) {
                    // Notify the user
                    InfoPresenter.presentForFragmentById(f, R.string.liked_movie)
                } else {
                    // Rollback optimistic update
                    editItem.noOfLikes = (editItem.noOfLikes - 1).coerceAtLeast(0)
                    editItem.iLikeTrick = false
                    notifyUnlikeItemAction(editItem)

                    InfoPresenter.presentForFragmentById(
                        f,
                        R.string.problem_liking_movie,
                        Message.MessageLevel.INFO_PROMINENT
                    )
                }

                // completion receives the server's success flag only when the fragment was still
                // attached.
                completion(success)
            }
        }

        apiRequest.run()
    }

    /**
     * Starts the multi-item download, asking for WRITE_EXTERNAL_STORAGE first on devices where
     * scoped storage does not apply.
     */
    override fun onVideosAddedToCampaign(itemListWithEffects: List<SelectedVideo>, campaignId: String?, goToEditor: Boolean) {
        Logger2.info(tag, "downloadItems: size=${itemListWithEffects.size }; openEditor=$goToEditor")

        val sdkVersionCode = android.os.Build.VERSION.SDK_INT
        // VERSION_CODES.Q is API 29, from which scoped storage applies and the write permission is
        // not requested.
        if (sdkVersionCode >= Build.VERSION_CODES.Q) {
            // Scoped Storage is enabled; don't need to check or request WRITE_EXTERNAL_STORAGE permission
            launchDownloadHighlights(itemListWithEffects, campaignId, goToEditor)
        } else {
            val checkSelfPermissionResult = ContextCompat.checkSelfPermission(
                context!!,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            if (PackageManager.PERMISSION_GRANTED == checkSelfPermissionResult) {
                // Scoped Storage is disabled; WRITE_EXTERNAL_STORAGE is granted, all set to download
                launchDownloadHighlights(itemListWithEffects, campaignId, goToEditor)
            } else {
                // Scoped Storage is disabled; need to request WRITE_EXTERNAL_STORAGE before downloading
                // Hold the items that the user is asking to download (to Run in Editor), until they grant the necessary permission
                pendingItems = itemListWithEffects
                pendingCampaignId = campaignId
                pendingOpenEditor = goToEditor
                Logger2.info(tag, "downloadItems: Requesting WRITE_EXTERNAL_STORAGE permission")
                downloadItemsPermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        }
    }

    /**
     * Opens CampaignActivity for the given campaign from the root fragment; a null id is ignored.
     */
    override fun onCampaignSelected(campaignId: String?) {
        Logger2.info(tag, "goToCampaign: campaignId=$campaignId")
        if (campaignId == null) {
            return
        }

        val intent = Intent(context, CampaignActivity::class.java)
        intent.putExtra("campaign_id", campaignId)
        rootFragment?.startActivity(intent)
    }

    /**
     * Pins the item to the campaign with a suspending API call in the host's lifecycle scope. On
     * success it shows a message and notifies the listener; on other errors it logs and shows an
     * error message.
     */
    override fun onItemAddedToCampaign(editItem: EditItem?, campaignId: String) {
        Logger2.info(tag, "pinMovie: campaignId=$campaignId")

        val editId = editItem?.editId ?: return
        val context = context ?: return
        val api = CampaignCRUDAPIController(context)

        // Without a host there is no scope, and the safe call skips the whole request.
        lifecycleScope?.launch {
            try {
                api.pinMovie(campaignId, editId)
                InfoPresenter.presentForFragmentById(fragment!!, R.string.movie_pinned)
                notifyPinMovieAction(editItem, campaignId)
            } catch (e: CancellationException) {
            } catch (e: Throwable) {
                Logger2.error(tag, "pinMovie: error", e)
                InfoPresenter.presentForFragmentById(fragment!!, R.string.problem_pinning_movie, Message.MessageLevel.INFO_PROMINENT)
            }
        }
    }

    /**
     * Unpins the item using the same pattern as the pin action. A failure shows the same
     * problem_pinning_movie message used for pinning.
     */
    override fun onItemEdited(editItem: EditItem?, campaignId: String) {
        Logger2.info(tag, "unpinMovie: campaignId=$campaignId")
        val editId = editItem?.editId ?: return
        val context = context ?: return
        val api = CampaignCRUDAPIController(context)

        lifecycleScope?.launch {
            try {
                api.unpinMovie(campaignId, editId)
                InfoPresenter.presentForFragmentById(fragment!!, R.string.movie_unpinned)
                notifyUnpinMovieAction(editItem, campaignId)
            } catch (e: CancellationException) {
            } catch (e: Throwable) {
                Logger2.error(tag, "unpinMovie: error", e)
                InfoPresenter.presentForFragmentById(fragment!!, R.string.problem_pinning_movie, Message.MessageLevel.INFO_PROMINENT)
            }
        }
    }

    /**
     * Asks for confirmation before removing the item from the campaign; only onConfirm leads to
     * the network call in confirmRemoveMovieFromCampaign.
     */
    override fun onItemTitleChanged(editItem: EditItem?, campaignId: String?) {
        Logger2.info(tag, "removeMovieFromCampaign")
        val context = context ?: return
        val editId = editItem?.editId ?: return
        val campaignId = campaignId ?: return

        val dialogFragment = ConfirmDeleteDialogFragment()
        dialogFragment.setListener(object : ConfirmDeleteDialogFragment.Listener {
            override fun onConfirm() {
                confirmRemoveMovieFromCampaign(editId, campaignId)
            }

            override fun onCancel() {
                // do nothing
            }
        })
        dialogFragment.setTitle(context.getString(R.string.remove_from_campaign))
        dialogFragment.setMessage(context.getString(R.string.confirm_remove_from_campaign_message))
        dialogFragment.setConfirmText(context.getString(R.string.remove))
        // The dialog is built first, but it is never shown if the child manager is unavailable at
        // this point.
        val childManager = childManager ?: return
        dialogFragment.show(childManager, "confirm_delete_dialog_tag")
    }

    /**
     * Re-edits one item by downloading it and then opening the editor, with the same permission
     * gate as the multi-item download.
     */
    override fun onItemCaptionChanged(editItem: EditItem?, campaignId: String?) {
        Logger2.info(tag, "reEditMovie")
        val sdkVersionCode = android.os.Build.VERSION.SDK_INT
        if (sdkVersionCode >= Build.VERSION_CODES.Q) {
            // Scoped Storage is enabled; don't need to check or request WRITE_EXTERNAL_STORAGE permission
            launchReEditMovie(editItem, campaignId)
        } else {
            val checkSelfPermissionResult = ContextCompat.checkSelfPermission(
                context!!,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            if (PackageManager.PERMISSION_GRANTED == checkSelfPermissionResult) {
                // Scoped Storage is disabled; WRITE_EXTERNAL_STORAGE is granted, all set to download
                launchReEditMovie(editItem, campaignId)
            } else {
                // Scoped Storage is disabled; need to request WRITE_EXTERNAL_STORAGE before re-editing
                // Hold the item that the user is asking to re-edit (to Run in Editor), until they grant the necessary permission
                pendingReEditItem = editItem
                pendingCampaignId = campaignId
                Logger2.info(tag, "reEditMovie: Requesting WRITE_EXTERNAL_STORAGE permission")
                reEditMoviePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        }
    }

    /**
     * Opens the campaign picker for the item; onAddMovieToCampaignResult reads back the chosen
     * campaign. A null editId ends the call.
     */
    override fun onCampaignToggled(editId: String?, alreadyInActivity: Boolean) {
        Logger2.info(tag, "addMovieToCampaign")
        editId ?: return
        context?.let {
            val intent = Intent(it, AddMovieToCampaignActivity::class.java)
            intent.putExtra("edit_id", editId)
            intent.putExtra("already_in_campaign", alreadyInActivity)
            addMovieToCampaignLauncher.launch(intent)
        }
    }

    /**
     * Sends a flag request for the item's playable through ApiCommands.flagContentVideo. The
     * callback shows a confirmation or an error message, but only while the host fragment is
     * attached.
     */
    override fun onItemPinned(editItem: EditItem?) {
        Logger2.info(tag, "flagMovie")
        context?.let { context ->
            editItem?.getPlayable(context)?.let { playable ->
                ApiCommands.flagContentVideo(
                    context,
                    { _, flagResult, _ ->
                        Logger2.info(tag, "Flag content return: $flagResult")
                        fragment?.let { f ->
                            if (!f.isAdded) {
                                // The fragment is not currently attached to an activity; do nothing
                                return@flagContentVideo
                            }

                            if (flagResult) {
                                InfoPresenter.presentForFragmentById(f, R.string.video_flagged)
                            } else {
                                InfoPresenter.presentForFragmentById(
                                    f,
                                    R.string.problem_flagging_content,
                                    Message.MessageLevel.INFO_PROMINENT
                                )
                            }
                        }
                    },
                    playable
                )
            }
        }
    }

    /**
     * Unlikes the item, the reverse of the like flow. For example, 5 likes shows 4 at once and
     * goes back to 5 with the flag restored if the request fails.
     */
    override fun confirmItemPin(editItem: EditItem?, completion: (Boolean) -> Unit) {
        Logger2.info(tag, "unlikeItem")
        // A null item or editId returns with no change and without calling completion.
        val editId = editItem?.editId ?: return

        // Optimistically update UI
        editItem.noOfLikes = (editItem.noOfLikes - 1).coerceAtLeast(0)
        editItem.iLikeTrick = false
        notifyUnlikeItemAction(editItem)

        val params = ApiUtils.getStandardParams(context)
        params.put("operation", "unlike_reel")
        params.put("reelId", editId)
        val apiRequest = ApiRequest(params, ApiMethod.UNLIKE_TRICK, context!!)

        apiRequest.setCallback { _, success, _ ->
            Logger2.info(tag, "onAPIServiceResponse: Unlike trick")
            // Same attachment rule as the like callback: with no attached fragment, neither the
            // message nor completion runs.
            fragment?.let { f ->
                if (!f.isAdded) {
                    // The fragment is not currently attached to an activity; do nothing
                    return@setCallback
                }

                if (success) {
                    // Notify the user
                    InfoPresenter.presentForFragmentById(f, R.string.unliked_movie)
                } else {
                    // Rollback optimistic update
                    editItem.noOfLikes++
                    editItem.iLikeTrick = true
                    // Rollback reuses the like notification so the listener sees the restored
                    // state.
                    notifyLikeItemAction(editItem)
                    InfoPresenter.presentForFragmentById(
                        f,
                        R.string.problem_liking_movie,
                        Message.MessageLevel.INFO_PROMINENT
                    )
                }

                completion(success)
            }
        }

        apiRequest.run()
    }

    /**
     * Shows EditTitleDialogFragment built from linkURL and the item's trick playable. The title
     * the dialog returns is written to the item and passed to the listener.
     */
    override fun onItemLinkChanged(editItem: EditItem?, linkURL: String?) {
        Logger2.info(tag, "goToEditMovieTitle")
        // A null linkURL, context, item or playable ends the call before any dialog is created.
        linkURL ?: return

        val context = context ?: return
        val playable = editItem?.getTrickPlayable(context) ?: return

        childManager?.let { childFragmentManager ->
            EditTitleDialogFragment.newInstance(linkURL, playable)
                .showForResult(childFragmentManager, "EditTitleDialogFragment") { newTitle ->
                    editItem.setTitle(newTitle)
                    notifyGoToEditMovieTitleAction(editItem)
                }
        }
    }

    /**
     * Asks for confirmation before deleting the item's trick playable. On confirm it calls
     * deleteTrick and then reports the playable's id to the listener.
     */
    override fun onItemUnpinned(editItem: EditItem?) {
        Logger2.info(tag, "deleteMovie")
        val context = context ?: return
        val playable = editItem?.getTrickPlayable(context) ?: return

        val dialogFragment = ConfirmDeleteDialogFragment()
        dialogFragment.setListener(object : ConfirmDeleteDialogFragment.Listener {
            override fun onConfirm() {
                playable.deleteTrick(context)

                val playableId = playable.id
                notifyDeleteMovieAction(playableId)
            }

            override fun onCancel() {
                // do nothing
            }
        })

        // Dialog wording depends on the playable type: TRICK gets the trick texts, and every other
        // type gets the movie texts.
        when (playable.type) {
            Playable.PlayableType.TRICK -> {
                dialogFragment.setTitle(context.getString(R.string.confirm_delete_trick_title))
                dialogFragment.setMessage(context.getString(R.string.confirm_delete_trick_message))
            }
            else -> {
                dialogFragment.setTitle(context.getString(R.string.confirm_delete_movie_title))
                dialogFragment.setMessage(context.getString(R.string.confirm_delete_movie_message))
            }
        }

        // As in the removal dialog, a missing child manager means the prepared dialog is never
        // shown.
        val childManager = childManager ?: return
        dialogFragment.show(childManager, "confirm_delete_dialog_tag")
    }

    /**
     * Runs whether or not permission was granted, and always clears the pending download state
     * afterwards. A null pendingItems becomes an empty list, which launchDownloadHighlights logs
     * and ignores.
     */
    private fun onDownloadItemsPermissionResult(isGranted: Boolean) {
        Logger2.info(tag, "onDownloadItemsPermissionResult: $isGranted")

        if (isGranted) {
            // Permission is granted, all set to download
            launchDownloadHighlights(pendingItems ?: emptyList(), pendingCampaignId, pendingOpenEditor)
        }

        pendingItems = null
        pendingCampaignId = null
        pendingOpenEditor = false
    }

    /**
     * The pending values are copied and cleared before the launch. launchReEditMovie sets
     * pendingReEditItem again for the download result, and clearing afterwards would erase that.
     */
    private fun onReEditMoviePermissionResult(isGranted: Boolean) {
        Logger2.info(tag, "onReEditMoviePermissionResult: $isGranted")

        val reEditItem = pendingReEditItem
        val reEditCampaignId = pendingCampaignId
        pendingReEditItem = null
        pendingCampaignId = null

        if (isGranted) {
            // Permission is granted, all set to download
            launchReEditMovie(reEditItem, reEditCampaignId)
        }
    }

    /**
     * Each notify helper logs and forwards to a single listener callback; all of them do nothing
     * when no listener was supplied.
     */
    private fun notifyAddMovieToCampaign(editId: String, campaignId: String) {
        Logger2.info(tag, "notifyAddMovieToCampaignActionComplete")
        listener?.onItemCampaignSelected(editId, campaignId)
    }

    /**
     * Forwards the item returned by CommentsActivity to the listener's onItemDownloaded.
     */
    private fun notifyCommentsAction(editItem: EditItem) {
        Logger2.info(tag, "notifyCommentsActionComplete")
        listener?.onItemDownloaded(editItem)
    }

    /**
     * Receives the deleted playable's id, not the item's editId.
     */
    private fun notifyDeleteMovieAction(editId: String) {
        Logger2.info(tag, "notifyDeleteMovieActionComplete")
        listener?.onPlayableFlagged(editId)
    }

    private fun notifyGoToEditMovieTitleAction(editItem: EditItem?) {
        Logger2.info(tag, "notifyGoToEditMovieTitleActionComplete")
        listener?.onItemUnpinnedAction(editItem)
    }

    /**
     * Used both for the optimistic like and for rolling back a failed unlike.
     */
    private fun notifyLikeItemAction(editItem: EditItem) {
        Logger2.info(tag, "notifyLikeItemActionComplete")
        listener?.onItemEdited(editItem)
    }

    private fun notifyPinMovieAction(editItem: EditItem, campaignId: String) {
        Logger2.info(tag, "notifyPinMovieActionComplete")
        listener?.onItemGoToCampaign(editItem, campaignId)
    }

    private fun notifyRemoveMovieFromCampaignAction(editId: String) {
        Logger2.info(tag, "notifyRemoveMovieFromCampaignActionComplete")
        listener?.onPlayableRemoved(editId)
    }

    /**
     * Used both for the optimistic unlike and for rolling back a failed like.
     */
    private fun notifyUnlikeItemAction(editItem: EditItem) {
        Logger2.info(tag, "notifyUnlikeItemActionComplete")
        listener?.onItemPinnedAction(editItem)
    }

    private fun notifyUnpinMovieAction(editItem: EditItem, campaignId: String) {
        Logger2.info(tag, "notifyUnpinMovieActionComplete")
        listener?.onItemAddedToCampaignAction(editItem, campaignId)
    }

    /**
     * RESULT_OK with both extras notifies the listener. A cancel or any other result code is
     * ignored, since the when has no else branch.
     */
    private fun onAddMovieToCampaignResult(activityResult: ActivityResult) {
        Logger2.info(tag, "onAddMovieToCampaignActivityResult")
        when (activityResult.resultCode) {
            RESULT_CANCELED -> return
            RESULT_OK -> {
                // This handling assumes that we've received a result from the AddMovieToCampaignActivity;
                // that's who is making the request after all
                val intent = activityResult.data
                val editId = intent?.getStringExtra("edit_id")
                val campaignId = intent?.getStringExtra("campaign_id")

                // Validate expected extras
                if (editId == null || campaignId == null) {
                    Logger2.info(tag, "onAddMovieToCampaignActivityResult: required result extras not present")
                    return
                }

                // Notify the host
                notifyAddMovieToCampaign(editId, campaignId)
            }
        }
    }

    /**
     * Only a RESULT_OK result whose operation extra is item_changed and that carries a parcelable
     * editItem reaches the listener; every other result is dropped silently.
     */
    private fun onCommentsResult(activityResult: ActivityResult) {
        Logger2.info(tag, "onCommentsActivityResult")
        when (activityResult.resultCode) {
            RESULT_CANCELED -> return
            RESULT_OK -> {
                val intent = activityResult.data ?: return
                val operation = intent.getStringExtra("operation")
                if (operation != "item_changed") {
                    return
                }

                val editItem: EditItem? = intent.getParcelableExtra("editItem")
                editItem ?: return

                // Notify the host
                notifyCommentsAction(editItem)
            }
        }
    }

    /*
    The user completed the download half of the download -> Edit flow
     */
    private fun onDownloadFromCampaignResult(result: ActivityResult) {
        // Handles the result of DownloadHighlightsActivity for both the re-edit and the multi-item
        // download. The pending re-edit item is read and cleared first, so it is released even if
        // the method returns early below.
        Logger2.info(tag, "onDownloadFromCampaignActivityResult")
        // Set only by launchReEditMovie or a pending re-edit; when present, its music and volume
        // settings carry over to the item opened in the editor.
        val pendingItem: EditItem? = pendingReEditItem
        // The reference to the pending item is no longer needed
        pendingReEditItem = null

        val context = context ?: return
        val rootFragment = rootFragment ?: return

        when (result.resultCode) {
            RESULT_CANCELED -> return
            RESULT_OK -> {
                // Open the first QUEUED download in the Editor, carrying over the music and
                // volume levels of the re-edited item if there is one
                for (trickItem in UploadDownloadLists.getCurrentItems()) {
                    when (trickItem.computeUploadState()) {
                        MediaItem.ItemStatus.QUEUED -> {
                            if (pendingItem != null) {
                                trickItem.setMusic(pendingItem.musicId, "")
                                // Volumes are stored as fractions and the item levels as whole
                                // percentages: a musicVolume of 0.8 gives 80, and 0.333 gives 33.
                                trickItem.musicLevel = (pendingItem.musicVolume * 100.0).roundToInt()
                                trickItem.videoLevel = (pendingItem.videoVolume * 100.0).roundToInt()
                            }

                            // Launched from the root fragment captured above, with the context
                            // checked for null before the loop.
                            EditorLauncher.playLocalPlaylist(context, rootFragment, trickItem)
                            return
                        }
                        else -> {}
                    }
                }
            }
        }
    }

    /**
     * Starts DownloadHighlightsActivity for several items; its result returns to
     * onDownloadFromCampaignResult. An empty list or a null campaign id is logged and nothing is
     * launched.
     */
    private fun launchDownloadHighlights(itemListWithEffects: List<SelectedVideo>, campaignId: String?, goToEditor: Boolean) {
        Logger2.info(tag, "downloadItemsImpl: size=${itemListWithEffects.size}; openEditor=$goToEditor")

        if (itemListWithEffects.isEmpty()) {
            Logger2.info(tag, "downloadItemsImpl: no items in download list")
            return
        }
        campaignId?: run {
            Logger2.info(tag, "downloadItemsImpl: campaignId is null")
            return
        }

        val intent = Intent(context, DownloadHighlightsActivity::class.java)
        intent.putExtra("campaign_id", campaignId)
        intent.putParcelableArrayListExtra(
            "selected_videos",
            ArrayList(itemListWithEffects)
        )
        // The same flag controls both continuing into the editor and saving to drafts.
        intent.putExtra("to_editor_after", goToEditor)
        intent.putExtra("save_to_drafts", goToEditor)
        downloadFromCampaignLauncher.launch(intent)
    }

    /**
     * Starts the download half of the download-then-edit flow for one item. Both the item and the
     * campaign id must be present, otherwise it logs and returns.
     */
    private fun launchReEditMovie(editItem: EditItem?, campaignId: String?) {
        Logger2.info(tag, "reEditMovieImpl")
        editItem ?: run {
            Logger2.info(tag, "reEditMovieImpl: editItem is null")
            return
        }
        campaignId?: run {
            Logger2.info(tag, "reEditMovieImpl: campaignId is null")
            return
        }

        // Present download half of the download -> Edit flow
        val intent = Intent(context, DownloadHighlightsActivity::class.java)
        intent.putExtra("campaign_id", campaignId)
        intent.putParcelableArrayListExtra(
            "selected_videos",
            SelectedVideo.fromEditItems(listOf(editItem))
        )
        intent.putExtra("to_editor_after", true)
        intent.putExtra("save_to_drafts", true)
        // Unlike the multi-item download, the re-edit path always continues to the editor, saves
        // to drafts and asks for the expanded trick list.
        intent.putExtra("expand_tricklist", true)

        // Hold a reference to the item that the user is asking to re-edit until their download
        // is complete and they start the Editor
        this.pendingReEditItem = editItem
        downloadFromCampaignLauncher.launch(intent)
    }

    /**
     * Removes the item from the campaign through Retrofit's CampaignApi. The standard parameters
     * are sent as a JSON string, and the call is asynchronous.
     */
    private fun confirmRemoveMovieFromCampaign(editId: String, campaignId: String) {
        Logger2.info(tag, "onRemoveMovieFromCampaignConfirmed")
        val context = context ?: return

        // The same helper is used later to judge the error, so it is kept in a local for use
        // inside the callback.
        val retrofitHelper = RetrofitAPI(context)
        val campaignApi: CampaignApi =
            retrofitHelper.createService(CampaignApi::class.java)
        val jsonParams: JSONObject = ApiUtils.getStandardParams(context)
        val call: Call<BaseResponse> = campaignApi.deleteVideo(campaignId, editId, jsonParams.toString())

        call.enqueue(object : Callback<BaseResponse> {
            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                Logger2.info(tag, "onRemoveMovieFromCampaignConfirmed: onResponse")
                // fragment.let (not ?.let) lets the null check and the attachment check share one
                // early exit.
                fragment.let { f ->
                    if (f == null || !f.isAdded) {
                        // The fragment is not currently attached to an activity; do nothing
                        return@let
                    }

                    // A non-2xx HTTP status shows the removal error and stops there.
                    if (!response.isSuccessful) {
                        Logger2.info(
                            tag,
                            "onRemoveMovieFromCampaignConfirmed: !r.isSuccessful(): " + response.code()
                        )
                        InfoPresenter.presentForFragmentById(f, R.string.problem_removing_movie)
                        return@let
                    }

                    val body = response.body()
                    // A missing body counts as failure as well; its error text is logged as "null"
                    // in that case.
                    if (body?.success != true) {
                        val error = body?.error ?: "null"
                        Logger2.info(
                            tag,
                            "onRemoveMovieFromCampaignConfirmed: !response.isSuccess(): " + error
                        )
                        // checkRetrofitResponse receives the error and a lambda that reruns this
                        // whole removal. The error message is shown only when its result reports
                        // isComplete().
                        val errorCompleted: Boolean = retrofitHelper.checkRetrofitResponse(
                            error
                        ) { confirmRemoveMovieFromCampaign(editId, campaignId) }.isComplete()

                        if (errorCompleted) {
                            InfoPresenter.presentForFragmentById(f, R.string.problem_removing_movie)
                        }
                        return@let
                    }

                    // Only a 2xx response whose body has success true reaches the listener.
                    notifyRemoveMovieFromCampaignAction(editId)
                }
            }

            // Transport-level failures get the same error message, again only while the host
            // fragment is attached.
            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                Logger2.warn(tag, "onRemoveMovieFromCampaignConfirmed: onFailure", t)
                fragment.let { f ->
                    if (f == null || !f.isAdded) {
                        // The fragment is not currently attached to an activity; do nothing
                        return@let
                    }

                    InfoPresenter.presentForFragmentById(f, R.string.problem_removing_movie)
                }
            }
        })
    }

    companion object
}
