/*
 * A frame that inflates its placeholder layout into itself and sets a plus icon on its image view
 * in code.
 */
package com.cytevo.android.sauce.campaign.shots;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cytevo.android.sauce.R;

public class CampaignShotsEmptyPlaceholder extends FrameLayout {

  public CampaignShotsEmptyPlaceholder(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * The parent supplies layout params but the view is not attached; the cast needs the root of
   * that layout to be this class.
   */
  public static CampaignShotsEmptyPlaceholder inflateFrom(ViewGroup parent) {
    return (CampaignShotsEmptyPlaceholder) LayoutInflater.from(parent.getContext())
                                                           .inflate(R.layout.campaign_shots_empty_placeholder_view,
                                                                    parent, false);
  }

  public CampaignShotsEmptyPlaceholder(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    LayoutInflater.from(context).inflate(R.layout.campaign_shots_empty_placeholder, this, true);
    bindImage();
  }

  /**
   * The icon is set after inflation, so whatever image the layout declares is replaced.
   */
  private void bindImage() {
    ((ImageView) findViewById(R.id.image_view)).setImageResource(R.drawable.ic_plus);
  }
}
