/*
 * Music tutorial step that waits for a tap on the music image and then finishes; the host sends
 * the music broadcast.
 */
package app.tutorial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.cytevo.android.editor.EditorPlayable;

import app.player.ui.EditorIds;
import app.player.ui.LayoutIds;
import logging.Logger2;

public class FirstTimeMusicView extends FirstTimeStepView {

    public FirstTimeMusicView(Context context, EditorPlayable playable) {
        super(context, playable);
        LayoutInflater.from(context).inflate(LayoutIds.FIRST_TIME_MUSIC, this);
        ImageView musicImage = findViewById(EditorIds.MUSIC_IMAGE);
        musicImage.setOnClickListener(this::onMusicClick);
    }

    /**
     * Finishes at once, with no delay.
     */
    private void onMusicClick(View view) {
        Logger2.log("FirstTimeEditingFragmentMusic", "musicImage: onClick");
        finishStep(false);
    }
}
