/*
 * Gathers the app's styleable attribute arrays under one class, so custom views can pass them to
 * obtainStyledAttributes and read values by index.
 */
package app.core;

import com.cytevo.android.sauce.R;

/**
 * Attribute sets of the app's custom views, read with obtainStyledAttributes by index.
 */
public final class StyleableIds {

    /**
     * Each field refers to the same array as R.styleable, not a copy, so writing into one changes
     * it for every reader.
     */
    public static final int[] CustomPreference = R.styleable.CustomPreference;
    public static final int[] POPOVER_HEADER_BAR = R.styleable.PopoverHeaderBar;
    public static final int[] PROGRESS_BUTTON = R.styleable.ProgressButton;
    public static final int[] circleProgressViewAttrs = R.styleable.CircleProgressView;
    public static final int[] progressCompleteViewAttrs = R.styleable.ProgressCompleteView;
    public static final int[] thumblessSliderAttrs = R.styleable.ThumblessSlider;
    public static final int[] transferQualityItemAttrs = R.styleable.TransferQualityItem;

    private StyleableIds() {
    }
}
