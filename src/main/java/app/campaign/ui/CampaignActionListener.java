/*
 * Callbacks for actions on a campaign; only onViewCampaign has a default, which forwards to the
 * empty helper in CampaignEventDefaults, so implementers must supply the other seven.
 */
package app.campaign.ui;

import com.cytevo.android.sauce.campaign.Campaign;

public interface CampaignActionListener {

    void onDuplicate(Campaign campaign);
    void onEdit(Campaign campaign);
    void onInvite(Campaign campaign);
    void onDelete(Campaign campaign);
    void onLeave(Campaign campaign);

    void onAddFavorite(Campaign campaign);
    void onRemoveFavorite(Campaign campaign);

    /**
     * Implementers that do not override this get a no-op.
     */
    default void onViewCampaign(Campaign campaign) {
        CampaignEventDefaults.onViewCampaign(this, campaign);
    }


    // No-op default implementations of the listener callbacks.
    public final class CampaignEventDefaults {

        /**
         * Each helper takes the listener as its first argument and uses neither argument; the
         * interface default calls only onViewCampaign among them.
         */
        public static void onDuplicate(CampaignActionListener listener,
                                                                   Campaign campaign) {
        }

        public static void onEdit(CampaignActionListener listener,
                                                              Campaign campaign) {
        }

        public static void onInvite(CampaignActionListener listener,
                                                                Campaign campaign) {
        }

        public static void onDelete(CampaignActionListener listener,
                                                                Campaign campaign) {
        }

        public static void onLeave(CampaignActionListener listener,
                                                               Campaign campaign) {
        }

        public static void onAddFavorite(CampaignActionListener listener,
                                                                     Campaign campaign) {
        }

        public static void onRemoveFavorite(CampaignActionListener listener,
                                                                        Campaign campaign) {
        }

        public static void onViewCampaign(CampaignActionListener listener, Campaign campaign) {
        }
    }
}
