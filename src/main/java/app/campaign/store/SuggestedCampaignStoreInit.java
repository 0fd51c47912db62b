/*
 * Zero-argument initializer for the suggested-campaigns store. It pairs a fixed storage key with
 * the List<? extends SuggestedCampaign> type from SuggestedCampaignTypeToken.
 */
package app.campaign.store;

import com.cytevo.android.sauce.campaign.suggested.SuggestedCampaign;

import app.inprogress.CampaignInfoStore;

import java.lang.reflect.Type;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class SuggestedCampaignStoreInit extends Lambda<CampaignInfoStore<SuggestedCampaign>> implements Function0<CampaignInfoStore<SuggestedCampaign>> {
  public static final SuggestedCampaignStoreInit INSTANCE = new SuggestedCampaignStoreInit();

  SuggestedCampaignStoreInit() {
    super(0);
  }

  @Override
  public final CampaignInfoStore<SuggestedCampaign> invoke() {
    // The key is a literal here, because storageKeyFor only maps the three campaign tabs.
    String storeKey = "campaign_suggested";
    Type type = new SuggestedCampaignTypeToken().getType();
    return new CampaignInfoStore<>(storeKey, type);
  }
}
