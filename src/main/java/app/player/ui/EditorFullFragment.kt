/*
 * Runs a video editing screen that pairs a player child fragment with a list child fragment and
 * keeps a background music track in step with the clip being shown. The project arrives as an
 * EditorItem in the fragment arguments. Edits from the children and the host activity come back
 * through the EditorController, EditorCallback and MusicPlaybackListener overrides, which change
 * editorItem, save it with VideoStateStorage unless silent is set, and send it out again as
 * LocalBroadcastManager intents. The music seek point is computed from playlistIndex and offsetMs,
 * so those fields must be updated before onSelectionCleared runs. Media imports go through
 * LoadPlayableActivity and return through onActivityResult.
 */
package app.player.ui

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.core2.CommonUtils
import app.editor.StorageUtils
import app.music.DownloadListener
import app.music.EqualizerFragment
import app.music.MusicCache
import app.music.MusicDownloadTask
import app.music.MusicPlayer
import app.music2.MusicApiController
import app.ui.colors.ColorFilters
import analytics2.Analytics
import com.cytevo.android.editor.EditorItem
import com.cytevo.android.editor.EditorPlayable
import com.cytevo.android.editor.load.LoadPlayableActivity
import com.cytevo.android.editor.tutorial.TutorialEditorActivity
import com.cytevo.android.editor.util.AddMoreHandler
import com.cytevo.android.editor.views.AddToEditorButtons
import com.cytevo.android.music.MusicItem
import editor.EditorListFragment
import editor.media.AddMoreProvider
import com.cytevo.android.sauce.R
import feedback.Message2 as AppError
import feedback.BaseFragment
import feedback.InfoPresenter
import logging.Logger2
import java.io.File

