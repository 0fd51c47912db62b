/*
 * Registry of lazily built campaign stores: one per campaign tab plus a suggested-campaigns store.
 * Each store is created on first access by its Init lambda, which calls back into storageKeyFor
 * for its key, and getStore maps a tab to its store. The combined permission and title maps and
 * updateStoredCampaign cover only the three tab stores. The suggested store is reached only
 * through getSuggestedCampaignStore.
 */
package app.campaign.store;

import android.content.Context;

import app.campaign.list.CampaignTab;
import app.inprogress.CampaignInfoStore;
import logging.Logger2;

import com.cytevo.android.sauce.campaign.Campaign;
import com.cytevo.android.sauce.campaign.permissions.Permission;
import com.cytevo.android.sauce.campaign.suggested.SuggestedCampaign;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.NoWhenBranchMatchedException;

/**
 * Holds the lazily created campaign info stores.
 */
public final class CampaignInfoStores {

  /**
   * Declared before the Lazy fields. The Init lambdas read INSTANCE only when a lazy is first
   * resolved, which happens after class initialization has finished.
   */
  public static final CampaignInfoStores INSTANCE = new CampaignInfoStores();

  /**
   * Gets the storage key to use for the store of campaigns of the given type
   */
  String storageKeyFor(CampaignTab displayedCampaignType) {
    // The default branch throws for any tab other than these three, and a null tab throws
    // NullPointerException from the switch.
    switch (displayedCampaignType) {
      case ALL:
        return "campaign_user";
      case RECENTS:
        return "campaign_recents";
      case FAVORITES:
        return "campaign_favorites";
      default:
        throw new NoWhenBranchMatchedException();
    }
  }

  /**
   * LazyKt.lazy defaults to synchronized mode, so each store is built once even when several
   * threads ask for it first.
   */
  private static final Lazy<CampaignInfoStore<SuggestedCampaign>> suggestedCampaignsStoreProvider = LazyKt.lazy(SuggestedCampaignStoreInit.INSTANCE);

  private static final Lazy<CampaignInfoStore<Campaign>> allCampaignsStoreProvider = LazyKt.lazy(AllCampaignsStoreInit.INSTANCE);
  private static final Lazy<CampaignInfoStore<Campaign>> recentsStoreProvider = LazyKt.lazy(RecentsCampaignStoreInit.INSTANCE);
  private static final Lazy<CampaignInfoStore<Campaign>> favoritesStoreProvider = LazyKt.lazy(FavoritesCampaignStoreInit.INSTANCE);

  /**
   * Resolving this list also resolves the three tab stores.
   */
  private static final Lazy<List<CampaignInfoStore<Campaign>>> allStoreProviders = LazyKt.lazy(AllStoresInit.INSTANCE);

  CampaignInfoStore<Campaign> allCampaignStore() {
    return allCampaignsStoreProvider.getValue();
  }

  CampaignInfoStore<Campaign> recentsCampaignStore() {
    return recentsStoreProvider.getValue();
  }

  CampaignInfoStore<Campaign> favoritesCampaignStore() {
    return favoritesStoreProvider.getValue();
  }

  private CampaignInfoStore<SuggestedCampaign> suggestedCampaignStore() {
    return suggestedCampaignsStoreProvider.getValue();
  }

  private List<CampaignInfoStore<Campaign>> allStores() {
    return allStoreProviders.getValue();
  }

  private CampaignInfoStores() {
  }

  public CampaignInfoStore<Campaign> getStore(CampaignTab type) {
    switch (type) {
      case ALL:
        return allCampaignStore();
      case RECENTS:
        return recentsCampaignStore();
      case FAVORITES:
        return favoritesCampaignStore();
      default:
        throw new NoWhenBranchMatchedException();
    }
  }

  public Map<String, List<Permission>> getCampaignPermissionsMap(Context context) {
    Logger2.i("CampaignInfoStores", "getCampaignPermissionsMap");

    // Create a mutable map and populate it from each store.
    Map<String, List<Permission>> combinedMap = new LinkedHashMap<>();
    // putAll lets a later store replace an earlier store's entry for the same key, so favorites
    // win over recents and recents win over all.
    for (CampaignInfoStore<Campaign> store : allStores()) {
      combinedMap.putAll(store.getPermissionsMap(context));
    }

    return combinedMap;
  }

  public Map<String, String> getCampaignTitleMap(Context context) {
    Logger2.i("CampaignInfoStores", "getCampaignTitleMap");

    // Create a mutable map and populate it from each store.
    Map<String, String> combinedMap = new LinkedHashMap<>();
    for (CampaignInfoStore<Campaign> store : allStores()) {
      combinedMap.putAll(store.getNameMap(context));
    }

    return combinedMap;
  }

  public CampaignInfoStore<SuggestedCampaign> getSuggestedCampaignStore() {
    return suggestedCampaignStore();
  }

  public void updateStoredCampaign(Context context, Campaign newCampaign) {
    Logger2.i("CampaignInfoStores", "updateStoredCampaign: " + newCampaign);

    // Every tab store gets the update; the suggested store does not.
    for (CampaignInfoStore<Campaign> store : allStores()) {
      store.updateStoredCampaign(context, newCampaign);
    }
  }

}
