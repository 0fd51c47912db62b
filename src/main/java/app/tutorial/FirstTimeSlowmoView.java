/*
 * Tutorial step for the slow-motion toggle. It chooses on or off title and subtitle texts from
 * slowmoEnabled. A tap on the container broadcasts a toggle request to the editor and ends the
 * step at once.
 */
package app.tutorial;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cytevo.android.editor.EditorPlayable;

import logging.Logger2;

import app.player.ui.EditorIds;
import app.player.ui.EditorStrings;
import app.player.ui.LayoutIds;

public class FirstTimeSlowmoView extends FirstTimeStepView {

    public FirstTimeSlowmoView(Context context, EditorPlayable playable, boolean slowmoEnabled) {
        super(context, playable);
        LayoutInflater.from(context).inflate(LayoutIds.slowmoLayout, this);
        View slowmoContainer = findViewById(EditorIds.slowmoContainer);
        TextView slowmoTitle = findViewById(EditorIds.slowmoTitle);
        TextView slowmoSubtitle = findViewById(EditorIds.slowmoSubtitle);
        // The flag only chooses the texts and is not stored, so the view does not follow the
        // toggle afterwards.
        if (slowmoEnabled) {
            slowmoTitle.setText(EditorStrings.slowmoOnTitle);
            slowmoSubtitle.setText(EditorStrings.slowmoOnSubtitle);
        } else {
            slowmoTitle.setText(EditorStrings.slowmoOffTitle);
            slowmoSubtitle.setText(EditorStrings.slowmoOffSubtitle);
        }
        slowmoContainer.setOnClickListener(this::onSlowmoClicked);
    }

    private void onSlowmoClicked(View v) {
        Logger2.info("FirstTimeEditingFragmentSlowmo", "mSlowmoContainer: onClick");
        Intent i = new Intent("EditorPlayerConstants-toggleSlowmo");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(i);
        // Ends the step directly through finishStep(false), where the other steps call
        // finishDelayed.
        finishStep(false);
    }
}
