/*
 * Handles the results of activities a fragment starts to add media to a campaign project. Import
 * starts with a picked URI (1251): onFilesSelected checks storage and launches
 * LoadPlayableActivity (1235). On success, createNewEdit saves a new editor item, marks it queued,
 * then opens the shot chooser (1258) or the editor. Failures show info dialogs, and share and
 * editor results go to their return helpers. Outcomes the host must act on are exposed as
 * read-only flags, not callbacks, so the host has to forward its onActivityResult calls here.
 */
package app.campaign.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.core2.CommonUtils
import app.editor.StorageUtils
import app.editor2.OnEditorReturnHelper
import logging.Logger2
import app.media3.MediaItem
import app.player.ui.MessageInfoDialogFragment
import app.player.ui.NoticeDialogFragment
import app.player.ui.ProgressInfoDialogFragment
import app.player.ui.TitledInfoDialogFragment
import app.prefs.AppPreferences
import app.upload2.UploadUtils
import com.cytevo.android.editor.ImportingEditorPlayable
import com.cytevo.android.editor.load.LoadPlayableActivity
import com.cytevo.android.sauce.campaign.Campaign
import com.cytevo.android.sauce.campaign.shots.choose.ChooseCampaignShotsActivity
import com.cytevo.android.sauce.database.DatabaseEditorItem
import com.cytevo.android.sauce.database.DatabaseEditorPlayable
import editor.launch.EditorLauncher
import editor.storage.EditorDatabaseHelper
import editor.storage.EditorItemTable
import editor.storage.UploadDownloadLists
import java.util.UUID
import upload2.OnShareReturnHelper

/**
 * The fragment and campaign are fixed for the helper's life; every editor item created here is
 * tagged with mCampaign.campaignId.
 */
class AddToProjectResultHelper(private val mFragment: Fragment, private val mCampaign: Campaign) {

    /**
     * These flags are written only inside this class and nothing here resets noUris, spaceRequired
     * or projectDeleted. The host reads them after forwarding a result.
     */
    var noUris = false
        private set

    /**
     * Holds the non-null string returned by StorageUtils.checkSufficientStorage when the selected
     * files fail the storage check.
     */
    var spaceRequired: String? = null
        private set

    var quotaReached = false
        private set

    var uploadsDisabled = false
        private set

    var projectDeleted = false
        private set

    private val tag = "AddToProjectActivityResultHelper"

    /**
     * Read once at construction; if the fragment had no context then, createNewEdit and
     * onFilesSelected return without doing anything.
     */
    private val context: Context? = mFragment.context

    private val fragmentManager: FragmentManager = mFragment.parentFragmentManager

    private fun openEditor(item: DatabaseEditorItem) {
        EditorLauncher.playLocalPlaylistOrTutorial(context, CommonUtils.getRootFragment(mFragment), item)
    }

    /**
     * Turns the playables returned by LoadPlayableActivity into a new editor item in the local
     * database, then continues to shot selection or the editor.
     */
    private fun createNewEdit(playables: List<ImportingEditorPlayable>, quickUpload: Boolean) {
        Logger2.i(tag, "createNewEdit: quickUpload: " + quickUpload)
        val context = context ?: return
        val databasePlayables = arrayListOf<DatabaseEditorPlayable>()
        for (playable in playables) {
            databasePlayables.add(DatabaseEditorPlayable(playable))
        }
        // This identifier is how the loop below finds the new item among the current upload items.
        val identifier = "new_" + UUID.randomUUID()
        // Stays -999.0 unless some playable has a location; the loop keeps the last non-null one,
        // so for playables located at A, none, C the item gets C's coordinates.
        var latitude = -999.0
        var longitude = -999.0
        for (databaseEditorPlayable in databasePlayables) {
            val location = databaseEditorPlayable.location
            if (location != null) {
                latitude = location.first
                longitude = location.second
            }
        }
        val appPrefs = AppPreferences(context)
        val usersId = appPrefs.usersId
        val item = DatabaseEditorItem(
            identifier, databasePlayables, System.currentTimeMillis(),
            usersId, "", latitude, longitude, mCampaign.campaignId, false, quickUpload
        )
        val helper = EditorDatabaseHelper(context)
        val db = helper.writableDatabase
        EditorItemTable.addEditorItem(db, item, false)
        db.close()
        UploadDownloadLists.instance.updateLists(context, true)
        // Marks as QUEUED only the entry whose identifier matches the new item; if the refreshed
        // list lacks it, nothing is marked.
        UploadDownloadLists.getCurrentItems().forEach { currentItem ->
            if (currentItem.identifier == item.identifier) {
                currentItem.propagateUploadState(MediaItem.ItemStatus.QUEUED)
            }
        }

        // Quick upload goes to shot selection with request code 1258, whose result is passed to
        // OnShareReturnHelper with false; otherwise the new item opens in the editor.
        if (quickUpload) {
            val chooseIntent = Intent(context, ChooseCampaignShotsActivity::class.java)
            chooseIntent.putExtra("campaign_id", mCampaign.campaignId)
            mFragment.startActivityForResult(chooseIntent, 1258)
        } else {
            openEditor(item)
        }
    }

