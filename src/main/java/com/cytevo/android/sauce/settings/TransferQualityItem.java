/*
 * A selectable row that inflates transfer_quality_item and shows a title, a description and a tick
 * for one upload quality option. Title and description come from XML attributes read once at
 * construction, and the selected state only toggles the tick's visibility.
 */
package com.cytevo.android.sauce.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.ui.colors.ColorFilters;

import com.cytevo.android.sauce.R;

import app.core.StyleableIds;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Selectable list item for a video upload quality option
 */
public final class TransferQualityItem extends FrameLayout {
	private final TextView titleText;
	private final TextView descriptionText;
	private final ImageView checkIcon;
	private String[] qualityLevels;

	/**
	 * Bit 2 of the mask replaces attrs with null and bit 4 replaces defStyleAttr with 0; the
	 * two-argument constructor passes 4, so it keeps attrs and uses style 0.
	 */
	public TransferQualityItem(Context context, AttributeSet attrs, int i, int i2, DefaultConstructorMarker marker) {
		this(context, (i2 & 2) != 0 ? null : attrs, (i2 & 4) != 0 ? 0 : i);
	}

	private final void applyAttributes(Context context, AttributeSet attrs) {
		Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_action_tick);
		checkIcon.setImageDrawable(ColorFilters.tintDrawable(getContext(), drawable, R.color.highlightColor));

		// Indexes 1 and 0 refer to positions in transferQualityItemAttrs, so reordering that array
		// swaps title and description; a missing attribute yields null, which leaves the text
		// empty.
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.transferQualityItemAttrs, 0, 0);
		Intrinsics.checkNotNullExpressionValue(typedArray, "context.theme.obtainStyl\u2026,\n            0\n        )");

		try {
			String title = typedArray.getString(1);
			String description = typedArray.getString(0);

			titleText.setText(title);
			descriptionText.setText(description);
		} finally {
			// Recycled in finally so the TypedArray is released even if setting text throws.
			typedArray.recycle();
		}
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		// INVISIBLE rather than GONE keeps the tick's space, so the text does not shift when
		// selection changes.
		checkIcon.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
	}

	public TransferQualityItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		Intrinsics.checkNotNullParameter(context, "context");

		// Inflated with attachToRoot true before the lookups below, because findViewById searches
		// this view's children.
		LayoutInflater.from(context).inflate(R.layout.transfer_quality_item, this, true);
		String[] stringArray = context.getResources().getStringArray(R.array.video_upload_quality);
		Intrinsics.checkNotNullExpressionValue(stringArray, "context.resources.getStr\u2026ray.video_upload_quality)");
		this.qualityLevels = stringArray;

		View findViewById = findViewById(R.id.title_text);
		Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(R.id.title_text)");
		titleText = (TextView) findViewById;

		View findViewById2 = findViewById(R.id.description_text);
		Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(R.id.description_text)");
		descriptionText = (TextView) findViewById2;

		View findViewById3 = findViewById(R.id.image);
		Intrinsics.checkNotNullExpressionValue(findViewById3, "findViewById(R.id.image)");
		checkIcon = (ImageView) findViewById3;

		// Runs last because it writes to the three views assigned above.
		applyAttributes(context, attrs);
	}

	public TransferQualityItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0, 4, null);
	}
}
