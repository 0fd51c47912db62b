/*
 * Declares the callbacks a host implements to react to actions on a playable or edit item, such as
 * remove, flag, pin, unpin, edit, download and campaign selection. The nested DefaultImpls class
 * holds one static no-op per interface method, taking the implementing instance as its first
 * parameter. Because the interface methods themselves are abstract, every implementer has to
 * define them all. An implementer that doesn't care about an action can forward to the matching
 * DefaultImpls method, for example DefaultImpls.onPlayableFlagged(this, id).
 */
package app.feed2;

import com.cytevo.android.sauce.timeline.EditItem;

/**
 * Common interface for handling playable item actions
 */
public interface ItemActionCallbacks {
    final class DefaultImpls {
        public static void onPlayableRemoved(ItemActionCallbacks callbacks, String playableId) {
        }

        public static void onPlayableFlagged(ItemActionCallbacks callbacks, String playableId) {
        }

        public static void onItemUnpinnedAction(ItemActionCallbacks callbacks, EditItem editItem) {
        }

        public static void onItemCampaignSelected(ItemActionCallbacks callbacks, String editItemId, String selectedCampaignId) {
        }

        public static void onItemPinnedAction(ItemActionCallbacks callbacks, EditItem editItem) {
        }

        public static void onItemEdited(ItemActionCallbacks callbacks, EditItem editItem) {
        }

        public static void onItemDownloaded(ItemActionCallbacks callbacks, EditItem editItem) {
        }

        public static void onItemAddedToCampaignAction(ItemActionCallbacks callbacks, EditItem editItem, String campaignId) {
        }

        public static void onItemGoToCampaign(ItemActionCallbacks callbacks, EditItem editItem, String campaignId) {
        }
    }

    void onPlayableRemoved(String playableId);
    void onPlayableFlagged(String playableId);
    void onItemUnpinnedAction(EditItem editItem);
    void onItemCampaignSelected(String editItemId, String selectedCampaignId);
    void onItemPinnedAction(EditItem editItem);
    void onItemEdited(EditItem editItem);
    void onItemDownloaded(EditItem editItem);
    void onItemAddedToCampaignAction(EditItem editItem, String campaignId);
    void onItemGoToCampaign(EditItem editItem, String campaignId);
}
