/*
 * A frame that inflates its header layout into itself and shows a description text in it. The text
 * defaults to the shot list description string and can be changed later through
 * setDescriptionText.
 */
package com.cytevo.android.sauce.campaign.shots;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cytevo.android.sauce.R;

public class CampaignShotsHeader extends FrameLayout {

  TextView descriptionView;
  /**
   * Field initializers run after super returns and before bindViews, so this default is in place
   * when the text is first set.
   */
  private int descriptionResId = R.string.shot_list_description;

  public CampaignShotsHeader(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Inflated with no root, so the view gets no layout params from a parent and is not attached.
   */
  public static CampaignShotsHeader inflateFrom(Context context) {
    return (CampaignShotsHeader) LayoutInflater.from(context)
                                                 .inflate(R.layout.campaign_shots_header_view,
                                                          null);
  }

  public CampaignShotsHeader(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    LayoutInflater.from(context).inflate(R.layout.campaign_shots_header, this, true);
    bindViews();
  }

  private void bindViews() {
    descriptionView = findViewById(R.id.description_view);
    descriptionView.setText(descriptionResId);
  }

  /**
   * Stores the id as well, so the current choice is kept alongside the view's text.
   */
  public void setDescriptionText(int resId) {
    descriptionResId = resId;
    if (descriptionView != null) {
      descriptionView.setText(descriptionResId);
    }
  }
}
