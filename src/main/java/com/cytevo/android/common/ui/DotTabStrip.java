/*
 * Shows a horizontal row of dot images, one per page of a ViewPager, and marks the current page's
 * dot as selected. setViewPager reads the page count and current page from the pager's adapter,
 * registers a page listener and rebuilds the dots. Selection is applied after the next layout pass
 * and then kept in step by the listener during and after scrolling. The selected index is saved
 * and restored with the view state, and the strip's content description announces the position for
 * accessibility.
 */
package com.cytevo.android.common.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import resources.Drawables;
import resources.Strings;

public final class DotTabStrip extends HorizontalScrollView {
    /**
     * Registered with the pager in setViewPager, it updates selectedTab and reselects dots while
     * pages scroll.
     */
    private final    PageChangeListener   pageListener;
    private          int                  tabCount;
    /**
     * Zero-based index of the selected dot. It is also saved in SavedState and shown one-based in
     * the content description.
     */
    private          int                  selectedTab;
    private          int                  imagePadding;
    private          int                  imageResId;
    private          int                  imageSize;

    private          LinearLayout         tabContainer;
    private          ViewPager            viewPager;

    public DotTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotTabStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.pageListener  = new DotTabStrip.PageChangeListener();
        // Padding and size start as dip values and are converted to pixels below using the display
        // density. For example, 22 dip at density 2.0 gives 44 px.
        this.imagePadding  = 5;
        this.imageResId    = Drawables.dot;
        this.imageSize     = 22;

        setFillViewport(true);
        setWillNotDraw(false);

        // All dots live in this single horizontal container, which fills the scroll view, and
        // setTabSelected addresses them by child index.
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        addView(tabContainer);

        DisplayMetrics  dm  = getResources().getDisplayMetrics();

        imageSize    = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, imageSize, dm);
        imagePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, imagePadding, dm);
    }

    /**
     * Dots are appended in call order, so a dot's child index equals its position. Each dot is
     * hidden from accessibility, leaving the strip's content description to announce the position.
     */
    private void addDot(int position, int resId) {
        ImageView   imageView   = new ImageView(getContext());

        imageView.setLayoutParams(new FrameLayout.LayoutParams(imageSize, imageSize));
        imageView.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setFocusable(true);
        imageView.setImageResource(resId);
        imageView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        tabContainer.addView(imageView);
    }

    /**
     * Recreates tabCount dots with the current imageResId, then waits for the next global layout
     * to mark the selected one. The listener removes itself on its first call, so it fires once
     * per rebuild.
     */
    public final void rebuildTabs() {
        tabContainer.removeAllViews();

        for (int i = 0; i < tabCount; i++) {
            addDot(i, imageResId);
        }

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @SuppressLint("NewApi")
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);

                setTabSelected(selectedTab);
            }
        });
    }

    public final void updateContentDescription() {
        Context context = getContext();

        // Passes a one-based position to the Strings.tabPosition format. For example, selectedTab
        // 1 of 4 tabs passes 2 and 4.
        setContentDescription(context != null ? context.getString(Strings.tabPosition, (selectedTab + 1), tabCount) : null);
    }

    public final int getImagePadding() {
        return imagePadding;
    }

    public final int getImageResId() {
        return imageResId;
    }

    public final int getImageSize() {
        return imageSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");

        super.onDraw(canvas);
    }

    /**
     * Restores only the selected index and asks for a new layout. The dots' selected states are
     * not changed here.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        Intrinsics.checkNotNullParameter(state, "state");

        SavedState  ss  = (SavedState) state;

        super.onRestoreInstanceState(ss.getSuperState());

        selectedTab  = ss.getSavedTab();

        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable          superState  = super.onSaveInstanceState();
        DotTabStrip.SavedState  ss          = new DotTabStrip.SavedState(superState);

        ss.setSavedTab(selectedTab);

        return ss;
    }

    /**
     * The padding, resource and size setters store the value as given, without dip conversion, and
     * only invalidate. Existing dots keep their old settings until rebuildTabs recreates them.
     */
    public final void setImagePadding(int imagePadding) {
        this.imagePadding = imagePadding;

        invalidate();
    }

    public final void setImageResId(int imageResId) {
        this.imageResId = imageResId;

        invalidate();
    }

    public final void setImageSize(int imageSize) {
        this.imageSize = imageSize;

        invalidate();
    }

    /**
     * Only stores the count, so call rebuildTabs afterwards to create the matching dots.
     */
    public final void setTabCount(int tabCount) {
        this.tabCount   = tabCount;
    }

    /**
     * Selects only the dot at position and skips children that are not ImageViews. The content
     * description is refreshed and an accessibility text-change event is sent once for each dot in
     * the loop.
     */
    public final void setTabSelected(int position) {
        if (tabCount == 0) {
            return;
        }

        selectedTab = position;

        for (int i = 0; i < tabCount; i++) {
            if (!(tabContainer.getChildAt(i) instanceof ImageView)) {
                continue;
            }

            ImageView   v   = (ImageView) tabContainer.getChildAt(i);

            if (v != null) {
                boolean     isSelected  = i == position;

                v.setSelected(isSelected);

                updateContentDescription();

                sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED);
            }
        }
    }

    public final void setViewPager(ViewPager pager) {
        Intrinsics.checkNotNullParameter(pager, "pager");

        this.viewPager  = pager;

        // The pager needs its adapter set before this call, because the tab count and the rebuild
        // depend on it.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.".toString());
        }

        pager.addOnPageChangeListener(pageListener);

        PagerAdapter     adapter     = pager.getAdapter();

        tabCount = adapter.getCount();
        selectedTab = pager.getCurrentItem();

        rebuildTabs();
    }

    /**
     * Parcelable view state that adds the selected tab index after the superclass state.
     * writeToParcel and the Parcel constructor must keep the same order.
     */
    public static final class SavedState extends BaseSavedState {
        public static final DotTabStrip.SavedState.Companion  Companion        = new DotTabStrip.SavedState.Companion(null);

        private int                   savedTab;

        @SuppressWarnings("unused")
        public static final Parcelable.Creator<DotTabStrip.SavedState>  CREATOR;

        static {
            CREATOR  = new Parcelable.Creator<DotTabStrip.SavedState>() {
                @Override
                public SavedState createFromParcel(Parcel in) {
                    Intrinsics.checkNotNullParameter(in, "in");

                    return(new DotTabStrip.SavedState(in));
                }

                @Override
                public DotTabStrip.SavedState[] newArray(int size) {
                    return new DotTabStrip.SavedState[size];
                }
            };
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public final int getSavedTab() {
            return savedTab;
        }

        public final void setSavedTab(int savedTab) {
            this.savedTab = savedTab;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            Intrinsics.checkNotNullParameter(dest, "dest");

            super.writeToParcel(dest, flags);

            dest.writeInt(savedTab);
        }

        private SavedState(Parcel parcel) {
            super(parcel);

            savedTab  = parcel.readInt();
        }

        public static final class Companion {
            private Companion() {
            }

            public Companion(DefaultConstructorMarker localDefaultConstructorMarker) {
                this();
            }
        }
    }

    private final class PageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Past the halfway point the next page's dot is selected. For example, position 2 with
         * offset 0.6 selects 3, while offset 0.4 keeps 2.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            // Select the current tab or the next one, depending on the scroll offset.
            selectedTab = positionOffset < 0.5 ? position : position + 1;

            setTabSelected(selectedTab);

            invalidate();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE)

                // Make sure the selected tab is correct after scrolling.
                setTabSelected(viewPager.getCurrentItem());
        }

        @Override
        public void onPageSelected(int position) {
        }
    }
}
