/*
 * Runs a dialog with two tabs: position 0 shows the creators' code and position 1 the lite link,
 * both supplied by InviteViewModel. Choosing a tab calls showMode. It stores the mode, rewrites
 * the title, group title and send label, shows the current code, and fetches the code when the
 * view model has none for that mode. When either code's LiveData changes, showCode runs again; it
 * also writes the shown code back as the view model's inviteCode, which copy and send read. The
 * binding exists only between onCreateView and onDestroyView, so every handler returns early when
 * it is null.
 */
package app.campaign.invite

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import app.binding.DialogCampaignInviteBinding
import com.cytevo.android.sauce.R
import com.cytevo.android.sauce.campaign.Campaign
import com.google.android.material.tabs.TabLayout
import feedback.InfoPresenter
import logging.Logger2

/**
 * Invites to a campaign: the creators' invite code or the upload-only link (one tab each), with
 * copy and send buttons, and the direct-invite list below. The view model is scoped to this dialog and shared with its
 * DirectInviteesCompactFragment child.
 */
class InviteDialogFragment : DialogFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so the dialog holds no views while it has
     * none; null means no view.
     */
    private var binding: DialogCampaignInviteBinding? = null

    /**
     * Created lazily on first use; onCreate is the first caller.
     */
    private val viewModel: InviteViewModel by lazy {
        ViewModelProvider(this).get(InviteViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null campaign leaves the view model without one, but the mode is still set.
        val campaign: Campaign? = requireArguments().getParcelable(ARG_CAMPAIGN)
        if (campaign != null) viewModel.setCampaign(campaign)
        // Sets the mode shown first; onViewCreated reads it back through viewModel.mode.
        viewModel.setMode(InviteViewModel.InviteMode.CREATORS)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DialogCampaignInviteBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding ?: return
        // Tab order matters, because the listener below maps position 0 to CREATORS and any other
        // position to LITE.
        binding.inviteModeTabs.addTab(binding.inviteModeTabs.newTab().setText(R.string.your_sauce_code))
        binding.inviteModeTabs.addTab(binding.inviteModeTabs.newTab().setText(R.string.your_sauce_lite_link))
        // Added after the tabs: adding the first tab selects it, and a listener registered before
        // that would fire too. The explicit showMode call at the end of this method draws the
        // first mode instead.
        binding.inviteModeTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                showMode(if (tab.position == 0) InviteViewModel.InviteMode.CREATORS else InviteViewModel.InviteMode.LITE)
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        // loading is nullable, and only true shows the bar.
        viewModel.inviteCodeLoading.observe(viewLifecycleOwner) { loading ->
            binding.progressBar.visibility = if (loading == true) View.VISIBLE else View.GONE
        }
        // A change to either code redraws, because showCode reads whichever code the current mode
        // picks.
        viewModel.inviteText.observe(viewLifecycleOwner) { showCode() }
        viewModel.liteCode.observe(viewLifecycleOwner) { showCode() }
        viewModel.messages.observe(viewLifecycleOwner) { message ->
            if (message != null) {
                InfoPresenter.presentMessageForActivity(requireActivity(), message, null)
                // Cleared right after it is shown, so LiveData doesn't deliver the same message
                // again when an observer is attached anew, for example after the view is rebuilt.
                viewModel.clearMessage()
            }
        }

        binding.copyButton.setOnClickListener { copyCode() }
        binding.sendButton.setOnClickListener { sendInvite() }

        // Adds the child only when none is present. After recreation, the fragment manager
        // restores the child, and a second replace would swap it for a new instance.
        if (childFragmentManager.findFragmentById(binding.directsContainer.id) == null) {
            childFragmentManager.beginTransaction()
                .replace(binding.directsContainer.id, DirectInviteesCompactFragment.Companion.newInstance())
                .commit()
        }
        // Draws the texts for the stored mode and fetches its code if it is missing.
        showMode(viewModel.mode)
    }

    /** The code of the mode shown: the creators' invite code or the upload-only link's code. */
    private fun currentCode(): String? =
        if (viewModel.mode == InviteViewModel.InviteMode.CREATORS) viewModel.inviteText.value else viewModel.liteCode.value

    private fun showMode(mode: InviteViewModel.InviteMode) {
        val binding = binding ?: return
        // Stored first, because currentCode, used through showCode and the fetch check below,
        // reads the mode back from the view model.
        viewModel.setMode(mode)
        binding.inviteTitle.text = viewModel.buildMessage(InviteViewModel.InviteTextKind.MESSAGE_TEXT)
        binding.yourCodeGroupTitle.text = viewModel.buildMessage(InviteViewModel.InviteTextKind.YOUR_CODE_GROUP_TITLE)
        binding.sendButton.text = viewModel.buildMessage(InviteViewModel.InviteTextKind.SEND_BUTTON_TEXT)
        showCode()
        // Fetches only when no code is held for this mode, so returning to a tab that has already
        // loaded costs no request. Once a code arrives, its LiveData calls showCode.
        if (currentCode() == null) viewModel.fetchInviteCode(mode)
    }

    private fun showCode() {
        val binding = binding ?: return
        val code = currentCode()
        // Keeps the shown code as the view model's inviteCode, which copyCode and sendInvite read,
        // so both act on the tab that is on screen.
        viewModel.setInviteCode(code)
        // A code that hasn't loaded yet clears the field.
        binding.inviteCode.text = code ?: ""
        binding.inviteMessage.text = viewModel.buildMessage(InviteViewModel.InviteTextKind.INVITE_TEXT)
    }

    private fun copyCode() {
        // Does nothing until a code is shown.
        val code = viewModel.inviteCode ?: return
        Logger2.i(TAG, "copyCode")
        val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("invite_code", code))
    }

    private fun sendInvite() {
        // Without a code there is nothing to share, so the tap is ignored.
        if (viewModel.inviteCode == null) return
        Logger2.i(TAG, "sendInvite")
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        // Shares the invite text the view model builds, not the bare code.
        intent.putExtra(Intent.EXTRA_TEXT, viewModel.buildMessage(InviteViewModel.InviteTextKind.INVITE_TEXT))
        // A chooser with no title makes the user pick the target app each time.
        startActivity(Intent.createChooser(intent, null))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The dialog can outlive its view, so the binding is dropped here; the observers end with
        // viewLifecycleOwner.
        binding = null
    }

    companion object {
        private const val TAG = "InviteDialogFragment"
        private const val ARG_CAMPAIGN = "campaign"

        @JvmStatic
        fun newInstance(campaign: Campaign?): InviteDialogFragment {
            val fragment = InviteDialogFragment()
            fragment.arguments = Bundle().apply { putParcelable(ARG_CAMPAIGN, campaign) }
            return fragment
        }
    }
}
