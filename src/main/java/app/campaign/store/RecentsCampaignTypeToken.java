package app.campaign.store;

import com.google.gson.reflect.TypeToken;
import com.cytevo.android.sauce.campaign.Campaign;

import java.util.List;

/**
 * Type token for our campaigns store
 */
public final class RecentsCampaignTypeToken extends TypeToken<List<? extends Campaign>> {
  /**
   * Subclassing TypeToken keeps List<? extends Campaign> available at runtime.
   */
  RecentsCampaignTypeToken() {
  }
}
