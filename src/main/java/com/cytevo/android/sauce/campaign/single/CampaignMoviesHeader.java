/*
 * A FrameLayout that fills itself from the campaign_movies_header layout when constructed. The
 * static inflate helper builds it from a different layout, campaign_movies_header_view, whose root
 * must be this class for the cast to succeed.
 */
package com.cytevo.android.sauce.campaign.single;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cytevo.android.sauce.R;

public class CampaignMoviesHeader extends FrameLayout {

	public static CampaignMoviesHeader inflate(ViewGroup parent) {
		// With attachToRoot false, the parent only supplies layout params and the caller adds the
		// view.
		return (CampaignMoviesHeader)LayoutInflater.from(parent.getContext()).inflate(R.layout.campaign_movies_header_view, parent, false);
	}

	public CampaignMoviesHeader(Context context, AttributeSet attributeSet) {
		this(context, attributeSet, 0);
	}

	public CampaignMoviesHeader(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);

		LayoutInflater inflater = LayoutInflater.from(context);
		// Passing true adds the inflated children directly under this frame.
		inflater.inflate(R.layout.campaign_movies_header, this, true);

		init();
	}

	private void init() {
	}

}
