/*
 * Lazy initializer that gathers the all, recents and favorites stores into one list for
 * CampaignInfoStores. Calling each accessor forces that store's own lazy to be built if it has not
 * been yet.
 */
package app.campaign.store;

import com.cytevo.android.sauce.campaign.Campaign;

import app.inprogress.CampaignInfoStore;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class AllStoresInit extends Lambda<List<CampaignInfoStore<Campaign>>> implements Function0<List<CampaignInfoStore<Campaign>>> {
  public static final AllStoresInit INSTANCE = new AllStoresInit();

  AllStoresInit() {
    super(0);
  }

  @Override
  public final List<CampaignInfoStore<Campaign>> invoke() {
    CampaignInfoStore[] stores = new CampaignInfoStore[3];
    CampaignInfoStores campaignInfoStores = CampaignInfoStores.INSTANCE;
    // This order sets merge precedence, because later stores overwrite earlier keys in
    // CampaignInfoStores' combined maps.
    stores[0] = campaignInfoStores.allCampaignStore();
    stores[1] = campaignInfoStores.recentsCampaignStore();
    stores[2] = campaignInfoStores.favoritesCampaignStore();
    return kotlin.collections.CollectionsKt.listOf(stores);
  }
}
