package app.campaign.store;

import com.google.gson.reflect.TypeToken;
import com.cytevo.android.sauce.campaign.suggested.SuggestedCampaign;

import java.util.List;

/**
 * Type token for the suggested campaigns store
 */
public final class SuggestedCampaignTypeToken extends TypeToken<List<? extends SuggestedCampaign>> {
  /**
   * Subclassing TypeToken keeps List<? extends SuggestedCampaign> available at runtime.
   */
  SuggestedCampaignTypeToken() {
  }
}
