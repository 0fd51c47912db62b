/*
 * Fast-motion tutorial step: sets the two slide texts, then ends when the container is
 * long-pressed.
 */
package app.tutorial;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cytevo.android.editor.EditorPlayable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.player.ui.EditorIds;
import app.player.ui.EditorStrings;
import app.player.ui.LayoutIds;
import logging.Logger2;

public class FirstTimeFastmoView extends FirstTimeStepView {

    public FirstTimeFastmoView(Context context, EditorPlayable playable) {
        super(context, playable);
        LayoutInflater.from(context).inflate(LayoutIds.FIRST_TIME_FASTMO, this);
        View fastmoContainer = findViewById(EditorIds.FASTMO_CONTAINER);
        TextView fastmoTitle = findViewById(EditorIds.FASTMO_TITLE);
        TextView fastmoLabel = findViewById(EditorIds.FASTMO_LABEL);
        fastmoTitle.setText(EditorStrings.FASTMO_SLIDE_A);
        fastmoLabel.setText(EditorStrings.FASTMO_SLIDE_B);
        // A long press is the only gesture this step reacts to.
        fastmoContainer.setOnLongClickListener(this::toggleFastmo);
    }

    /**
     * Broadcasts toggleFastmo and then notifies the host without delay; the host then resumes
     * playback. Returns true to consume the long click.
     */
    private boolean toggleFastmo(View view) {
        Logger2.log("FirstTimeEditingFragmentFastmo", "fastmoContainer: onLongClick");
        Intent intent = new Intent("EditorPlayerConstants-toggleFastmo");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        finishStep(false);
        return true;
    }
}
