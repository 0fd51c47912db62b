/*
 * Draws a row of clip tabs, each as wide as its share of the total duration, with a SeekBar
 * layered over it on the same timeline. setDurations stores the per-clip lengths, rebuilds the
 * tabs, and sets the seek bar maximum to their sum, so setCurrentTime takes a position on that
 * combined timeline. The selected tab and the current time are kept in fields, saved and restored
 * through SavedState, and the selection is applied again after the next layout. Setting the time
 * or the tab does nothing until a non-empty duration list has been given.
 */
package com.cytevo.android.editor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import logging.Logger2;

import app.player.ui.DrawableIds;
import app.player.ui.PlaceholderIds;

/**
 * Visual component to select a clip and a timestamp within the clip.
 */
public class ScrubberBar extends FrameLayout {

    private static final String TAG = "ScrubberBar";

    private List<Integer> durations = new ArrayList<>();

    private int tabPosition = 0;
    private int currentTime = 0;

    private SeekBar seekBar;
    /**
     * Built in a field initializer, which runs after the superclass constructor, so getContext()
     * is already available.
     */
    private LinearLayout tabContainer = new LinearLayout(getContext());

    public ScrubberBar(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ScrubberBar(Context context,
                       AttributeSet attributeSet,
                       int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);

        // Setup the tab area.
        {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The margins are given in dp and converted to pixels for this screen's density.
            lp.setMargins(dpToPx(16), dpToPx(12), dpToPx(16), dpToPx(12));
            tabContainer.setLayoutParams(lp);
            tabContainer.setPadding(1, 1, 1, 1);
            tabContainer.setBackgroundResource(PlaceholderIds.scrubberBackground);
            // Dividers go only between tabs, not at the ends.
            tabContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            tabContainer.setDividerDrawable(ContextCompat.getDrawable(getContext(), DrawableIds.tabDivider));
            addView(tabContainer);
        }

        // Setup the scrubber.
        {
            setBackgroundResource(PlaceholderIds.scrubberBackground);

            seekBar = new SeekBar(getContext());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = dpToPx(5);
            seekBar.setLayoutParams(lp);
            seekBar.setThumb(ContextCompat.getDrawable(getContext(), DrawableIds.scrubberThumb));
            // A transparent progress drawable leaves only the thumb visible over the tabs.
            seekBar.setProgressDrawable(ContextCompat.getDrawable(getContext(), android.R.color.transparent));
            addView(seekBar);
        }

        // Sample data for the layout preview: durations 1, 3 and 2 give a maximum of 6, with the
        // second tab selected and the progress at 2.
        if (isInEditMode()) {
            List<Integer> d = new ArrayList<>();
            d.add(1);
            d.add(3);
            d.add(2);
            setDurations(d);
            setTabSelected(1);
            setCurrentTime(2);
        }
    }


    private void addTab(float durationInMs) {
        Logger2.info(TAG, "addTab: " + durationInMs);
        View v = new View(getContext());
        // Zero width with a weight equal to the duration makes the LinearLayout split the row in
        // proportion. For 1000, 3000 and 2000 ms, the tabs get 1/6, 3/6 and 2/6 of the width left
        // after the dividers.
        v.setLayoutParams(new LinearLayout.LayoutParams(0, dpToPx(24), durationInMs));
        v.setBackgroundResource(DrawableIds.tabBackground);
        tabContainer.addView(v);
    }

    private int dpToPx(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel, so 5 dp at density 1.5 gives
        // 7.5 + 0.5 = 8 px.
        return (int) ((float) dp * density + 0.5f);
    }

    public void rebuildTabs() {
        Logger2.info(TAG, "notifyDataSetChanged");
        tabContainer.removeAllViews();
        for (int d : durations) {
            addTab(d);
        }
        // The listener removes itself on its first callback, so the remembered tab is reapplied
        // once, after the new tab views exist.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Logger2.info(TAG, "onGlobalLayout");
                setTabSelected(tabPosition);
            }
        });
    }

    public void setThumbVisible(boolean visible) {
        Logger2.info(TAG, "showThumb: " + visible);
        if (visible) {
            seekBar.setThumb(ContextCompat.getDrawable(getContext(), DrawableIds.scrubberThumb));
        } else {
            seekBar.setThumb(ContextCompat.getDrawable(getContext(), android.R.color.transparent));
        }
    }


    //@formatter:off
    @Override public void onRestoreInstanceState(Parcelable state) {
        // Assumes the state is the SavedState produced by onSaveInstanceState.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        tabPosition = savedState.selectedTab;
        currentTime = savedState.currentTime;
        requestLayout();
    }

    @Override  public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.selectedTab = tabPosition;
        savedState.currentTime = currentTime;
        return savedState;
    }
    //@formatter:on


    public void setCurrentTime(int also_in_ms) {
        // With no durations, the call is ignored and currentTime stays unchanged.
        if (durations.size() == 0) {
            return;
        }
        currentTime = also_in_ms;
        // The seek bar's scale is the sum of all durations, so this is a position on the combined
        // timeline.
        seekBar.setProgress(also_in_ms);
    }

    public void setDurations(List<Integer> durationsInMs) {
        Logger2.info(TAG, "setDurations: " + durationsInMs.size());
        durations = durationsInMs;
        // Runs even for an empty list, which clears every tab.
        rebuildTabs();

        // An empty list leaves the previous seek bar maximum in place.
        if (durations.size() == 0) {
            return;
        }
        // Setup the scrubber.
        int totalDuration = 0;
        for (int d : durationsInMs) {
            totalDuration += d;
        }
        // For 1000, 3000 and 2000 ms, the maximum becomes 6000.
        seekBar.setMax(totalDuration);
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener seekBarChangeListener) {
        seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
    }

    public void setTabSelected(int tabPosition) {
        Logger2.info(TAG, "setTabSelected: size: " + durations.size() + ", position: " + tabPosition);
        if (durations.size() == 0) {
            return;
        }

        // Remember for later if necessary.
        this.tabPosition = tabPosition;

        // Update children that exists.
        for (int i = 0; i < durations.size(); ++i) {
            // Returns null when there are fewer views than durations. An out-of-range position
            // leaves every tab unselected.
            View view = tabContainer.getChildAt(i);
            if (view != null) {
                view.setSelected(i == tabPosition);
            }
        }
    }

    static class SavedState extends BaseSavedState {
        int selectedTab;
        int currentTime;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads the two fields in the same order writeToParcel writes them, after the superclass
         * state.
         */
        private SavedState(Parcel in) {
            super(in);
            this.selectedTab = in.readInt();
            this.currentTime = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.selectedTab);
            out.writeInt(this.currentTime);
        }


        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }

}
