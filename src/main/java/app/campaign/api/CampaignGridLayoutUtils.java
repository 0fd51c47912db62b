/*
 * Sizes the campaign card grid: it picks a column count from an available width, turns that count
 * into a per-card percentage of the view width, and puts gutter spacing on a RecyclerView.
 * calcNumColumns and cardPercentWidth subtract the same side padding and gutter dimension, so the
 * percentage matches the chosen column count. getNumColumns feeds calcNumColumns the screen width,
 * not a view width.
 */
package app.campaign.api;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import logging.Logger2;
import app.media3.ConfigReader;
import app.permission.AppUtils;
import app.recyclerview.decoration.TouchTargetKt;
import app.recyclerview.decoration.GridSpacingItemDecoration;

import com.cytevo.android.sauce.App;
import com.cytevo.android.sauce.R;

import kotlin.math.MathKt;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

public final class CampaignGridLayoutUtils {
  public static final CampaignGridLayoutUtils INSTANCE = new CampaignGridLayoutUtils();

  private CampaignGridLayoutUtils() {
  }

  /**
   * When readBoolean reports true the grid stays at one column. Otherwise it fits as many cards of
   * at least 240dp as the padded width allows, clamped to 1..3.
   */
  public final int calcNumColumns(Context context, int viewWidthPx) {
    int numColumns = 1;
    if (ConfigReader.INSTANCE.readBoolean(context)) {
      Logger2.i("CampaignGridLayoutUtils", "calcNumColumns: Phone-style; viewWidthPx=" + viewWidthPx);
    } else {
      Logger2.i("CampaignGridLayoutUtils", "calcNumColumns: Tablet-style; viewWidthPx=" + viewWidthPx);
      float contentWidth = viewWidthPx - (2 * context.getResources().getDimension(R.dimen.campaign_common_padding));
      float minCampaignWidth = (float) Math.ceil(TouchTargetKt.dpToPx(context, 240));
      if (minCampaignWidth > 0.0F) {
        float gutterSize = getGutterSize(context);
        // n cards need n*min + (n-1)*gutter, so adding one gutter to both sides yields n directly:
        // with 1000px content, a 480px minimum and a 20px gutter, (1000+20)/(480+20) = 2.04,
        // floored to 2.
        int floored = (int) (float) Math.floor((contentWidth + gutterSize) / (minCampaignWidth + gutterSize));
        numColumns = RangesKt.coerceIn(floored, new IntRange(1, 3));
      }
    }
    Logger2.i("CampaignGridLayoutUtils", "calcNumColumns: numColumns=" + numColumns);
    return numColumns;
  }

  public final int cardPercentWidth(Context context, int viewWidthPx, int numColumns) {
    Logger2.i("CampaignGridLayoutUtils", "cardPercentWidth: viewWidthPx=" + viewWidthPx + "; numColumns=" + numColumns);
    if (viewWidthPx <= 0) {
      return 100;
    }
    float contentWidth = viewWidthPx - (2 * context.getResources().getDimension(R.dimen.campaign_common_padding));
    float cardsWidth = RangesKt.coerceAtLeast(contentWidth - ((numColumns - 1) * getGutterSize(context)), 0.0F);
    // The result is one card's share of the whole view width, with padding left in the divisor: a
    // 1040px view, 20px padding per side, two columns and a 20px gutter give 980/2080*100 = 47.1,
    // so 47.
    return (int) (float) Math.floor(cardsWidth / (viewWidthPx * numColumns) * 100);
  }

  public final void configureRecyclerSpacing(RecyclerView recyclerView, int numColumns, int numHeaderItems) {
    Logger2.i("CampaignGridLayoutUtils", "configureRecyclerSpacing: numColumns=" + numColumns + "; numHeaders=" + numHeaderItems);
    Context context = App.Companion.getContext();
    if (context == null) {
      return;
    }
    // The count is read once and index 0 is removed on each pass, because every removal shifts the
    // rest down. All decorations go, not only earlier spacing ones, so repeated calls do not stack
    // spacing.
    int itemDecorationCount = recyclerView.getItemDecorationCount();
    for (int i = 0; i < itemDecorationCount; i++) {
      recyclerView.removeItemDecorationAt(0);
    }
    int spacing = MathKt.roundToInt(getGutterSize(context));
    if (spacing > 0) {
      recyclerView.addItemDecoration(new GridSpacingItemDecoration(numColumns, spacing, numHeaderItems));
    }
  }

  public static void configureRecyclerSpacingDefaults(CampaignGridLayoutUtils util, RecyclerView recyclerView, int numColumns, int numHeaderItems, int i, Object obj) {
    // When bit 4 of mask i is set, numHeaderItems falls back to 0; obj is never read.
    if ((i & 4) != 0) {
      numHeaderItems = 0;
    }
    util.configureRecyclerSpacing(recyclerView, numColumns, numHeaderItems);
  }

  public final int getNumColumns(Context context) {
    return calcNumColumns(context, AppUtils.getScreenSize(context).getWidth());
  }

  public final float getGutterSize(Context context) {
    return context.getResources().getDimension(R.dimen.grid_layout_common_gutter_size);
  }
}
