/*
 * Overlay for the music tutorial that waits for a tap on its background or text, then shows a
 * selected state and reveals a save button. A tap calls onItemSelected on the listener and tapping
 * save calls onFinish, so onFinish can only follow at least one selection. setGapHeight lets the
 * owner size the background area to match a list row.
 */
package app.tutorial.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.music.MusicColor;
import app.music.MusicId;
import app.music.MusicLayout;
import app.music.MusicString;

import logging.Logger2;

public class TutorialMusicView extends FrameLayout implements View.OnClickListener {
    private static final String TAG = "TutorialMusicView";

    private TextView titleView;
    private View backgroundView;
    private View saveContainer;

    private TutorialMusicViewListener listener;

    public interface TutorialMusicViewListener {
        void onItemSelected();
        void onFinish();
    }

    public TutorialMusicView(Context context) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(MusicLayout.view_tutorial_music, this);

        titleView = findViewById(MusicId.title);
        backgroundView = findViewById(MusicId.background);
        View textView = findViewById(MusicId.text);

        backgroundView.setOnClickListener(this);
        textView.setOnClickListener(this);

        saveContainer = findViewById(MusicId.save_container);
        saveContainer.setOnClickListener(v -> onSaveClick(v));

        // Hidden until the first tap on background or text, so save cannot be reached before a
        // selection.
        saveContainer.setVisibility(GONE);
    }

    public void setTutorialMusicViewListener(TutorialMusicViewListener listener) {
        this.listener = listener;
    }

    private void onSaveClick(View v) {
        Logger2.info(TAG, "saveContainer: onClick");

        if (listener != null) {
            listener.onFinish();
        }
    }

    @Override
    public void onClick(View v) {
        int color = ContextCompat.getColor(getContext(), MusicColor.selected_background);
        backgroundView.setBackgroundColor(color);
        titleView.setText(MusicString.selected_title);

        saveContainer.setVisibility(VISIBLE);

        if (listener != null) {
            listener.onItemSelected();
        }
    }

    public void setGapHeight(int height) {
        Logger2.info(TAG, "setGapHeight: height=" + height);

        // Only the height changes; the background view keeps its other layout settings.
        ViewGroup.LayoutParams params = backgroundView.getLayoutParams();
        params.height = height;
        backgroundView.setLayoutParams(params);
    }
}
