/*
 * Hosts one video player fragment for an item that arrives either as a parcelled EditItem or as a
 * reel id, and reports what happened to it back to the caller as an activity result. onCreate
 * reads its inputs from the saved state or the launching intent, then may start two separate
 * loads: campaign permissions through a callback and the reel's trick list through a lifecycle
 * coroutine. Each load completion calls showFragmentIfReady, which builds the fragment only once
 * both permissions and editItem are present. A transaction built while the activity is not started
 * is parked in pendingFragment and committed in onResumeFragments. A shared loadCount drives the
 * progress indicator, and every finishing path sets its result on the parent activity when there
 * is one, otherwise on this activity.
 */
package com.cytevo.android.sauce.player

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.lifecycleScope
import analytics2.Analytics
import api2.RetrofitAPI
import app.api.MovieApiController
import app.api.OceApi
import app.binding.SingleFragmentPlayerBinding
import app.campaign.api.CampaignCRUDAPIController
import app.core2.UploadErrorActivity
import logging.Logger2
import app.selectedvideos.SelectedVideosHelper
import app.selectedvideos.SelectedVideosViewModel2
import app.video.assets.VideoWithAssetsFragment
import com.cytevo.android.sauce.R
import com.cytevo.android.sauce.campaign.Campaign
import com.cytevo.android.sauce.campaign.permissions.Permission
import com.cytevo.android.sauce.timeline.EditItem
import feedback.InfoPresenter
import feedback.Message2
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import ui.dialog.EditActionListener
import ui.dialog.PlayerEventListener

class PlayerActivity : UploadErrorActivity(), EditActionListener, PlayerEventListener {
    private val logTag = "PlayerActivity"
    private lateinit var binding:SingleFragmentPlayerBinding

    private val viewModel by lazy { RetrofitAPI(this).createService(OceApi::class.java) }

    /**
     * The item on screen; it is compared against incoming playable ids by the delete and remove
     * callbacks and returned with ITEM_CHANGED.
     */
    private var editItem: EditItem? = null
    private var reelId: String? = null
    private var campaignId: String? = null
    /**
     * Null means not yet known; showFragmentIfReady waits until this is set, either from extras or
     * saved state or by fetchPermissions.
     */
    private var permissions: ArrayList<Permission>? = null
    private var selectionMode:Boolean = false
    private lateinit var campaignDelegate: SelectedVideosViewModel2
    private var pinActionDisabled:Boolean = false

    /**
     * True between onStart and onStop; decides whether a built transaction is committed at once or
     * parked in pendingFragment.
     */
    private var started = false
    /**
     * Holds a transaction built while stopped until onResumeFragments commits and clears it; a
     * later build overwrites an uncommitted one.
     */
    private var pendingFragment: FragmentTransaction? = null

    /**
     * Set only by onEditItem and read only by commonFinish, which then returns RESULT_OK with
     * ITEM_CHANGED instead of RESULT_CANCELED.
     */
    private var itemChanged = false

    override fun onEditItem(editItem: EditItem) {
        Logger2.debug(logTag, "onItemChanged: ${editItem.title}")
        // Replacing the item also changes the editId that later delete and remove callbacks are
        // checked against.
        this.editItem = editItem
        itemChanged = true
    }

    override fun onShareText(playableId: String) {
        Logger2.debug(logTag, "onItemDeleted")

        // Make sure that the deleted playable is the one being seen
        val currentPlayableId = editItem?.editId
        // A null current item never equals the non-null id, so the call is ignored and the
        // activity stays open.
        if (currentPlayableId != playableId) {
            Logger2.info(logTag, "onItemDeleted: Unexpected playable. Expected $currentPlayableId, found $playableId")
            return
        }

        val intent = Intent()
        intent.putExtra(EXTRA_OPERATION, Operation.ITEM_DELETED)
        intent.putExtra(EXTRA_PLAYABLE_ID, playableId)

        // The same parent-or-self choice for the result recurs in every path that finishes this
        // activity.
        if (parent == null) {
            setResult(RESULT_OK, intent)
        } else {
            parent.setResult(RESULT_OK, intent)
        }

        finish()
    }

    /**
     * Passes the given intent through unchanged as an OK result and finishes.
     */
    override fun handleIntent(data:Intent){
        Logger2.debug(logTag, "* onResult: RESULT_OK: $data")
        if (parent == null) {
            setResult(RESULT_OK, data)
        } else {
            parent.setResult(RESULT_OK, data)
        }

        finish()
    }

