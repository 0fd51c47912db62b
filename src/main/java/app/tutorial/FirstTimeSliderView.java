/*
 * Tutorial step that teaches trimming with a range seek bar. The bar spans the playable's full
 * start-to-end range in milliseconds and preselects its adjusted range. The step finishes once the
 * user drags the end thumb into a window around 15 seconds. The start thumb is pinned by resetting
 * it to the adjusted start on every touch and change.
 */
package app.tutorial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.cytevo.android.editor.EditorPlayable;
import com.cytevo.android.view.rangeseekbar.RangeSeekBar;

import logging.Logger2;

import app.player.ui.EditorIds;
import app.player.ui.LayoutIds;

public class FirstTimeSliderView extends FirstTimeStepView {
	
	public FirstTimeSliderView(Context context, EditorPlayable playable) {
		super(context, playable);
		LayoutInflater.from(context).inflate(LayoutIds.sliderLayout, this);
		final RangeSeekBar<Integer> seekBar = findViewById(EditorIds.seekBar);
		final View hint = findViewById(EditorIds.seekBarContainer);

        int startMs = playable.getStartMs();
        int endMs = playable.getEndMs();
        int adjustedStartMs = playable.getAdjustedStartMs();
        
        // The selectable range is the whole clip, while the selected values show the current trim.
        seekBar.setRangeValues(startMs, endMs);
        seekBar.setSelectedMinValue(adjustedStartMs);
        seekBar.setSelectedMaxValue(playable.getAdjustedEndMs());
        // Notifying while dragging lets the step finish mid-drag. Only the first value inside the
        // window posts the finish.
        seekBar.setNotifyWhileDragging(true);
        seekBar.setShowProgress(true);
        // Progress marker at 15000 ms, the middle of the 13000 to 17000 window checked in the
        // listener.
        seekBar.setProgress(15000);

		seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            // Per-listener flag that lets finishDelayed be posted at most once, even though values
            // keep arriving during the drag.
            private boolean finishPosted;
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue, RangeSeekBar.Thumb editing) {
                Logger2.info("FirstTimeEditingFragmentSlider", "onRangeSeekBarValuesChanged");
                if (editing == RangeSeekBar.Thumb.MIN) {
                    // Snaps the start back whenever it changes, so only the end thumb can really
                    // move.
                    seekBar.setSelectedMinValue(adjustedStartMs);
                }
                // Moving the end thumb near the 15 s mark completes the step
                if (editing == RangeSeekBar.Thumb.MAX) {
                    // Example: a max of 12500 does nothing, any value from 13000 to 17000
                    // inclusive posts the finish, and a later 16000 is ignored because the flag is
                    // already set.
                    if (!finishPosted && maxValue >= 13000
                            && maxValue <= 17000) {
                        finishPosted = true;
                        finishDelayed();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar<?> bar, Integer minValue, Integer maxValue, RangeSeekBar.Thumb editing) {
                if (editing == RangeSeekBar.Thumb.MIN) {
                    seekBar.setSelectedMinValue(adjustedStartMs);
                } else {
                    // Touching the end thumb hides the hint container for the rest of the step.
                    hint.setVisibility(View.GONE);
                }
            }
        });
	}
}
