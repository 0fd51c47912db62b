/*
 * A dialog that hosts a TitleShotsFragment editor under a header bar; tapping Done and finishing
 * the edit both go to saveTitle. The playable and campaign id travel in the arguments, so they
 * survive recreation. The result callback is only a field set by showForResult and is not kept in
 * the arguments.
 */
package titleedit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import api.PlayableAPIController
import app.binding.EditTitleDialogBinding
import app.comments.TitleShotsFragment
import com.cytevo.android.sauce.R
import com.cytevo.android.sauce.player.Playable
import com.cytevo.android.sauce.view.PopoverHeaderBar
import feedback.InfoPresenter
import feedback.Message2
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import logging.Logger2

/**
 * Edits a video's title. The new title is saved on the server first; only then is the result
 * handed to the caller and the dialog closed.
 */
class EditTitleDialogFragment : DialogFragment(), TitleShotsFragment.TitleShotsListener {

    companion object {
        private const val TAG = "EditTitleDialogFragment"

        /**
         * Use this factory, because onCreateView and saveTitle read campaign_id and playable from
         * these arguments.
         */
        fun newInstance(campaignId: String, playable: Playable): EditTitleDialogFragment =
            EditTitleDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("campaign_id", campaignId)
                    putParcelable("playable", playable)
                }
            }
    }

    private var binding: EditTitleDialogBinding? = null
    private var titleShotsFragment: TitleShotsFragment? = null
    /**
     * Set only by showForResult; when the dialog is shown another way, a save still closes it,
     * with no callback.
     */
    private var onTitleChanged: ((String) -> Unit)? = null
    /**
     * Blocks a second save while one is in flight, e.g. Done tapped while the editor's own finish
     * is saving.
     */
    private var saving = false

    /** Shows the dialog; [onResult] gets the new title once it is saved. */
    fun showForResult(manager: FragmentManager, tag: String, onResult: (String) -> Unit) {
        onTitleChanged = onResult
        show(manager, tag)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = EditTitleDialogBinding.inflate(inflater, container, false)
        this.binding = binding
        val playable: Playable? = arguments?.getParcelable("playable")

        binding.headerBar.setTitle(getString(R.string.title))
        binding.headerBar.setRightActionButton(getString(R.string.done))
        binding.headerBar.setListener(object : PopoverHeaderBar.Listener {
            override fun onCancel() {
                dismiss()
            }

            override fun onRightAction() {
                saveTitle()
            }
        })

        // Reuses the child fragment the manager restored after recreation instead of adding a
        // second one; a new one starts with the playable's current title.
        val fragment = childFragmentManager.findFragmentById(R.id.title_shots_ui_container) as? TitleShotsFragment
            ?: TitleShotsFragment.Companion.newInstance(
                arguments?.getString("campaign_id"),
                playable?.title,
                getString(R.string.add_shot_hint)
            ).also {
                childFragmentManager.beginTransaction().replace(R.id.title_shots_ui_container, it).commit()
            }
        // The listener is set on every view creation, including on a restored fragment.
        fragment.setListener(this)
        titleShotsFragment = fragment
        return binding.root
    }

    override fun onEditingFinished() {
        saveTitle()
    }

    private fun saveTitle() {
        if (saving) return
        // Without a playable or an editor, this returns quietly: nothing is sent and the dialog
        // stays open.
        val playable: Playable = arguments?.getParcelable("playable") ?: return
        val title = titleShotsFragment?.title ?: return
        Logger2.info(TAG, "saveTitle: $title")
        // Set before launching, so a repeat call before the coroutine starts is also ignored.
        saving = true
        binding?.headerBar?.busyIndicatorSink?.setBusy(true)
        // lifecycleScope is cancelled when the fragment is destroyed, which ends the request
        // through the CancellationException branch.
        lifecycleScope.launch {
            try {
                PlayableAPIController(requireContext()).setEditTitle(playable.id, title)
                // The callback runs only after the server call returns; on failure the dialog
                // stays open with the text, so the user can try again.
                onTitleChanged?.invoke(title)
                dismiss()
            } catch (e: CancellationException) {
                // closed while saving; nothing to report
            } catch (e: Throwable) {
                Logger2.error(TAG, "saveTitle: error", e)
                val message = Message2(getString(R.string.problem_processing_request), Message2.MessageLevel.INFO_PROMINENT)
                InfoPresenter.presentMessageForFragment(this@EditTitleDialogFragment, message, null)
            } finally {
                // Runs on success, failure and cancellation; binding may be null by then, and then
                // the busy reset is skipped.
                saving = false
                binding?.headerBar?.busyIndicatorSink?.setBusy(false)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the closed view isn't kept; saveTitle's busy calls then become no-ops.
        binding = null
    }
}
