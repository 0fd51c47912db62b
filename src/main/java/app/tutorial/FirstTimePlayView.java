/*
 * Intro tutorial step that shows the first clip's thumbnail and keeps playback paused until it is
 * tapped. While registered, playPauseReceiver answers each reported switch to playing with a pause
 * request, unless the finishing callback is missing or reports finishing. A tap stops this,
 * requests playback and finishes the step; detaching from the window also unregisters the
 * receiver.
 */
package app.tutorial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.cytevo.android.editor.EditorPlayable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import feedback.ImageLoader;

import app.core2.CommonUtils;

import app.player.ui.DrawableIds;
import app.player.ui.EditorIds;
import app.player.ui.LayoutIds;
import app.player.ui.PlaceholderIds;
import logging.Logger2;

public class FirstTimePlayView extends FirstTimeStepView {
    /**
     * Set by the host after construction; until then the receiver returns without acting.
     */
    private TutorialFinishingCallback tutorialFinishingCallback;

    public FirstTimePlayView(Context context, EditorPlayable playable) {
        super(context, playable);
        // playPauseReceiver is already assigned here, since field initializers run after super()
        // and before the rest of the constructor.
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(playPauseReceiver, new IntentFilter("EditorPlayerConstants-playPauseStateChange"));
        LayoutInflater.from(context).inflate(LayoutIds.FIRST_TIME_PLAY, this);
        ImageView playImage = findViewById(EditorIds.PLAY_IMAGE);
        ImageLoader.get(context)
                .load(playable.getThumbnail())
                .placeholder(PlaceholderIds.IMAGE)
                .error(DrawableIds.ERROR_IMAGE)
                .into(playImage);
        playImage.setOnClickListener(this::onPlayImageClick);
    }

    private BroadcastReceiver playPauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger2.log("FirstTimeEditingFragmentPlay", "playPauseStateChangeReceiver: pause");
            // Without a callback, or once the tutorial is finishing, play events are let through.
            if (tutorialFinishingCallback == null || tutorialFinishingCallback.isFinishing()) {
                return;
            }
            if (intent.getBooleanExtra("play", false)) { // keep playback paused until the image is tapped
                Intent intent2 = new Intent("EditorPlayerConstants-playPauseVideo");
                intent2.putExtra("play", false);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent2);
            }
        }
    };

    private void onPlayImageClick(View view) {
        Logger2.log("FirstTimeEditingFragmentPlay", "youtubeImage click");
        // Unregisters before requesting play, so a play state caused by this broadcast is not
        // paused again by the receiver.
        CommonUtils.unregisterQuietly(getContext(), playPauseReceiver);
        Intent intent = new Intent("EditorPlayerConstants-playPauseVideo");
        intent.putExtra("play", true);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        finishStep(false);
    }

    @Override
    protected void onDetachedFromWindow() {
        Logger2.log("FirstTimeEditingFragmentPlay", "onDetachedFromWindow");
        super.onDetachedFromWindow();
        // Detaching also stops the receiver when the step is removed without a tap.
        CommonUtils.unregisterQuietly(getContext(), playPauseReceiver);
    }

    public void setTutorialFinishingCallback(TutorialFinishingCallback callback) {
        this.tutorialFinishingCallback = callback;
    }
}
