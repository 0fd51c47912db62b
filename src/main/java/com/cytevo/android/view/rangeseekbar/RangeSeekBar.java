/*
 * Holds the two thumbs, the progress marker and the highlighted region as fractions of the
 * absolute range, converts them back to the range's number type when read and to pixels when
 * drawn. A touch picks a thumb within two radii of it, drags it while clamping it against the
 * other thumb, and tells the listener at touch start, during a drag if enabled, and on release.
 * setRangeValues must come before the value setters, since every conversion gives 0 or null while
 * a bound is missing.
 */
package com.cytevo.android.view.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar with two thumbs that select a sub-range [selectedMin, selectedMax] of
 * [absoluteMin, absoluteMax]. It can also draw a progress marker and a highlighted region inside
 * the range. Values are numbers of the type the range was set with (Integer for the editor).
 */
public class RangeSeekBar<T extends Number> extends View {

    public enum Thumb {
        MIN, MAX
    }

    /**
     * Told about thumb moves. onRangeSeekBarValuesChanged comes when a thumb is released.
     * onRangeSeekBarDragging comes during a drag if notifyWhileDragging is on; unless overridden
     * it passes the live values on to onRangeSeekBarValuesChanged.
     */
    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue, Thumb thumb);

        default void onRangeSeekBarDragging(RangeSeekBar<?> bar, T minValue, T maxValue, Thumb thumb) {
            onRangeSeekBarValuesChanged(bar, minValue, maxValue, thumb);
        }

        default void onStartTrackingTouch(RangeSeekBar<?> bar, T minValue, T maxValue, Thumb thumb) {
        }
    }

    private static final int DEFAULT_COLOR = Color.argb(0xFF, 0x33, 0xB5, 0xE5);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float thumbRadius;
    private final float lineHeight;

    private T absoluteMinValue;
    private T absoluteMaxValue;
    /**
     * The setters and touch handling keep 0 <= normalizedMinValue <= normalizedMaxValue <= 1.
     */
    private double normalizedMinValue = 0d;
    private double normalizedMaxValue = 1d;
    /**
     * -1 means no progress has been set, and onDraw draws the marker only at 0 or above; a value
     * below the range minimum also gives a negative fraction and hides it.
     */
    private double normalizedProgress = -1d;
    /**
     * The highlight bounds are stored unclamped and clamped to [0, 1] only when drawn.
     */
    private double normalizedHighlightStart = 0d;
    private double normalizedHighlightEnd = 0d;

    private boolean notifyWhileDragging;
    private boolean showProgress;
    private boolean showHighlightedRegion;
    private int activeColor = DEFAULT_COLOR;
    private int highlightedColor = Color.YELLOW;

    /**
     * Set on ACTION_DOWN when a thumb is hit and cleared on UP or CANCEL; while it is null, MOVE
     * events change nothing.
     */
    private Thumb pressedThumb;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        lineHeight = 4 * density;
    }

    /**
     * Resets the selection to the whole range but keeps the progress and highlight fractions,
     * which were computed against the old bounds.
     */
    public void setRangeValues(T minValue, T maxValue) {
        absoluteMinValue = minValue;
        absoluteMaxValue = maxValue;
        normalizedMinValue = 0d;
        normalizedMaxValue = 1d;
        invalidate();
    }

    public T getSelectedMinValue() {
        return normalizedToValue(normalizedMinValue);
    }

    public T getSelectedMaxValue() {
        return normalizedToValue(normalizedMaxValue);
    }

    public void setSelectedMinValue(T value) {
        // Capped at the max thumb and clamped to [0, 1]. Example: with range 0..100 and max at
        // 0.5, setting 80 gives 0.8, and min(0.8, 0.5) leaves 0.5.
        normalizedMinValue = Math.max(0d, Math.min(1d, Math.min(valueToNormalized(value), normalizedMaxValue)));
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        // Floored at the min thumb, then clamped to [0, 1].
        normalizedMaxValue = Math.max(0d, Math.min(1d, Math.max(valueToNormalized(value), normalizedMinValue)));
        invalidate();
    }

    public void setProgress(T value) {
        // Not clamped; a value outside the range gives a fraction below 0 or above 1, and onDraw
        // handles both.
        normalizedProgress = valueToNormalized(value);
        invalidate();
    }

    public void setHighlightedRange(T start, T end) {
        normalizedHighlightStart = valueToNormalized(start);
        normalizedHighlightEnd = valueToNormalized(end);
        invalidate();
    }

    public void setNotifyWhileDragging(boolean flag) {
        notifyWhileDragging = flag;
    }

    public void setShowProgress(boolean show) {
        showProgress = show;
        invalidate();
    }

    public void setShowHighlightedRegion(boolean show) {
        showHighlightedRegion = show;
        invalidate();
    }

    public void setActiveColor(int color) {
        activeColor = color;
        invalidate();
    }

    public void setHighlightedColor(int color) {
        highlightedColor = color;
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Linear map (value - min) / (max - min); for range 10..30, value 15 gives 0.25. A missing
     * value or bound, or a zero span, gives 0 instead of dividing.
     */
    private double valueToNormalized(T value) {
        if (value == null || absoluteMinValue == null || absoluteMaxValue == null) {
            return 0d;
        }
        double min = absoluteMinValue.doubleValue();
        double span = absoluteMaxValue.doubleValue() - min;
        if (span == 0d) {
            return 0d;
        }
        return (value.doubleValue() - min) / span;
    }

    /**
     * Converts back into the number type of the range bounds.
     */
    @SuppressWarnings("unchecked")
    private T normalizedToValue(double normalized) {
        // Before setRangeValues the getters return null, so listener callbacks then carry null
        // values.
        if (absoluteMinValue == null || absoluteMaxValue == null) {
            return null;
        }
        double min = absoluteMinValue.doubleValue();
        double v = min + normalized * (absoluteMaxValue.doubleValue() - min);
        Number n;
        // The boxed type of the lower bound picks the result type. Whole-number types round to the
        // nearest value: for an Integer range 0..10, 0.26 gives 2.6, which becomes 3. Any other
        // Number type comes back as a Double.
        if (absoluteMinValue instanceof Integer) {
            n = (int) Math.round(v);
        } else if (absoluteMinValue instanceof Long) {
            n = Math.round(v);
        } else if (absoluteMinValue instanceof Float) {
            n = (float) v;
        } else if (absoluteMinValue instanceof Short) {
            n = (short) Math.round(v);
        } else if (absoluteMinValue instanceof Byte) {
            n = (byte) Math.round(v);
        } else {
            n = v;
        }
        return (T) n;
    }

    private float normalizedToScreen(double normalized) {
        // Maps 0 to the left padding plus one thumb radius and 1 to the right edge minus the
        // padding and one radius, so a thumb at either end is drawn fully inside the view.
        return (float) (getPaddingLeft() + thumbRadius
                + normalized * (getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius));
    }

    /**
     * Inverse of normalizedToScreen, clamped to [0, 1]; a view too narrow to fit two thumb radii
     * gives 0.
     */
    private double screenToNormalized(float x) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
        if (width <= 0) {
            return 0d;
        }
        double result = (x - getPaddingLeft() - thumbRadius) / width;
        return Math.min(1d, Math.max(0d, result));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit it asks for 200 px. The height is the thumb diameter plus vertical
        // padding, shrunk to a given limit but never stretched to fill it, even when the mode is
        // EXACTLY.
        int width = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED
                ? MeasureSpec.getSize(widthMeasureSpec) : 200;
        int height = (int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float left = normalizedToScreen(0d);
        float right = normalizedToScreen(1d);

        // Drawing order sets what overlaps: first the gray track, then the active span, the
        // highlight and the progress marker, with the thumbs on top.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        // The rect keeps this top and bottom for the later bars, and only its left and right
        // change.
        rect.set(left, centerY - lineHeight / 2, right, centerY + lineHeight / 2);
        canvas.drawRect(rect, paint);

        paint.setColor(activeColor);
        rect.left = normalizedToScreen(normalizedMinValue);
        rect.right = normalizedToScreen(normalizedMaxValue);
        canvas.drawRect(rect, paint);

        if (showHighlightedRegion) {
            paint.setColor(highlightedColor);
            rect.left = normalizedToScreen(Math.max(0d, Math.min(1d, normalizedHighlightStart)));
            rect.right = normalizedToScreen(Math.max(0d, Math.min(1d, normalizedHighlightEnd)));
            canvas.drawRect(rect, paint);
        }

        // The marker is a bar half a line height wide and one thumb diameter tall.
        if (showProgress && normalizedProgress >= 0d) {
            paint.setColor(Color.WHITE);
            float x = normalizedToScreen(Math.min(1d, normalizedProgress));
            canvas.drawRect(x - lineHeight / 4, centerY - thumbRadius, x + lineHeight / 4, centerY + thumbRadius, paint);
        }

        paint.setColor(activeColor);
        canvas.drawCircle(normalizedToScreen(normalizedMinValue), centerY, thumbRadius, paint);
        canvas.drawCircle(normalizedToScreen(normalizedMaxValue), centerY, thumbRadius, paint);
    }

    private Thumb evalPressedThumb(float touchX) {
        float minX = normalizedToScreen(normalizedMinValue);
        float maxX = normalizedToScreen(normalizedMaxValue);
        // A touch counts for a thumb if it lies within one thumb diameter of that thumb's center.
        boolean minPressed = Math.abs(touchX - minX) <= 2 * thumbRadius;
        boolean maxPressed = Math.abs(touchX - maxX) <= 2 * thumbRadius;
        // Example: with both thumbs at 1, a touch on the right half picks MIN, the thumb that can
        // still move left; with both at 0, a touch on the left half picks MAX, which can move
        // right.
        if (minPressed && maxPressed) {
            // Thumbs on top of each other: pick by the side of the touch.
            return touchX / getWidth() > 0.5f ? Thumb.MIN : Thumb.MAX;
        } else if (minPressed) {
            return Thumb.MIN;
        } else if (maxPressed) {
            return Thumb.MAX;
        }
        // A touch away from both thumbs returns null, and onTouchEvent passes it to View.
        return null;
    }

    private void trackTouchEvent(MotionEvent event) {
        // Clamps the touch into [0, 1], then stops the dragged thumb at the other one, so dragging
        // past it pins the two together and they never swap.
        double normalized = screenToNormalized(event.getX());
        if (pressedThumb == Thumb.MIN) {
            normalizedMinValue = Math.min(normalized, normalizedMaxValue);
        } else if (pressedThumb == Thumb.MAX) {
            normalizedMaxValue = Math.max(normalized, normalizedMinValue);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here means a disabled bar receives no further events of the gesture.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedThumb = evalPressedThumb(event.getX());
                if (pressedThumb == null) {
                    // A miss goes to View's handling, and while pressedThumb is null the later
                    // MOVE and UP events leave the selection unchanged.
                    return super.onTouchEvent(event);
                }
                setPressed(true);
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the gesture while a thumb is
                    // dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this, getSelectedMinValue(), getSelectedMaxValue(), pressedThumb);
                }
                // The thumb jumps to the touch point at once, so a press slightly off its center
                // moves it.
                trackTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != null) {
                    trackTouchEvent(event);
                    if (notifyWhileDragging && listener != null) {
                        listener.onRangeSeekBarDragging(this, getSelectedMinValue(), getSelectedMaxValue(), pressedThumb);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pressedThumb != null) {
                    trackTouchEvent(event);
                    setPressed(false);
                    Thumb thumb = pressedThumb;
                    pressedThumb = null;
                    if (listener != null) {
                        listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue(), thumb);
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel ends the drag without a final callback; the positions already reached by
                // MOVE stay.
                pressedThumb = null;
                setPressed(false);
                invalidate();
                break;
            default:
                break;
        }
        // Every path except a missed ACTION_DOWN or a disabled bar reports the event as handled.
        return true;
    }
}
