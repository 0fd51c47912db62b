/*
 * Callbacks for a code-based join: failure, or the joined campaign, each with its code.
 */
package app.campaign.join;

import com.cytevo.android.sauce.campaign.Campaign;

public interface EnterCodeListener {
    void onError(String code);
    void onJoined(Campaign campaign, boolean alreadyJoined, String code);
}
