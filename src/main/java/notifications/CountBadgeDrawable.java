/*
 * Draws a count badge as a filled rounded square with centred bold text near the top-right corner
 * of an icon. applyBadge reuses the CountBadgeDrawable already in the icon's ic_badge layer or
 * makes a new one, sets its count and puts it in that layer. The constructor reads colours, font
 * size, side length and corner radius from resources once, setCount decides visibility and
 * requests a redraw, and draw sizes the badge from sideSize rather than from the icon.
 */
package notifications;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.cytevo.android.sauce.R;

public class CountBadgeDrawable extends Drawable {
    public static final Companion companion = new Companion();
    private float cornerRadius;
    private String count = "";
    private int badgeColorRes = R.color.colorAccent;
    private final Paint backgroundPaint = new Paint();
    private final Paint textPaint = new Paint();
    private int textColorRes = R.color.white;
    private final Rect textBounds = new Rect();
    private float sideSize;
    private boolean visible;

    public static final class Companion {
        private Companion() {
        }

        public void applyBadge(Context context, LayerDrawable icon, String count) {
            CountBadgeDrawable badge;

            Drawable drawable = icon.findDrawableByLayerId(R.id.ic_badge);
            if (drawable == null || !(drawable instanceof CountBadgeDrawable)) {
                badge = new CountBadgeDrawable(context);
            } else {
                badge = (CountBadgeDrawable) drawable;
            }
            badge.setCount(count);

            // mutate separates this icon's state from other drawables that share the same resource
            // before its badge layer is swapped.
            icon.mutate();
            icon.setDrawableByLayerId(R.id.ic_badge, badge);
        }
    }

    @Override
    public void setAlpha(int i) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    public CountBadgeDrawable(Context context) {
        this.backgroundPaint.setColor(ContextCompat.getColor(context, this.badgeColorRes));
        this.backgroundPaint.setAntiAlias(true);
        this.backgroundPaint.setStyle(Paint.Style.FILL);

        this.textPaint.setColor(ContextCompat.getColor(context, this.textColorRes));
        // Style 1 is Typeface.BOLD.
        this.textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, 1));
        this.textPaint.setTextSize(measureTextSize(context));
        this.textPaint.setAntiAlias(true);
        this.textPaint.setTextAlign(Paint.Align.CENTER);

        this.sideSize = (float) context.getResources().getDimensionPixelSize(R.dimen.badge_side);
        this.cornerRadius = (float) context.getResources().getDimensionPixelSize(R.dimen.badge_corner_radius);
    }

    public final float measureTextSize(Context context) {
        return (float) context.getResources().getDimensionPixelSize(R.dimen.badge_font_size);
    }

    public final void setCount(String count) {
        this.count = count;
        // The badge is hidden for a null, empty or "0" count, and draw returns before measuring
        // any text.
        this.visible = !TextUtils.isEmpty(count) && !"0".equals(count);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!this.visible) {
            return;
        }

        RectF bounds = new RectF(getBounds());
        // The rectangle is inset by 2/24 of the icon on each side, cut to a sideSize square at its
        // top-right corner, then shifted half a side right and up; for 48x48 bounds and a 16 px
        // side, (4,4,44,44) becomes (28,4,44,20) and then (36,-4,52,12).
        bounds.inset((bounds.width() * 2.0f) / 24.0f, (bounds.height() * 2.0f) / 24.0f);

        bounds.left = bounds.right - this.sideSize;
        bounds.bottom = bounds.top + this.sideSize;
        bounds.offset(this.sideSize / 2.0f, -this.sideSize / 2.0f);

        canvas.drawRoundRect(bounds, this.cornerRadius, this.cornerRadius, this.backgroundPaint);

        this.textPaint.getTextBounds(this.count, 0, this.count.length(), this.textBounds);

        // Puts the baseline half the measured glyph height below the badge centre, which centres
        // the text vertically; CENTER alignment centres it horizontally.
        float textY = bounds.centerY() + (((float) this.textBounds.height()) / 2.0f);
        canvas.drawText(this.count, bounds.centerX(), textY, this.textPaint);
    }
}
