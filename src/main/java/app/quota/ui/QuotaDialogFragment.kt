/*
 * Builds the quota dialog from the fragment's arguments, which one of two factories fills: either
 * with a Parcelable Campaign, or with a loose title and owner flag. onCreateDialog prefers the
 * campaign when present, taking its title and deciding ownership by comparing the campaign
 * creator's userId with the stored usersId. The quota type picks the heading, while type, title
 * and ownership pick the message and whether a contact button is added. A listener set through
 * setDismissListener is called after the fragment's own dismiss handling.
 */
package app.quota.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import contactus.ContactUsRequest
import android.text.Html
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.prefs.AppPreferences
import com.cytevo.android.sauce.R
import com.cytevo.android.sauce.campaign.Campaign
import com.cytevo.android.sauce.campaign.quota.QuotaType
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Tells the user that a limit of the quota type was reached: the number of projects, or a project's
 * uploaders or videos. A project's text depends on whether the current user owns it, or is generic
 * without one.
 */
class QuotaDialogFragment : DialogFragment() {
    /**
     * Held only in this field, not in the arguments or saved state, so a recreated fragment starts
     * without it until it is set again.
     */
    private var dismissListener: DialogInterface.OnDismissListener? = null

    fun setDismissListener(l: DialogInterface.OnDismissListener?) {
        dismissListener = l
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.onDismiss(dialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Missing arguments fall back to an empty bundle, giving a null title, a non-owner and the
        // VIDEO type.
        val args = arguments ?: Bundle()
        val campaign: Campaign? = args.getParcelable(ARG_CAMPAIGN)
        val title = campaign?.title ?: args.getString(ARG_TITLE)
        val isOwner = if (campaign != null) {
            // A campaign without a creator puts null on the left, so the user counts as owner only
            // if usersId is null as well.
            campaign.creator?.userId == AppPreferences(requireContext()).usersId
        } else {
            args.getBoolean(ARG_IS_OWNER)
        }
        // An absent type falls back to VIDEO, which also selects the quota_videos heading.
        val type: QuotaType = args.getParcelable(ARG_TYPE) ?: QuotaType.VIDEO
        // The title names the limit that was reached.
        val limitTitle = when (type) {
            QuotaType.UPLOADER -> R.string.quota_uploaders
            QuotaType.CAMPAIGN -> R.string.campaign_limits_reached_title
            else -> R.string.quota_videos
        }
        // The branch order matters: CAMPAIGN wins over everything, and a null title gives the
        // generic text before ownership is looked at. For example, UPLOADER with title X and
        // isOwner false gives the member message with X inserted.
        val message = when {
            type == QuotaType.CAMPAIGN -> getString(R.string.project_count_limit_reached)
            title == null -> getString(R.string.project_uploads_limit_reached_generic)
            isOwner -> getString(R.string.project_uploads_limit_reached_owner, title)
            else -> getString(R.string.project_uploads_limit_reached_member, title)
        }

        // Inflated with a null parent because the dialog builder supplies the container through
        // setView.
        val rootView = requireActivity().layoutInflater.inflate(R.layout.info_dialog, null)
        // The ?. call skips a layout that lacks the progress view; the title and message lookups
        // below have no such guard.
        rootView.findViewById<View>(R.id.info_dialog_progress)?.visibility = View.INVISIBLE
        rootView.findViewById<TextView>(R.id.info_dialog_title).setText(limitTitle)
        // The message is parsed as HTML, so markup in the string resources, and in a project title
        // inserted into them, is rendered rather than shown as text.
        rootView.findViewById<TextView>(R.id.info_dialog_message).text =
            Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT)
        val builder = MaterialAlertDialogBuilder(requireContext())
            .setView(rootView)
            .setPositiveButton(R.string.ok, null)
        // The owner's and the project-count texts ask the user to contact us to raise the limit.
        if (type == QuotaType.CAMPAIGN || (title != null && isOwner)) {
            builder.setNeutralButton(R.string.contact_us) { _, _ ->
                ContactUsRequest(getString(R.string.contact_us_quota_subject), getString(R.string.contact_us_quota_body))
                    .launch(requireContext())
            }
        }
        return builder.create()
    }

    companion object {
        private const val ARG_TYPE = "quota_type"
        private const val ARG_CAMPAIGN = "campaign"
        private const val ARG_CAMPAIGN_ID = "campaign_id"
        private const val ARG_TITLE = "campaign_title"
        private const val ARG_IS_OWNER = "is_owner"

        @JvmStatic
        fun newInstance(type: QuotaType, campaign: Campaign? = null): QuotaDialogFragment {
            val fragment = QuotaDialogFragment()
            fragment.arguments = Bundle().apply {
                putParcelable(ARG_TYPE, type)
                putParcelable(ARG_CAMPAIGN, campaign)
            }
            return fragment
        }

        @JvmStatic
        fun newInstance(type: QuotaType, campaignId: String?, campaignTitle: String?, isOwner: Boolean): QuotaDialogFragment {
            val fragment = QuotaDialogFragment()
            fragment.arguments = Bundle().apply {
                putParcelable(ARG_TYPE, type)
                putString(ARG_CAMPAIGN_ID, campaignId)
                putString(ARG_TITLE, campaignTitle)
                putBoolean(ARG_IS_OWNER, isOwner)
            }
            return fragment
        }
    }
}
