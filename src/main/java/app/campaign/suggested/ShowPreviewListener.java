/*
 * Callback pair for opening and closing a campaign preview; the adapter hands it to the code-entry
 * view.
 */
package app.campaign.suggested;

import com.cytevo.android.sauce.campaign.Campaign;

public interface ShowPreviewListener {

    void onPreview(String code,
                   Campaign campaign,
                   boolean showActions,
                   boolean isNew,
                   String source);

    void onDismiss();
}
