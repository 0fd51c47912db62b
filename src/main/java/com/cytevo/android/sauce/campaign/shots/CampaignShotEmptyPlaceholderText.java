/*
 * A frame that inflates its placeholder layout into itself and always measures its width at 70% of
 * the screen width, whatever its parent offers.
 */
package com.cytevo.android.sauce.campaign.shots;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.cytevo.android.sauce.R;

import app.permission.AppUtils;

public class CampaignShotEmptyPlaceholderText extends FrameLayout {

  /**
   * Delegates with defStyleAttr 0, so inflation and setup happen only in the three-argument
   * constructor.
   */
  public CampaignShotEmptyPlaceholderText(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  // Fixed width of 70% of the screen width.
  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The parent's width spec is ignored; a 1080 px wide screen gives exactly 756 px. The height
    // spec is passed on unchanged.
    super.onMeasure(MeasureSpec.makeMeasureSpec(Math.round(AppUtils.getScreenSize(getContext())
                                                            .getWidth() * 0.7f),
                                                MeasureSpec.EXACTLY), heightMeasureSpec);
  }

  public CampaignShotEmptyPlaceholderText(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    LayoutInflater.from(context).inflate(R.layout.campaign_shot_empty_placeholder_text, this, true);
    setUp();
  }

  private void setUp() {

  }
}
