/*
 * Extras tutorial step that shows a clip's thumbnail. A long press on it asks the editor to show
 * extras for that clip and finishes the step at once.
 */
package app.tutorial;

import android.content.Context;
import android.content.Intent;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytevo.android.editor.EditorPlayable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import feedback.ImageLoader;

import app.player.ui.DrawableIds;
import app.player.ui.EditorIds;
import app.player.ui.LayoutIds;
import app.player.ui.PlaceholderIds;
import logging.Logger2;

public class FirstTimeExtrasView extends FirstTimeStepView {

    public FirstTimeExtrasView(Context context, EditorPlayable playable) {
        super(context, playable);
        LayoutInflater.from(context).inflate(LayoutIds.FIRST_TIME_EXTRAS, this);
        ImageView extrasImage = findViewById(EditorIds.EXTRAS_IMAGE);
        TextView extrasText = findViewById(EditorIds.EXTRAS_TEXT);
        // The thumbnail loads in the background with a placeholder meanwhile and an error image if
        // loading fails.
        ImageLoader.get(context)
                .load(playable.getThumbnail())
                .placeholder(PlaceholderIds.IMAGE)
                .error(DrawableIds.ERROR_IMAGE)
                .into(extrasImage);
        // Only a long press completes this step; ordinary taps do nothing.
        extrasImage.setOnLongClickListener(view -> showExtras(playable, view));
    }


    /**
     * Broadcasts showExtras with the playable, gives long-press haptic feedback and notifies the
     * host immediately. Returning true consumes the long click, so no ordinary click follows.
     */
    private boolean showExtras(EditorPlayable id, View view) {
        Logger2.log("FirstTimeEditingFragmentExtras", "youtubeImageFive long click");
        Intent intent = new Intent("EditorPlayerConstants-showExtras");
        intent.putExtra("playable", id);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        finishStep(false);
        return true;
    }
}
