/*
 * Builds an info dialog announcing a created campaign, from title, message and OK button string
 * resources.
 */
package app.campaign.create;

import com.cytevo.android.sauce.R;

import app.campaign.api.InfoDialogFragment;

public class CampaignCreatedDialog extends InfoDialogFragment {

    public static InfoDialogFragment newInstance() {

        return InfoDialogFragment.newInstance(R.string.campaign_created,
                R.string.campaign_created_message, R.string.ok);
    }
}
