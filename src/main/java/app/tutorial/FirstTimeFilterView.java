/*
 * Filter tutorial step: a horizontal swipe on the filters container, in either direction, resumes
 * playback, switches the filter and ends the step.
 */
package app.tutorial;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;

import com.cytevo.android.editor.EditorPlayable;

import app.editor.SwipeTouchListener;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.player.ui.EditorIds;
import app.player.ui.LayoutIds;
import logging.Logger2;

public class FirstTimeFilterView extends FirstTimeStepView {

    public FirstTimeFilterView(Context context, EditorPlayable playable) {
        super(context, playable);
        LayoutInflater.from(context).inflate(LayoutIds.FIRST_TIME_FILTER, this);

        // Both directions run the same action; SwipeTouchListener decides what counts as a left or
        // right swipe.
        findViewById(EditorIds.FILTERS_CONTAINER).setOnTouchListener(new SwipeTouchListener(getContext()) {
            @Override
            public void onSwipeLeft() {
                Logger2.log("FirstTimeEditingFragmentFilter", "filtersContainer: onSwipeLeft");
                changeFilter();
            }

            @Override
            public void onSwipeRight() {
                Logger2.log("FirstTimeEditingFragmentFilter", "filtersContainer: onSwipeRight");
                changeFilter();
            }
        });
    }

    /**
     * Sends play before changeFilter, then finishes immediately. The host then moves to stage 7
     * and waits for progress on video 2.
     */
    private void changeFilter() {
        Intent intent = new Intent("EditorPlayerConstants-playPauseVideo");
        intent.putExtra("play", true);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        Intent intent2 = new Intent("EditorPlayerConstants-changeFilter");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent2);
        finishStep(false);
    }
}