    override fun onOpenUrl(playableId: String) {
        Logger2.debug(logTag, "onItemRemoved")

        // Make sure that the removed playable is the one being seen
        val currentPlayableId = editItem?.editId
        // Same id check as onShareText, but the result carries ITEM_REMOVED instead of
        // ITEM_DELETED.
        if (currentPlayableId != playableId) {
            Logger2.info(logTag, "onItemRemovedFromCampaign: Unexpected playable. Expected $currentPlayableId, found $playableId")
            return
        }

        val intent = Intent()
        intent.putExtra(EXTRA_OPERATION, Operation.ITEM_REMOVED)
        intent.putExtra(EXTRA_PLAYABLE_ID, playableId)

        if (parent == null) {
            setResult(RESULT_OK, intent)
        } else {
            parent.setResult(RESULT_OK, intent)
        }

        finish()
    }

    /**
     * Keys shared by the launching intent, onSaveInstanceState and the result intents, so the same
     * names must be used in all three.
     */
    companion object{
        private const val EXTRA_EDIT_ITEM = "editItem"
        private const val EXTRA_REEL_ID = "reelId"
        private const val EXTRA_CAMPAIGN_ID = "campaignId"
        private const val EXTRA_CAMPAIGN_PERMISSIONS = "campaignPermissions"
        const val EXTRA_SELECTION_MODE = "selection_mode"
        private const val EXTRA_SELECTION_MODE_DISABLED = "pinActionDisabled"
        const val EXTRA_PLAYABLE_ID = "playableId"
        const val EXTRA_OPERATION = "operation"
    }

    /**
     * Values stored under EXTRA_OPERATION in result intents so the caller can tell which change
     * happened.
     */
    object Operation{
        const val ITEM_REMOVED = "item_removed"
        const val ITEM_CHANGED = "item_changed"
        const val ITEM_DELETED = "item_deleted"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger2.info(logTag, "onCreate: savedInstanceState=$savedInstanceState")
        // Read from the intent even on a restore, which works because a recreated activity keeps
        // its original intent.
        selectionMode = intent.extras?.getBoolean(EXTRA_SELECTION_MODE, false) ?: false

        // Saved state wins over the extras, so an item already fetched by reel id or edited is
        // restored instead of reread from the intent.
        var data = if (savedInstanceState == null) {
            Logger2.info(logTag, "onCreate: New instance")
            intent.extras
        } else {
            Logger2.info(logTag, "onCreate: Restoring saved instance")
            savedInstanceState
        }

        // Get the data that was either created or saved
        editItem = data?.getParcelable(EXTRA_EDIT_ITEM)
        reelId = data?.getString(EXTRA_REEL_ID)
        campaignId = data?.getString(EXTRA_CAMPAIGN_ID)
        permissions = data?.getParcelableArrayList(EXTRA_CAMPAIGN_PERMISSIONS)
        pinActionDisabled = data?.getBoolean(EXTRA_SELECTION_MODE_DISABLED, false) ?: false

        // A missing campaign id is passed as an empty string.
        campaignDelegate = SelectedVideosHelper.createViewModel(this,campaignId?:"",selectionMode)

        // Finally super, now that our members have been set
        super.onCreate(savedInstanceState)

        binding=SingleFragmentPlayerBinding.inflate(this.layoutInflater)
        setContentView(binding.root)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // At least one source is required; with neither, a message is shown and the activity
        // finishes before any load starts.
        if (editItem == null && reelId == null) {
            Logger2.info(logTag, "# Invalid extras: need either EDIT_ITEM or REEL_ID")
            InfoPresenter.presentCompat(this, "Invalid extras", Message2.MessageLevel.INFO)
            finish()
            return
        }

        // On a restore that already has a fragment in the container nothing is fetched or
        // committed here; the fragment manager restores that fragment.
        if (savedInstanceState == null ||
            supportFragmentManager.findFragmentById(R.id.activity_single_fragment_player_content) == null) {
            // This fetch runs alongside the reel fetch below; each completion calls
            // showFragmentIfReady, and only the one finishing last finds both values set.
            if (permissions == null) {
                // The permissions weren't passed in, so fetch them from the campaign
                fetchPermissions(campaignId)
            }

            if (editItem != null) {
                Logger2.info(logTag, "# extras.containsKey(PlayerActivity.EDIT_ITEM)")

                // An item that already has tricks is shown right away, unless permissions are
                // still loading, in which case fetchPermissions shows it later.
                if (editItem!!.tricks.isNullOrEmpty()) {
                    Logger2.info(logTag, "# editItem does not contain a trickList. Fetching...")

                    // Asked to view a specific item, but trick list hasn't been fetched - include it here
                    val id = editItem!!.editId!!
                    // true asks processGetReelResponse to keep the current item and only take over
                    // the fetched trick list.
                    getTrickReel(id, true)
                } else {
                    showFragmentIfReady()
                }
            } else if (reelId != null) {
                Logger2.info(logTag, "# extras.containsKey(PlayerActivity.REEL_ID")

                // Asked to view a reel via id
                getTrickReel(reelId!!, false)
            }
        }

