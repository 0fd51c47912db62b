/*
 * Zero-argument initializer that CampaignInfoStores hands to LazyKt.lazy for the all-campaigns
 * store. It pairs the ALL tab's storage key with the List<? extends Campaign> type captured by
 * AllCampaignsTypeToken.
 */
package app.campaign.store;

import com.cytevo.android.sauce.campaign.Campaign;

import app.campaign.list.CampaignTab;
import app.inprogress.CampaignInfoStore;

import java.lang.reflect.Type;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class AllCampaignsStoreInit extends Lambda<CampaignInfoStore<Campaign>> implements Function0<CampaignInfoStore<Campaign>> {
  public static final AllCampaignsStoreInit INSTANCE = new AllCampaignsStoreInit();

  AllCampaignsStoreInit() {
    // Arity 0 matches Function0.
    super(0);
  }

  @Override
  public final CampaignInfoStore<Campaign> invoke() {
    String storeKey = CampaignInfoStores.INSTANCE.storageKeyFor(CampaignTab.ALL);
    Type type = new AllCampaignsTypeToken().getType();
    return new CampaignInfoStore<>(storeKey, type);
  }
}
