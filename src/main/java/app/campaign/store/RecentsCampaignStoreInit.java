/*
 * Zero-argument initializer for the recents store's lazy holder. It combines the RECENTS storage
 * key with the List<? extends Campaign> type from RecentsCampaignTypeToken to build the store.
 */
package app.campaign.store;

import com.cytevo.android.sauce.campaign.Campaign;

import app.campaign.list.CampaignTab;
import app.inprogress.CampaignInfoStore;

import java.lang.reflect.Type;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class RecentsCampaignStoreInit extends Lambda<CampaignInfoStore<Campaign>> implements Function0<CampaignInfoStore<Campaign>> {
  public static final RecentsCampaignStoreInit INSTANCE = new RecentsCampaignStoreInit();

  RecentsCampaignStoreInit() {
    super(0);
  }

  @Override
  public final CampaignInfoStore<Campaign> invoke() {
    // storageKeyFor maps RECENTS to "campaign_recents".
    String storeKey = CampaignInfoStores.INSTANCE.storageKeyFor(CampaignTab.RECENTS);
    Type type = new RecentsCampaignTypeToken().getType();
    return new CampaignInfoStore<>(storeKey, type);
  }
}
