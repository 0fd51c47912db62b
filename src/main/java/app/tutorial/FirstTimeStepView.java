/*
 * Base for tutorial step views: it holds the step's playable and a completion listener. Subclasses
 * report completion either at once or after the platform's long animation duration.
 */
package app.tutorial;

import android.content.Context;
import android.os.Handler;
import android.widget.FrameLayout;

import com.cytevo.android.common.player.BasePlayable;
import com.cytevo.android.editor.EditorPlayable;

public abstract class FirstTimeStepView extends FrameLayout {
    protected BasePlayable playable;
    private TipCallback listener;
    private Handler handler;
    private int animDuration;

    public FirstTimeStepView(Context context, EditorPlayable playable) {
        super(context);
        this.playable = playable;
        // Handler bound to the looper of the thread that builds the view; only the delayed finish
        // uses it.
        handler = new Handler();
        // The platform's long animation time, in milliseconds, used as the finishStep(true) delay.
        animDuration = getResources().getInteger(android.R.integer.config_longAnimTime);
    }

    private void notifyFinished() {
        if (listener != null) {
            listener.onFinished();
        }
    }

    protected void finishDelayed() {
        finishStep(true);
    }

    /**
     * With a null listener both paths do nothing. The delayed path reads the listener only when
     * the posted call runs.
     */
    protected void finishStep(boolean delayed) {
        if (delayed) {
            handler.postDelayed(this::notifyFinished, animDuration);
        } else {
            if (listener != null) {
                listener.onFinished();
            }
        }
    }

    public void setFirstTimeEditingListener(TipCallback listener) {
        this.listener = listener;
    }
}
