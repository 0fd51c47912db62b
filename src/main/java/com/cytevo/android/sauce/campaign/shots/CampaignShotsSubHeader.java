/*
 * A frame that inflates the sub-header layout into itself; setUp adds nothing further.
 */
package com.cytevo.android.sauce.campaign.shots;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cytevo.android.sauce.R;

public class CampaignShotsSubHeader extends FrameLayout {

  /**
   * Delegates with defStyleAttr 0 to the constructor that inflates the layout.
   */
  public CampaignShotsSubHeader(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Uses the parent for layout params without attaching; the cast needs that layout's root to be
   * this class.
   */
  public static CampaignShotsSubHeader inflateFrom(ViewGroup parent) {
    return (CampaignShotsSubHeader) LayoutInflater.from(parent.getContext())
                                                          .inflate(R.layout.campaign_shots_sub_header_view,
                                                                   parent, false);
  }

  public CampaignShotsSubHeader(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    LayoutInflater.from(context).inflate(R.layout.campaign_shots_sub_header, this, true);
    setUp();
  }

  private void setUp() {

  }
}
