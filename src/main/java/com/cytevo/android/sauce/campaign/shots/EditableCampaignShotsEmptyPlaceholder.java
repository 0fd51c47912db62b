/*
 * A frame that inflates the placeholder layout for the editable shot list into itself; setUp adds
 * nothing further.
 */
package com.cytevo.android.sauce.campaign.shots;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.cytevo.android.sauce.R;

public class EditableCampaignShotsEmptyPlaceholder extends FrameLayout {

  public EditableCampaignShotsEmptyPlaceholder(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * No root is given, so the view has no parent layout params until it is added somewhere; the
   * cast needs the layout's root to be this class.
   */
  public static EditableCampaignShotsEmptyPlaceholder inflateFrom(Context context) {
    return (EditableCampaignShotsEmptyPlaceholder) LayoutInflater.from(context)
                                                           .inflate(R.layout.editable_campaign_shots_empty_placeholder_view,
                                                                    null);
  }

  public EditableCampaignShotsEmptyPlaceholder(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    LayoutInflater.from(context).inflate(R.layout.editable_campaign_shots_empty_placeholder, this, true);
    setUp();
  }

  private void setUp() {

  }
}
