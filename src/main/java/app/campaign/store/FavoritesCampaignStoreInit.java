/*
 * Zero-argument initializer for the favorites store's lazy holder. It builds a CampaignInfoStore
 * from the FAVORITES storage key and the List<? extends Campaign> type captured by
 * FavoritesCampaignTypeToken.
 */
package app.campaign.store;

import com.cytevo.android.sauce.campaign.Campaign;

import app.campaign.list.CampaignTab;
import app.inprogress.CampaignInfoStore;

import java.lang.reflect.Type;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class FavoritesCampaignStoreInit extends Lambda<CampaignInfoStore<Campaign>> implements Function0<CampaignInfoStore<Campaign>> {
  public static final FavoritesCampaignStoreInit INSTANCE = new FavoritesCampaignStoreInit();

  FavoritesCampaignStoreInit() {
    super(0);
  }

  @Override
  public final CampaignInfoStore<Campaign> invoke() {
    String storeKey = CampaignInfoStores.INSTANCE.storageKeyFor(CampaignTab.FAVORITES);
    Type type = new FavoritesCampaignTypeToken().getType();
    // CampaignInfoStores calls this only through its synchronized lazy, which runs it once.
    return new CampaignInfoStore<>(storeKey, type);
  }
}