    /**
     * Called only from the 1251 branch, with one URI and quickUpload false; problems are reported
     * through noUris or spaceRequired rather than dialogs.
     */
    private fun onFilesSelected(uris: List<Uri>, quickUpload: Boolean) {
        Logger2.i(tag, "onFilesSelected: " + uris.size)
        val context = context ?: return

        if (uris.isEmpty()) {
            Logger2.w(tag, "onFilesSelected: No uris")
            noUris = true
            return
        }

        val contentResolver = context.contentResolver
        // A non-null result means the check failed: it is kept in spaceRequired and the import
        // stops before LoadPlayableActivity starts.
        val spaceLeft = StorageUtils.checkSufficientStorage(contentResolver, *uris.toTypedArray())
        val estimatedSizeBytes = spaceLeft
        if (estimatedSizeBytes != null) {
            Logger2.w(tag, "onFilesSelected: Space required: $spaceLeft")
            this.spaceRequired = estimatedSizeBytes
            return
        }

        // LoadPlayableActivity answers under request code 1235; the handler reads the quickUpload
        // extra back from the returned data.
        val loadIntent = Intent(context, LoadPlayableActivity::class.java)
        loadIntent.putParcelableArrayListExtra("LoadPlayableActivity-uris", ArrayList(uris))
        loadIntent.putExtra("LoadPlayableActivity-quickUpload", quickUpload)
        mFragment.startActivityForResult(loadIntent, 1235)
    }

    private fun showClipTooShortDialog() {
        val dialog = TitledInfoDialogFragment()
        dialog.show(fragmentManager, "ClipTooShortDialogFragment")
    }

    private fun showImportAudioDialog() {
        val dialog = MessageInfoDialogFragment()
        dialog.show(fragmentManager, "ImportAudioDialogFragment")
    }

    private fun showImportFailedDialog() {
        val dialog = NoticeDialogFragment()
        dialog.show(fragmentManager, "ImportFailedDialogFragment")
    }

    private fun showSecurityExceptionDialog() {
        val dialog = ProgressInfoDialogFragment()
        dialog.show(fragmentManager, "SecurityExceptionDialogFragment")
    }