class EditorFullFragment : BaseFragment(), EditorController,
    EditorCallback, MusicPlaybackListener {
    /**
     * Track currently attached to the project. Null means no music: onSelectionCleared then does
     * nothing, and onTrackChanged stops the player.
     */
    private var music: MusicItem? = null
    private var musicPlayer: MusicPlayer? = null
    /**
     * Last volume pushed to musicPlayer. removePlayable compares against it so that setVolume is
     * only called when the computed value changes.
     */
    private var musicVolume = 1.0f
    /**
     * Project being edited. Most methods dereference it with !!, so they rely on onCreate having
     * found a non-empty item in the arguments.
     */
    private var editorItem: EditorItem<EditorPlayable>? = null
    /**
     * Clip that swapItems writes slow-motion bounds into and that removeAt attaches to its
     * broadcast. onCreate sets it to clip 0, and onCardListChanged replaces it.
     */
    private var currentPlayable: EditorPlayable? = null
    private var frameTimeMs: Int = 0
    /**
     * Position inside the clip at playlistIndex. It is set by selectPosition, reset to 0 whenever
     * the index changes through scrollTo, removeAt or onCardListChanged, and added to the earlier
     * clips' durations in reelElapsedTimeMs.
     */
    private var offsetMs: Int = 0
    private var playlistIndex: Int = 0
    private var addButtons: AddToEditorButtons? = null
    private var listener: MusicController? = null
    private var musicListener: MusicItemListener? = null
    /**
     * Cleared while LoadPlayableActivity is open and restored when its result arrives. hasUndo
     * reports this value.
     */
    private var canLoad = true
    /**
     * When true, project saving and analytics are skipped, and the player fragment is put in
     * tutorial mode in onCreateView.
     */
    private var silent = false
    private var addMoreHandlers: List<AddMoreHandler>? = null
    private var videoFragment: EditorPlayerFragment? = null
    private var audioFragment: EditorListFragment? = null
    private var showDelete: Boolean = true
    private var playableProvider: PlayableProvider? = null
    /**
     * Raised by the empty-import paths and consumed by onResume, which shows the import-failed
     * dialog once and clears the flag.
     */
    private var noItemsAdded: Boolean = false
    /**
     * Message from the storage check in loadUris. onResume shows it in SpaceRequiredDialogFragment
     * and then nulls it, so it appears once.
     */
    private var spaceRequiredMessage: String? = null
    private val openMenuReceiver = OpenMenuReceiver()

    /**
     * Sums endMs - startMs over the provider's playables, using raw rather than adjusted bounds;
     * it is 0 until setPlayableProvider is called. For example, clips 0–4000 and 1000–3000 give
     * 4000 + 2000 = 6000. canAddMore compares this value against its limit.
     */
    private val totalDurationMs: Long
        get() {
            if (playableProvider == null) {
                return 0
            }
            var sum: Long = 0
            val playablePresenters = playableProvider!!.playables
            for (playablePresenter in playablePresenters) {
                sum += (playablePresenter.endMs - playablePresenter.startMs).toLong()
            }
            return sum
        }

    /**
     * Adds the adjusted duration of every clip before playlistIndex, then offsetMs. For example,
     * with playlistIndex 2, clips adjusted to 0–3000 and 500–2500, and offsetMs 700, the result is
     * 3000 + 2000 + 700 = 5700. The sum is kept as a double and rounded once at the end.
     */
    private val reelElapsedTimeMs: Int
        get() {
            Logger2.i("EditorFullFragment", "getReelElapsedTimeMs: $offsetMs, $playlistIndex")
            var sum = 0.0
            for (i in 0 until playlistIndex) {
                val playable = editorItem!![i]
                sum += (playable.adjustedEndMs - playable.adjustedStartMs).toDouble()
            }
            return offsetMs + Math.round(sum).toInt()
        }

    /**
     * True only when the top entry of the child back stack is named "EqualizerFragment". That is
     * the name onEqualizerClick passes to addToBackStack, so the two strings must stay equal.
     */
    private val isEqualizerShowing: Boolean
        get() {
            val fragmentManager = childFragmentManager
            val count = fragmentManager.backStackEntryCount
            if (count == 0) {
                return false
            }
            val index = count - 1
            val tag = fragmentManager.getBackStackEntryAt(index).name
            Logger2.i("EditorFullFragment", "isEqualizerShowing: $tag")
            return "EqualizerFragment" == tag
        }

    /**
     * Connects an asynchronous music download back to the fragment. Only completion does anything;
     * start, progress and cancel are ignored apart from logging.
     */
    private class MusicDownloadListener(
        private val musicId: String, private val file: File,
        private val fragment: EditorFullFragment, private val item: MusicItem
    ) : DownloadListener {

        override fun onDownloadStart() {
        }

        override fun onDownloadProgress(percentCompleted: Int) {
        }

        override fun onDownloadComplete() {
            Logger2.i(
                "EditorFullFragment",
                "ensureMusicDownloaded: onDownloadFinished: musicId $musicId downloaded to $file"
            )
            // The download can finish after the fragment has been detached, so the track change is
            // dropped in that case.
            if (!fragment.isAdded) {
                return
            }

            // This re-enters onTrackChanged, which calls ensureMusicDownloaded again. If the
            // cached file is now present, playback starts there, provided the fragment is resumed.
            fragment.onTrackChanged(item)
        }

        override fun onDownloadCancelled() {
            Logger2.i("EditorFullFragment", "ensureMusicDownloaded: onDownloadCancelled")
        }
    }

    /**
     * Returns true only when the cached file already exists, so the caller may play now. Otherwise
     * it starts a MusicDownloadTask and returns false, and playback is picked up later through
     * MusicDownloadListener.onDownloadComplete. An item with a null id returns false and downloads
     * nothing.
     */
    private fun ensureMusicDownloaded(item: MusicItem): Boolean {
        val musicId = item.id
        Logger2.i("EditorFullFragment", "ensureMusicDownloaded: musicId=$musicId")
        if (musicId == null) {
            Logger2.i("EditorFullFragment", "ensureMusicDownloaded: musicItem.id==null")
            return false
        }
        // The cache path is keyed by the music id, so the existence check and the download target
        // are the same file.
        val file = MusicCache.getMusicFile(requireContext(), musicId)
        if (file.exists()) {
            Logger2.i(
                "EditorFullFragment", "ensureMusicDownloaded: musicId $musicId already downloaded"
            )
            return true
        }

        val mp3Uri = item.url
        Logger2.i(
            "EditorFullFragment", "ensureMusicDownloaded: need to download musicId $musicId from $mp3Uri"
        )
        val listener = MusicDownloadListener(musicId, file, this, item)
        val task = MusicDownloadTask(requireContext(), file, listener)
        task.execute(mp3Uri)
        return false
    }

    /**
     * Called from onCreate when MusicItem.lookup finds no local entry for the saved id. A returned
     * item goes into onTrackChanged; a null item shows the error through InfoPresenter.
     */
    private fun fetchMusicItem(musicId: String) {
        Logger2.i("EditorFullFragment", "fetchMusicItem: $musicId")
        val cachedMusicControllerCompletionHandler =
            MusicApiController.CompletionHandler<MusicItem> { musicItem: MusicItem?, error: AppError? ->
                Logger2.i("EditorFullFragment", "musicItemCompletionHandler")
                // The API callback can arrive after the fragment has left its activity, so it must
                // not touch the fragment then.
                if (!isAdded) {
                    Logger2.i("EditorFullFragment", "musicItemCompletionHandler: !isAdded")
                    return@CompletionHandler
                }

                if (musicItem == null) {
                    InfoPresenter.presentMessageForFragment(this, error, null)
                    return@CompletionHandler
                }

                onTrackChanged(musicItem)
            }

        MusicApiController(requireContext()).getMusicItem(musicId, cachedMusicControllerCompletionHandler)
    }

    /**
     * Starts the tutorial activity and finishes the host activity, so the editor screen does not
     * stay behind it.
     */
    private fun showTutorial() {
        Logger2.i("EditorFullFragment", "showTutorial")
        val activity = requireActivity()
        val intent = Intent(getContext(), TutorialEditorActivity::class.java)
        activity.startActivity(intent)
        activity.finish()
    }

    /**
     * canLoad is cleared just before LoadPlayableActivity starts and is set back to true only when
     * its result arrives.
     */
    private fun loadUris(uris: List<Uri>) {
        // An empty selection loads nothing; it only raises noItemsAdded so that onResume reports
        // the failure.
        if (uris.size == 0) {
            Logger2.i("EditorFullFragment", "onActivityResult: Select media: No uris")
            noItemsAdded = true
            return
        }

        // The storage check covers the new uris plus the file of every clip already in the
        // project. Only the new uris are passed on to LoadPlayableActivity below.
        val newUris = ArrayList<Uri>()
        newUris.addAll(uris)
        val items = editorItem!!
        for (item in items) {
            val uri = Uri.fromFile(File(item.videoPath))
            newUris.add(uri)
        }

        val contentResolver = requireContext().contentResolver
        val spaceRequired = StorageUtils.checkSufficientStorage(
            contentResolver, *newUris.toTypedArray()
        )
        // A non-null result is the message to show. It is saved for onResume, and nothing is
        // loaded.
        if (spaceRequired != null) {
            Logger2.w(
                "EditorFullFragment",
                "onActivityResult: Select video: Space required: $spaceRequired"
            )
            spaceRequiredMessage = spaceRequired
            return
        }

        canLoad = false
        val intent = Intent(activity, LoadPlayableActivity::class.java)
        intent.putExtra("LoadPlayableActivity-uris", ArrayList(uris))
        // Request code 1235 must match the branch in onActivityResult that handles the loader's
        // result.
        startActivityForResult(
            intent, 1235
        )
    }

    /**
     * Dispatches on three request codes: 1235 for the loader result, 1244 for one picked video,
     * and 1267 for items taken from another project. Any other code only reaches super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger2.i("EditorFullFragment", "onActivityResult: $requestCode, $resultCode")
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Result of LoadPlayableActivity
            1235 -> {
                // Set before the result is examined, so every outcome, including failure, lets
                // hasUndo report true again.
                canLoad = true
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null || !data.hasExtra("LoadPlayableActivity-playables")) {
                        Logger2.i("EditorFullFragment", "onActivityResult: Load video: No data")
                        showImportFailedDialog()
                        // After reporting the failure, the unchanged project is sent out again
                        // with index 0 through insertPlayables, which calls onCardListChanged with
                        // updateList false.
                        insertPlayables(editorItem!!, 0)
                        return
                    }

                    val playables = data.getParcelableArrayListExtra<EditorPlayable>("LoadPlayableActivity-playables")
                    if (playables == null) {
                        Logger2.i("EditorFullFragment", "onActivityResult: Load playable: playables null")
                        showImportFailedDialog()
                        return
                    }

                    // Loaded clips are appended and the last clip is selected. For example, 3
                    // existing clips plus 2 loaded gives size 5 and index 4.
                    editorItem!!.addAll(playables)
                    onCardListChanged(editorItem!!, editorItem!!.size - 1, true)
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // A cancelled load carries its cause under the "reasn" key. A missing or null
                    // cause, or one not listed below, falls back to the import-failed dialog.
                    if (data == null || !data.hasExtra("reasn")) {
                        Logger2.i("EditorFullFragment", "onActivityResult: Load playable cancelled: No reason")
                        showImportFailedDialog()
                        return
                    }

                    val reason = data.getStringExtra("reasn")
                    if (reason == null) {
                        Logger2.i("EditorFullFragment", "onActivityResult: Load playable cancelled: reason null")
                        showImportFailedDialog()
                        return
                    }

                    when (reason) {
                        "import_audio" -> {
                            Logger2.i("EditorFullFragment", "onActivityResult: Load playable cancelled: Import audio")
                            showImportAudioDialog()
                        }
                        "security_exception" -> {
                            Logger2.i("EditorFullFragment", "onActivityResult: Load playable cancelled: Security error")
                            showSecurityExceptionDialog()
                        }
                        "clip_too_short" -> {
                            Logger2.i("EditorFullFragment", "onActivityResult: Load playable cancelled: Clip too short")
                            showClipTooShortDialog()
                        }
                        else -> {
                            Logger2.i(
                                "EditorFullFragment",
                                "onActivityResult: Load playable cancelled: Problem processing"
                            )
                            showImportFailedDialog()
                        }
                    }
                }
            }

            // A single picked video
            1244 -> if (resultCode == Activity.RESULT_OK) {
                val uri = data?.data
                if (uri == null) {
                    Logger2.i("EditorFullFragment", "onActivityResult: Select video: No data")
                    showImportFailedDialog()
                    return
                }

                // The single uri is wrapped in a list so it goes through the same storage check
                // and loader as a multi-select.
                val uris = ArrayList<Uri>()
                uris.add(uri)
                loadUris(uris)
            }

            // Items taken from another project
            1267 -> if (resultCode == Activity.RESULT_OK) {
                // The returned EditorItem is read from the "editorItem" extra. Its clips are
                // appended by onProjectItemsAdded.
                val item = data?.getParcelableExtra<EditorItem<EditorPlayable>>("editorItem")
                if (item == null) {
                    Logger2.i("EditorFullFragment", "onActivityResult: Add from Project: No data")
                    showImportFailedDialog()
                    return
                }

                onProjectItemsAdded(item)
            }
        }
    }

    /**
     * Restarts the list preview and resumes music; clear below does the reverse. Each step is
     * skipped when its object does not exist yet.
     */
    override fun redo() {
        if (audioFragment != null) {
            audioFragment!!.startPreview()
        }
        if (musicPlayer != null) {
            musicPlayer!!.resume()
        }
    }

    override fun clear() {
        if (audioFragment != null) {
            audioFragment!!.stopPreview()
        }
        if (musicPlayer != null) {
            musicPlayer!!.pause()
        }
    }

    /**
     * The argument is stored as playlistIndex and offsetMs is reset to 0. When the argument is
     * exactly one past the current index (for example 2 to 3), the music is left running; any
     * other value, including the same index, re-seeks it through onSelectionCleared.
     */
    override fun scrollTo(newOffsetMs: Int) {
        offsetMs = 0
        Logger2.debug("EditorFullFragment", "onLoadVideo: $newOffsetMs")
        // Test if moving one item to the right
        if (playlistIndex == newOffsetMs - 1) {
            playlistIndex = newOffsetMs
        } else {
            playlistIndex = newOffsetMs
            onSelectionCleared()
        }
    }

    /**
     * Only records the position. The music is not re-seeked until something calls
     * onSelectionCleared.
     */
    override fun selectPosition(offsetMs: Int) {
        this.offsetMs = offsetMs
    }

    /**
     * An out-of-range index is replaced by 0; with 4 clips, both 4 and -1 become 0. The index is
     * stored even when the fragment is detached. The broadcast tells the player which clip to
     * play, and offsetMs is then reset so the music re-seeks to that clip's start.
     */
    override fun removeAt(newPlaylistIndex: Int) {
        Logger2.i("EditorFullFragment", "goToPlaylistVideo: $newPlaylistIndex")
        playlistIndex = newPlaylistIndex
        if (playlistIndex >= editorItem!!.size || playlistIndex < 0) {
            playlistIndex = 0
        }

        if (!isAdded) {
            return
        }

        val manager = LocalBroadcastManager.getInstance(requireContext())
        Logger2.i("EditorFullFragment", "goToPlaylistVideo: intent: $playlistIndex")
        val intent = Intent("EditorPlayerConstants-playlistVideo")
        intent.putExtra("EditorPlayerConstants-playlistVideo", playlistIndex)
        intent.putExtra("playable", currentPlayable)
        manager.sendBroadcast(intent)
        if (videoFragment != null) {
            videoFragment!!.setPlaying(true)
        }

        offsetMs = 0
        onSelectionCleared()
    }

    /**
     * Applies only while resumed. A musicLevel of -1 means no music and leaves the volume alone.
     * Otherwise the volume is level / 100 times the playable's fraction; for example, level 80 and
     * fraction 0.5 give 0.4.
     */
    override fun removePlayable(playable: EditorPlayable) {
        if (!isResumed || musicPlayer == null) {
            return
        }

        if (editorItem!!.musicLevel != -1) {
            val newMusicVolume = editorItem!!.musicLevel / 100.0f * playable.musicVolumeFraction
            if (musicVolume != newMusicVolume) {
                Logger2.i("EditorFullFragment", "updateMusicVolume: $musicVolume -> $newMusicVolume")
                musicVolume = newMusicVolume
                musicPlayer!!.setVolume(musicVolume)
            }
        }

    }

    /**
     * Only records the clip. It is read later by swapItems and removeAt.
     */
    override fun insertPlayable(playable: EditorPlayable) {
        currentPlayable = playable
    }

    /**
     * The host context must implement both MusicController and MusicItemListener. A failed cast is
     * rethrown with a message, so attaching to any other host fails immediately. The fragment then
     * registers itself with the controller.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        Logger2.debug("EditorFullFragment", "onAttach")
        listener = try {
            context as MusicController?
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement EditorFullFragmentListener")
        }
        musicListener = try {
            context as MusicItemListener?
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement OnMusicChangedListener")
        }
        listener!!.setListener(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_editor_full
    }

    /**
     * Either early return below leaves musicPlayer unset and the broadcast receivers unregistered,
     * because everything after it is skipped.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        Logger2.debug("EditorFullFragment", "onCreate")
        super.onCreate(savedInstanceState)
        val args = arguments
        if (!args!!.containsKey(EXTRA_EDITOR_ITEM)) {
            Logger2.i(
                "EditorFullFragment", "onCreate: Invalid extras"
            )
            InfoPresenter.presentForFragment(this, "Invalid extras", AppError.MessageLevel.INFO, null, null)
            return
        }

        editorItem = args.getParcelable(EXTRA_EDITOR_ITEM)
        if (editorItem == null || editorItem!!.size == 0) {
            Logger2.i(
                "EditorFullFragment", "onCreate: Invalid extras: playableList"
            )
            InfoPresenter.presentForFragment(this, "Invalid extras", AppError.MessageLevel.INFO, null, null)
            return
        }

        val showEnquire = args.getBoolean(EXTRA_SHOW_ENQUIRE, false)
        Logger2.i("EditorFullFragment", "onCreate: showEnquire: $showEnquire")
        showDelete = args.getBoolean(EXTRA_SHOW_DELETE, true)
        addMoreHandlers = args.getParcelableArrayList(EXTRA_ADD_MORE_HANDLERS)
        // Analytics and the first save run only when silent is false, so setSilent has to be
        // called before onCreate to suppress them. The result of retrieveVideoState chooses
        // between storing state and tracking a start event, or tracking a continue event.
        if (!silent) {
            val context = requireContext()
            if (!VideoStateStorage.retrieveVideoState(context, editorItem!!)) {
                VideoStateStorage.storeVideoState(lifecycleScope, context, editorItem!!)
                Analytics.getInstance(context).trackEvent(
                    getString(R.string.ga_category_editing), getString(R.string.ga_action_start_editing)
                )
            } else {
                Analytics.getInstance(context).trackEvent(
                    getString(R.string.ga_category_editing), getString(R.string.ga_action_continue_editing)
                )
            }
        }

        musicPlayer = MusicPlayer(activity)
        // A null or empty saved id means no music. Otherwise the track is looked up locally and
        // fetched from the API if the lookup returns null.
        val musicId = editorItem?.musicIdAndGenre?.first
        if (!musicId.isNullOrEmpty()) {
            val genre = editorItem!!.musicIdAndGenre!!.second
            music = MusicItem.lookup(activity, musicId, genre)
            if (music == null) {
                fetchMusicItem(musicId)
            }
        }

        currentPlayable = editorItem!![0]
        frameTimeMs = 0
        // Both receivers are registered on the activity's local manager here and unregistered in
        // onDestroy.
        LocalBroadcastManager.getInstance(requireActivity())
            .registerReceiver(chooseMusicReceiver, IntentFilter("EditorPlayerConstants-chooseMusic"))
        LocalBroadcastManager.getInstance(requireActivity())
            .registerReceiver(openMenuReceiver, IntentFilter("EditorPlayerConstants-openMenu"))
    }

    /**
     * Child fragments are created only when onCreate got far enough to set currentPlayable. The
     * player and list fragments are added in one transaction.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        Logger2.debug("EditorFullFragment", "onCreateView: savedInstanceState: ${savedInstanceState != null}")
        val view = super.onCreateView(inflater, container, savedInstanceState)
        if (view == null) {
            Logger2.debug("EditorFullFragment", "onCreateView: view null")
            return null
        }

        if (currentPlayable == null) {
            Logger2.debug("EditorFullFragment", "onCreateView: playable null")
            return view
        }

        val transaction = childFragmentManager.beginTransaction()
        val playerFragment = EditorPlayerFragment.newInstance(editorItem!!, editorItem!!.filter)
        videoFragment = playerFragment
        playerFragment.setTutorialMode(silent)
        playerFragment.setListener(this)
        transaction.replace(R.id.player_container, playerFragment)
        val listFragment = EditorListFragment.Companion.newInstance(editorItem, frameTimeMs)
        audioFragment = listFragment
        listFragment.setCallback(this)
        transaction.replace(R.id.list_container, listFragment)
        transaction.commit()
        addButtons = view.findViewById(R.id.btn_add_photo)
        if (addButtons != null) {
            // canAddMore allows more media while totalDurationMs is at most 300000, with equality
            // still allowed. Missing handlers become an empty list, and picked media goes into
            // loadUris.
            addButtons!!.setHelper(object : AddMoreProvider {
                override fun canAddMore(): Boolean {
                    return totalDurationMs <= 300000
                }

                override fun getAddMoreHandlers(): List<AddMoreHandler> {
                    return this@EditorFullFragment.addMoreHandlers ?: emptyList()
                }

                override fun getFragment(): Fragment {
                    return CommonUtils.getRootFragment(this@EditorFullFragment)!!
                }

                override fun setSelectedMedia(uris: List<Uri>) {
                    loadUris(uris)
                }
            })
        }

        if (addButtons != null) {
            // The add buttons are shown only in portrait. INVISIBLE keeps their layout space in
            // landscape. onConfigurationChanged applies the same rule.
            addButtons!!.visibility = if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) View.VISIBLE else View.INVISIBLE
        }

        // Required for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true)
        return view
    }

    /**
     * Stops music and unregisters the receivers added in onCreate. unregisterQuietly is used for
     * both.
     */
    override fun onDestroy() {
        Logger2.i("EditorFullFragment", "onDestroy")
        super.onDestroy()
        if (musicPlayer != null) {
            musicPlayer!!.stop()
        }

        CommonUtils.unregisterQuietly(activity, chooseMusicReceiver)
        CommonUtils.unregisterQuietly(activity, openMenuReceiver)
    }

    override fun onPause() {
        Logger2.i("EditorFullFragment", "onPause")
        super.onPause()
        if (musicPlayer != null) {
            musicPlayer!!.pause()
        }
    }

    override fun onResume() {
        Logger2.i("EditorFullFragment", "onResume")
        super.onResume()
        Logger2.i("EditorFullFragment", "onResume: $musicPlayer, $music")
        // Music starts here only if its file is already cached. Otherwise the download started by
        // ensureMusicDownloaded triggers playback later through onTrackChanged.
        if (musicPlayer != null && music != null) {
            if (ensureMusicDownloaded(music!!)) {
                musicPlayer!!.play(music, false)
                onSelectionCleared()
            }
        }

        // videoLevel is a percentage, so 50 becomes a scale of 0.5.
        setVideoVolume(editorItem!!.videoLevel / 100f)
        if (noItemsAdded) {
            noItemsAdded = false
            showImportFailedDialog()
        }

        if (spaceRequiredMessage != null) {
            val f = SpaceRequiredDialogFragment.FACTORY.newInstance(spaceRequiredMessage!!)
            f.show(childFragmentManager, "SpaceRequiredDialogFragment")
            spaceRequiredMessage = null
        }

    }

    /**
     * The four dialog helpers differ only in the dialog class and tag. The branches in
     * onActivityResult choose which one runs.
     */
    private fun showClipTooShortDialog() {
        val f = TitledInfoDialogFragment()
        f.show(childFragmentManager, "ClipTooShortDialogFragment")
    }

    private fun showImportFailedDialog() {
        val f = NoticeDialogFragment()
        f.show(childFragmentManager, "ImportFailedDialogFragment")
    }

    private fun showImportAudioDialog() {
        val f = MessageInfoDialogFragment()
        f.show(childFragmentManager, "ImportAudioDialogFragment")
    }

    private fun showSecurityExceptionDialog() {
        val f = ProgressInfoDialogFragment()
        f.show(childFragmentManager, "SecurityExceptionDialogFragment")
    }

    /**
     * The ids compared here are the ones onCreateOptionsMenu adds. Any other item goes to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Logger2.debug("EditorFullFragment", "onOptionsItemSelected")
        val id = item.itemId
        if (id == menuIdShare) {
            onShareClick()
            return true
        }

        if (id == menuIdTutorial) {
            showTutorial()
            return true
        }

        if (id == menuIdReset) {
            onResetClick()
            return true
        }

        if (id == menuIdMusic) {
            onMusicClick()
            return true
        }

        if (id == menuIdDelete) {
            onDeleteClick()
            return true
        }

        if (id == menuIdEqualizer) {
            onEqualizerClick()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Only asks the host controller to stop playback; no sharing happens in this class.
     */
    fun onShareClick() {
        Logger2.i("EditorFullFragment", "onShareClick")
        if (listener != null) {
            listener!!.stopPlayback()
        }
    }

    /**
     * Ids passed to menu.add and matched in onOptionsItemSelected, so they must stay distinct.
     */
    private val menuIdShare = 1
    private val menuIdTutorial = 3
    private val menuIdReset = 4
    private val menuIdDelete = 5
    private val menuIdMusic = 6
    private val menuIdEqualizer = 7

    /**
     * Adds equalizer, music and share as always-shown actions with icons tinted by menu_icon, then
     * tutorial, reset and, only if showDelete, delete in the overflow. The order arguments 1 to 6
     * set their positions. Nothing is added while the fragment has no context.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        Logger2.i("EditorFullFragment", "onCreateOptionsMenu")
        val context = context
        if (context != null) {
            var item: MenuItem = menu.add(
                Menu.NONE, menuIdEqualizer,
                1, R.string.menu_equalizer
            )
            var drawable = ContextCompat.getDrawable(
                context, R.drawable.ic_equalizer
            )
            drawable = ColorFilters.tintDrawable(context, drawable, R.color.menu_icon)
            item.icon = drawable
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            item = menu.add(Menu.NONE, menuIdMusic, 2, R.string.menu_music)
            drawable = ContextCompat.getDrawable(
                context, R.drawable.ic_music
            )
            drawable = ColorFilters.tintDrawable(context, drawable, R.color.menu_icon)
            item.icon = drawable
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            item = menu.add(Menu.NONE, menuIdShare, 3, R.string.menu_share)
            drawable = ContextCompat.getDrawable(
                context, R.drawable.ic_share
            )
            drawable = ColorFilters.tintDrawable(context, drawable, R.color.menu_icon)
            item.icon = drawable
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            item = menu.add(Menu.NONE, menuIdTutorial, 4, R.string.menu_tutorial)
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
            item = menu.add(Menu.NONE, menuIdReset, 5, R.string.menu_reset)
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
            if (showDelete) {
                item = menu.add(Menu.NONE, menuIdDelete, 6, R.string.menu_delete)
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
            }

        }

    }

    /**
     * Passes the current track, possibly null, to the host's playItem. It is also reached from
     * chooseMusicReceiver and from the equalizer's add button.
     */
    fun onMusicClick() {
        Logger2.i("EditorFullFragment", "onMusicClick")
        if (listener != null) {
            listener!!.playItem(music)
        }
    }

    /**
     * Toggles the equalizer. If it is on top, the back stack is popped; otherwise it replaces the
     * list container under the name that isEqualizerShowing checks. The options menu is
     * invalidated in both cases so it can be rebuilt.
     */
    fun onEqualizerClick() {
        Logger2.i("EditorFullFragment", "onEqualizerClick: $isEqualizerShowing")
        val fragmentManager = childFragmentManager
        if (isEqualizerShowing) {
            fragmentManager.popBackStack()
            requireActivity().invalidateOptionsMenu()
            return
        }

        val transaction = fragmentManager.beginTransaction()
        transaction.setCustomAnimations(
            R.anim.equalizer_enter,
            R.anim.equalizer_exit,
            R.anim.equalizer_pop_enter, R.anim.equalizer_pop_exit
        )
        Logger2.i("EditorFullFragment", "onEqualizerClick: mPlayingMusic: $music")
        Logger2.i(
            "EditorFullFragment",
            "onEqualizerClick: editorItem.getMusicLevel: ${editorItem!!.musicLevel}"
        )

        val musicLevel: Int
        // -1 is passed when no track is attached, matching the -1 that onTrackChanged stores when
        // music is cleared.
        musicLevel = if (music != null) editorItem!!.musicLevel else -1
        val f = EqualizerFragment.newInstance(musicLevel, editorItem!!.videoLevel)
        f.setListener(object : EqualizerFragment.EqualizerListener {
            override fun onAddClicked() {
                Logger2.i("EditorFullFragment", "addMusic")
                // The equalizer is popped first so the list is back in its container before the
                // music picker opens.
                childFragmentManager.popBackStack()
                onMusicClick()
            }

            override fun onLevelsChanged(musicLevel: Int, videoLevel: Int) {
                Logger2.i(
                    "EditorFullFragment",
                    "onEqualizerUpdated: musicLevel: $musicLevel, videoLevel: $videoLevel"
                )
                // Both levels are saved on the project, but only the video volume is applied here.
                // The music player volume changes only through removePlayable.
                editorItem!!.musicLevel = musicLevel
                editorItem!!.videoLevel = videoLevel
                if (!silent) {
                    VideoStateStorage.storeVideoState(lifecycleScope, activity, editorItem!!)
                }
                setVideoVolume(videoLevel / 100.0f)
            }
        })
        transaction.replace(
            R.id.list_container,
            f,
            "EqualizerFragment"
        )
        transaction.addToBackStack("EqualizerFragment")
        transaction.commit()
        requireActivity().invalidateOptionsMenu()
    }

    /**
     * Clears the stored changes for this project's identifier, unless silent is set or the
     * fragment is detached, then asks the host to skip to the next item.
     */
    fun onResetClick() {
        Logger2.i("EditorFullFragment", "onResetClick")
        if (editorItem != null && isAdded && !silent) {
            val context = requireActivity()
            VideoStateStorage.clearChanges(context, editorItem!!.identifier)
        }

        if (listener != null) {
            listener!!.skipNext()
        }
    }

    fun onDeleteClick() {
        Logger2.i("EditorFullFragment", "onDeleteClick")
        if (listener != null) {
            listener!!.pausePlayback()
        }
    }

    override fun onPlaybackStopped() {
    }

    /**
     * Seeks music to the reel's elapsed time wrapped by the track length. For example, 95000 ms
     * elapsed with a 60000 ms track seeks to 35000. It does nothing unless the fragment is resumed
     * and the player, track and project all exist.
     */
    override fun onSelectionCleared() {
        Logger2.i("EditorFullFragment", "syncMusic")
        if (!isResumed || musicPlayer == null || music == null || editorItem == null) {
            Logger2.i("EditorFullFragment", "syncMusic: null")
            return
        }
        val elapsedMs = reelElapsedTimeMs
        val desiredTimeMs = elapsedMs % music!!.durationMs
        Logger2.i("EditorFullFragment", "syncMusic: desiredTimeMs: $desiredTimeMs")
        musicPlayer!!.seekTo(desiredTimeMs)
        musicPlayer!!.resume()
    }

    /**
     * Shows PlayerErrorDialogFragment on the child manager.
     */
    override fun undo() {
        PlayerErrorDialogFragment().show(
            childFragmentManager,
            "PlayerErrorDialogFragment"
        )
    }

    /**
     * Saves the project unless silent; the playable argument is not used. addPlayable below
     * behaves the same.
     */
    override fun onPlayableSelected(playable: EditorPlayable) {
        if (!silent) {
            VideoStateStorage.storeVideoState(lifecycleScope, activity, editorItem!!)
        }
    }

    override fun addPlayable(playable: EditorPlayable) {
        if (!silent) {
            VideoStateStorage.storeVideoState(lifecycleScope, activity, editorItem!!)
        }
    }

    /**
     * A null item clears the project's music to empty strings and level -1. A new track keeps an
     * existing level or starts at 100 when the level was -1. Playback starts only if the file is
     * cached and the fragment is resumed. Saving and the musicListener notification happen either
     * way.
     */
    override fun onTrackChanged(musicItem: MusicItem?) {
        Logger2.i("EditorFullFragment", "onMusicChanged: $musicItem")
        music = musicItem
        if (musicItem == null) {
            editorItem!!.setMusic("", "")
            editorItem!!.setMusicLevel(-1)
        } else {
            editorItem!!.setMusic(musicItem.id, musicItem.genre)
            if (editorItem!!.musicLevel == -1) {
                editorItem!!.setMusicLevel(100)
            }

        }

        if (isResumed && musicPlayer != null) {
            if (music != null) {
                if (ensureMusicDownloaded(music!!)) {
                    musicPlayer!!.play(music, false)
                    onSelectionCleared()
                }
            } else {
                musicPlayer!!.stop()
            }

            setVideoVolume(editorItem!!.videoLevel / 100.0f)
        }

        if (!silent) {
            VideoStateStorage.storeVideoState(lifecycleScope, activity, editorItem!!)
        }

        if (musicListener != null) {
            musicListener!!.onMusicItemUpdated(musicItem)
        }

    }

    /**
     * Writes the two values as slow-motion bounds of currentPlayable. The project is then
     * broadcast with reloadPlayer false and the current index, without an updateList extra.
     */
    override fun swapItems(startMs: Int, endMs: Int) {
        Logger2.debug("EditorFullFragment", "onPlayableSlowmoChanged: $startMs, $endMs")
        currentPlayable!!.slowmoStartMs = startMs
        currentPlayable!!.slowmoEndMs = endMs
        for (playable in editorItem!!) {
            Logger2.debug(
                "EditorFullFragment",
                "onPlayableSlowmoChanged: p: ${playable.id}, ${playable.slowmoStartMs}, ${playable.slowmoEndMs}"
            )
        }
        val intent = Intent("EditorPlayerConstants-cardListChanged")
        intent.putExtra("playableList", editorItem as Parcelable?)
        intent.putExtra("EditorPlayerConstants-playlistVideo", playlistIndex)
        intent.putExtra("EditorPlayerConstants-reloadPlayer", false)
        val activity = activity
        if (activity != null) {
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent)
        }

        if (!silent) {
            VideoStateStorage.storeVideoState(lifecycleScope, activity, editorItem!!)
            Analytics.getInstance(context).trackEvent(
                getString(R.string.ga_category_editing), getString(R.string.ga_action_preview_slowmo)
            )
        }
    }

    /**
     * Same as onCardListChanged with updateList false.
     */
    override fun insertPlayables(newList: ArrayList<EditorPlayable>, playlistIndex: Int) {
        onCardListChanged(newList, playlistIndex, false)
    }

    override fun onEditingFinished() {
        Logger2.i("EditorFullFragment", "allItemsDeleted")
        if (listener != null) {
            listener!!.skipNext()
        }
    }

    override fun isShuffleEnabled(): Boolean {
        return false
    }

    /**
     * An empty project only raises noItemsAdded. Otherwise its clips are appended and the last
     * clip is selected, as in the loader path.
     */
    private fun onProjectItemsAdded(item: EditorItem<EditorPlayable>) {
        Logger2.i("EditorFullFragment", "onProjectItemsAdded: ${item.size} items")
        if (item.size == 0) {
            Logger2.i("EditorFullFragment", "onProjectItemsAdded: no items")
            noItemsAdded = true
            return
        }
        editorItem!!.addAll(item)
        onCardListChanged(
            editorItem!!, editorItem!!.size - 1,
            true
        )
    }

    /**
     * An empty list backs out of the screen. An EditorItem is adopted as the project itself; any
     * other list is copied into the existing editorItem, which keeps its own music and levels.
     * newPlaylistVideo must be a valid index into the result, or the get below throws.
     */
    fun onCardListChanged(
        newCardList: ArrayList<EditorPlayable>?,
        newPlaylistVideo: Int,
        updateList: Boolean
    ) {
        Logger2.debug("EditorFullFragment", "onCardListChanged")
        if (newCardList!!.isEmpty()) {
            if (isAdded) {
                requireActivity().onBackPressed()
            }
            return
        }

        if (newCardList is EditorItem) {
            @Suppress("UNCHECKED_CAST")
            editorItem = newCardList as EditorItem<EditorPlayable>
        } else {
            editorItem!!.clear()
            editorItem!!.addAll(newCardList)
        }

        currentPlayable = editorItem!![newPlaylistVideo]
        for (cardPresenter2 in editorItem!!) {
            Logger2.debug(
                "EditorFullFragment",
                "onCardListChanged: playable: $cardPresenter2"
            )
        }

        Logger2.i("EditorFullFragment", "onCardListChanged: intent")
        val intent = Intent("EditorPlayerConstants-cardListChanged")
        intent.putExtra("playableList", editorItem as Parcelable?)
        intent.putExtra("EditorPlayerConstants-playlistVideo", newPlaylistVideo)
        // reloadPlayer true asks the player to rebuild for the new list; updateList is passed on
        // as given.
        intent.putExtra("EditorPlayerConstants-reloadPlayer", true)
        intent.putExtra("EditorPlayerConstants-updateList", updateList)
        val activity = activity
        if (activity != null) {
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent)
        }

        if (!silent) {
            VideoStateStorage.storeVideoState(lifecycleScope, activity, editorItem!!)
        }

        // The selection starts at the beginning of the chosen clip, so the music is re-seeked from
        // offset 0.
        offsetMs = 0
        onSelectionCleared()
    }

    /**
     * The argument is stored as the project's filter, saved, tracked, and then forwarded to the
     * host's seekTo.
     */
    override fun removePlayableAt(startMs: Int) {
        Logger2.debug("EditorFullFragment", "onFilterChanged: $startMs")
        editorItem!!.filter = startMs
        if (!silent) {
            VideoStateStorage.storeVideoState(lifecycleScope, activity, editorItem!!)
            Analytics.getInstance(context).trackEvent(
                getString(R.string.ga_category_editing), getString(R.string.ga_action_preview_filter)
            )
        }

        if (listener != null) {
            listener!!.seekTo(startMs)
        }
    }

    /**
     * Forwards the flag to the player fragment's setPlaying.
     */
    override fun setDirty(b: Boolean) {
        if (videoFragment != null) {
            videoFragment!!.setPlaying(b)
        }
    }

    /**
     * False only while LoadPlayableActivity is open.
     */
    override fun hasUndo(): Boolean {
        return canLoad
    }

    /**
     * Clamps the index like removeAt, broadcasts a showFrame request with the time, and pauses
     * music. Unlike removeAt, it leaves offsetMs unchanged and does not re-seek.
     */
    override fun moveItem(newPlaylistIndex: Int, timeMs: Int) {
        Logger2.debug("EditorFullFragment", "showFrame")
        playlistIndex = newPlaylistIndex
        if (playlistIndex >= editorItem!!.size || playlistIndex < 0) {
            playlistIndex = 0
        }

        Logger2.i("EditorFullFragment", "showFrame: intent: $playlistIndex, $timeMs")
        val intent = Intent("EditorPlayerConstants-showFrame")
        intent.putExtra("EditorPlayerConstants-playlistVideo", playlistIndex)
        intent.putExtra("time_ms", timeMs)
        val activity = activity
        if (activity != null) {
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent)
        }

        if (musicPlayer != null) {
            musicPlayer!!.pause()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Logger2.i("EditorFullFragment", "myOnConfigurationChanged: orientation: ${newConfig.orientation}")
        val isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT
        if (addButtons != null) {
            addButtons!!.visibility = if (isPortrait) View.VISIBLE else View.INVISIBLE
        }

    }

    /**
     * Initialized with the instance, so it already exists when onCreate registers it. Any
     * chooseMusic broadcast opens the music picker.
     */
    private val chooseMusicReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            onMusicClick()
        }
    }

    /**
     * Expects a 0 to 1 scale. It is a no-op until onCreateView has created the player fragment.
     */
    fun setVideoVolume(volume: Float) {
        Logger2.i("EditorFullFragment", "setVideoVolume: intent: $volume")
        if (videoFragment != null) {
            videoFragment!!.setVolumeScale(volume)
        }
    }

    /**
     * Only logs the "open" extra; it changes no state.
     */
    private class OpenMenuReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Logger2.i("EditorFullFragment", "openMenuReceiver: " + intent.getBooleanExtra("open", false))
        }
    }

    /**
     * Must be called before onCreate to suppress the initial save and analytics there, and before
     * onCreateView to put the player in tutorial mode.
     */
    fun setSilent(silent: Boolean) {
        this.silent = silent
    }

    /**
     * Source of the clip durations that totalDurationMs adds up.
     */
    override fun setPlayableProvider(playableProvider: PlayableProvider) {
        this.playableProvider = playableProvider
    }

    companion object {
        private const val EXTRA_EDITOR_ITEM = "editorItem"
        private const val EXTRA_SHOW_ENQUIRE = "showEnquire"
        private const val EXTRA_SHOW_DELETE = "showDelete"
        private const val EXTRA_ADD_MORE_HANDLERS = "addMoreHandler"
        /**
         * Builds the arguments that onCreate reads. The handlers key is omitted when null, so
         * onCreate gets null and the add-more provider falls back to an empty list. showEnquire is
         * stored but onCreate only logs it.
         */
        fun newInstance(
            editorItem: EditorItem<EditorPlayable>?, showEnquire: Boolean, showDelete: Boolean, addMoreHandlers: List<AddMoreHandler>?
        ): EditorFullFragment {
            Logger2.debug("EditorFullFragment", "newInstance")
            val fragment = EditorFullFragment()
            val args = Bundle()
            args.putParcelableArrayList(EXTRA_EDITOR_ITEM, editorItem)
            args.putBoolean(EXTRA_SHOW_ENQUIRE, showEnquire)
            args.putBoolean(EXTRA_SHOW_DELETE, showDelete)
            if (addMoreHandlers != null) {
                args.putParcelableArrayList(EXTRA_ADD_MORE_HANDLERS, ArrayList(addMoreHandlers))
            }

            fragment.arguments = args
            return fragment
        }
    }
}
