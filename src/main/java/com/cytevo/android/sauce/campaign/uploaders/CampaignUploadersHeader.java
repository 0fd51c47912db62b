package com.cytevo.android.sauce.campaign.uploaders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.cytevo.android.sauce.R;

/**
 * Header view that inflates its own layout into itself and shows one string resource as a
 * description.
 */
public class CampaignUploadersHeader extends FrameLayout {
  // <editor-fold desc="Construction">

  public CampaignUploadersHeader(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }


  public CampaignUploadersHeader(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    // Attaches the inflated children to this view. It must precede bindViews, which looks them up.
    LayoutInflater.from(context).inflate(R.layout.campaign_uploaders_header, this, true);

    bindViews();
  }
  // </editor-fold>

  // <editor-fold desc="UI References">

  private TextView descriptionView;
  // </editor-fold>

  // <editor-fold desc="Public methods">

  /** Inflates a {@link CampaignUploadersHeader}, using the given parent for layout params without attaching to it.  */
  @NonNull
  public static CampaignUploadersHeader inflate(@NonNull ViewGroup parent) {
    // The parent only supplies layout params, so the caller must add the returned view itself.
    return (CampaignUploadersHeader) LayoutInflater.from(parent.getContext())
        .inflate(R.layout.campaign_uploaders_header_view, parent, false);
  }
  // </editor-fold>

  // <editor-fold desc="Setup">

  private void bindViews() {
    descriptionView = (TextView) findViewById(R.id.description_view);
  }
  // </editor-fold>

  public void setHeaderText(@StringRes int textId) {
    // Takes a resource id, not text. bindViews in the constructor guarantees the view is set.
    descriptionView.setText(textId);
  }

}
