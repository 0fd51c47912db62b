/*
 * Defines the three campaign tabs in display order, with a title string resource for each. Tabs
 * can be looked up by index or listed all at once.
 */
package app.campaign.list;

import com.cytevo.android.sauce.R;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.DefaultConstructorMarker;

public enum CampaignTab {
  ALL, RECENTS, FAVORITES;

  public static final CampaignTab.Companion Companion = new CampaignTab.Companion(null);

  public final int getTitleId() {
    // The default branch only throws if a constant is added to the enum without a title here.
    switch (this) {
      case ALL:
        return R.string.all_projects_title;
      case FAVORITES:
        return R.string.favorite_projects_title;
      case RECENTS:
        return R.string.recent_projects_title;
      default:
        throw new NoWhenBranchMatchedException();
    }
  }

  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    /**
     * Indexes by declaration order, so 1 gives RECENTS. Any index outside 0 to 2 throws
     * ArrayIndexOutOfBoundsException.
     */
    public final CampaignTab fromPosition(int index) {
      CampaignTab[] values = CampaignTab.values();
      return values[index];
    }

    public final CampaignTab[] getAll() {
      // values() returns a new array on every call, so callers may change it without affecting the
      // enum.
      CampaignTab[] types = CampaignTab.values();
      return types;
    }
  }
}