    /**
     * Every result the fragment receives must be forwarded here; codes not listed fall through to
     * Unit and are ignored.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger2.i(tag, "onActivityResult: $requestCode, $resultCode")
        when (requestCode) {
            1242 -> {
                Logger2.info(tag, "onActivityResult: share: resultCode: $resultCode")
                val onShareReturnHelper = OnShareReturnHelper(mFragment)
                onShareReturnHelper.onActivityResult(resultCode, data, true)
            }
            1240 -> {
                Logger2.info(tag, "onActivityResult: tutorial: resultCode: $resultCode")
                // Plays only the first current item whose upload state is QUEUED, for example one
                // just marked by createNewEdit; if none is queued nothing happens.
                for (item in UploadDownloadLists.getCurrentItems()) {
                    if (item.computeUploadState() == MediaItem.ItemStatus.QUEUED) {
                        EditorLauncher.playLocalPlaylist(context, CommonUtils.getRootFragment(mFragment), item)
                        break
                    }
                }
            }
            1239 -> {
                Logger2.info(tag, "onActivityResult: editor: resultCode: $resultCode")
                val onEditorReturnHelper = OnEditorReturnHelper(mFragment)
                onEditorReturnHelper.handleActivityResult(resultCode, data)
            }
            1258 -> {
                Logger2.info(tag, "onActivityResult: chooseShots: resultCode: $resultCode")
                val onShareReturnHelper2 = OnShareReturnHelper(mFragment)
                onShareReturnHelper2.onActivityResult(resultCode, data, false)
            }
            1251 -> {
                // A cancelled pick is ignored silently; an OK result without a URI shows the
                // import-failed dialog.
                if (resultCode == Activity.RESULT_OK) {
                    val uri = data?.data
                    if (uri == null) {
                        Logger2.i(tag, "onActivityResult: Select video: No data")
                        showImportFailedDialog()
                        return
                    }
                    onFilesSelected(listOf(uri), false)
                }
            }
            1235 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // A missing extra and a null list both fall back to the import-failed dialog,
                    // so createNewEdit only ever receives a non-null list.
                    if (data == null || !data.hasExtra("LoadPlayableActivity-playables")) {
                        Logger2.i(tag, "onActivityResult: Load playable: No data")
                        showImportFailedDialog()
                        return
                    }
                    val playables: List<ImportingEditorPlayable>? = data.getParcelableArrayListExtra("LoadPlayableActivity-playables")

                    if (playables == null) {
                        Logger2.i(tag, "onActivityResult: Load playable: playables null")
                        showImportFailedDialog()
                        return
                    }
                    createNewEdit(playables, data.getBooleanExtra("LoadPlayableActivity-quickUpload", false))
                }
                 else if (resultCode == Activity.RESULT_CANCELED) {
                    if (data == null || !data.hasExtra("reasn")) {
                        Logger2.i(tag, "onActivityResult: Load playable cancelled: No reason")
                        showImportFailedDialog()
                        return
                    }

                    val reason = data.getStringExtra("reasn")
                    if (reason == null) {
                        Logger2.i(tag, "onActivityResult: Load playable cancelled: reason null")
                        showImportFailedDialog()
                        return
                    }

                    // Unknown reasons are handled exactly like problem_processing.
                    when (reason) {
                        "import_audio" -> {
                            Logger2.i(tag, "onActivityResult: Load playable cancelled: Import audio")
                            showImportAudioDialog()
                        }
                        "security_exception" -> {
                            Logger2.i(tag, "onActivityResult: Load playable cancelled: Security error")
                            showSecurityExceptionDialog()
                        }
                        "clip_too_short" -> {
                            Logger2.i(tag, "onActivityResult: Load playable cancelled: Clip too short")
                            showClipTooShortDialog()
                        }

                        "problem_processing" -> {
                            Logger2.i(tag, "onActivityResult: Load playable cancelled: Problem processing")
                            showImportFailedDialog()
                        }
                        else -> {
                            Logger2.i(tag, "onActivityResult: Load playable cancelled: Problem processing")
                            showImportFailedDialog()
                        }
                    }
                }
            }
            1257 -> {
                Logger2.i(tag, "onActivityResult: processing video: resultCode: $resultCode")
                if (data == null) {
                    Logger2.i(tag, "onActivityResult: processing video: No data")
                    return
                }

                // Both flags are overwritten on every 1257 result that carries data, so a later
                // result can turn an earlier true back to false.
                quotaReached = data.getBooleanExtra("QuotaReached", false)
                uploadsDisabled = data.getBooleanExtra("UploadsDisabled", false)
                val item = data.getParcelableExtra<DatabaseEditorItem>("editorItem")
                // Quick-upload items are deleted and reported through projectDeleted; a cancelled
                // non-quick item goes back to the edit-upload flow; anything else, including a
                // missing item, only sets projectDeleted.
                if ((item != null && item.quickUpload)) {
                    // With a null context the method returns here, before projectDeleted is set.
                    UploadUtils.deleteEditorItem(item, context ?: return)
                    this.projectDeleted = true
                } else if (item != null && resultCode == Activity.RESULT_CANCELED) {
                    OnEditorReturnHelper.startEditUpload(mFragment, item)
                } else {
                    this.projectDeleted = true
                }
            }
            else -> Unit
        }
    }
}