        // Portrait is locked at creation; onPlayerError later hands orientation to the sensor.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onDestroy() {
        Logger2.info(logTag, "onDestroy")
        super.onDestroy()
    }

    override fun onStart() {
        Logger2.debug(logTag, "* onStart")
        super.onStart()
        // Logs the player screen on every start, including returns from the background.
        Analytics.getInstance(this).logEmpty(null, getString(com.cytevo.android.sauce.R.string.ga_activity_player))
        // Set after super.onStart so a transaction is committed directly only once the activity is
        // started.
        started = true
    }

    override fun onStop() {
        Logger2.debug(logTag, "* onStop")
        super.onStop()
        started = false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Respond to the action bar's Up/Home button
            android.R.id.home -> {
                Logger2.info(logTag, "* onOptionsItemSelected: android.R.id.home")
                // Up behaves exactly like the back button.
                commonFinish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        Logger2.info(logTag, "onSaveInstanceState")
        super.onSaveInstanceState(outState)
        // Written under the same keys onCreate reads, so a recreation reproduces the current
        // inputs, including an item fetched by reel id.
        outState.putParcelable(EXTRA_EDIT_ITEM, editItem)
        outState.putString(EXTRA_REEL_ID, reelId)
        outState.putString(EXTRA_CAMPAIGN_ID, campaignId)
        outState.putParcelableArrayList(EXTRA_CAMPAIGN_PERMISSIONS, permissions)
        outState.putBoolean(EXTRA_SELECTION_MODE, selectionMode)
        outState.putBoolean(EXTRA_SELECTION_MODE_DISABLED, pinActionDisabled)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Shows the player container and locks portrait; onPlayerError does the reverse, hiding the
     * container and letting the sensor pick orientation.
     */
    override fun onPlayerReady() {
        Logger2.info(logTag, "onEnterFullScreen")
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        findViewById<View>(R.id.activity_single_fragment_player_content).visibility = View.VISIBLE
    }

    override fun onPlayerError() {
        Logger2.info(logTag, "onEnterFullScreen")
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        findViewById<View>(R.id.activity_single_fragment_player_content).visibility = View.GONE
    }

    override fun onBackPressed() {
        commonFinish()
    }

    /**
     * Pops the fragment back stack if it has entries; otherwise finishes the activity,
     * reporting the changed item to the caller if there is one
     */
    private fun commonFinish() {
        Logger2.debug(logTag, "* commonFinish")

        val fragmentManager = supportFragmentManager
        val count = fragmentManager.backStackEntryCount
        Logger2.debug(logTag, "* commonFinish: backStackEntryCount: $count")

        // With, for example, one back stack entry, the first back press only pops that entry and
        // shows the action bar again; the next one finishes.
        if (count!=0){
            fragmentManager.popBackStack()
            supportActionBar?.show()
        }else{
            var intent: Intent? = null
            // An unchanged item finishes with RESULT_CANCELED and a null intent.
            var resultCode = RESULT_CANCELED
            if (itemChanged) {
                // The item has changed, notify the caller
                resultCode = RESULT_OK
                intent = Intent()
                intent.putExtra(EXTRA_OPERATION, Operation.ITEM_CHANGED)
                intent.putExtra(EXTRA_EDIT_ITEM, editItem)
            }

            if (parent == null) {
                setResult(resultCode, intent)
            } else {
                parent.setResult(resultCode, intent)
            }

            finish()
        }
    }

    private fun fetchPermissions(campaignId: String?) {
        Logger2.debug(logTag, "fetchPermissions")

        // Without a campaign id no permissions can be fetched, so the null message selects the
        // generic loading error and the dialog callback finishes the activity.
        if (campaignId.isNullOrEmpty()) {
            Logger2.debug(logTag, "fetchPermissions: No campaignId to query")
            showErrorDialog(null)
            return
        }
        val activity = this
        // Counts this request as in flight; the callback lowers the count again.
        updateLoadingIndicator(loadCount + 1)
        CampaignCRUDAPIController(this)
                .getCampaign(campaignId) { campaign: Campaign?, e: Message2? ->
                    if (activity.isDestroyed) return@getCampaign
                    // A callback arriving after destruction returns before this, so no view is
                    // touched on a destroyed activity.
                    updateLoadingIndicator(loadCount - 1)
                    if (campaign == null) {
                        // Campaign is null, notify the user
                        showCampaignError(e)
                    } else {
                        // Hooray - we have the permissions
                        this@PlayerActivity.permissions = ArrayList(campaign.permissions)
                        // Shows the fragment only if editItem is also ready by now.
                        showFragmentIfReady()
                    }
                }
    }

    /**
     * Always asks for the trickList field; wantTrickListOnly is forwarded as the merge flag.
     */
    private fun getTrickReel(id: String, wantTrickListOnly: Boolean) {
        Logger2.debug(logTag, "* getTrickReel: wantTrickListOnly=$wantTrickListOnly")

        val controller = MovieApiController(this)
        // lifecycleScope cancels this coroutine when the activity is destroyed, and cancellation
        // is caught below without an error dialog.
        lifecycleScope.launch{
            try {
                // Incremented inside try so the decrement in finally always pairs with it, whether
                // the call succeeds, fails or is cancelled.
                updateLoadingIndicator(loadCount + 1)
                val item= controller.getReel(id, listOf("trickList"))
                // Got the response
                processGetReelResponse(item, wantTrickListOnly)
            }catch (e:CancellationException){
                // Cancelled; nothing to report
            } catch (t: Throwable) {
                Logger2.error(logTag, "getTrickReel: error", t)
                // Any failure, network or parsing, ends in the error dialog, whose callback
                // finishes the activity.
                showErrorDialog(t.message)
            }finally {
                updateLoadingIndicator(loadCount - 1)
            }
        }
    }

    private fun processGetReelResponse(newEditItem: EditItem, mergeResults: Boolean) {
        Logger2.debug(logTag, "* processGetReelResponse")
        // A response that arrives after destruction is dropped.
        if (isDestroyed)return

        // When only the trick list was wanted, keep the current item and take over its trick list
        if (mergeResults) {
            // Update the original trickList
            editItem?.tricks = newEditItem.tricks
        } else {
            // For a reel-id load the fetched item replaces editItem entirely; in the merge case a
            // null editItem stays null, so nothing is shown.
            editItem = newEditItem
        }

        showFragmentIfReady()
    }

    private fun updateLoadingIndicator(count: Int) {
        // Clamped at zero so a surplus decrement can't go negative; with two loads the count goes
        // 1, 2, then back to 0, and only 0 hides the spinner.
        loadCount = count.coerceAtLeast(0)
        // Skips view updates after destruction, which the finally block in getTrickReel can reach.
        if (!this.isDestroyed) {
            binding.playerProgress.visibility = if (loadCount>0) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    /**
     * Number of loads still in flight, shared by fetchPermissions and getTrickReel.
     */
    private var loadCount = 0

    private fun showCampaignError(e: Message2?) {
        Logger2.info(logTag, "problemGettingCampaign")
        val activity=this
        // Shows the campaign error message and finishes the activity from the presenter callback.
        InfoPresenter.presentMessageForActivity(this, e) { activity.finish() }

    }

    private fun showErrorDialog(errorMsg: String?) {
        val message: String
        // Only an exact "Reel not found" message gets the not-found text; any other message,
        // including null, gets the generic one.
        message = if ("Reel not found" == errorMsg) {
            getString(com.cytevo.android.sauce.R.string.movie_not_found)
        } else {
            getString(com.cytevo.android.sauce.R.string.problem_loading_movie)
        }
        val activity=this
        InfoPresenter.presentCompat(this, message, Message2.MessageLevel.INFO, null, {
            activity.finish()
        })
    }

    private fun showFragmentIfReady() {
        Logger2.info(logTag, "showFragmentIfReady")

        val permissions = this.permissions
        // Both values are required; whichever load finishes first returns here and waits for the
        // other.
        if (permissions == null || editItem == null) {
            Logger2.info(logTag, "showFragmentIfReady: not ready")
            return
        }

        val transaction = buildFragmentTransaction()
        // Committing while stopped risks the fragment manager's state-loss exception, so the
        // transaction is deferred instead.
        if (started) {
            transaction.commit()
        } else {
            pendingFragment = transaction
        }
    }

    private fun buildFragmentTransaction(): FragmentTransaction {
        val isPortrait = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        Logger2.debug(logTag, "buildFragmentTransaction: isPortrait=$isPortrait")
        // The fragment receives the current item, campaign id, permissions and both selection
        // flags as they stand at build time.
        val fragment = VideoWithAssetsFragment.FACTORY.newInstance(editItem, campaignId, permissions, selectionMode, pinActionDisabled)

        val fragmentManager = supportFragmentManager
        // replace keeps a single fragment in the container on repeated builds, and the transaction
        // isn't added to the back stack, so commonFinish's count doesn't include it.
        return fragmentManager.beginTransaction()
            .replace(R.id.activity_single_fragment_player_content, fragment)

    }

    override fun onResumeFragments() {
        super.onResumeFragments()
        // Runs once fragments are resumed, where committing is allowed; clearing afterwards keeps
        // the transaction from being committed twice.
        pendingFragment?.commit()
        pendingFragment = null
    }
}
